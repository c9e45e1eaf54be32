// Stand-in for the Zendesk SDK's request list screen (not the real SDK): an empty activity; builder()
// makes the intent that starts it, carrying the configuration's extras.
package zendesk.support.requestlist;

import android.app.Activity;

import zendesk.configurations.Configuration;

public class RequestListActivity extends Activity {
    public static Configuration builder() {
        return new Configuration(RequestListActivity.class);
    }
}
