// Stand-in for Kochava's install-referrer receiver (not the real library): keeps the `referrer`
// extra of the broadcasts it receives in the app's SharedPreferences (ReferralCapture.PREFS, key
// "referrer").
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralCapture extends BroadcastReceiver {
    public static final String PREFS = "kochava_standin";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null)
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
    }
}
