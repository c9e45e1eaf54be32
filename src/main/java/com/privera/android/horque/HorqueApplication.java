package com.privera.android.horque;

import android.app.Application;

import com.privera.android.horque.thirdparty.AndroidHelpshiftImpl;
import com.privera.android.horque.thirdparty.AndroidKiip;

/**
 * The game's application: installs the SDKs that set up once per process (Helpshift, Kiip).
 */
public class HorqueApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidHelpshiftImpl.Init(this);
        AndroidKiip.Init(this);
    }
}
