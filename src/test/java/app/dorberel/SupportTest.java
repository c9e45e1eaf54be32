/*
 * Robolectric tests of Zendesk support through HorqueActivity messages, run against a local desk.
 * The help center has to start with the subject, the tags and the device fields gathered from the
 * custom-config messages. Filing a delete ticket answers ZENDESK_DELETE_TICKET_RESULT true or
 * false, with the retry rules checked here: one retry without custom fields after a 422, and one
 * reinitialize-and-retry after 600 ms for an expired token. Each test starts from a sticky battery
 * broadcast and a fresh activity.
 */
package app.dorberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import zendesk.configurations.Configuration;
import zendesk.support.guide.HelpCenterActivity;

/** Support tickets: ZendeskBridge through HorqueActivity, against the local desk. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * Each ticket outcome is this prefix followed by "true" or "false".
     */
    private static final String RESULT = "SendNativeMessage ZENDESK_DELETE_TICKET_RESULT ";
    // header {"alg":"HS256"}, payload {"exp":1000000000} (2001)
    private static final String EXPIRED_JWT = "eyJhbGciOiJIUzI1NiJ9.eyJleHAiOjEwMDAwMDAwMDB9.c2ln";

    @Before
    public void start() {
        ShadowNativeBindings.reset();
        // A level of 45 on a scale of 50 is 90%, the value expected in the battery custom field
        // below.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Robolectric.buildActivity(HorqueActivity.class).setup();
    }

    private static void send(String what, Object... args) {
        NativeBindings.SendJavaMessage(what, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(String call) {
        return Collections.frequency(ShadowNativeBindings.calls, call);
    }

    /**
     * The custom config is started, tagged and built before the help center opens. The caller's
     * "vip" tag comes before the three fixed tags, and there are 11 custom fields.
     */
    @Test
    public void helpCenterStartsWithSubjectTagsAndDeviceFields() {
        send("ZENDESK_INITIALIZE", "p1");
        send("ZENDESK_INITIALIZE_CUSTOM_CONFIG");
        send("ZENDESK_ADD_CUSTOM_TAG", "vip");
        send("ZENDESK_BUILD_CUSTOM_CONFIG");
        send("ZENDESK_SHOW_HELPCENTER");

        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Hero Hunters Android Ticket", screen.getStringExtra(Configuration.EXTRA_SUBJECT));
        assertEquals(Arrays.asList("vip", "herohunters", "android", "mobile"), screen.getStringArrayListExtra(Configuration.EXTRA_TAGS));
        assertEquals(11, screen.getStringArrayListExtra(Configuration.EXTRA_CUSTOM_FIELDS).size());
        assertTrue(screen.getStringArrayListExtra(Configuration.EXTRA_CUSTOM_FIELDS).contains("5066153159197=90%"));
    }

    /**
     * Before ZENDESK_INITIALIZE the ticket fails at once. After it, the ticket is filed. An
     * unknown field id gets a 422, and the retry without fields succeeds, which makes two trues in
     * total.
     */
    @Test
    public void deleteTicketIsFiledOnceInitializedAndWithoutFieldsTheDeskRefuses() {
        send("ZENDESK_CREATE_DELETE_TICKET", "s", "d");
        assertEquals(1, count(RESULT + "false"));

        send("ZENDESK_INITIALIZE", "p1");
        send("ZENDESK_INITIALIZE_CUSTOM_CONFIG");
        send("ZENDESK_CREATE_DELETE_TICKET", "s", "d");
        assertEquals(1, count(RESULT + "true"));

        // an id outside the desk's field list: 422, then one retry without the custom fields
        send("ZENDESK_ADD_CUSTOM_FIELD", "123", "x");
        send("ZENDESK_CREATE_DELETE_TICKET", "s", "d");
        assertEquals(2, count(RESULT + "true"));
    }

    /**
     * A blank description is refused even without fields. That gives one false and no further
     * retry, even after 5 s.
     */
    @Test
    public void a422RetriesWithoutFieldsOnlyOnce() {
        send("ZENDESK_INITIALIZE", "p1");
        send("ZENDESK_INITIALIZE_CUSTOM_CONFIG");
        send("ZENDESK_CREATE_DELETE_TICKET", "s", ""); // a blank description stays 422 without fields
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, count(RESULT + "false"));
        assertEquals(0, count(RESULT + "true"));
    }

    /**
     * With the expired token, no result comes until the 600 ms retry. The retry fails exactly once
     * and nothing follows in the next 5 s.
     */
    @Test
    public void anExpiredJwtReinitializesAndRetriesOnceThenFails() {
        send("ZENDESK_INITIALIZE", EXPIRED_JWT);
        send("ZENDESK_INITIALIZE_CUSTOM_CONFIG");
        send("ZENDESK_CREATE_DELETE_TICKET", "s", "d");
        assertFalse(ShadowNativeBindings.calls.toString().contains(RESULT)); // the retry waits 600 ms

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, count(RESULT + "false"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, count(RESULT + "false"));
    }
}
