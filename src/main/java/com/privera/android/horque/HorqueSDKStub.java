package com.privera.android.horque;

import android.os.Bundle;

/**
 * The base of an SDK module that does nothing: its hooks are no-ops for subclasses to override.
 */
public class HorqueSDKStub {

    public void OnCreate(HorqueActivity activity, Bundle savedInstanceState) {
    }
}
