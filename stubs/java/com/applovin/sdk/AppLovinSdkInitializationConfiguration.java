// Stand-in for the AppLovin SDK's initialization configuration (not the real library): any SDK key
// and mediation provider are accepted.
package com.applovin.sdk;

public class AppLovinSdkInitializationConfiguration {
    public static Builder builder(String sdkKey) {
        return new Builder();
    }

    public static class Builder {
        public Builder setMediationProvider(String provider) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
