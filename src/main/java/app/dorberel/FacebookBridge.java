package app.dorberel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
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

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.BundleHandler;
import app.config.GameConfig;
import app.config.ImageDownloader;

public abstract class FacebookBridge implements BundleHandler {
    private static final String[] loginPermissions = new String[]{"public_profile", "user_friends", "email"};
    private static List pendingFriendIds;
    private static String pendingMessage;
    private static String pendingData;
    private static String pendingNotificationData;
    private static String permissionCallbackData = null;
    private HorqueActivity activity = null;
    private GraphResponse lastGraphResponse = null;
    private ImageDownloader imageDownloader = new ImageDownloader();
    private CallbackManager callbackManager = null;
    private Map likeStatusCache = new HashMap();
    private WebDialog webDialog = null;
    private ShareDialog shareDialog = null;
    private String facebookAppId = "";
    private AccessTokenTracker accessTokenTracker = null;

    public FacebookBridge() {
    }

    private boolean hasPermission(String perm) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        } else {
            return accessToken.getPermissions().contains(perm);
        }
    }

    private void fetchAboutMe() {
        if (this.isLoggedIn()) {
            (new GraphRequest(AccessToken.getCurrentAccessToken(), "/me?fields=email,gender,locale,timezone,name,birthday", null, HttpMethod.GET, new GraphRequest.Callback() {
                public void onCompleted(GraphResponse response) {
                    if (response.getError() != null) {
                        NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
                    } else {
                        FacebookBridge.this.lastGraphResponse = response;
                        NativeBindings.SendNativeMessage("FACEBOOK_ABOUT_ME_UPDATED");
                    }

                }
            })).executeAsync();
        }

    }

    private void loadSocialFriends() {
        if (this.isLoggedIn()) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                    if (response.getError() == null) {
                        JSONObject object = response.getJSONObject();

                        try {
                            JSONArray jsArray = object.getJSONArray("data");
                            String res = "";

                            for (int friendCnt = 0; friendCnt < jsArray.length(); ++friendCnt) {
                                try {
                                    JSONObject friendData = jsArray.getJSONObject(friendCnt);
                                    String friendName = friendData.getString("name");
                                    String friendId = friendData.getString("id");
                                    String installed = "0";
                                    JSONArray devices = friendData.optJSONArray("devices");
                                    if (devices != null) {
                                        for (int deviceCnt = 0; deviceCnt < devices.length(); ++deviceCnt) {
                                            JSONObject deviceData = devices.getJSONObject(deviceCnt);
                                            String deviceType = deviceData.getString("os");
                                            if (deviceType.equals("iOS") || deviceType.equals("Android")) {
                                                installed = "1";
                                                break;
                                            }
                                        }
                                    }

                                    res = res + friendId + '\u0000' + friendName + '\u0000' + installed + '\u0000';
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            NativeBindings.SendNativeMessage("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE", new Object[]{res.getBytes()});
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            Bundle params = new Bundle();
            params.putString("fields", "name,devices");
            request.setParameters(params);
            request.executeAsync();
        }
    }

    private void showAppRequestDialog(boolean useTo) {
        Bundle params = new Bundle();
        params.putString("message", pendingMessage);
        List idToSend = new ArrayList();

        String token;
        for (Iterator itr = pendingFriendIds.iterator(); itr.hasNext(); ) {
            token = (String) itr.next();
            if (!idToSend.contains(token)) {
                idToSend.add(token);
            }
        }

        if (pendingData != null) {
            params.putString("data", pendingData);
        }

        if (!idToSend.isEmpty()) {
            token = useTo ? "to" : "suggestions";
            String recipients = TextUtils.join(",", idToSend.toArray());
            params.putString(token, recipients);
        }

        this.showWebDialog("apprequests", params);
    }

    private void downloadProfilePicture(String fb_id, String directoryPath, String tag) {
        String imageDownloadURL = "http://graph.facebook.com/" + fb_id + "/picture?type=square";
        String filename = "profilePic" + fb_id + ".png";
        File saveDirectory = new File(directoryPath);
        if (saveDirectory.exists() || saveDirectory.mkdirs()) {
            File file = new File(saveDirectory, filename);
            boolean downloadnew = true;
            if (file.exists()) {
                // A cached picture younger than one day is reused if it still decodes
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, -1);
                if (cal.getTimeInMillis() >= file.lastModified()) {
                    downloadnew = true;
                } else {
                    String path;
                    try (FileInputStream in = new FileInputStream(file)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap == null) {
                            downloadnew = true;
                        } else {
                            downloadnew = false;
                            path = file.getPath();
                            NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", true, path, tag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadnew = true;
                    }
                }
            }

            if (downloadnew) {
                if (file.exists()) {
                    file.delete();
                }

                this.imageDownloader.download(imageDownloadURL, file, tag);
            }
        }

    }

    private String checkLikeStatus(final String pageId, boolean ignoreCache) {
        if (!ignoreCache && this.likeStatusCache.containsKey(pageId)) {
            return (String) this.likeStatusCache.get(pageId);
        } else {
            this.likeStatusCache.put(pageId, "Unknown");
            if (this.isLoggedIn()) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                String graphPath = "me/likes/";
                (new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        String status;
                        if (response.getError() != null) {
                            NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
                        } else {
                            JSONObject object = response.getJSONObject();
                            status = "Unliked";

                            try {
                                JSONArray pages = object.getJSONArray("data");
                                int cnt = pages.length();

                                for (int i = 0; i < cnt; ++i) {
                                    JSONObject aPage = pages.getJSONObject(i);
                                    if (aPage.has("id") && aPage.getString("id").equals(pageId)) {
                                        status = "Liked";
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            FacebookBridge.this.likeStatusCache.put(pageId, status);
                            NativeBindings.SendNativeMessage("FACEBOOK_LIKES_UPDATED", new Object[]{pageId, status});
                        }

                    }
                })).executeAsync();
            }
            return "Unknown";
        }
    }

    private void showWebDialog(String action, Bundle params) {
        // Logged out, the dialog is built for the configured app id.
        String appId = this.isLoggedIn() ? AccessToken.getCurrentAccessToken().getApplicationId() : this.facebookAppId;
        this.webDialog = (new WebDialog.Builder(this.activity, appId, action, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
            public void onComplete(Bundle values, FacebookException error) {
                FacebookBridge.this.webDialog = null;
            }
        }).build();
        Window dialog_window = this.webDialog.getWindow();
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.webDialog.show();
    }

    private void showGameRequestDialog(String title, String message) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setMessage(message);
        builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        builder.setTitle(title);
        GameRequestContent content = builder.build();
        new GameRequestDialog(this.activity);
        GameRequestDialog.show(this.activity, content);
    }

    @Override
    public boolean handle(Bundle bundle) {
        String result = "";
        String what = bundle.getString("what");
        if (what == null) {
            return false;
        } else {
            String permissions;
            switch(what) {
                case "FACEBOOK_GET_GRAPH_DATA":
                    if (this.lastGraphResponse != null) {
                        JSONObject object = this.lastGraphResponse.getJSONObject();

                        try {
                            result = object.getString("id") + '\u0000' + object.getString("name") + '\u0000' + object.optString("email") + '\u0000' + object.optString("gender") + '\u0000' + object.getString("locale") + '\u0000' + object.getString("timezone");
                        } catch (JSONException e) {
                            ;
                        }
                    }

                    NativeBindings.PostNativeResult(result);
                    break;
                case "FACEBOOK_GET_USER_NAME":
                    if (this.lastGraphResponse != null) {
                        try {
                            result = this.lastGraphResponse.getJSONObject().getString("name");
                        } catch (JSONException e) {
                            ;
                        }
                    }

                    NativeBindings.PostNativeResult(result);
                    break;
                case "FACEBOOK_GET_USER_GENDER":
                    if (this.lastGraphResponse != null) {
                        try {
                            result = this.lastGraphResponse.getJSONObject().getString("gender");
                        } catch (JSONException e) {
                            ;
                        }
                    }

                    NativeBindings.PostNativeResult(result);
                    break;
                case "FACEBOOK_POPULATE_FRIEND_REQUEST":
                    pendingMessage = bundle.getString("arg0");
                    pendingData = null;
                    int friendIdCount = bundle.getInt("arg1");
                    pendingFriendIds = new ArrayList(friendIdCount);
                    permissions = "";

                    for(int i = 2; i < friendIdCount + 2; ++i) {
                        permissions = "arg" + i;
                        String token = bundle.getString(permissions);
                        if (token != null) {
                            pendingFriendIds.add(token);
                        }
                    }

                    this.showAppRequestDialog(true);
                    break;
                case "FACEBOOK_LIKE_PAGE":
                    likeStatusCache.clear();
                    HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + bundle.getString("arg0"), "FacebookWebViewClosed");
                    break;
                case "FACEBOOK_REVOKE_OAUTH":
                    this.logOut();
                    break;
                case "FACEBOOK_VISIT_PAGE":
                    likeStatusCache.clear();

                    try {
                        this.activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("fb://page/" + bundle.getString("arg0")));
                        this.activity.startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + bundle.getString("arg0"), "FacebookWebViewClosed");
                    }
                    break;
                case "FACEBOOK_GET_USER_EMAIL":
                    if (this.lastGraphResponse != null) {
                        try {
                            result = this.lastGraphResponse.getJSONObject().getString("email");
                        } catch (JSONException e) {
                            ;
                        }
                    }

                    NativeBindings.PostNativeResult(result);
                    break;
                case "FACEBOOK_REQUEST_READ_PERMISSIONS":
                    permissions = bundle.getString("arg0");
                    permissionCallbackData = bundle.getString("arg1");
                    if (permissions != null) {
                        this.requestReadPermissions(Arrays.asList(permissions.split(" ")));
                    }
                    break;
                case "FACEBOOK_GET_NOTIFICATION_DATA":
                    if (pendingNotificationData != null) {
                        result = pendingNotificationData;
                    }

                    NativeBindings.PostNativeResult(result);
                    pendingNotificationData = null;
                    // falls through
                case "FACEBOOK_POST_IMAGE":
                    break;
                case "FACEBOOK_GET_USER_BDAY":
                    if (this.lastGraphResponse != null) {
                        try {
                            result = this.lastGraphResponse.getJSONObject().getString("birthday");
                        } catch (JSONException e) {
                            ;
                        }
                    }

                    NativeBindings.PostNativeResult(result);
                    break;
                case "FACEBOOK_INVITE_FRIENDS":
                    this.showGameRequestDialog(bundle.getString("arg0"), bundle.getString("arg1"));
                    break;
                case "FACEBOOK_GET_USER_ID":
                    if (this.lastGraphResponse != null) {
                        try {
                            result = this.lastGraphResponse.getJSONObject().getString("id");
                        } catch (JSONException e) {
                            ;
                        }
                    }

                    NativeBindings.PostNativeResult(result);
                    break;
                case "FACEBOOK_LIKE_PAGE_WITH_URL":
                    likeStatusCache.clear();
                    HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, bundle.getString("arg0"), "FacebookWebViewClosed");
                    break;
                case "FACEBOOK_SHARE":
                    this.shareLink(bundle.getString("arg0"), bundle.getString("arg1"), bundle.getString("arg2"), bundle.getString("arg3"), bundle.getString("arg4"));
                    break;
                case "FACEBOOK_GET_USER_LOCALE":
                    if (this.lastGraphResponse != null) {
                        try {
                            result = this.lastGraphResponse.getJSONObject().getString("locale");
                        } catch (JSONException e) {
                            ;
                        }
                    }

                    NativeBindings.PostNativeResult(result);
                    break;
                case "FACEBOOK_GET_OAUTH":
                    if (this.isLoggedIn()) {
                        result = AccessToken.getCurrentAccessToken().getToken();
                    }

                    NativeBindings.PostNativeResult(result);
                    break;
                case "FACEBOOK_IS_LOGGED_IN":
                    NativeBindings.PostNativeResult(this.isLoggedIn().booleanValue());
                    break;
                case "FACEBOOK_GET_USER_TZONE":
                    if (this.lastGraphResponse != null) {
                        try {
                            result = this.lastGraphResponse.getJSONObject().getString("timezone");
                        } catch (JSONException e) {
                            ;
                        }
                    }

                    NativeBindings.PostNativeResult(result);
                    break;
                case "FACEBOOK_GET_PROFILE_PICTURE":
                    this.downloadProfilePicture(bundle.getString("arg0"), bundle.getString("arg1"), bundle.getString("arg2"));
                    break;
                case "FACEBOOK_LOGIN":
                    this.requestReadPermissions(Arrays.asList(loginPermissions));
                    break;
                case "FACEBOOK_HAS_PERMISSION":
                    permissions = bundle.getString("arg0");
                    NativeBindings.PostNativeResult(this.hasPermission(permissions));
                    break;
                case "FACEBOOK_GET_ATTRIBUTION_ID":
                    NativeBindings.PostNativeResult("");
                    break;
                case "FACEBOOK_IS_ID_LIKED":
                    permissions = bundle.getString("arg0");
                    boolean reset = bundle.getBoolean("arg1");
                    NativeBindings.PostNativeResult(this.checkLikeStatus(permissions, reset));
                    break;
                case "FACEBOOK_SEND_FRIEND_REQUEST":
                    pendingMessage = bundle.getString("arg0");
                    pendingData = bundle.getString("arg1");
                    if (pendingData != null && pendingData.equals("")) {
                        pendingData = null;
                    }

                    friendIdCount = bundle.getInt("arg2");
                    pendingFriendIds = new ArrayList(friendIdCount);
                    permissions = "";

                    for(int i = 3; i < friendIdCount + 3; ++i) {
                        permissions = "arg" + i;
                        String token = bundle.getString(permissions);
                        if (token != null) {
                            pendingFriendIds.add(token);
                        }
                    }

                    this.showAppRequestDialog(true);
                    break;
                case "FACEBOOK_LOAD_SOCIAL_FRIENDS":
                    this.loadSocialFriends();
                    break;
                default:
                    return false;
            }

            return true;
        }
    }

    public Boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void requestReadPermissions(List permissions) {
        // A logged-in user only goes through login again when a requested permission is missing
        Boolean needsLogin = true;
        if (this.isLoggedIn()) {
            needsLogin = false;
            Set<String> accessTokenPermissions = AccessToken.getCurrentAccessToken().getPermissions();
            Iterator itr = permissions.iterator();

            while(itr.hasNext()) {
                String perm = (String)itr.next();
                Boolean hasPerm = false;
                Iterator<String> grantedItr = accessTokenPermissions.iterator();

                while(grantedItr.hasNext()) {
                    String grantedPermission = grantedItr.next();
                    if (perm.compareTo(grantedPermission) == 0) {
                        hasPerm = true;
                        break;
                    }
                }

                if (!hasPerm) {
                    needsLogin = true;
                    break;
                }
            }
        }

        if (needsLogin) {
            LoginManager.getInstance().logInWithReadPermissions(this.activity, permissions);
        }

    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", "FacebookWebViewClosed", true);
        }

        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void initialize(HorqueActivity activity, Bundle aSavedInstanceState) {
        this.activity = activity;
        this.activity.registerHandler(this);

        this.facebookAppId = GameConfig.facebookAppId;

        try {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            Log.d("Horque", "<<< FACEBOOK >>> SDK initialized successfully!");
        } catch (Exception e) {
            Log.e("Horque", "<<< FACEBOOK >>> Error initializing SDK: " + e.getMessage());
        }

        this.shareDialog = new ShareDialog(activity);
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                FacebookBridge.this.fetchAboutMe();
                FacebookBridge.this.likeStatusCache.clear();
                NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", new Object[]{true, false});
            }

            public void onCancel() {
                NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", new Object[]{false, true});
            }

            public void onError(FacebookException exception) {
                Log.d("Horque", "<<< FACEBOOK >>> ERROR: " + exception.toString());
                NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", new Object[]{false, false});
            }
        });
        this.accessTokenTracker = new AccessTokenTracker() {
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (FacebookBridge.permissionCallbackData != null) {
                    NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", new Object[]{FacebookBridge.permissionCallbackData});
                    FacebookBridge.permissionCallbackData = null;
                }

            }
        };
        // A token kept from an earlier run has its profile fetched now, as a login would.
        this.fetchAboutMe();
    }

    public void unregister() {
        this.activity.unregisterHandler(this);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        this.accessTokenTracker.stopTracking();
    }

    public void shareLink(String contentUrl, String _contentTitle, String _contentDescription, String quote, String imageUrl) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = (new ShareLinkContent.Builder()).setContentUrl(Uri.parse(contentUrl)).setQuote(quote).build();
            this.shareDialog.show(content);
        }

    }
}
