// Stand-in for Google sign-in's calls (not the real library). Silent sign-in succeeds only for
// the account signed in before on this install. The sign-in UI is an Intent (ACTION_SIGN_IN, the
// app's package) that the app starts for result; the result's extras (GoogleSignInAccount.EXTRA_*)
// sign that account in. Sign-out forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    // The context of the client whose sign-in UI was last asked for; its result signs in there.
    private Context uiContext;

    public Intent getSignInIntent(GoogleApiClient client) {
        uiContext = client.getContext();
        return new Intent(ACTION_SIGN_IN).setPackage(uiContext.getPackageName());
    }

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = GoogleSignInAccount.getLastSignedIn(client.getContext());
        return new PendingResult<>(
                new GoogleSignInResult(account, account == null ? "No account has signed in before" : null));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new GoogleSignInResult(null, "The sign-in result carries no account");
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignInAccount.EXTRA_SERVER_AUTH_CODE));
        uiContext.getSharedPreferences(GoogleSignInAccount.PREFS, Context.MODE_PRIVATE).edit()
                .putString(GoogleSignInAccount.EXTRA_ACCOUNT_ID, id)
                .putString(GoogleSignInAccount.EXTRA_DISPLAY_NAME, account.getDisplayName())
                .putString(GoogleSignInAccount.EXTRA_SERVER_AUTH_CODE, account.getServerAuthCode())
                .apply();
        return new GoogleSignInResult(account, null);
    }

    public void signOut(GoogleApiClient client) {
        client.getContext().getSharedPreferences(GoogleSignInAccount.PREFS, Context.MODE_PRIVATE).edit()
                .clear().apply();
    }
}
