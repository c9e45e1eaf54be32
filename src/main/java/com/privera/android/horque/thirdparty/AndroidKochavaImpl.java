/*
 * Connects Kochava install tracking to the activity lifecycle and native commands. OnCreate must
 * run first: it registers the handler and builds the Feature tracker from the Kochava app id in
 * GameConfig. OnResume and OnPause then start and end a tracking session on that tracker.
 * OnBroadcastReceive hands referral broadcasts to ReferralCapture, and handle answers
 * KOCHAVA_GET_DEVICE_ID with the device id.
 */
package com.privera.android.horque.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;
import app.config.GameConfig;
import app.config.BundleHandler;
import com.privera.android.horque.NativeBindings;
import com.kochava.android.tracker.Feature;
import com.kochava.android.tracker.ReferralCapture;

import java.util.HashMap;

public class AndroidKochavaImpl implements BundleHandler
{
    //================================================================================
    // Public Methods
    //================================================================================

    public void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
        mActivity = activity;
        mActivity.registerHandler(this);

        HashMap<String, Object> datamap = new HashMap<String, Object>();
        datamap.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, GameConfig.HORQUE_KOCHAVA_APP_ID);
        // mTracker is created only here, so OnResume and OnPause depend on OnCreate having run.
        mTracker = new Feature(mActivity, datamap);
    }

    public void OnDestroy()
    {
        mActivity.unregisterHandler(this);
    }

    public void OnResume()
    {
        mTracker.startSession();
    }

    public void OnPause()
    {
        mTracker.endSession();
    }

    public void OnBroadcastReceive(Context context, Intent intent)
    {
        // Builds a fresh ReferralCapture per broadcast and does not use mTracker, so it works
        // before OnCreate.
        new ReferralCapture().onReceive(context, intent);
    }

    public String GetKochavaDeviceId()
    {
        String val = "";

        // Before OnCreate this returns the empty string; afterwards the id comes from the static
        // Feature getter.
        if (mTracker != null)
        {
            val = Feature.getKochavaDeviceId();
        }

        return val;
    }

    @Override
    public boolean handle(Bundle bundle)
    {
        boolean handled = false;

        final String what = bundle.getString("what");
        if (what == null) return handled;

        switch (what) {
            // The only command; any other value leaves handled false.
            case "KOCHAVA_GET_DEVICE_ID":
                NativeBindings.PostNativeResult(GetKochavaDeviceId());
                handled = true;
        }

        return handled;
    }

    //================================================================================
    // Private Members
    //================================================================================

    private HorqueActivity mActivity = null;
    private Feature mTracker = null;
}
