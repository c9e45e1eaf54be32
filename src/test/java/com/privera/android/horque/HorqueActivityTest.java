/*
 * Checks that HorqueActivity reports each lifecycle step to the engine, in order, as
 * ShadowNativeBindings.calls records it.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest {

    @Test
    public void startsTheEngineAndPassesItTheLifecycle() {
        ShadowNativeBindings.reset();
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        // Start-up calls OnPreCreate and hands over the asset manager before OnCreate.
        assertEquals(Arrays.asList("OnPreCreate", "SetAssetManager AssetManager", "OnCreate HorqueActivity", "OnStart", "OnResume"),
                ShadowNativeBindings.calls.subList(0, 5));

        // Resetting again leaves only the transitions driven below; restart brings OnRestart, then
        // OnStart.
        ShadowNativeBindings.reset();
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("OnPause", "OnStop", "OnRestart", "OnStart", "OnResume", "OnPause", "OnStop", "OnDestroy"),
                ShadowNativeBindings.calls);
    }
}
