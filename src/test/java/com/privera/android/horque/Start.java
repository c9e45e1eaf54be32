package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: launches HorqueActivity under Robolectric (the host here) and replays the message
 * script named by -Dhorque.script as the engine sends it, one message a line (WHAT arg ...; args
 * typed i:3 l:7 f:1.5 d:2.5 b:true, else a string, "quoted" for spaces). The main looper runs until
 * idle after each line. Engine calls print as the engine stand-in receives them; script lines print
 * behind "> ", activities the app starts behind "started ". Lines starting with @ are the host's
 * doing: @wait MS, @result REQUEST RESULT key=value..., @intent key=value... (a new intent),
 * @type TEXT, @key BACK|ENTER, @click 1|2 (a dialog's first or second button).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        // A device always keeps the battery's state as a sticky broadcast; Robolectric does not.
        controller.get().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("horque.script")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            System.out.println("> " + line);
            List<String> tokens = tokens(line);
            if (tokens.get(0).startsWith("@"))
                host(controller, tokens);
            else
                NativeBindings.SendJavaMessage(tokens.get(0), typed(tokens.subList(1, tokens.size())));
            idle();
            for (Intent started; (started = shadowOf(controller.get().getApplication()).getNextStartedActivity()) != null; )
                System.out.println("started " + started + " " + started.getExtras());
        }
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

    private static void host(ActivityController<HorqueActivity> controller, List<String> t) throws Exception {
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
            View target = dialog != null && dialog.isShowing() ? dialog.getCurrentFocus() : activity.getCurrentFocus();
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(now, now, action, code, 0);
                if (!target.dispatchKeyEventPreIme(event))
                    target.dispatchKeyEvent(event);
            }
        } else if (verb.equals("@click")) {
            ((AlertDialog) dialog).getButton(t.get(1).equals("1") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }
}
