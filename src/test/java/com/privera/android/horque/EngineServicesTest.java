/*
 * Drives HorqueActivity's side of the engine bridge under Robolectric: device and service queries
 * answered through NativeBindings getters, HTTP requests against a local HttpServer, deep links
 * and notification taps carried by intents, and the text entry, two-button dialog and in-app web
 * page that engine messages open. Each test starts the activity and acts through
 * NativeBindings.SendJavaMessage, a direct call or simulated input. It then checks the strings
 * ShadowNativeBindings.calls holds for what reached the engine. UI work is posted to the main
 * looper, so send and press idle it after each step; HTTP results arrive asynchronously and are
 * polled for.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

    @Before
    public void resetEngine() {
        // Runs before each test so that calls recorded by an earlier test cannot satisfy this
        // test's contains checks.
        ShadowNativeBindings.reset();
    }

    private static HorqueActivity start() {
        // setup() takes the activity through create, start and resume, so it is resumed before a
        // test talks to it.
        return Robolectric.buildActivity(HorqueActivity.class).setup().get();
    }

    private static void send(String what, Object... args) {
        // Handlers for engine messages run on the main looper; idling runs them, and anything they
        // post, before the caller asserts.
        NativeBindings.SendJavaMessage(what, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A key as the window delivers it: before the IME to the focused view, then through the window. */
    private static void press(View decor, int code) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(now, now, action, code, 0);
            // When the pre-IME pass consumes the event it is not dispatched again, so a key
            // handled early is never seen twice.
            if (!decor.dispatchKeyEventPreIme(event))
                decor.dispatchKeyEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceQueriesAnswerFromTheDeviceAndItsServices() {
        HorqueActivity activity = start();
        assertEquals(activity.getFilesDir().getAbsolutePath(), NativeBindings.GetInternalDir());
        assertTrue(NativeBindings.GetExternalDir().length() > 0 && NativeBindings.GetExternalCacheDir().length() > 0);
        assertEquals("1.0", NativeBindings.GetAppVersion());
        assertEquals("en", NativeBindings.GetLanguage());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, (int) NativeBindings.GetDisplayWidth());
        assertTrue(NativeBindings.GetDisplayHeight() > 0 && NativeBindings.GetDpiWidth() > 0 && NativeBindings.GetDpiHeight() > 0);
        assertFalse(NativeBindings.IsTablet());

        // The memory figures are installed on the shadow ActivityManager, and the getters must
        // read them from there: 12345 in gives 12345 out.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 12345L;
        memory.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(12345L, (long) NativeBindings.GetAvailableMemory());
        assertTrue(NativeBindings.IsAvailableMemoryLow());
        // Allocated memory is not faked, so only a positive figure can be expected.
        assertTrue(NativeBindings.GetAllocatedMemory() > 0);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks here are connected, so the Wi-Fi answer follows the active network's type
        // alone: TYPE_WIFI gives true, TYPE_MOBILE false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NativeBindings.IsConnectedToWifi());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(NativeBindings.IsConnectedToWifi());

        // A change of output mode is reported only once Bluetooth A2DP audio is on.
        assertFalse(NativeBindings.ShouldChangeAudioOutputMode());
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
        assertTrue(NativeBindings.ShouldChangeAudioOutputMode());

        // a digest whose first byte is 0x02 keeps its leading zero; a non-ASCII string hashes as UTF-8
        assertEquals("0219e2f70fd952718097b6a19a33046c", NativeBindings.GetMD5("k7"));
        assertEquals("be50e8478cf24ff3595bc7307fb91b50", NativeBindings.GetMD5("h\u00e9llo"));
        // The default zone is shared by the whole JVM, so it is restored in finally even if the
        // assertion fails; Tokyo has no daylight saving, so JST holds on any date.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("JST", NativeBindings.GetTimeZoneAbbreviation());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenIsATablet() {
        // The large-screen qualifier turns IsTablet true, where the default configuration gave
        // false.
        start();
        assertTrue(NativeBindings.IsTablet());
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), for the first "HTTPPostComplete <callback> "
     * record; the trailing space keeps callback 1 from matching 10. On timeout it returns a text
     * that equals no expected record, so assertEquals fails naming the callback that never
     * completed.
     */
    private static String awaitComplete(long callback) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // The list's monitor is held while iterating because the request may still be
            // appending records.
            synchronized (ShadowNativeBindings.calls) {
                for (String call : ShadowNativeBindings.calls)
                    if (call.startsWith("HTTPPostComplete " + callback + " "))
                        return call;
            }
            Thread.sleep(50);
        }
        return "no HTTPPostComplete " + callback;
    }

    /**
     * Collects each data chunk for a callback in record order, prefix stripped: "HTTPPostData 1
     * POST horque {"a":1}" yields "POST horque {"a":1}".
     */
    private static List<String> dataFor(long callback) {
        List<String> data = new ArrayList<String>();
        synchronized (ShadowNativeBindings.calls) {
            for (String call : ShadowNativeBindings.calls)
                if (call.startsWith("HTTPPostData " + callback + " "))
                    data.add(call.substring(("HTTPPostData " + callback + " ").length()));
        }
        return data;
    }

    private static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        // Headers must go before the body is written; the known length makes a fixed-length
        // response, and closing the stream ends the exchange.
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Test
    public void httpRequestsStreamTheBodyToTheEngineAndAlwaysComplete() throws Exception {
        start();
        // Port 0 lets the system pick a free port, read back into base once the server runs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0; )
                    body.write(b);
                // Method, X-Game header and body come back as one line, so a single chunk proves
                // all three arrived.
                respond(exchange, 200, (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game")
                        + " " + body.toString("UTF-8")).getBytes("UTF-8"));
            }
        });
        server.createContext("/missing", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The completion below still reports true for this 404, so that flag means a
                // response arrived, not a success status; its body is streamed as for 200.
                respond(exchange, 404, "not here".getBytes("UTF-8"));
            }
        });
        server.createContext("/big", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = new byte[64 * 1024];
                Arrays.fill(body, (byte) 'x');
                respond(exchange, 200, body);
            }
        });
        server.start();
        // Binding and at once closing a socket leaves a local port with nothing listening, so
        // connecting is refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        int refusedPort = closed.getLocalPort();
        closed.close();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Integer[] timeouts = {5, 5};
        try {
            // Header names and values go as parallel arrays; the JSON string is what the echo
            // returns as the body.
            NativeBindings.HTTPSendJSONRequest(1L, base + "/echo", "POST", "{\"a\":1}", new byte[0], timeouts,
                    new String[] {"X-Game"}, new String[] {"horque"});
            assertEquals("HTTPPostComplete 1 true 200", awaitComplete(1L));
            assertEquals(Arrays.asList("POST horque {\"a\":1}"), dataFor(1L));

            NativeBindings.HTTPSendJSONRequest(2L, base + "/missing", "GET", "", null, timeouts, new String[0], new String[0]);
            assertEquals("HTTPPostComplete 2 true 404", awaitComplete(2L));
            assertEquals(Arrays.asList("not here"), dataFor(2L));

            NativeBindings.HTTPSendJSONRequest(3L, "http://127.0.0.1:" + refusedPort + "/", "GET", "", null, timeouts, null, null);
            // With no response the flag is false and the status 0.
            assertEquals("HTTPPostComplete 3 false 0", awaitComplete(3L));

            // the engine refuses the first chunk: no more reads, and the request still completes
            ShadowNativeBindings.acceptHttpData = false;
            NativeBindings.HTTPSendJSONRequest(4L, base + "/big", "GET", "", null, timeouts, null, null);
            assertEquals("HTTPPostComplete 4 true 200", awaitComplete(4L));
            // Only the refused chunk is recorded.
            assertEquals(1, dataFor(4L).size());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void deepLinksAndNotificationTapsReachTheEngineAtStartAndLater() {
        // deepLinkBuffer is static, so a link left by an earlier test is cleared before this
        // launch.
        NativeBindings.deepLinkBuffer.setLength(0);
        // DeepLink becomes the pending link; note_src and note_uid become a NOTE_TAPPED message to
        // the engine.
        Intent launch = new Intent().putExtra("DeepLink", "game://x").putExtra("note_src", "local").putExtra("note_uid", "7");
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class, launch).setup();
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage NOTE_TAPPED local 7"));
        assertEquals("game://x", NativeBindings.GetDeepLinkString());
        // The link is handed out once; a second read returns an empty string.
        assertEquals("", NativeBindings.GetDeepLinkString());

        // An intent to the running activity takes the same path as the launch intent.
        controller.newIntent(new Intent().putExtra("DeepLink", "game://y").putExtra("note_src", "push").putExtra("note_uid", "8"));
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage NOTE_TAPPED push 8"));
        assertEquals("game://y", NativeBindings.GetDeepLinkString());
        assertEquals("", NativeBindings.GetDeepLinkString());
    }

    private static AlertDialog showKeyboard(String text) {
        // Opens text entry titled Name with the given starting text, and returns the dialog shown
        // for it.
        send("SHOW_KEYBOARD", "Name", text);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void textEntryEndsByOkEnterOrBack() {
        HorqueActivity activity = start();
        AlertDialog dialog = showKeyboard("start");
        EditText field = (EditText) dialog.getCurrentFocus();
        assertEquals("start", field.getText().toString());
        field.setText("hello");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK result is posted, so the looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage KEYBOARD_COMPLETED hello"));
        assertFalse(dialog.isShowing());

        dialog = showKeyboard("");
        ((EditText) dialog.getCurrentFocus()).setText("world");
        // Enter, delivered like a hardware key, ends the entry with its text just as OK did.
        press(dialog.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage KEYBOARD_COMPLETED world"));
        assertFalse(dialog.isShowing());

        dialog = showKeyboard("");
        // the soft keyboard's Go passes no key event and leaves the entry open
        ((EditText) dialog.getCurrentFocus()).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(dialog.isShowing());
        // Back cancels the entry, and no text is sent.
        press(dialog.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage KEYBOARD_CANCELED"));
        assertFalse(dialog.isShowing());
        assertEquals(null, HorqueActivity.getDialog(activity));
    }

    @Test
    public void twoButtonDialogAnswersOneOrZero() {
        start();
        // Positive answers 1 and negative 0. The idle in the next send runs the first click's
        // posted result, so both answers end up as the last two records in click order.
        send("SHOW_DIALOG", "Quit?", "Really quit?", "Yes", "No");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        send("SHOW_DIALOG", "Quit?", "Really quit?", "Yes", "No");
        Dialog second = ShadowDialog.getLatestDialog();
        ((AlertDialog) second).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("PostNativeResult 1", "PostNativeResult 0"),
                ShadowNativeBindings.calls.subList(ShadowNativeBindings.calls.size() - 2, ShadowNativeBindings.calls.size()));
        assertFalse(second.isShowing());
    }

    @Test
    public void inAppWebPageClosedByBackTellsTheEngineWhetherItLoaded() {
        HorqueActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        // The page's WebView is added as rootLayout's last child; its shadow records the URL
        // handed over.
        send("LAUNCH_WEB_IN_APP", "http://127.0.0.1:8080/page", "tag1");
        WebView web = (WebView) activity.rootLayout.getChildAt(activity.rootLayout.getChildCount() - 1);
        assertEquals("http://127.0.0.1:8080/page", shadowOf(web).getLastLoadedUrl());
        // With no error reported, closing by Back reports the page as loaded.
        press(decor, KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage IN_APP_WEB_CLOSED tag1 true"));
        assertEquals(-1, activity.rootLayout.indexOfChild(web));

        send("LAUNCH_WEB_IN_APP", "http://127.0.0.1:1/", "tag2");
        web = (WebView) activity.rootLayout.getChildAt(activity.rootLayout.getChildCount() - 1);
        // An error reported through the page's WebViewClient before Back makes the closing message
        // report false.
        assertNotNull(shadowOf(web).getWebViewClient());
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "refused", "http://127.0.0.1:1/");
        press(decor, KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage IN_APP_WEB_CLOSED tag2 false"));
    }
}
