// Stand-in for the AppLovin SDK's settings (not the real library): keeps the user id in
// userIdentifier and logs it (tag AppLovin).
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    public String userIdentifier;

    public void setUserIdentifier(String userIdentifier) {
        Log.d("AppLovin", "setUserIdentifier " + userIdentifier);
        this.userIdentifier = userIdentifier;
    }
}
