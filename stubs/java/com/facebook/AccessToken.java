// Stand-in for the Facebook SDK's access token (not the real SDK): what a login result granted
// (token, app id, permissions) and the user's profile fields, which the local graph answers /me
// from. Setting the current token tells every AccessTokenTracker.
package com.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final Set<String> permissions = new HashSet<>();
    final JSONObject profile;

    // From a login screen's result extras (FacebookActivity.EXTRA_*; the rest are profile fields).
    public AccessToken(Bundle result) {
        token = result.getString(FacebookActivity.EXTRA_TOKEN);
        applicationId = result.getString(FacebookActivity.EXTRA_APP_ID);
        permissions.addAll(Arrays.asList(TextUtils.split(result.getString(FacebookActivity.EXTRA_PERMISSIONS, ""), ",")));
        Map<String, Object> fields = new HashMap<>();
        for (String key : result.keySet()) {
            fields.put(key, result.get(key));
        }
        fields.keySet().removeAll(Arrays.asList(FacebookActivity.EXTRA_TOKEN, FacebookActivity.EXTRA_APP_ID, FacebookActivity.EXTRA_PERMISSIONS));
        profile = new JSONObject(fields);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        for (AccessTokenTracker tracker : AccessTokenTracker.trackers) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
