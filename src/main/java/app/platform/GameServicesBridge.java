/*
 * Routes Google Play Games commands from native code to the attached activity and the Games APIs.
 * Each command arrives as a Bundle: its "what" string picks the action, and "arg0" and "arg1"
 * carry the arguments. Sign-in and status queries delegate to the activity, and their answers go
 * back through NativeBindings.PostNativeResult. Achievement, score and UI commands act only while
 * a player is signed in. attach must run before any bundle is handled, because every recognized
 * command dereferences the stored activity. onActivityResult treats a reconnect-required result
 * from the launched Games screens as a sign-out.
 */
package app.platform;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.privera.android.horque.HorqueSKUActivity;
import com.privera.android.horque.NativeBindings;

import app.config.BundleHandler;

public abstract class GameServicesBridge implements BundleHandler
{
	/**
	 * Stays null until attach sets it, and is shared by handle, detach and onActivityResult.
	 */
	private HorqueSKUActivity activity = null;

	void log(String message)
	{
	}

	@Override
	public boolean handle(Bundle bundle)
	{
		String what = bundle.getString("what");


		if (what.equals("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN"))
		{
			log("AUTO SIGN IN");
			activity.signIn();
		} else if (what.equals("GOOGLE_GAME_SERVICES_REFRESH_AUTH_CODE"))
		{
			log("REFRESH AUTH CODE");
			// The return value of trySilentSignIn is handed back to native code as this command's
			// result.
			NativeBindings.PostNativeResult(activity.trySilentSignIn());
		} else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_IN"))
		{
			log("SIGN IN");
			activity.startUserSignIn();
		} else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_OUT"))
		{
			log("SIGN OUT");
			activity.signOut();
		} else if (what.equals("GOOGLE_GAME_SERVICES_IS_SIGNED_IN"))
		{
			log("IS SIGNED IN");
			boolean isSignedIn = activity.isSignedIn();
			if (isSignedIn)
			{
				log("SIGNED IN");
			}
			NativeBindings.PostNativeResult(isSignedIn);
		} else if (what.equals("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT"))
		{
			log("UPDATE ACHIEVEMENT");
			// arg1 is read as a progress value, and only a value of 1 or more unlocks the
			// achievement. For example, 0.5 does nothing and sends nothing back, because no
			// incremental progress is reported.
			if (activity.isSignedIn())
			{
				log("CONNECTED");
				float percent = bundle.getFloat("arg1");
				if (percent >= 1)
				{
					String achievementId = bundle.getString("arg0");
					Games.Achievements.unlock(activity.getClient(), achievementId);
					log(achievementId + " UNLOCKED");
				}
			}
		} else if (what.equals("GOOGLE_GAME_SERVICES_SUBMIT_SCORE"))
		{
			log("UPDATE SCORE");
			if (activity.isSignedIn())
			{
				log("CONNECTED");
				float score = bundle.getFloat("arg1");
				// Scores below 1 are dropped. The int cast truncates, so a score of 12.7 is
				// submitted as 12.
				if (score >= 1)
				{
					String leaderboardId = bundle.getString("arg0");
					Games.Leaderboards.submitScore(activity.getClient(), leaderboardId, (int)score);
					log(leaderboardId + ": " + score + " SUBMITTED");
				}
			}
		} else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS"))
		{
			log("SHOW ACHIEVEMENTS");
			if (activity.isSignedIn())
			{
				log("CONNECTED");
				// The three show-UI commands all use request code 666, which is the only code
				// onActivityResult reacts to.
				activity.startActivityForResult(
					Games.Achievements.getAchievementsIntent(activity.getClient())
					, 666);
			}
		} else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS"))
		{
			log("SHOW LEADERBOARDS");
			if (activity.isSignedIn())
			{
				log("CONNECTED");
				activity.startActivityForResult(
					Games.Leaderboards.getAllLeaderboardsIntent(activity.getClient())
					, 666);
			}
		} else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD"))
		{
			log("SHOW LEADERBOARD");
			if (activity.isSignedIn())
			{
				log("CONNECTED");
				String leaderboardId = bundle.getString("arg0");
				activity.startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(activity.getClient(), leaderboardId)
					, 666);
			}
		} else if (what.equals("GOOGLE_GAME_SERVICES_START_VID_REC"))
		{
			if (activity.isSignedIn())
			{
				// The overlay opens only when capture is supported. Its request code 777 is not
				// checked in onActivityResult.
				if (Games.Videos.isCaptureSupported(activity.getClient()))
				{
					Intent intent = Games.Videos.getCaptureOverlayIntent(activity.getClient());
					activity.startActivityForResult(intent, 777);
				}
			}
		} else
		{
			// Unrecognized commands return false, and every recognized one returns true whether or
			// not it acted.
			return false;
		}

		return true;
	}

	public void attach(HorqueSKUActivity activity)
	{
		this.activity = activity;
		// Registration is what makes the activity hand its bundles to handle.
		this.activity.registerHandler(this);

	}

	public void detach()
	{
		// Undoes the registration from attach; the activity reference itself is kept.
		this.activity.unregisterHandler(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		log("********ONACTIVITYRESULT: " + requestCode + ", " + resultCode);
		// Only a reconnect-required result from a screen launched with code 666 counts as an
		// external sign-out. The result from the capture overlay (code 777) is only logged.
		if (requestCode == 666 && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
		{
			log("********DISCONNECTING");
			activity.onSignedOutExternally();
		}

	}

}
