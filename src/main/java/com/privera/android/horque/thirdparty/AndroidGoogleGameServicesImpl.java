/*
 * Bridges native command bundles to Google Play Games sign-in, achievement and leaderboard calls,
 * all made through a HorqueSKUActivity. OnCreate stores the activity and registers this object as
 * a handler, so it must run before handle or OnDestroy. handle picks the action from the bundle's
 * "what" string and reads arguments from "arg0" and "arg1"; the sign-in query answers through
 * NativeBindings.PostNativeResult. Achievement and leaderboard screens are started with
 * RC_GOOGLESERVICE, and onActivityResult checks for that code so a reconnect-required result signs
 * the activity out.
 */
package com.privera.android.horque.thirdparty;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.privera.android.horque.HorqueSKUActivity;
import app.config.BundleHandler;
import com.privera.android.horque.NativeBindings;

public class AndroidGoogleGameServicesImpl implements BundleHandler
{
    //================================================================================
    // Public Methods
    //================================================================================

    public void OnCreate(HorqueSKUActivity activity)
    {
        // Every later call goes through this activity, so OnDestroy before OnCreate dereferences
        // null.
        mActivity = activity;
        mActivity.registerHandler(this);
    }

    public void OnDestroy()
    {
        mActivity.unregisterHandler(this);
    }
    /**
     * Results with any other request code are ignored here; only a reconnect-required result from
     * the screens launched below signs the activity out.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        debugLog("********ONACTIVITYRESULT: " + requestCode + ", " + resultCode);
        if (requestCode == RC_GOOGLESERVICE)
        {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                debugLog("********DISCONNECTING");
                mActivity.onSignedOutExternally();
            }
        }
    }

    @Override
    public boolean handle(Bundle bundle)
    {
        // Starts true and only the final else clears it, so a known command counts as handled even
        // when it is skipped because the player is not signed in.
        boolean handled = true;
        // A bundle must carry "what"; a missing value makes the equals calls below throw
        // NullPointerException.
        final String what = bundle.getString("what");

        // The automatic path calls signIn while the explicit one calls startUserSignIn; the
        // difference between them lies in the activity.
        if (what.equals("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN"))
        {
            debugLog("AUTO SIGN IN");
            mActivity.signIn();
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_IN"))
        {
            debugLog("SIGN IN");
            mActivity.startUserSignIn();
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_OUT"))
        {
            debugLog("SIGN OUT");
            mActivity.signOut();
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_IS_SIGNED_IN"))
        {
            debugLog("IS SIGNED IN");
            boolean isSignedIn = mActivity.isSignedIn();
            if (isSignedIn)
            {
                debugLog("SIGNED IN");
            }
            // Posted for both true and false, so native code always gets an answer to this query.
            NativeBindings.PostNativeResult(isSignedIn);
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT"))
        {
            debugLog("UPDATE ACHIEVEMENT");
            // When not signed in the request is dropped with no result or message back to native
            // code.
            if (mActivity.isSignedIn())
            {
                debugLog("CONNECTED");
                // "arg1" is a progress fraction and only 1.0 or more unlocks the "arg0"
                // achievement; 0.5 does nothing, and a missing value reads as 0.0.
                float percentage = bundle.getFloat("arg1");
                if (percentage >= 1.0)
                {
                    String achievement = bundle.getString("arg0");
                    Games.Achievements.unlock(mActivity.getClient(), achievement);
                    debugLog(achievement + " UNLOCKED");
                }
            }
        } 
        else if (what.equals("GOOGLE_GAME_SERVICES_SUBMIT_SCORE"))
        {
            debugLog("UPDATE SCORE");

            if (mActivity.isSignedIn())
            {
                debugLog("CONNECTED");
                float score = bundle.getFloat("arg1");
                // Scores below 1 are not sent. The cast truncates, so 1234.9 submits 1234, and
                // values beyond the int range clamp to Integer.MAX_VALUE.
                if (score >= 1.0)
                {
                    String leaderboard = bundle.getString("arg0");
                    Games.Leaderboards.submitScore(mActivity.getClient(), leaderboard, (int)score);
                    debugLog(leaderboard + ": " + score + " SUBMITTED");
                }
            }
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS"))
        {
            debugLog("SHOW ACHIEVEMENTS");
            if (mActivity.isSignedIn())
            {
                debugLog("CONNECTED");
                // The request code lets onActivityResult recognise results from this screen.
                mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mActivity.getClient()), RC_GOOGLESERVICE);
            }
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS"))
        {
            debugLog("SHOW LEADERBOARDS");
            if (mActivity.isSignedIn())
            {
                debugLog("CONNECTED");
                mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mActivity.getClient()), RC_GOOGLESERVICE);
            }
        }
        else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD"))
        {
            debugLog("SHOW LEADERBOARD");
            if (mActivity.isSignedIn())
            {
                debugLog("CONNECTED");
                // "arg0" names the single leaderboard to open.
                String leaderboard = bundle.getString("arg0");
                mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mActivity.getClient(), leaderboard), RC_GOOGLESERVICE);
            }
        }
        else
        {
            // Unrecognised commands return false to the caller.
            handled = false;
        }

        return handled;
    }

    //================================================================================
    // Private Members
    //================================================================================

    private HorqueSKUActivity mActivity = null;
    /**
     * Request code shared by all three screens launched from handle.
     */
    static final int RC_GOOGLESERVICE = 0x29a;

    //================================================================================
    // Private Methods
    //================================================================================

    // Logging is disabled.
    void debugLog(final String log) {
    }
}
