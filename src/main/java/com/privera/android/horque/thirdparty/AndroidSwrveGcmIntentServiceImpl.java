package com.privera.android.horque.thirdparty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The base of the Swrve push service: a plain service that binds nothing.
 */
public class AndroidSwrveGcmIntentServiceImpl extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
