// Stand-in for Google sign-in's account (not the real library). The sign-in UI's result, as the
// host returns it, carries the account in the EXTRA_* extras; the signed-in account is kept in
// the app's SharedPreferences PREFS under the same keys, across runs of the app.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignInAccount {
    public static final String PREFS = "gms_signin_standin";
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.DISPLAY_NAME";
    public static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.SERVER_AUTH_CODE";

    private final String id;
    private final String displayName;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String displayName, String serverAuthCode) {
        this.id = id;
        this.displayName = displayName;
        this.serverAuthCode = serverAuthCode;
    }

    // The account signed in on this install, or null.
    public static GoogleSignInAccount getLastSignedIn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(EXTRA_ACCOUNT_ID, null);
        return id == null ? null : new GoogleSignInAccount(id, sp.getString(EXTRA_DISPLAY_NAME, null),
                sp.getString(EXTRA_SERVER_AUTH_CODE, null));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
