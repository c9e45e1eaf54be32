// Stand-in for the Zendesk SDK's request (ticket form) screen (not the real SDK): an empty activity; builder()
// makes the intent that starts it, carrying the configuration's extras.
package zendesk.support.request;

import android.app.Activity;

import zendesk.configurations.Configuration;

public class RequestActivity extends Activity {
    public static Configuration builder() {
        return new Configuration(RequestActivity.class);
    }
}
