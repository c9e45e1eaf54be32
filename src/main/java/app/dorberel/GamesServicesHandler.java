/*
 * Dispatches games-services messages from a bundle to the attached activity and to the Play Games
 * achievements, leaderboards and video APIs. attach stores the activity and registers for
 * messages, so it must run before any message arrives. Refresh and sign-in queries answer through
 * NativeBindings.PostNativeResult. Screens are opened with startActivityForResult. The activity
 * must pass results for the achievements and leaderboard screens to handleActivityResult, which
 * signs out when a reconnect is required.
 */
package app.dorberel;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.privera.android.horque.HorqueSKUActivity;
import com.privera.android.horque.NativeBindings;

import app.config.BundleHandler;

public abstract class GamesServicesHandler implements BundleHandler {

    /**
     * Null until attach runs; every branch of handle dereferences it.
     */
    private HorqueSKUActivity skuActivity = null;

    @Override
    public boolean handle(Bundle msg) {
        String what = msg.getString("what");

        if( what.equals("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN") )
        {
            log("AUTO SIGN IN");
            skuActivity.signIn();
        }
        else if(what.equals("GOOGLE_GAME_SERVICES_REFRESH_AUTH_CODE") )
        {
            log("REFRESH AUTH CODE");
            // Posts whatever the silent sign-in attempt returns to the native side as the result
            // of this message.
            NativeBindings.PostNativeResult( skuActivity.trySilentSignIn() );
        }
        else if( what.equals("GOOGLE_GAME_SERVICES_SIGN_IN") )
        {
            log("SIGN IN");
            skuActivity.startUserSignIn();
        }
        else if( what.equals("GOOGLE_GAME_SERVICES_SIGN_OUT") )
        {
            log("SIGN OUT");
            skuActivity.signOut();
        }
        else if( what.equals("GOOGLE_GAME_SERVICES_IS_SIGNED_IN") )
        {
            log("IS SIGNED IN");
            boolean isSignedIn = skuActivity.isSignedIn();
            if (isSignedIn) {
                log("SIGNED IN");
            }
            // The answer is posted whether true or false.
            NativeBindings.PostNativeResult(isSignedIn);

        }
        else if( what.equals("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT") )
        {
            log("UPDATE ACHIEVEMENT");
            if( skuActivity.isSignedIn() )
            {
                log("CONNECTED");
                // arg1 is read as a completion fraction; only 1.0 or more unlocks arg0, so 0.5
                // does nothing and there is no partial progress.
                float percentComplete = msg.getFloat("arg1");
                if( 1.0 <= percentComplete )
                {
                    String achievementId = msg.getString("arg0");
                    Games.Achievements.unlock(skuActivity.getClient(), achievementId);
                    log(achievementId + " UNLOCKED");
                }
            }
        }
        else if( what.equals("GOOGLE_GAME_SERVICES_SUBMIT_SCORE") )
        {
            log("UPDATE SCORE");
            if( skuActivity.isSignedIn() )
            {
                log("CONNECTED");
                // Amounts below 1.0 are skipped, and the cast truncates, so 12.9 is submitted as
                // 12.
                float amount = msg.getFloat("arg1");
                if( 1.0 <= amount )
                {
                    String leaderboardId= msg.getString("arg0");
                    Games.Leaderboards.submitScore(skuActivity.getClient(), leaderboardId, (int) amount);
                    log(leaderboardId + ": " + amount + " SUBMITTED");
                }
            }
        }
        else if( what.equals("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS") )
        {
            log("SHOW ACHIEVEMENTS");
            if( skuActivity.isSignedIn() )
            {
                log("CONNECTED");
                // Request code 666 lets handleActivityResult pick this result up and sign out when
                // the screen reports that a reconnect is required.
                skuActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(skuActivity.getClient()), 666);
            }

        }
        else if( what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS") )
        {
            log("SHOW LEADERBOARDS");
            if( skuActivity.isSignedIn() )
            {
                log("CONNECTED");
                // Uses the same request code as the achievements screen, so a reconnect result
                // from this screen signs out too.
                skuActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(skuActivity.getClient()), 666);
            }
        }
        else if( what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD") )
        {
            log("SHOW LEADERBOARD");
            if( skuActivity.isSignedIn() )
            {
                log("CONNECTED");
                String boardId = msg.getString("arg0");
                // arg0 names the single leaderboard to open.
                skuActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(skuActivity.getClient(), boardId), 666);
            }
        }
        else if( what.equals("GOOGLE_GAME_SERVICES_START_VID_REC") )
        {
            if( skuActivity.isSignedIn() )
            {
                if (Games.Videos.isCaptureSupported(skuActivity.getClient()))
				{
                    Intent intent = Games.Videos.getCaptureOverlayIntent(skuActivity.getClient());
                    // Request code 777 is not matched in handleActivityResult, so the result of
                    // the capture overlay is only logged.
                    skuActivity.startActivityForResult(intent, 777);
                }
            }
        }
        else
        {
            return false;
        }
        // Every recognised message counts as handled, even when nothing happened because the
        // player was signed out.
        return true;
    }

    /**
     * Reacts only to request code 666 with RESULT_RECONNECT_REQUIRED, telling the activity that it
     * was signed out externally.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("********ONACTIVITYRESULT: " + requestCode + ", " + resultCode);
        if (666 == requestCode) {
            if (GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED == resultCode) {
                log("********DISCONNECTING");
                skuActivity.onSignedOutExternally();
            }
        }
    }

    public void attach(HorqueSKUActivity activity) {
        skuActivity = activity;
        skuActivity.registerHandler(this);
    }

    public void detach()
    {
        skuActivity.unregisterHandler(this);
    }

    /**
     * Has an empty body, so every log call has no effect, although its message string is still
     * built.
     */
    void log(String msg) {}
}
