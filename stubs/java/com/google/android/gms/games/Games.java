// Stand-in for Play Games (not the real library). The player is the signed-in Google account.
// Unlocked achievements and submitted scores are logged (tag PlayGames) and kept in the app's
// SharedPreferences STATE, which tests read through isUnlocked and getSubmittedScore. The
// achievements, leaderboards, leaderboard and capture screens are Intents (the ACTION_* actions,
// the app's package; the leaderboard id in EXTRA_LEADERBOARD_ID).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Every call here works from local state alone, whether or not the client is connected: Players
 * read the stored signed-in account, unlock and submitScore only write preferences, and
 * isCaptureSupported is always true, unlike Play Games, where it depends on the device. A later,
 * lower score overwrites a higher one here, unlike a Play Games leaderboard, which keeps the
 * player's best; GamesOptions carries no settings.
 */
public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);
    public static final String STATE = "gms_games_standin";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_CAPTURE_OVERLAY = "com.google.android.gms.games.SHOW_CAPTURE_OVERLAY";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public static void signOut(GoogleApiClient client) {
        Auth.GoogleSignInApi.signOut(client);
    }

    public static boolean isUnlocked(Context context, String achievementId) {
        return state(context).getBoolean("achievement." + achievementId, false);
    }

    // The last score submitted to the leaderboard, or null.
    public static Long getSubmittedScore(Context context, String leaderboardId) {
        SharedPreferences sp = state(context);
        return sp.contains("score." + leaderboardId) ? sp.getLong("score." + leaderboardId, 0) : null;
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences(STATE, Context.MODE_PRIVATE);
    }

    private static Intent screen(GoogleApiClient client, String action) {
        return new Intent(action).setPackage(client.getContext().getPackageName());
    }

    public static final class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static final class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            GoogleSignInAccount account = GoogleSignInAccount.getLastSignedIn(client.getContext());
            return account == null ? null : account.getId();
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            GoogleSignInAccount account = GoogleSignInAccount.getLastSignedIn(client.getContext());
            return account == null ? null : new Player(account.getDisplayName());
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            Log.d("PlayGames", "unlock " + id);
            state(client.getContext()).edit().putBoolean("achievement." + id, true).apply();
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return screen(client, ACTION_SHOW_ACHIEVEMENTS);
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.d("PlayGames", "submitScore " + leaderboardId + " " + score);
            state(client.getContext()).edit().putLong("score." + leaderboardId, score).apply();
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return screen(client, ACTION_SHOW_LEADERBOARDS);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return screen(client, ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }

    public static final class Videos {
        public static boolean isCaptureSupported(GoogleApiClient client) {
            return true;
        }

        public static Intent getCaptureOverlayIntent(GoogleApiClient client) {
            return screen(client, ACTION_SHOW_CAPTURE_OVERLAY);
        }
    }
}
