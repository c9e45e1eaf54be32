// Stand-in for the Zendesk SDK's help center screen (not the real SDK): an empty activity; builder()
// makes the intent that starts it, carrying the configuration's extras.
package zendesk.support.guide;

import android.app.Activity;

import zendesk.configurations.Configuration;

public class HelpCenterActivity extends Activity {
    public static Configuration builder() {
        return new Configuration(HelpCenterActivity.class);
    }
}
