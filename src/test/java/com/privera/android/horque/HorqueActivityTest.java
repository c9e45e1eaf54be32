package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest {

    @Test
    public void startsTheEngineAndRoutesItsMessagesToARegisteredHandler() {
        ShadowNativeBindings.reset();
        Robolectric.buildActivity(HorqueActivity.class).setup();
        assertEquals(Arrays.asList("OnPreCreate", "SetAssetManager AssetManager", "OnCreate HorqueActivity", "OnStart", "OnResume"),
                ShadowNativeBindings.calls.subList(0, 5));

        // served by SkuGamesHandler, which the activity registers; the answer goes back to the engine
        NativeBindings.SendJavaMessage("GOOGLE_GAME_SERVICES_IS_SIGNED_IN", new Object[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowNativeBindings.calls.contains("PostNativeResult false"));
    }
}
