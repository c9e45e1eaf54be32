/*
 * Connects native game code to the Facebook SDK through handle, which dispatches on a Bundle's
 * "what" key. It answers either at once through NativeBindings.PostNativeResult or later through
 * SendNativeMessage from SDK callbacks. initialize must run first: it registers the handler,
 * creates the share dialog and callback manager, hooks login results and access-token changes, and
 * fetches the profile of any existing login. The fetched profile is kept in currentResponse and
 * read by the user-field getters, while page-like lookups are cached in likedCache, which login
 * and page visits clear. Friend-request recipients, message and data are staged in static pending
 * fields before sendAppRequests opens the request web dialog.
 */
package app.analytics;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import app.config.BundleHandler;
import app.config.ImageDownloader;
import app.config.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge implements BundleHandler {

    // Private members
    private final static String[] defaultPermissions = { "public_profile", "user_friends", "email" };
    private HorqueActivity activity = null;
    /**
     * Last successful /me response; while it is null, every user-field getter in handle answers an
     * empty string.
     */
    private GraphResponse currentResponse = null;
    private ImageDownloader imageDownloader = new ImageDownloader();
    private CallbackManager callbackManager = null;
    /**
     * Maps a page id to "Unknown", "Liked" or "Unliked", as set by getLikeStatus and its request
     * callback.
     */
    private Map<String, String> likedCache = new HashMap<String, String>();
    /**
     * Set while a web dialog is open and reset to null by the dialog's completion listener.
     */
    private WebDialog webDialog = null;
    private ShareDialog shareDialog = null;
    private String defaultTitle = "";

    // Native callback reported once the access token changes after a permission request
    private static String pendingPermissionCallback = null;
    /**
     * Static, so every instance shares these; each friend-request message overwrites them before
     * sendAppRequests reads them.
     */
    private static List<String> pendingRecipients = null;
    private static String pendingData = null;
    private static String pendingMessage = null;
    private static String pendingNotification = null;

    /**
     * False when there is no current token; otherwise an exact match against the token's granted
     * permission set.
     */
    private boolean hasPermission( String name )
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if ( accessToken == null )
            return false;
        Set<String> permissions = accessToken.getPermissions();
        return permissions.contains( name );
    }

    private void fetchUserProfile()
    {
        // Check for existing login
        if ( isLoggedIn() )
        {
            // Runs only with a current token and answers asynchronously: success stores the
            // response and sends FACEBOOK_ABOUT_ME_UPDATED, and an error sends
            // FACEBOOK_SERVER_ERROR and keeps the older response.
            new GraphRequest( AccessToken.getCurrentAccessToken(), "/me?fields=email,gender,locale,timezone,name,birthday", null, HttpMethod.GET, new GraphRequest.Callback()
            {
                @Override
                public void onCompleted( GraphResponse response )
                {
                    if ( response.getError() != null )
                    {
                        NativeBindings.SendNativeMessage( "FACEBOOK_SERVER_ERROR" );
                    }
                    else
                    {
                        currentResponse = response;
                        NativeBindings.SendNativeMessage( "FACEBOOK_ABOUT_ME_UPDATED" );
                    }
                }
            } ).executeAsync();
        }
    }

    private void loadSocialFriends()
    {
        // No message reaches native when logged out or when the request fails.
        if ( !isLoggedIn() )
            return; // Not logged in

        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback()
                {
                    @Override
                    public void onCompleted( JSONArray jsonArray, GraphResponse response )
                    {
                        // Application code for users friends
                        if ( response.getError() == null )
                        {
                            // The friend list is read from the response's "data" array; if that
                            // array is missing, the outer catch prints the trace and nothing is
                            // sent.
                            JSONObject jsonObj = response.getJSONObject();
                            try
                            {
                                JSONArray jArr = jsonObj.getJSONArray( "data" );
                                String output = "";
                                for ( int index = 0; index < jArr.length(); ++index )
                                {
                                    // A friend whose name or id is missing, or whose device entry
                                    // lacks "os", throws here and is left out while the loop goes
                                    // on with the next friend.
                                    try
                                    {
                                        JSONObject theFriend = jArr.getJSONObject( index );
                                        String friendName = theFriend.getString( "name" );
                                        String friendId = theFriend.getString( "id" );
                                        String onStore = "0"; // Not on store by default

                                        // Friends without a devices array keep the default flag of
                                        // "0".
                                        JSONArray deviceArray = theFriend.optJSONArray( "devices" );

                                        if (deviceArray != null )
                                        {
                                            for (int jIndex = 0; jIndex < deviceArray.length(); ++jIndex) {
                                                JSONObject deviceElement = deviceArray.getJSONObject(jIndex);

                                                String os = deviceElement.getString("os");
                                                // One iOS or Android device is enough to mark the
                                                // friend as "1"; any other os value keeps looking.
                                                if (os.equals("iOS") || os.equals("Android"))
                                                {
                                                    onStore = "1";
                                                    break; // We can stop processing devices
                                                }
                                            }
                                        }

                                        // Each friend adds three NUL-terminated fields; id 12
                                        // named Ann with an Android device adds "12\0Ann\01\0".
                                        output += friendId + "\0" + friendName + "\0" + onStore + "\0";
                                    }
                                    catch ( JSONException e )
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                // An empty friend list still sends the message, with an empty
                                // payload.
                                NativeBindings.SendNativeMessage( "FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE", output.getBytes() );
                            }
                            catch ( JSONException e )
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                } );
        Bundle parameters = new Bundle();
        // Requests exactly the name and devices fields the callback reads.
        parameters.putString( "fields", "name,devices" );
        request.setParameters( parameters );
        request.executeAsync();
    }

    /**
     * Expects pendingRecipients to be non-null. addExtras picks the "to" key for fixed recipients
     * or "suggestions" for proposed ones.
     */
    private void sendAppRequests(boolean addExtras)
    {
        // Both callers here pass true, so recipients go under "to".
        Bundle params = new Bundle();
        params.putString("message", pendingMessage);

        // Drop duplicate recipients
        List<String> newRecipients = new ArrayList<String>();
        // Keeps the first occurrence and its order, so recipients [a, b, a] become [a, b].
        for ( String recipient : pendingRecipients )
        {
            if ( !newRecipients.contains( recipient ) )
                newRecipients.add( recipient );
        }

        String data = pendingData;
        if ( data != null )
        {
            params.putString("data", data);
        }
        // With no recipients the key is left out entirely, so the dialog opens without preset
        // names.
        if ( !newRecipients.isEmpty() )
        {
            params.putString( addExtras ? "to" : "suggestions", TextUtils.join(",", newRecipients.toArray() ));
        }
        showWebDialog( "apprequests", params );
    }


    private void downloadProfilePicture( String fbId, String storagePath, String callbackUid )
    {
        // The cached file is named after the id, so profilePic42.png belongs to id 42.
        String remoteUrl = "http://graph.facebook.com/" + fbId + "/picture?type=square";
        String fileName = "profilePic" + fbId + ".png";
        File storageLocation = new File( storagePath );
        // If the directory cannot be made, the method returns without telling native anything.
        if ( !storageLocation.exists() && !storageLocation.mkdirs() )
            return; // Could not create missing directory tree.

        File file = new File( storageLocation, fileName );

        boolean imageOK = false;
        if ( file.exists() )
        {
            Calendar staleDate = Calendar.getInstance();
            // A cached file counts as fresh only if modified within the last 24 hours: a file
            // written 23 hours ago is newer than staleTime and is reused.
            staleDate.add( Calendar.DAY_OF_YEAR, -1 ); // It must be less than a day old to be valid.
            long staleTime = staleDate.getTimeInMillis();
            long fileTime = file.lastModified();

            // Is date of the modification less than a day old?
            if ( staleTime < fileTime )
            {
                // The cached file is only used if it can actually be decoded;
                // otherwise it is downloaded again.
                try ( FileInputStream imageStream = new FileInputStream( file ) )
                {
                    if ( BitmapFactory.decodeStream( imageStream ) != null )
                    {
                        imageOK = true;
                    }
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
        if ( imageOK )
        {
            // A fresh, decodable cache answers right away with the file path and the caller's uid.
            NativeBindings.SendNativeMessage( "DOWNLOAD_IMAGE_FINISHED", true, file.getPath(), callbackUid );
        }
        else
        {
            // Delete the file if it's there.
            if ( file.exists() )
                file.delete();
            // A stale, unreadable or missing file is deleted if present and fetched again, with
            // the uid passed on to the downloader.
            imageDownloader.download( remoteUrl, file, callbackUid );
        }
    }

    private String getLikeStatus( String pageId, boolean reload )
    {
        // Default logic
        if ( reload || !likedCache.containsKey( pageId ) )
        {
            // The entry is marked Unknown before the request starts, so calls without reload
            // return the cached Unknown instead of starting more requests until the callback
            // replaces it.
            likedCache.put( pageId, "Unknown" );
            // Check for existing login
            if ( isLoggedIn() )
            {
                // Runs only when logged in; when logged out the page stays Unknown until a reload
                // or a cache clear.
                new GraphRequest( AccessToken.getCurrentAccessToken(), "me/likes/", null, HttpMethod.GET, new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted( GraphResponse response )
                    {
                        if ( response.getError() != null )
                        {
                            NativeBindings.SendNativeMessage( "FACEBOOK_SERVER_ERROR" );
                        }
                        else
                        {
                            JSONObject jResponse = response.getJSONObject();
                            // Stays Unliked unless an entry with a matching id is found; a JSON
                            // error part way through also leaves Unliked.
                            String status = "Unliked";
                            try
                            {
                                JSONArray array = jResponse.getJSONArray( "data" );
                                int entries = array.length();
                                for ( int i = 0; i < entries; ++i )
                                {
                                    JSONObject likedPage = array.getJSONObject( i );
                                    if ( likedPage.has( "id" ) )
                                    {
                                        String id = likedPage.getString( "id" );
                                        if ( id.equals( pageId ) )
                                        {
                                            status = "Liked";
                                            break;
                                        }
                                    }
                                }
                            }
                            catch ( JSONException e )
                            {
                                e.printStackTrace();
                            }

                            likedCache.put( pageId, status );

                            // The real status reaches native only through this message, because
                            // the call itself already returned Unknown.
                            NativeBindings.SendNativeMessage( "FACEBOOK_LIKES_UPDATED", pageId, status );
                        }
                    }
                } ).executeAsync();
            }
            // The first lookup or a forced reload always answers Unknown at once.
            return "Unknown";
        }

        return likedCache.get( pageId );
    }

    private void showWebDialog( String action, Bundle params )
    {
        WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener()
        {

            // Runs on success, cancel or error alike and only drops the dialog reference.
            @Override
            public void onComplete( Bundle values, FacebookException error )
            {
                if ( error != null )
                {
                    boolean cancelled = error instanceof FacebookOperationCanceledException;
                }
                webDialog = null;
            }
        };

        // Logged out, the dialog is built for the configured app id.
        String appId = isLoggedIn() ? AccessToken.getCurrentAccessToken().getApplicationId() : GameConfig.facebookAppId;
        // activity must already be set by initialize for the builder to get a context.
        webDialog = new WebDialog.Builder( activity, appId, action, params ).setOnCompleteListener( listener ).build();
        // Shown fullscreen so it covers the game view.
        webDialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        webDialog.show();
    }

    /**
     * Opens the SDK's game-request dialog limited to people who do not yet use the app, with the
     * given title and message.
     */
    @SuppressWarnings("unused")
    private void showGameRequestDialog( String title, String message )
    {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setMessage( message );
        builder.setFilters( GameRequestContent.Filters.APP_NON_USERS );
        builder.setTitle( title );
        GameRequestContent request = builder.build();

        GameRequestDialog requestDialog = new GameRequestDialog( activity );
        GameRequestDialog.show( activity, request );
    }

    /**
     * Returns true for every listed what value, including the ignored image post, and false for a
     * missing or unknown one.
     */
    @Override
    public boolean handle( Bundle messageData )
    {
        String what;

        if ( ( what = messageData.getString( "what" ) ) == null )
            return false;

        switch ( what )
        {
            case "FACEBOOK_INVITE_FRIENDS":
                showGameRequestDialog( messageData.getString( "arg0" ), messageData.getString( "arg1" ) );
                break;
            case "FACEBOOK_GET_NOTIFICATION_DATA":
            {
                // A one-shot read: it answers the stored value, or "" when none, and then clears
                // it.
                String extraData = pendingNotification;
                if ( extraData == null )
                    extraData = "";
                NativeBindings.PostNativeResult( extraData );
                pendingNotification = null;
                break;
            }
            case "FACEBOOK_GET_PROFILE_PICTURE":
                downloadProfilePicture( messageData.getString( "arg0" ), messageData.getString( "arg1" ), messageData.getString( "arg2" ) );
                break;
            case "FACEBOOK_VISIT_PAGE": {
                // Clears cached like states so the next like query after the visit asks the server
                // again.
                likedCache.clear();
                final String appPackageName = "com.facebook.katana";
                try {
                    // Check if the Facebook app is installed
                    activity.getPackageManager().getPackageInfo( appPackageName, 0 );

                    String fbPage = "fb://page/" + messageData.getString("arg0");

                    Intent pageIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(fbPage ) );
                    // Request code 1 is what onActivityResult checks to report IN_APP_WEB_CLOSED.
                    activity.startActivityForResult( pageIntent, 1 );
                }
                catch ( Exception e )
                {
                    // Any failure above, including the app not being installed, falls back to the
                    // in-app web view, tagged with the same FacebookWebViewClosed name.
                    HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + messageData.getString("arg0" ), "FacebookWebViewClosed");
                }
                break;
            }

            case "FACEBOOK_LOAD_SOCIAL_FRIENDS":
                loadSocialFriends();
                break;
            case "FACEBOOK_POPULATE_FRIEND_REQUEST":
            {
                pendingMessage = messageData.getString( "arg0" );
                pendingData = null;
                int toGift = messageData.getInt( "arg1" );
                int argIndex = 2; // arg0 is the message, arg1 is the count of
                // to gift friend requests

                pendingRecipients = new ArrayList<String>( toGift );
                // arg1 holds the count, so a count of 2 reads arg2 and arg3.
                for ( ; argIndex < toGift + 2; ++argIndex )
                {
                    String oneFriend = messageData.getString( "arg" + argIndex );
                    // Missing args are skipped, so fewer recipients than the count can be staged.
                    if ( oneFriend != null )
                    {
                        pendingRecipients.add( oneFriend );
                    }
                }
                sendAppRequests( true );
                break;
            }
            case "FACEBOOK_SEND_FRIEND_REQUEST":
            {
                pendingMessage = messageData.getString( "arg0" );
                pendingData = messageData.getString( "arg1" );

                if ( pendingData == null || pendingData.equals( "" ) )
                {
                    // An empty string is turned into null so sendAppRequests leaves out the data
                    // key.
                    pendingData = null; // It must be null to send the data properly
                }

                int toGift = messageData.getInt( "arg2" );
                int argIndex = 3; // arg0 is the message, arg1 is data and arg2 is the count of
                // to gift friend requests

                pendingRecipients = new ArrayList<>(toGift);
                // arg2 holds the count, so a count of 2 reads arg3 and arg4.
                for ( ; argIndex < toGift + 3; ++argIndex )
                {
                    String oneFriend = messageData.getString( "arg" + argIndex );
                    if ( oneFriend != null )
                    {
                        pendingRecipients.add( oneFriend );
                    }
                }
                sendAppRequests( true );
                break;
            }
            case "FACEBOOK_GET_ATTRIBUTION_ID":
                // The answer is an empty string whatever the input.
                NativeBindings.PostNativeResult( "" );
                break;
            case "FACEBOOK_HAS_PERMISSION":
                NativeBindings.PostNativeResult(hasPermission(messageData.getString("arg0")));
                break;
            case "FACEBOOK_REQUEST_READ_PERMISSIONS":
                // Permissions arrive as one string split on single spaces, so "email user_friends"
                // requests both.
                String newPermissions = messageData.getString( "arg0" );
                // Stored before the request so the access-token tracker set up in initialize can
                // report it once the token changes.
                pendingPermissionCallback = messageData.getString( "arg1" );
                if ( newPermissions != null )
                {
                    requestReadPermissions( Arrays.asList(newPermissions.split(" ")) );
                }
                break;
            case "FACEBOOK_POST_IMAGE":
                // Ignored
                break;
            case "FACEBOOK_SHARE":
                shareLink( messageData.getString( "arg0" ), messageData.getString( "arg1" ), messageData.getString( "arg2" ), messageData.getString( "arg3" ), messageData.getString( "arg4" ) );
                break;
            case "FACEBOOK_IS_LOGGED_IN":
                NativeBindings.PostNativeResult( isLoggedIn() );
                break;
            case "FACEBOOK_IS_ID_LIKED":
                NativeBindings.PostNativeResult( getLikeStatus( messageData.getString( "arg0" ), messageData.getBoolean( "arg1" ) ) );
                break;
            case "FACEBOOK_LOGIN":
                // Asks for the three default permissions; a login that already holds all three
                // starts nothing.
                requestReadPermissions( Arrays.asList(defaultPermissions) );
                break;
            case "FACEBOOK_REVOKE_OAUTH":
                logOut();
                break;
            case "FACEBOOK_GET_OAUTH": {
                // Logged out, native gets an empty string rather than a token.
                String tokenString = "";
                if (isLoggedIn()) {
                    tokenString = AccessToken.getCurrentAccessToken().getToken();
                }

                NativeBindings.PostNativeResult(tokenString);
                break;
            }
            case "FACEBOOK_LIKE_PAGE_WITH_URL":
                // The like cache is cleared before opening the page so the next like query
                // refetches.
                likedCache.clear();
                HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, messageData.getString("arg0" ), "FacebookWebViewClosed");
                break;
            case "FACEBOOK_LIKE_PAGE":
                likedCache.clear();
                HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + messageData.getString("arg0" ), "FacebookWebViewClosed");
                break;
            case "FACEBOOK_GET_GRAPH_DATA":
            {
                String outText = "";
                // Needs a profile fetched by fetchUserProfile; without one the answer is an empty
                // string.
                if ( currentResponse != null )
                {
                    JSONObject user = currentResponse.getJSONObject();
                    try
                    {
                        // A missing email or gender is left empty; any other missing field gives "".
                        // Unlike the friend list, there is no trailing NUL.
                        outText = user.getString( "id" ) + "\0"
                                + user.getString( "name" ) + "\0"
                                + user.optString( "email" ) + "\0"
                                + user.optString( "gender" ) + "\0"
                                + user.getString( "locale" ) + "\0"
                                + user.getString( "timezone" );
                    }
                    catch ( JSONException e )
                    {
                        // A missing field leaves the result empty
                    }
                }
                NativeBindings.PostNativeResult( outText );
                break;
            }
            case "FACEBOOK_GET_USER_ID":
            {
                // This getter and the ones after it each read one field of the stored profile and
                // answer an empty string when no profile has been fetched yet.
                String value = "";
                if ( currentResponse != null )
                {
                    try
                    {
                        JSONObject user = currentResponse.getJSONObject();
                        value = user.getString( "id" );
                    }
                    catch ( JSONException e )
                    {
                        // A missing field leaves the result empty
                    }
                }
                NativeBindings.PostNativeResult( value );
                break;
            }
            case "FACEBOOK_GET_USER_GENDER":
            {
                String value = "";
                if ( currentResponse != null )
                {
                    try
                    {
                        JSONObject user = currentResponse.getJSONObject();
                        value = user.getString( "gender" );
                    }
                    catch ( JSONException e )
                    {
                        // A missing field leaves the result empty
                    }
                }
                NativeBindings.PostNativeResult( value );
                break;
            }
            case "FACEBOOK_GET_USER_EMAIL":
            {
                String value = "";
                if ( currentResponse != null )
                {
                    try
                    {
                        JSONObject user = currentResponse.getJSONObject();
                        value = user.getString( "email" );
                    }
                    catch ( JSONException e )
                    {
                        // A missing field leaves the result empty
                    }
                }
                NativeBindings.PostNativeResult( value );
                break;
            }
            case "FACEBOOK_GET_USER_LOCALE":
            {
                String value = "";
                if ( currentResponse != null )
                {
                    try
                    {
                        JSONObject user = currentResponse.getJSONObject();
                        value = user.getString( "locale" );
                    }
                    catch ( JSONException e )
                    {
                        // A missing field leaves the result empty
                    }
                }
                NativeBindings.PostNativeResult( value );
                break;
            }
            case "FACEBOOK_GET_USER_BDAY":
            {
                String value = "";
                if ( currentResponse != null )
                {
                    try
                    {
                        JSONObject user = currentResponse.getJSONObject();
                        value = user.getString( "birthday" );
                    }
                    catch ( JSONException e )
                    {
                        // A missing field leaves the result empty
                    }
                }
                NativeBindings.PostNativeResult( value );
                break;
            }
            case "FACEBOOK_GET_USER_TZONE":
            {
                String value = "";
                if ( currentResponse != null )
                {
                    try
                    {
                        JSONObject user = currentResponse.getJSONObject();
                        value = user.getString( "timezone" );
                    }
                    catch ( JSONException e )
                    {
                        // A missing field leaves the result empty
                    }
                }
                NativeBindings.PostNativeResult( value );
                break;
            }
            case "FACEBOOK_GET_USER_NAME":
            {
                String value = "";
                if ( currentResponse != null )
                {
                    try
                    {
                        JSONObject user = currentResponse.getJSONObject();
                        value = user.getString( "name" );
                    }
                    catch ( JSONException e )
                    {
                        // A missing field leaves the result empty
                    }
                }
                NativeBindings.PostNativeResult( value );
                break;
            }
            default:
                return false;

        }
        return true;
    }

    /**
     * Starts a login only if some permission is not yet granted: with public_profile and email
     * granted, asking for email and user_friends logs in again with both.
     */
    public void requestReadPermissions( List<String> permissions )
    {
        Boolean containsNewPermission = false;
        if ( isLoggedIn() )
        {
            // See if this request contains new permissions
            Set<String> existingPermissions = AccessToken.getCurrentAccessToken().getPermissions();
            for ( String newPermission : permissions )
            {
                Boolean containsTarget = false;
                for ( String oldPermission : existingPermissions )
                {
                    // compareTo equal to zero means the two strings match exactly.
                    if ( newPermission.compareTo( oldPermission ) == 0 )
                    {
                        containsTarget = true;
                        break;
                    }
                }
                if ( !containsTarget )
                {
                    containsNewPermission = true;
                    break;
                }
            }
        }
        else
        {
            // Without a token, any request, even an empty list, leads to a login.
            containsNewPermission = true;
        }

        // Only request a new login if we are requesting new permissions
        if ( containsNewPermission )
            LoginManager.getInstance().logInWithReadPermissions( activity, permissions );
    }

    /**
     * Reports a closed in-app web view and forwards the result to the Facebook callback manager.
     *
     * @param requestCode request code of the finished activity
     * @param resultCode result code of the finished activity
     * @param data result data of the finished activity
     */

    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Code 1 comes from the page visit in handle; the result is reported as closed regardless
        // of resultCode.
        if ( requestCode == 1 )
        {
            NativeBindings.SendNativeMessage( "IN_APP_WEB_CLOSED", "FacebookWebViewClosed", true );
        }
        // callbackManager is created in initialize, so this must not run before it; forwarding
        // here is what lets the login callbacks fire.
        callbackManager.onActivityResult( requestCode, resultCode, data );
    }


    /**
     * Must run before handle or onActivityResult is used, since it sets the activity, share dialog
     * and callback manager they depend on.
     */
    public void initialize( HorqueActivity parentActivity, Bundle savedInstanceState )
    {
        activity = parentActivity;
        activity.registerHandler( this );

        defaultTitle = GameConfig.gameTitle;

        shareDialog = new ShareDialog( activity );
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback( callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess( LoginResult loginResult )
            {
                // A new login refetches the profile and clears like states cached for the earlier
                // session.
                fetchUserProfile();
                likedCache.clear();
                // Native gets two flags: (true, false) on success, (false, true) on cancel and
                // (false, false) on error.
                NativeBindings.SendNativeMessage( "FACEBOOK_LOGGED_IN", true, false );
            }

            @Override
            public void onCancel()
            {
                NativeBindings.SendNativeMessage( "FACEBOOK_LOGGED_IN", false, true );
            }

            @Override
            public void onError( FacebookException exception )
            {
                Log.d( "Horque", "<<< FACEBOOK >>> ERROR: " + exception.toString() );
                NativeBindings.SendNativeMessage( "FACEBOOK_LOGGED_IN", false, false );
            }
        } );

        // Each token change sends the stored permission callback at most once and then clears it.
        new AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
            {
                // Report that the permission dialog is closed
                if ( pendingPermissionCallback != null )
                {
                    NativeBindings.SendNativeMessage( "FACEBOOK_PERMISSION_CALLBACK", pendingPermissionCallback );
                    pendingPermissionCallback = null;
                }
            }
        };
        // A token kept from an earlier run has its profile fetched now, as a login would.
        fetchUserProfile();
    }

    /**
     * Shows nothing when the share dialog cannot display link content; otherwise the title,
     * description and url build the link.
     */
    public void shareLink( String url, String image, String data, String description, String title )
    {
        if ( ShareDialog.canShow( ShareLinkContent.class ) )
        {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
            .setContentTitle( title )
            .setContentDescription( description )
            .setContentUrl( Uri.parse( url ) )
            .build();
            shareDialog.show( linkContent );
        }
    }

    /**
     * Counts any current token as logged in.
     */
    public Boolean isLoggedIn()
    {
        return ( AccessToken.getCurrentAccessToken() != null );
    }

    public void logOut()
    {
        LoginManager.getInstance().logOut();
    }

    /**
     * Only unregisters the handler; login state and cached data stay as they are.
     */
    public void detach()
    {
        activity.unregisterHandler( this );
    }
    public void onStart(){}
    public void onResume(){}
    public void onStop(){}
    public void onPause(){}
}
