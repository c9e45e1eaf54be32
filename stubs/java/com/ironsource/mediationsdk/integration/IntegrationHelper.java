// Stand-in for IronSource's integration check (not the real library): there are no adapters to
// check, so it finds nothing.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
