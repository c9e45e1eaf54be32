// Stand-in for the Facebook SDK's setup (not the real SDK): initializing always succeeds.
package com.facebook;

public final class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
