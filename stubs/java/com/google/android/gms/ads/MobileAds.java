// Stand-in for the Google Mobile Ads SDK's entry point (not the real SDK): initialize records that
// it ran, in MobileAds.initialized.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
