/*
 * Signs the player into Google Play Games and Google sign-in through a GoogleApiClient built in
 * onCreate, reports each outcome to subclasses through three abstract callbacks, and passes the
 * server auth code to native code through NativeBindings. A sign-in goes from connect to
 * onConnected to a silent sign-in, and only when that fails does it open the interactive sign-in
 * UI, whose result comes back in onActivityResult. A cancellation count kept in shared preferences
 * limits how often the UI opens without a user request. The resolutionPending and reconnectOnStart
 * flags tie the flow to the lifecycle, so that onStop disconnects and onStart reconnects without
 * breaking a sign-in UI that is still open.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.privera.android.horque.NativeBindings;

import app.config.GameConfig;

/**
 * Subclasses receive outcomes through the abstract methods below, and onCreate registers the
 * activity itself as the client's connection and failure listener.
 */
public abstract class BaseGameActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "Horque";
    private static final String GAMEHELPER_SHARED_PREFS = "GAMEHELPER_SHARED_PREFS";
    private static final String KEY_SIGN_IN_CANCELLATIONS = "KEY_SIGN_IN_CANCELLATIONS";
    /**
     * With a limit of one, the UI opens by itself only while the stored count is 0, and after one
     * cancel or sign-out only a user-initiated flow opens it.
     */
    private static final int MAX_SIGN_IN_CANCELLATIONS = 1;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * the sign-in UI's result.
     */
    private static final int RC_SIGN_IN = 9123;
    /**
     * Assigned in onCreate, and most methods dereference it directly, so they must not run before
     * onCreate.
     */
    GoogleApiClient client = null;
    boolean resolutionPending = false; // whether we're waiting for the result of the sign-in UI
    /**
     * Set by startUserSignIn so shouldShowSignInUi ignores the cancellation cap, and cleared only
     * in incrementCancellations.
     */
    boolean userInitiated = false;
    /**
     * Set when onStop disconnects a signed-in client, so onStart connects it again.
     */
    boolean reconnectOnStart = false;
    public abstract void onSignInFailed();
    public abstract void onSignInSucceeded();
    public abstract void onSignedOut();

    /**
     * Logs a combined message built from the activity result code and the connection error code,
     * then reports failure. Callers pass -1 for whichever code does not apply, and -1 matches no
     * case below, so it adds no resolution message.
     */
    private void giveUp(int connectionCode, int activityCode) {
        String message = "ActivityResultCode: " + activityCode + " - ";
        switch (activityCode) {
            case 10002:
                message += SignInCodes.getResolutionMessage(this, 1);
                break;
            case 10003:
                message += SignInCodes.getResolutionMessage(this, 3);
                break;
            case 10004:
                // This case also resets the stored sign-in state before it picks its message.
                SignInCodes.resetSignInState(getApplicationContext());
                message += SignInCodes.getResolutionMessage(this, 2);
                break;
            default:
                break;
        }
        String connectionMessage = "ErrorCode: " + connectionCode + " - " + GoogleApiAvailability.getInstance().getErrorString(connectionCode);
        logError("Giving up. " + message + ". " + connectionMessage);
        onSignInFailed();
    }

    /**
     * Returns true only for a successful result that carries an account, and in that case sends
     * the server auth code, or an empty string when none was issued, under GMS_AUTHTOKEN_RECIEVED.
     * Callers treat false as a failed sign-in.
     */
    private boolean processSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount signInAccount = result.getSignInAccount();
            if (null != signInAccount) {
                String token = signInAccount.getServerAuthCode();
                logDebug("Server auth code: " + token);
                NativeBindings.SendNativeMessage("GMS_AUTHTOKEN_RECIEVED", null == token ? "" : token);
                return true;
            } else {
                logError("Can't extract token: sign in account is null");
            }
        } else {
            logWarning("Can't extract token: result is not successful: " + result.getStatus().getStatusMessage());
        }
        return false;
    }

    private void logError(String message) { Log.e(TAG, "GMS: " + message); }

    private void logDebug(String message) { Log.d(TAG, "GMS: " + message); }

    /**
     * Runs on a UI cancel and on sign-out, and clears the user-initiated flag so the next
     * automatic attempt is held back by the cap.
     */
    private void incrementCancellations() {
        userInitiated = false;
        int cancels = getSignInCancellations();
        cancels++;
        setSignInCancellations(cancels);
        logDebug("Cancellations: " + cancels + ", max: " + MAX_SIGN_IN_CANCELLATIONS);
    }

    private void launchSignInUi() {
        // Prevents a second sign-in activity while a result is still outstanding; onActivityResult
        // and onStop clear the flag.
        if (resolutionPending) {
            logWarning("Already expecting resolution. Won't try again");
            return;
        }
        logDebug("Launching sign-in UI");
        // Set before the UI starts so that onStop, which runs when the UI covers this activity,
        // keeps the client connected.
        resolutionPending = true;
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(client);
        startActivityForResult(intent, RC_SIGN_IN);
    }

    private int getSignInCancellations() {
        // App-private preferences keep the count across restarts, and a missing value reads as 0.
        SharedPreferences sp = getApplicationContext().getSharedPreferences(GAMEHELPER_SHARED_PREFS, Context.MODE_PRIVATE);
        return sp.getInt(KEY_SIGN_IN_CANCELLATIONS, 0);
    }

    private boolean shouldShowSignInUi() {
        int cancels = getSignInCancellations();
        // Example: cancels 0 gives 0 < 1, so the UI shows; cancels 1 gives false unless
        // userInitiated is true.
        boolean show = userInitiated || cancels < MAX_SIGN_IN_CANCELLATIONS;
        logDebug("Show sign-in UI: " + show + ". Cancellations: " + cancels + ", max: "
                + MAX_SIGN_IN_CANCELLATIONS);
        return show;
    }

    private void setSignInCancellations(int cancellations) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(GAMEHELPER_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_SIGN_IN_CANCELLATIONS, cancellations);
        // apply writes to disk in the background, but the in-memory preferences hold the new value
        // at once, so the next read sees it.
        editor.apply();
    }

    /**
     * Runs a silent sign-in without the UI or any subclass callback; native code gets
     * GMS_AUTHTOKEN_RECIEVED with the token on success or an empty string otherwise. Returns false
     * only when no pending result was produced.
     */
    private boolean silentSignInQuietly() {
        PendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(client);
        if (null != pendingResult){
            pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result){
                    // isSignedIn is checked first, so a result arriving after a disconnect is
                    // reported as an empty token.
                    if(isSignedIn() && processSignInResult(result)){
                        return;
                    }
                    NativeBindings.SendNativeMessage("GMS_AUTHTOKEN_RECIEVED", "");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Success reaches onSignInSucceeded, and failure either opens the sign-in UI when
     * shouldShowSignInUi allows it or calls onSignInFailed.
     */
    private void startSilentSignIn() {
        logDebug("Trying to sign-in silently");
        PendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(client);
        if (null != pendingResult){
            pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result){
                    if(isSignedIn() && processSignInResult(result)){
                        logDebug("Silent sign-in succeeded");
                        onSignInSucceeded();
                    }
                    else{
                        logDebug("Silent sign-in failed");
                        if(shouldShowSignInUi()) {
                            launchSignInUi();
                        }
                        else {
                            onSignInFailed();
                        }
                    }
                }
            });
        }
        else {
            logError("Can't extract token: silent sign-in result is null");
            giveUp(-1, -1);
        }
    }

    private void logWarning(String message) { Log.w(TAG, "GMS: " + message); }

    /**
     * A connected client goes straight to silent sign-in; otherwise the client connects first and
     * onConnected starts the silent sign-in.
     */
    public void signIn() {
        if (isSignedIn()) {
            logWarning("Already signed-in");
            return;
        }
        if (client.isConnected()) {
            startSilentSignIn();
        } else {
            logDebug("Starting connection");
            client.connect(2);
        }
    }

    public GoogleApiClient getClient() {
        return client;
    }

    public String getCurrentPlayerId() {
        // Returns an empty string rather than null when not signed in, as getCurrentPlayerName
        // also does.
        return isSignedIn() ? Games.Players.getCurrentPlayerId(client) : "";
    }

    public String getCurrentPlayerName() {
        if (isSignedIn()) {
            Player player = Games.Players.getCurrentPlayer(client);
            if (null != player) {
                return player.getDisplayName();
            }
        }
        return "";
    }

    public boolean isSignedIn() {
        // Signed in means the client exists, is connected and has the Games API connected.
        return client != null && client.isConnected() && client.hasConnectedApi(Games.API);
    }

    // Called when the user signed out through an external UI
    public void onSignedOutExternally() {
        logDebug("User signed out using an external UI");
        if (isSignedIn()) {
            signOut();
        }
        else {
            onSignedOut();
        }
    }

    public boolean trySilentSignIn() {
        return silentSignInQuietly();
    }

    // Starts a user-initiated sign-in flow (only launches the UI if not already signed in)
    public void startUserSignIn() {
        logDebug("gmsSignIn");
        // Resetting the count means a cancel in this flow is counted from zero again.
        setSignInCancellations(0);
        if(isSignedIn()) {
            logWarning("gmsSignIn called when already connected.");
            onSignInSucceeded();
            return;
        }
        logDebug("Starting USER-INITIATED sign-in flow");
        userInitiated = true;
        // Unconnected, onConnected runs the silent sign-in, which shows the UI for this flow.
        if (client.isConnected()) {
            // Already connected, so the UI opens directly and silent sign-in is skipped.
            launchSignInUi();
        } else {
            client.connect(2);
        }
    }

    // Signs out of Games and Google sign-in
    public void signOut() {
        if(isSignedIn()) {
            logDebug("Signing out");

            // Signs out of both Games and Google sign-in, then raises the cancellation count so
            // the UI does not reopen by itself after a deliberate sign-out.
            Games.signOut(client);
            Auth.GoogleSignInApi.signOut(client);

            incrementCancellations();
            onSignedOut();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        logDebug("onActivityResult: request " + requestCode + " response " + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == RC_SIGN_IN) {
            // We're coming back from the sign-in UI launched in launchSignInUi().
            resolutionPending = false;
            logDebug("onActivityResult: RC_SIGN_IN, resp=" + SignInCodes.getResponseCodeName(resultCode));
            if (resultCode == Activity.RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                // RESULT_OK alone is not enough: the returned intent must also yield an account,
                // or the attempt goes to giveUp.
                if(processSignInResult(result)) {
                    onSignInSucceeded();
                }
                else {
                    giveUp(-1, resultCode);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the sign-in flow.
                logDebug("User cancelled");
                incrementCancellations();
                onSignInFailed();
            } else {
                // Any other result code is passed to giveUp, which picks a message for the codes
                // it knows.
                giveUp(-1, resultCode);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        logDebug("onConnected");
        // Every connection, including the reconnect from onStart, runs a silent sign-in, which may
        // in turn open the UI.
        startSilentSignIn();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        logDebug("Connection failed:");
        logDebug("   - code: " + SignInCodes.getErrorCodeName(result.getErrorCode()));
        logDebug("   - resolvable: " + result.hasResolution());
        logDebug("   - details: " + result.toString());
        // The resolution is only logged and never started, and the failure goes straight to giveUp
        // with -1 as the activity code.
        giveUp(result.getErrorCode(), -1);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logDebug("onConnectionSuspended, cause=" + cause);
        // A suspension is reported as a failed sign-in, and nothing here reconnects.
        onSignInFailed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");

        GoogleSignInOptions gso = null;
        boolean isValidServerClientID = true;
        try {
            // requestServerAuthCode throws IllegalArgumentException for an unusable server client
            // ID, and the client is then built with the sign-in API but without the server auth
            // code request.
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestServerAuthCode(GameConfig.serverClientId)
                    .build();
        } catch (IllegalArgumentException e) {
            System.err.println("IllegalArgumentException: " + e.getMessage());
            isValidServerClientID = false;
        }
        // Create the client used to sign in to Google services.
        if (isValidServerClientID) {
            client = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        else {
            client = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addApi(Auth.GOOGLE_SIGN_IN_API)
                    .build();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logDebug("onStart");
        // Reconnects only when onStop disconnected a signed-in client; otherwise the client waits
        // for signIn or startUserSignIn.
        if (reconnectOnStart) {
            reconnectOnStart = false;
            client.connect(2);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logDebug("onStop");

        // The sign-in UI also stops this activity; the client stays connected for its result.
        if (client.isConnected() && !resolutionPending) {
            // A client that was connected but not signed in is not reconnected on the next start.
            reconnectOnStart = isSignedIn();
            logDebug("Disconnecting client due to onStop");
            client.disconnect();
        } else {
            logDebug("Client already disconnected when we got onStop");
        }
        // Cleared in both branches, so once the UI has stopped this activity, the next onStop
        // disconnects normally and a later launchSignInUi is not blocked.
        resolutionPending = false;
    }

}
