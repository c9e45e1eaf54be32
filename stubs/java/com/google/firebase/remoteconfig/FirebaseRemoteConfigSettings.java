// Stand-in for Firebase Remote Config's settings (not the real SDK): the minimum fetch interval given
// to the builder is not applied (FirebaseRemoteConfig reads its file on every fetch).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
