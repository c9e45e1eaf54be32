// Stand-in for the Zendesk SDK's screen configuration and its builder (not the real SDK): the
// request form's subject, tags and custom fields (id=value), which show() puts as extras on the
// intent that starts the builder's screen (a stand-in activity).
package zendesk.configurations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.support.CustomField;

public class Configuration {
    public static final String EXTRA_SUBJECT = "subject";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_CUSTOM_FIELDS = "custom_fields";

    private final Class<? extends Activity> screen;
    private final Bundle extras = new Bundle();

    public Configuration(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    public Configuration withRequestSubject(String subject) {
        extras.putString(EXTRA_SUBJECT, subject);
        return this;
    }

    public Configuration withTags(String... tags) {
        extras.putStringArrayList(EXTRA_TAGS, new ArrayList<>(Arrays.asList(tags)));
        return this;
    }

    public Configuration withCustomFields(List<CustomField> fields) {
        ArrayList<String> shown = new ArrayList<>();
        for (CustomField field : fields) {
            shown.add(field.toString());
        }
        extras.putStringArrayList(EXTRA_CUSTOM_FIELDS, shown);
        return this;
    }

    public Configuration config() {
        return this;
    }

    public void show(Context context, Configuration... configs) {
        Intent intent = new Intent(context, screen);
        for (Configuration config : configs) {
            if (config != null) {
                intent.putExtras(config.extras);
            }
        }
        context.startActivity(intent);
    }
}
