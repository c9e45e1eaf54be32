// Stand-in for the Swrve SDK's push entry point (obfuscated name `aa`, not the real library):
// a(listener) sets the push listener; a(intent) hands the extras of an intent that carries a Swrve
// push id (`_p`) to that listener, and ignores other intents.
package com.swrve.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.swrve.sdk.gcm.b;

public class aa {
    private static b pushListener;

    public static void a(b listener) {
        pushListener = listener;
    }

    public static void a(Intent intent) {
        Bundle extras = intent.getExtras();
        if (pushListener != null && extras != null && extras.containsKey("_p"))
            pushListener.a(extras);
    }
}
