// Stand-in for the Swrve SDK's push listener (obfuscated name `b`, not the real library): told the
// extras of each Swrve push the app opens with.
package com.swrve.sdk.gcm;

import android.os.Bundle;

public interface b {
    void a(Bundle notification);
}
