// Stand-in for the Facebook login screen (not the real SDK): an empty activity that LoginManager
// starts for result, asking for the permissions in EXTRA_PERMISSIONS (comma-separated). Its result,
// as the host returns it: RESULT_OK with EXTRA_TOKEN, the granted EXTRA_PERMISSIONS, optionally
// EXTRA_APP_ID, and the user's profile fields as the other string extras (id, name, email, gender,
// locale, timezone, ...); any other result code is a cancel.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_APP_ID = "app_id";
}
