/*
 * Drives Google Play Games sign-in through HorqueActivity. GOOGLE_GAME_SERVICES_* engine messages
 * go in through NativeBindings.SendJavaMessage, the sign-in screen's answers through
 * onActivityResult, and what reached the engine is read from ShadowNativeBindings.calls. send and
 * result idle the main looper and return the record list itself, so a test can clear it and
 * compare whole lists; started pops the next screen launched for a result, or null. The tests
 * cover when auto sign-in shows the screen, how cancels and sign-out suppress it, how a sign-in
 * survives stops and a new run, and what needs a signed-in player.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** BaseGameActivity's sign-in flows and SkuGamesHandler's GOOGLE_GAME_SERVICES_* messages, through HorqueActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The request code the sign-in screen is started with, as each launch asserts.
     */
    private static final int RC_SIGN_IN = 9123;
    /**
     * The record of account p1, named Ann, signing in.
     */
    private static final String SIGNED_IN = "GoogleGameServicesSignedIn p1 Ann";
    private ActivityController<HorqueActivity> controller;
    private HorqueActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        activity = controller.get();
        // Idling and then resetting leaves out every call made during start-up, so each test's
        // lists begin empty.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNativeBindings.reset();
    }

    private static List<String> send(String what, Object... args) {
        NativeBindings.SendJavaMessage(what, args);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the record list itself, so clearing it beforehand narrows a comparison to this
        // message's calls.
        return ShadowNativeBindings.calls;
    }

    private List<String> result(int request, int code, Intent data) {
        shadowOf(activity).callOnActivityResult(request, code, data);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowNativeBindings.calls;
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Intent account() {
        // The sign-in screen's result: account p1, name Ann, and server auth code c1, which
        // reaches the engine as the GMS_AUTHTOKEN_RECIEVED payload.
        return new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT_ID, "p1")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Ann")
                .putExtra(GoogleSignInAccount.EXTRA_SERVER_AUTH_CODE, "c1");
    }

    /** The user's sign-in as the first sign-in message: the client connects, then the UI's account signs in. */
    private void signIn() {
        send("GOOGLE_GAME_SERVICES_SIGN_IN");
        assertEquals(RC_SIGN_IN, started().requestCode);
        assertTrue(result(RC_SIGN_IN, Activity.RESULT_OK, account()).contains(SIGNED_IN));
    }

    @Test
    public void autoSignInShowsTheUiOnceAndItsAccountSignsIn() {
        assertEquals(Arrays.asList("PostNativeResult false"), send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN"));
        // Two auto sign-ins in a row start the screen only once.
        send("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN");
        send("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN");
        ShadowActivity.IntentForResult ui = started();
        assertEquals(RC_SIGN_IN, ui.requestCode);
        assertNull(started());

        ShadowNativeBindings.calls.clear();
        // The auth code is sent before the signed-in record.
        assertEquals(Arrays.asList("SendNativeMessage GMS_AUTHTOKEN_RECIEVED c1", SIGNED_IN),
                result(RC_SIGN_IN, Activity.RESULT_OK, account()));
        assertTrue(send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN").contains("PostNativeResult true"));
    }

    @Test
    public void theSignInUiStoppingTheGameAndLeavingTheGameKeepTheSignIn() {
        send("GOOGLE_GAME_SERVICES_SIGN_IN");
        assertEquals(RC_SIGN_IN, started().requestCode);
        // The screen stops the game; its result arrives after restart and before resume, and still
        // signs in.
        controller.pause().stop().restart();
        ShadowNativeBindings.calls.clear();
        assertEquals(Arrays.asList("SendNativeMessage GMS_AUTHTOKEN_RECIEVED c1", SIGNED_IN),
                result(RC_SIGN_IN, Activity.RESULT_OK, account()));
        controller.resume();
        assertTrue(send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN").contains("PostNativeResult true"));

        controller.pause().stop().restart().resume();
        assertTrue(send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN").contains("PostNativeResult true"));
    }

    @Test
    public void anAccountSignedInBeforeSignsInSilentlyInTheNextRun() {
        signIn();
        // A second activity stands for the next run; the account signed in during the first lets
        // auto sign-in finish with no screen.
        Robolectric.buildActivity(HorqueActivity.class).setup();
        ShadowNativeBindings.calls.clear();
        activity = HorqueActivity.getInstance();
        assertEquals(Arrays.asList("SendNativeMessage GMS_AUTHTOKEN_RECIEVED c1", SIGNED_IN), send("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN"));
        assertNull(started());
    }

    @Test
    public void oneCancelOrSignOutSilencesAutoSignInWhileSignInAlwaysShowsTheUi() {
        send("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN");
        started();
        // One cancel is enough to suppress later auto sign-ins.
        result(RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        send("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN");
        assertNull(started());

        send("GOOGLE_GAME_SERVICES_SIGN_IN");
        assertEquals(RC_SIGN_IN, started().requestCode);
        assertTrue(result(RC_SIGN_IN, Activity.RESULT_OK, account()).contains(SIGNED_IN));
        // Sign-out is reported to the engine and also suppresses auto sign-in, while an explicit
        // SIGN_IN still opens the screen.
        assertTrue(send("GOOGLE_GAME_SERVICES_SIGN_OUT").contains("GoogleGameServicesSignedOut"));
        send("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN");
        assertNull(started());
        send("GOOGLE_GAME_SERVICES_SIGN_IN");
        assertEquals(RC_SIGN_IN, started().requestCode);
    }

    @Test
    public void giveUpExplainsItsCodesAndOnly10004ResetsTheCancellations() {
        send("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN");
        started();
        result(RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        // Each code arrives after a suppressed auto sign-in and is logged under tag Horque with
        // its message: 10002 with gamehelper_sign_in_failed, 10004 with
        // gamehelper_app_misconfigured. Only after 10004 does auto sign-in open the screen again.
        int[] codes = {10002, 10004};
        int[] messages = {R.string.gamehelper_sign_in_failed, R.string.gamehelper_app_misconfigured};
        for (int i = 0; i < codes.length; i++) {
            send("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN");
            assertNull(started());
            result(RC_SIGN_IN, codes[i], null);
            String expected = "Giving up. ActivityResultCode: " + codes[i] + " - " + activity.getString(messages[i]);
            assertTrue(expected, ShadowLog.getLogsForTag("Horque").stream().anyMatch(l -> l.msg.contains(expected)));
        }
        send("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN");
        assertEquals(RC_SIGN_IN, started().requestCode);
    }

    @Test
    public void signedInAchievementsScoresAndLeaderboardWithReconnectRequiredSigningOut() {
        // Before sign-in the achievement update is dropped.
        send("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "a1", 1.0f);
        assertFalse(Games.isUnlocked(activity, "a1"));
        signIn();
        send("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "a1", 1.0f);
        // Progress 1.0 unlocks and 0.5 does not; the score 12.9 is stored as 12, its fraction
        // dropped.
        send("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "a2", 0.5f);
        send("GOOGLE_GAME_SERVICES_SUBMIT_SCORE", "board", 12.9f);
        assertTrue(Games.isUnlocked(activity, "a1"));
        assertFalse(Games.isUnlocked(activity, "a2"));
        assertEquals(Long.valueOf(12), Games.getSubmittedScore(activity, "board"));

        send("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS");
        ShadowActivity.IntentForResult screen = started();
        // Both screens start with request code 666, the code whose reconnect-required result below
        // signs the player out.
        assertEquals(Arrays.asList(Games.ACTION_SHOW_ACHIEVEMENTS, 666), Arrays.asList(screen.intent.getAction(), screen.requestCode));
        send("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD", "board");
        screen = started();
        assertEquals(Arrays.asList(Games.ACTION_SHOW_LEADERBOARD, "board", 666), Arrays.asList(screen.intent.getAction(),
                screen.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID), screen.requestCode));

        ShadowNativeBindings.calls.clear();
        // RESULT_RECONNECT_REQUIRED on 666 signs out, and that is the only call reported.
        assertEquals(Arrays.asList("GoogleGameServicesSignedOut"), result(666, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null));
        assertTrue(send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN").contains("PostNativeResult false"));
    }

    @Test
    public void refreshAuthCodeSendsTheCodeWhenSignedInAndAnEmptyOneOtherwise() {
        // Signed out, the refresh still answers true and sends an empty code; signed in, it sends
        // c1.
        assertEquals(Arrays.asList("PostNativeResult true", "SendNativeMessage GMS_AUTHTOKEN_RECIEVED "),
                send("GOOGLE_GAME_SERVICES_REFRESH_AUTH_CODE"));
        signIn();
        ShadowNativeBindings.calls.clear();
        assertEquals(Arrays.asList("PostNativeResult true", "SendNativeMessage GMS_AUTHTOKEN_RECIEVED c1"),
                send("GOOGLE_GAME_SERVICES_REFRESH_AUTH_CODE"));
    }
}
