/*
 * Stands in for the Kiip integration: the lifecycle hook and the static Init accept the usual
 * arguments and do nothing.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.HorqueSDKStub;

/**
 * Kiip stub that does nothing
 */
public class AndroidKiip extends HorqueSDKStub
{
    //================================================================================
    // Public Methods
    //================================================================================

    @Override
    public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
    }

    /**
     * Matches the static Init entry point of the other integrations, so callers need no special
     * case.
     */
    public static void Init(HorqueApplication application)
    {
    }
}
