package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: launches HorqueActivity under Robolectric (the host here) and replays the message
 * script named by -Dhorque.script as the engine sends it, one message a line (WHAT arg ...; args
 * typed i:3 l:7 f:1.5 d:2.5 b:true, else a string, "quoted" for spaces). The main looper runs until
 * idle after each line. Engine calls print as the engine stand-in receives them; script lines print
 * behind "> ", activities the app starts behind "started ", notifications posted behind "notified "
 * (id, channel, title, text, tap intent's extras). Lines starting with @ are the host's
 * doing: @launch key=value... (the launch intent's extras, read before the start), @wait MS,
 * @result REQUEST RESULT key=value..., @intent key=value... (a new intent), @type TEXT,
 * @key BACK|ENTER, @click 1|2 (a dialog's first or second button), @permissions REQUEST
 * name=granted|denied... (the user's answer to a permission request; granted ones stay granted),
 * @close (opens the screen the app started last, then closes it), @broadcast ACTION key=value...
 * (a broadcast), @push key=value... (a push to GcmReceiver), @alarm key=value... (the alarm, to
 * AlarmReceiver; id an int), @tap ID (the user taps that notification), @background (the user
 * leaves the game and comes back), @quit (the user closes the game). Lines starting with NativeBindings.NAME are the engine calling
 * that method itself (args as text; arrays a,b,c); its answer prints behind "= ".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private static Intent lastStarted;

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("horque.script")), StandardCharsets.UTF_8);
        Intent launch = new Intent();
        for (String line : lines)
            if (line.startsWith("@launch"))
                launch = extras(tokens(line).subList(1, tokens(line).size()));
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class, launch).setup();
        // A device always keeps the battery's state as a sticky broadcast; Robolectric does not.
        controller.get().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        Set<Notification> notified = new HashSet<Notification>();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            System.out.println("> " + line);
            List<String> tokens = tokens(line);
            if (tokens.get(0).startsWith("@"))
                controller = host(controller, tokens);
            else if (tokens.get(0).startsWith("NativeBindings."))
                System.out.println("= " + engineCall(tokens.get(0).substring(15), tokens.subList(1, tokens.size())));
            else
                NativeBindings.SendJavaMessage(tokens.get(0), typed(tokens.subList(1, tokens.size())));
            idle();
            for (Intent started; (started = shadowOf(controller.get().getApplication()).getNextStartedActivity()) != null; )
                System.out.println("started " + (lastStarted = started) + " " + started.getExtras());
            for (StatusBarNotification posted : controller.get().getSystemService(NotificationManager.class).getActiveNotifications()) {
                Notification n = posted.getNotification();
                if (notified.add(n))
                    System.out.println("notified " + posted.getId() + " " + n.getChannelId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " " + shadowOf(n.contentIntent).getSavedIntent().getExtras());
            }
        }
        if (!controller.get().isDestroyed())
            controller.pause().stop().destroy();
    }

    static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(line);
        while (m.find())
            tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
        return tokens;
    }

    static Object[] typed(List<String> args) {
        Object[] out = new Object[args.size()];
        for (int i = 0; i < out.length; i++) {
            String a = args.get(i);
            String v = a.length() > 2 ? a.substring(2) : "";
            if (a.startsWith("i:")) out[i] = Integer.valueOf(v);
            else if (a.startsWith("l:")) out[i] = Long.valueOf(v);
            else if (a.startsWith("f:")) out[i] = Float.valueOf(v);
            else if (a.startsWith("d:")) out[i] = Double.valueOf(v);
            else if (a.startsWith("b:")) out[i] = Boolean.valueOf(v);
            else out[i] = a;
        }
        return out;
    }

    /** The engine calling a NativeBindings method itself; each arg converts to the parameter's type, arrays comma-separated. */
    static Object engineCall(String name, List<String> args) throws Exception {
        for (Method m : NativeBindings.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length != args.size())
                continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String a = args.get(i);
                String[] parts = a.isEmpty() ? new String[0] : a.split(",");
                if (types[i] == long.class) values[i] = Long.valueOf(a);
                else if (types[i] == byte[].class) values[i] = a.getBytes(StandardCharsets.UTF_8);
                else if (types[i] == String[].class) values[i] = parts;
                else if (types[i] == Integer[].class) {
                    Integer[] numbers = new Integer[parts.length];
                    for (int j = 0; j < parts.length; j++)
                        numbers[j] = Integer.valueOf(parts[j]);
                    values[i] = numbers;
                } else values[i] = a;
            }
            return m.invoke(null, values);
        }
        throw new NoSuchMethodException(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent extras(List<String> pairs) {
        Intent intent = new Intent();
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    private static ActivityController<HorqueActivity> host(ActivityController<HorqueActivity> controller, List<String> t) throws Exception {
        Activity activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String verb = t.get(0);
        if (verb.equals("@wait")) {
            Thread.sleep(Long.parseLong(t.get(1)));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(t.get(1))));
        } else if (verb.equals("@result")) {
            shadowOf(activity).callOnActivityResult(Integer.parseInt(t.get(1)), Integer.parseInt(t.get(2)), extras(t.subList(3, t.size())));
        } else if (verb.equals("@intent")) {
            controller.newIntent(extras(t.subList(1, t.size())));
        } else if (verb.equals("@type")) {
            ((EditText) dialog.getCurrentFocus()).setText(t.get(1));
        } else if (verb.equals("@key")) {
            int code = t.get(1).equals("BACK") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_ENTER;
            // as the window delivers it: before the IME to the focused view, then through the window
            View decor = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(now, now, action, code, 0);
                if (!decor.dispatchKeyEventPreIme(event))
                    decor.dispatchKeyEvent(event);
            }
        } else if (verb.equals("@permissions")) {
            String[] names = new String[t.size() - 2];
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                String[] answer = t.get(i + 2).split("=");
                names[i] = answer[0];
                results[i] = answer[1].equals("granted") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                if (results[i] == PackageManager.PERMISSION_GRANTED)
                    shadowOf(activity.getApplication()).grantPermissions(names[i]);
            }
            activity.onRequestPermissionsResult(Integer.parseInt(t.get(1)), names, results);
        } else if (verb.equals("@click")) {
            ((AlertDialog) dialog).getButton(t.get(1).equals("1") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (verb.equals("@close")) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(lastStarted.getComponent().getClassName()).asSubclass(Activity.class), lastStarted).setup();
            screen.get().finish();
            screen.pause().stop().destroy();
        } else if (verb.equals("@broadcast")) {
            activity.sendBroadcast(extras(t.subList(2, t.size())).setAction(t.get(1)));
        } else if (verb.equals("@push")) {
            Robolectric.buildService(GcmReceiver.class, extras(t.subList(1, t.size())).setClass(activity, GcmReceiver.class)).create().startCommand(0, 1);
        } else if (verb.equals("@alarm")) {
            Intent alarm = extras(t.subList(1, t.size())).setClass(activity, AlarmReceiver.class);
            activity.sendBroadcast(alarm.putExtra("id", Integer.parseInt(alarm.getStringExtra("id"))));
        } else if (verb.equals("@tap")) {
            NotificationManager manager = activity.getSystemService(NotificationManager.class);
            Notification n = shadowOf(manager).getNotification(Integer.parseInt(t.get(1)));
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                manager.cancel(Integer.parseInt(t.get(1)));
            n.contentIntent.send();
            // The tap intent clears the task (NEW_TASK|CLEAR_TASK): a new activity takes it in onCreate, then the old one ends.
            ActivityController<HorqueActivity> next = Robolectric.buildActivity(HorqueActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity());
            boolean running = !activity.isDestroyed();
            if (running)
                controller.pause();
            next.setup();
            if (running)
                controller.stop().destroy();
            return next;
        } else if (verb.equals("@background")) {
            controller.pause().stop().restart().resume();
        } else if (verb.equals("@quit")) {
            controller.pause().stop().destroy();
        }
        return controller;
    }
}
