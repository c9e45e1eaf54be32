// Stand-in for the Facebook SDK's graph request (not the real SDK): answered locally on the main
// looper. /me answers the logged-in user's profile fields; me/friends and me/likes answer
// {"data": [...]} with the list under that key in the JSON file named by horque.facebookGraph
// (none by default: empty lists). Objects keep id and the asked fields (a "fields" parameter). No
// current token, or another path, answers an error.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stub request answered locally. It succeeds only when its token is the very object that is
 * current, while the real SDK sends whatever token it holds to the server.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, response ->
                callback.onCompleted(response.getError() == null ? response.getJSONObject().optJSONArray("data") : null, response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookException("No user is logged in"));
        }
        Uri uri = Uri.parse(graphPath);
        String path = uri.getPath().replaceAll("^/|/$", "");
        String fields = parameters != null ? parameters.getString("fields") : uri.getQueryParameter("fields");
        try {
            if (path.equals("me")) {
                return new GraphResponse(only(accessToken.profile, fields), null);
            }
            if (!path.equals("me/friends") && !path.equals("me/likes")) {
                return new GraphResponse(null, new FacebookException("Unknown path " + path));
            }
            String file = System.getProperty("horque.facebookGraph", "");
            JSONArray list = file.isEmpty() ? new JSONArray()
                    : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8")).optJSONArray(path);
            JSONArray data = new JSONArray();
            for (int i = 0; list != null && i < list.length(); i++) {
                data.put(only(list.getJSONObject(i), fields));
            }
            return new GraphResponse(new JSONObject().put("data", data), null);
        } catch (JSONException | IOException e) {
            return new GraphResponse(null, new FacebookException(e.toString()));
        }
    }

    private static JSONObject only(JSONObject object, String fields) throws JSONException {
        // Without a fields parameter the whole object comes back, whereas the Graph API answers
        // only default fields such as id and name.
        if (fields == null) {
            return object;
        }
        JSONObject out = new JSONObject();
        for (String name : ("id," + fields).split(",")) {
            // Names match literally, so a nested field like picture{url} is dropped here but
            // expanded by the Graph API.
            if (object.has(name)) {
                out.put(name, object.get(name));
            }
        }
        return out;
    }
}
