// Stand-in for the AppLovin SDK's settings (not the real library): keeps the user id in
// userIdentifier.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public String userIdentifier;

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
