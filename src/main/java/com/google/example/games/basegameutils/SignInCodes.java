package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.privera.android.horque.R;

/**
 * Sign-in messages and the printable names of the codes BaseGameActivity logs.
 */
public final class SignInCodes {

    // 1 sign-in failed, 2 app misconfigured, 3 licence failed, anything else unknown error.
    public static String getResolutionMessage(Context context, int which) {
        switch (which) {
            case 1:
                return context.getString(R.string.gamehelper_sign_in_failed);
            case 2:
                return context.getString(R.string.gamehelper_app_misconfigured);
            case 3:
                return context.getString(R.string.gamehelper_license_failed);
            default:
                return context.getString(R.string.gamehelper_unknown_error);
        }
    }

    // Clears the sign-in cancellation count BaseGameActivity keeps, so automatic sign-in may show
    // the UI again.
    public static void resetSignInState(Context context) {
        context.getSharedPreferences("GAMEHELPER_SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .remove("KEY_SIGN_IN_CANCELLATIONS").apply();
    }

    public static String getResponseCodeName(int code) {
        switch (code) {
            case Activity.RESULT_OK:
                return "RESULT_OK";
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
                return "RESULT_RECONNECT_REQUIRED";
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                return "RESULT_SIGN_IN_FAILED";
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                return "RESULT_LICENSE_FAILED";
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                return "RESULT_APP_MISCONFIGURED";
            default:
                return String.valueOf(code);
        }
    }

    // The ConnectionResult codes SUCCESS to LICENSE_CHECK_FAILED have names; others print as numbers.
    public static String getErrorCodeName(int code) {
        return code >= ConnectionResult.SUCCESS && code <= ConnectionResult.LICENSE_CHECK_FAILED
                ? GoogleApiAvailability.getInstance().getErrorString(code) : String.valueOf(code);
    }
}
