/*
 * Maps string commands, read from the "what" key of a Bundle, onto Google Play Games sign-in,
 * achievement, leaderboard and video-capture calls made through an attached HorqueSKUActivity.
 * attach stores the activity and registers this object as a handler, and detach unregisters it, so
 * commands work only between those two calls. Status queries reply through
 * NativeBindings.PostNativeResult. Achievement, leaderboard and capture commands do nothing unless
 * the player is signed in. The achievement and leaderboard screens share request code 666, so
 * handleActivityResult can recognize a reconnect-required result from them and report an external
 * sign-out.
 */
package app.analytics;

import android.content.Intent;
import android.os.Bundle;

import app.config.BundleHandler;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.privera.android.horque.HorqueSKUActivity;
import com.privera.android.horque.NativeBindings;

public class GameServicesBridge implements BundleHandler {
    /**
     * Null until attach runs; every recognized command dereferences it, so handle must not be
     * called before attach.
     */
    private HorqueSKUActivity activity = null;

    @Override
    public boolean handle(Bundle args) {
        // Only the final else clears this, so a recognized command returns true even when it was
        // skipped for lack of sign-in.
        boolean returnVal = true;
        final String what = args.getString("what");
        if (what.equals("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN")) {
            log("AUTO SIGN IN");
            activity.signIn();
        } else if (what.equals("GOOGLE_GAME_SERVICES_REFRESH_AUTH_CODE")) {
            log("REFRESH AUTH CODE");
            // The outcome of the silent sign-in attempt is handed back to the native caller as the
            // command's result.
            NativeBindings.PostNativeResult(activity.trySilentSignIn());
        } else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_IN")) {
            log("SIGN IN");
            activity.startUserSignIn();
        } else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_OUT")) {
            log("SIGN OUT");
            activity.signOut();
        } else if (what.equals("GOOGLE_GAME_SERVICES_IS_SIGNED_IN")) {
            log("IS SIGNED IN");
            boolean signedIn = activity.isSignedIn();
            if (signedIn) {
                log("SIGNED IN");
            }
            NativeBindings.PostNativeResult(signedIn);
        } else if (what.equals("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT")) {
            log("UPDATE ACHIEVEMENT");
            if (activity.isSignedIn()) {
                log("CONNECTED");
                final float progress = args.getFloat("arg1");
                // Only full progress unlocks: an arg1 of 0.5 does nothing, and a missing arg1
                // reads as 0.0f, so nothing is unlocked.
                if (progress >= 1.0f) {
                    final String achievementId = args.getString("arg0");
                    Games.Achievements.unlock(activity.getClient(), achievementId);
                    log(achievementId + " UNLOCKED");
                }
            }
        } else if (what.equals("GOOGLE_GAME_SERVICES_SUBMIT_SCORE")) {
            log("UPDATE SCORE");
            if (activity.isSignedIn()) {
                log("CONNECTED");
                final float score = args.getFloat("arg1");
                // Scores below 1 are dropped, including a missing arg1, which reads as 0.0f; the
                // int cast truncates, so 42.9 submits 42.
                if (score >= 1.0f) {
                    final String leaderboardId = args.getString("arg0");
                    Games.Leaderboards.submitScore(activity.getClient(), leaderboardId, (int) score);
                    log(leaderboardId + ": " + score + " SUBMITTED");
                }
            }
        } else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS")) {
            log("SHOW ACHIEVEMENTS");
            if (activity.isSignedIn()) {
                log("CONNECTED");
                // Request code 666 is shared with the leaderboard screens so handleActivityResult
                // can treat them alike.
                activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getClient()),
                        666);
            }
        } else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS")) {
            log("SHOW LEADERBOARDS");
            if (activity.isSignedIn()) {
                log("CONNECTED");
                activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(activity.getClient()),
                        666);
            }
        } else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD")) {
            log("SHOW LEADERBOARD");
            if (activity.isSignedIn()) {
                log("CONNECTED");
                final String leaderboardId = args.getString("arg0");
                activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(activity.getClient(), leaderboardId),
                        666);
            }
        } else if (what.equals("GOOGLE_GAME_SERVICES_START_VID_REC")) {
            // Capture uses request code 777, which handleActivityResult ignores.
            if (activity.isSignedIn() && Games.Videos.isCaptureSupported(activity.getClient())) {
                Intent intent = Games.Videos.getCaptureOverlayIntent(activity.getClient());
                activity.startActivityForResult(intent, 777);
            }
        } else {
            returnVal = false;
        }
        return returnVal;
    }

    public void attach(HorqueSKUActivity _activity) {
        activity = _activity;
        activity.registerHandler(this);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("********ONACTIVITYRESULT: " + requestCode + ", " + resultCode);
        // Only code 666 together with RESULT_RECONNECT_REQUIRED acts, marking the player signed
        // out; any other result has no effect.
        if (requestCode == 666 && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            log("********DISCONNECTING");
            activity.onSignedOutExternally();
        }
    }

    public void detach() {
        activity.unregisterHandler(this);
    }

    // Logging is disabled.
    void log(String msg) {
    }
}
