/*
 * These tests check how the activity wires Swrve, Kochava and Helpshift, using library classes
 * that record what they receive: SwrveSDK.sent and appId, Feature.sessions, and Core.config. Each
 * test builds its own HorqueActivity and sends native commands through NativeBindings. The main
 * looper is idled after each command, and assertions read the newest recorded native call or the
 * recorded library state. The horque.devServer system property changes which Swrve app id is used,
 * so it is cleared after every test.
 */
package com.privera.android.horque.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.helpshift.Core;
import com.helpshift.support.FaqActivity;
import com.kochava.android.tracker.Feature;
import com.kochava.android.tracker.ReferralCapture;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueReceiver;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.R;
import com.privera.android.horque.ShadowNativeBindings;
import com.swrve.sdk.SwrveSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OlderModulesTest {

    @Before
    public void reset() {
        // Activities are built after this reset, so their startup messages stay in calls.
        // Assertions read the tail through last() for that reason.
        ShadowNativeBindings.reset();
    }

    @After
    public void clearSettings() {
        // Without this, the dev-server id 1001 would leak into a later test that expects the
        // default id 1002.
        System.clearProperty("horque.devServer");
    }

    private static void send(String what, Object... args) {
        NativeBindings.SendJavaMessage(what, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last() {
        return ShadowNativeBindings.calls.get(ShadowNativeBindings.calls.size() - 1);
    }

    @Test
    public void swrveInitAdShowCustomButtonAndPushTap() {
        // With this property set, Swrve is started with app id 1001. The test without it expects
        // 1002.
        System.setProperty("horque.devServer", "true");
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        // Cleared after setup so only events caused by the commands below are compared.
        SwrveSDK.sent.clear();
        send("INIT_SWRVE_SDK", "u1");
        assertEquals(1001, SwrveSDK.appId);
        assertEquals("u1", SwrveSDK.userId);

        send("IS_SWRVE_AD_AVAILABLE", "Banner");
        assertEquals("PostNativeResult true", last());
        send("SHOW_SWRVE_AD", "Banner");
        assertEquals(Arrays.asList("client.adzone.banner"), SwrveSDK.sent);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's handlers post their messages, so idle before reading the last two calls.
        shadowOf(Looper.getMainLooper()).idle();
        int n = ShadowNativeBindings.calls.size();
        assertEquals(Arrays.asList("SendNativeMessage SWRVE_AD_DISMISSED", "SendNativeMessage SWRVE_CUSTOM_ACTION game://store/spring_sale"),
                ShadowNativeBindings.calls.subList(n - 2, n));

        // A notification tap reports the _p value, here 42, and keeps the DeepLink extra for
        // GetDeepLinkString.
        controller.newIntent(new Intent().putExtra("_p", "42").putExtra("DeepLink", "game://s"));
        assertEquals("SendNativeMessage NOTE_TAPPED swrve 42", last());
        assertEquals("game://s", NativeBindings.GetDeepLinkString());
    }

    @Test
    public void swrveZonesAreCaseFreeAndAMessageShowsOncePerCheck() {
        // No dev-server property is set here, so Swrve gets the default app id 1002.
        Robolectric.buildActivity(HorqueActivity.class).setup();
        SwrveSDK.sent.clear();
        send("INIT_SWRVE_SDK", "u2");
        assertEquals(1002, SwrveSDK.appId);

        // No message exists for Video. This missed check is the one that sends
        // client.adzone.video.
        send("IS_SWRVE_AD_AVAILABLE", "Video");
        assertEquals("PostNativeResult false", last());
        // Zone names match regardless of case: BANNER finds the message set up for Banner.
        send("IS_SWRVE_AD_AVAILABLE", "BANNER");
        assertEquals("PostNativeResult true", last());
        send("SHOW_SWRVE_AD", "banner");
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.dismiss();
        // The message was already shown since the last check, so a second show fails.
        send("SHOW_SWRVE_AD", "banner");
        assertEquals("SendNativeMessage SWRVE_AD_FAIL", last());
        // A fresh check re-arms the message, and the show after it succeeds again.
        send("IS_SWRVE_AD_AVAILABLE", "Banner");
        send("SHOW_SWRVE_AD", "Banner");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the missed check and each show send their event; a check that finds the message sends none
        assertEquals(Arrays.asList("client.adzone.video", "client.adzone.banner", "client.adzone.banner"), SwrveSDK.sent);
    }

    @Test
    public void kochavaBracketsEachForegroundWithASessionAndCapturesReferralsThroughTheReceiver() {
        // The session list is static and shared across tests, so it is cleared before counting
        // starts and ends.
        Feature.sessions.clear();
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        // Running the first activity through to destroy closes its session. The second activity
        // then opens a new one.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(HorqueActivity.class).setup();
        assertEquals(Arrays.asList("start placeholder-kochava-app-id", "end placeholder-kochava-app-id", "start placeholder-kochava-app-id"),
                Feature.sessions);

        Context app = controller.get().getApplication();
        // The receiver is called directly with an install-referrer intent. It must store the
        // referrer string under the key "referrer".
        new HorqueReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        assertEquals("utm_source=friend", app.getSharedPreferences(ReferralCapture.PREFS, 0).getString("referrer", null));
    }

    @Test
    public void helpshiftShowsTheFaqWithTheBuiltConfigAndEndsTheSession() {
        HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
        // The Helpshift config is built during activity setup, before any Helpshift command is
        // sent.
        assertEquals(R.drawable.notification, Core.config.get("notificationIcon"));
        send("HELPSHIFT_INIT_CUSTOM_DATA");
        send("HELPSHIFT_SET_CUSTOM_DATA", "level", "7");
        send("HELPSHIFT_SET_CUSTOM_TAG", "vip");
        // "hide" becomes enableContactUs AFTER_VIEWING_FAQS in the intent checked below.
        send("HELPSHIFT_SET_CUSTOM_CONTACTUS", "hide");
        send("HELPSHIFT_END_CUSTOM_DATA");
        // tags are copied at END: a later tag waits for the next END; metadata stays live
        send("HELPSHIFT_SET_CUSTOM_TAG", "late");
        // Set after END, yet coins still reaches the FAQ metadata, unlike the late tag.
        send("HELPSHIFT_SET_CUSTOM_DATA", "coins", "30");
        send("HELPSHIFT_SHOW_FAQ");

        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        assertTrue(faq.getBooleanExtra("requireEmail", false));
        assertEquals("AFTER_VIEWING_FAQS", faq.getStringExtra("enableContactUs"));
        Bundle metadata = faq.getBundleExtra("hs-custom-metadata");
        assertEquals("7", metadata.getString("level"));
        assertEquals("30", metadata.getString("coins"));
        assertEquals(Arrays.asList("vip"), metadata.getStringArrayList("hs-tags"));

        // Finishing and destroying the FAQ screen is what produces the session-ended message.
        ActivityController<FaqActivity> screen = Robolectric.buildActivity(FaqActivity.class, faq).setup();
        screen.get().finish();
        screen.pause().stop().destroy();
        assertEquals("SendNativeMessage HELPSHIFT_SESSION_ENDED", last());
    }
}
