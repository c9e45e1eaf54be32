/*
 * onCreate publishes the activity as a static instance and creates a main-looper MessageHandler
 * before anything native runs, so postMessage works from any thread from then on. A posted message
 * becomes a Bundle {what, callback, arg0..argN}. The handler first tries its parent's commands,
 * then its own UI commands, then each registered BundleHandler in registration order. Lifecycle
 * callbacks go first to the superclass, then to the engine, then to the modules that take each
 * event. sendHttpRequest runs the engine's HTTP calls on an executor and streams the replies back
 * through NativeBindings.
 */
package com.privera.android.horque;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics.AppsFlyerTracker;
import app.analytics.CrashlyticsLogger;
import app.analytics.TapjoyBridge;
import app.config.BundleHandler;
import app.dorberel.AnalyticsHandler;
import app.dorberel.AdsHandler;
import app.dorberel.ConsentHandlerImpl;
import app.dorberel.FirebaseAnalyticsHandler;
import app.dorberel.HorqueFacebookBridge;
import app.dorberel.RemoteConfigBridge;
import app.dorberel.ZendeskBridgeImpl;

import com.privera.android.horque.thirdparty.AndroidHelpshiftImpl;
import com.privera.android.horque.thirdparty.AndroidKiip;
import com.privera.android.horque.thirdparty.AndroidKochavaImpl;
import com.privera.android.horque.thirdparty.AndroidSwrveImpl;

/**
 * The game's activity: starts the native engine, passes it the lifecycle, and routes the engine's
 * messages (NativeBindings.SendJavaMessage) to the command handler and then to each registered
 * BundleHandler until one takes the message.
 */
public class HorqueActivity extends HorqueSKUActivity {

    /**
     * Set at the start of onCreate. onDestroy clears it only while it still points at the dying
     * activity, so a newer activity's reference survives the destroy of an older one.
     */
    private static HorqueActivity instance = null;

    FrameLayout rootLayout;
    private MessageHandler messageHandler;
    private Dialog dialog = null;
    private CrashlyticsLogger crashlytics;
    private AdsHandler adsHandler;
    private TapjoyBridge tapjoy;
    private RemoteConfigBridge remoteConfig;
    /**
     * Copy-on-write, so a handler may register or unregister while handleMessage iterates; that
     * loop keeps walking the snapshot it started with.
     */
    private final List<BundleHandler> handlers = new CopyOnWriteArrayList<BundleHandler>();
    private final AndroidSwrveImpl swrve = new AndroidSwrveImpl();
    private final AndroidKochavaImpl kochava = new AndroidKochavaImpl();
    private final AndroidHelpshiftImpl helpshift = new AndroidHelpshiftImpl();
    private final AndroidKiip kiip = new AndroidKiip();
    private final HorqueFacebookBridge facebookBridge = new HorqueFacebookBridge();

    public static HorqueActivity getInstance() {
        return instance;
    }

    /**
     * Static accessors for the private dialog field; showKeyboard stores its text dialog through
     * setDialog.
     */
    static Dialog getDialog(HorqueActivity activity) {
        return activity.dialog;
    }

    static void setDialog(HorqueActivity activity, Dialog dialog) {
        activity.dialog = dialog;
    }

    /**
     * Builds the message Bundle {what, callback, arg0, arg1, ...}, each arg put by its runtime type,
     * and posts it to the running activity. Dropped when no activity runs.
     */
    public static void postMessage(String what, long callback, Object... args) {
        // instance is read once into a local, so onDestroy nulling the field between the check and
        // the use cannot cause a null dereference here.
        HorqueActivity activity = instance;
        if (activity == null) {
            Log.w("Horque", "No activity for message " + what);
            return;
        }
        // messageHandler runs on the main looper, so the Bundle is handled on the UI thread
        // whichever thread posted it.
        Message msg = activity.messageHandler.obtainMessage();
        msg.setData(buildBundle(what, callback, args));
        activity.messageHandler.sendMessage(msg);
    }

    /**
     * Unlike postMessage, this drops the message without a log when no activity runs; the callback
     * is always 0.
     */
    public static void sendMessageDelayed(String what, long delayMS) {
        HorqueActivity activity = instance;
        if (activity != null) {
            activity.sendDelayedMessage(what, delayMS);
        }
    }

    /**
     * Keys follow argument positions, and a null argument is skipped without shifting the rest.
     * For example ("a", null, 5) gives arg0="a" and arg2=5, with no arg1. Types not listed,
     * including other arrays, are stored through toString; AdRevenueTracker's (float) revenue is
     * stored as a float.
     */
    static Bundle buildBundle(String what, long callback, Object... args) {
        Bundle b = new Bundle();
        b.putString("what", what);
        b.putLong("callback", callback);
        // The null check covers a caller passing a null array as the varargs.
        for (int i = 0; args != null && i < args.length; i++) {
            String key = "arg" + i;
            Object arg = args[i];
            if (arg instanceof Integer) b.putInt(key, (Integer) arg);
            else if (arg instanceof Long) b.putLong(key, (Long) arg);
            else if (arg instanceof Float) b.putFloat(key, (Float) arg);
            else if (arg instanceof Double) b.putDouble(key, (Double) arg);
            else if (arg instanceof Boolean) b.putBoolean(key, (Boolean) arg);
            else if (arg instanceof byte[]) b.putByteArray(key, (byte[]) arg);
            else if (arg instanceof String[]) b.putStringArray(key, (String[]) arg);
            else if (arg != null) b.putString(key, arg.toString());
        }
        return b;
    }

    @Override
    protected void sendDelayedMessage(String msg, long delayMS, Object... extras) {
        // Delayed messages are built with callback 0, the same as sendMessageDelayed.
        messageHandler.scheduleMessage(msg, delayMS, extras);
    }

    @Override
    public void registerHandler(BundleHandler bh) {
        handlers.add(bh);
    }

    @Override
    public void unregisterHandler(BundleHandler bh) {
        handlers.remove(bh);
    }

    @Override
    public boolean checkPermission(String perName) {
        return ContextCompat.checkSelfPermission(this, perName) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void logEvent(int priority, String tag, String msg) {
        // The priority is dropped; only tag and msg reach the logger. crashlytics exists only once
        // onCreate has created it.
        crashlytics.log(tag, msg);
    }

    @Override
    public void recordPermissionState(String perm, String result) {
        crashlytics.setKey(perm, result);
    }

    /** The remote config, for the ad-unit override DorbeRelAdapter finds by reflection. */
    public RemoteConfigBridge GetFirebaseRemoteConfig() {
        return remoteConfig;
    }

    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instance and messageHandler are ready before NativeBindings.OnPreCreate and
        // super.onCreate, so a message posted during those calls finds a handler.
        instance = this;
        messageHandler = new MessageHandler(this);
        NativeBindings.OnPreCreate();
        super.onCreate(savedInstanceState);
        // Fills the NativeBindings static fields before NativeBindings.OnCreate is called further
        // down.
        fillDeviceInfo();

        rootLayout = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        // Only surfaceChanged informs the engine. Android calls it at least once after a surface
        // is created, so the engine still receives the first surface and its size.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {}
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                NativeBindings.OnSurfaceChanged(holder.getSurface(), width, height);
            }
            public void surfaceDestroyed(SurfaceHolder holder) {}
        });
        rootLayout.addView(surfaceView);
        setContentView(rootLayout);

        // The asset manager is handed over before the engine's OnCreate.
        NativeBindings.SetAssetManager(getAssets());
        NativeBindings.OnCreate(this);
        // Paired with the setActivity(null) in onDestroy.
        HorqueReceiver.setActivity(this);
        initFirebaseIfNeeded();
        // The launch intent is processed here, so a deep link is already in the engine's buffer
        // before the modules start.
        handleIntent(getIntent());
        // remoteConfig is assigned before AdsHandler is created, so GetFirebaseRemoteConfig is
        // non-null while the ads code starts.
        remoteConfig = new RemoteConfigBridge();
        remoteConfig.register(this);
        FirebaseAnalyticsHandler analytics = new FirebaseAnalyticsHandler();
        analytics.initialize(this);
        analytics.fetchAnalyticsId(new AnalyticsHandler());
        new AppsFlyerTracker().init(this);
        // crashlytics is created only here, so logEvent or recordPermissionState called earlier in
        // onCreate would meet a null field.
        crashlytics = new CrashlyticsLogger();
        crashlytics.init(this);
        new ConsentHandlerImpl().attach(this);
        adsHandler = new AdsHandler();
        adsHandler.onCreate(this, savedInstanceState);
        tapjoy = new TapjoyBridge();
        tapjoy.attach(this, savedInstanceState);
        swrve.OnCreate(this, savedInstanceState);
        kochava.OnCreate(this, savedInstanceState);
        helpshift.OnCreate(this, savedInstanceState);
        kiip.OnCreate(this, savedInstanceState);
        new ZendeskBridgeImpl().attachActivity(this, savedInstanceState);
        facebookBridge.initialize(this, savedInstanceState);
    }

    private void fillDeviceInfo() {
        File cache = getExternalCacheDir();
        File external = getExternalFilesDir(null);
        // getExternalCacheDir and getExternalFilesDir return null when shared storage is
        // unavailable; the engine then gets "" rather than null.
        NativeBindings.externalCacheDir = cache != null ? cache.getAbsolutePath() : "";
        NativeBindings.externalDir = external != null ? external.getAbsolutePath() : "";
        NativeBindings.internalDir = getFilesDir().getAbsolutePath();
        try {
            NativeBindings.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NativeBindings.appVersion = "";
        }
        NativeBindings.language = Locale.getDefault().getLanguage();
        NativeBindings.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        NativeBindings.deviceId = getDeviceIdentifier();
        NativeBindings.imei = getSubscriberId();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        NativeBindings.displayWidth = metrics.widthPixels;
        NativeBindings.displayHeight = metrics.heightPixels;
        NativeBindings.dpiWidth = metrics.xdpi;
        NativeBindings.dpiHeight = metrics.ydpi;
        // Null when the platform has no installer recorded for this package.
        NativeBindings.installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
    }

    /**
     * A deep link (extra DeepLink) goes to the engine's buffer; a notification tap (note_src,
     * note_uid) is reported as NOTE_TAPPED.
     */
    private void handleIntent(Intent intent) {
        if (intent == null)
            return;
        String link = intent.getStringExtra("DeepLink");
        // A non-empty link replaces the whole buffer content. A missing or empty link leaves the
        // earlier buffer untouched.
        if (link != null && !link.isEmpty()) {
            NativeBindings.deepLinkBuffer.setLength(0);
            NativeBindings.deepLinkBuffer.append(link);
        }
        String source = intent.getStringExtra("note_src");
        if (source != null)
            NativeBindings.SendNativeMessage("NOTE_TAPPED", source, intent.getStringExtra("note_uid"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the new intent instead of the launch one.
        setIntent(intent);
        handleIntent(intent);
        // Swrve receives the intent after the deep link and notification extras are processed.
        swrve.OnNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NativeBindings.OnStart();
        tapjoy.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NativeBindings.OnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeBindings.OnResume();
        adsHandler.onResume();
        swrve.OnResume();
        kochava.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NativeBindings.OnPause();
        adsHandler.onPause();
        swrve.OnPause();
        kochava.OnPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        swrve.OnLowMemory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NativeBindings.OnStop();
        tapjoy.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NativeBindings.OnDestroy();
        adsHandler.onDestroy();
        swrve.OnDestroy();
        kochava.OnDestroy();
        helpshift.OnDestroy();
        facebookBridge.onDestroy();
        // If another HorqueActivity has already replaced instance, its reference and its receiver
        // link are left in place.
        if (instance == this) {
            instance = null;
            HorqueReceiver.setActivity(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook sees every result first. The superclass runs only when onActivityResultHandled
        // returns false.
        facebookBridge.onActivityResult(requestCode, resultCode, data);
        if (!onActivityResultHandled(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /** A broadcast from HorqueReceiver, handed to the modules that take broadcasts. */
    public void forwardReceiverEvent(Context context, Intent intent) {
        // Kochava is the only module that receives broadcasts.
        kochava.OnBroadcastReceive(context, intent);
    }

    public long getUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Java heap in use. For example, 64 MB total minus 16 MB free gives 48 MB.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    /**
     * Queries the system on every call, so getAvailableMemory and isLowMemory each take their own
     * snapshot.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public long getAvailableMemory() {
        return getMemoryInfo().availMem;
    }

    public boolean isLowMemory() {
        return getMemoryInfo().lowMemory;
    }

    public boolean isLargeScreen() {
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants ascend, so both large and xlarge screens return true.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The engine's HTTP request, on a background thread. The response body is streamed to
     * HTTPPostData until it returns false; HTTPPostComplete always ends the request, with false
     * when no response came. The timeout checkpoints are seconds: the first bounds the connect,
     * the last the read.
     */
    public static void sendHttpRequest(final long callback, final String url, final String method, final String body,
                                       final byte[] request, final Integer[] timeoutCheckpoints,
                                       final String[] headerKeys, final String[] headerValues) {
        executor.execute(new Runnable() {
            public void run() {
                // Stays 0 if the request fails before a response, so the engine then gets
                // HTTPPostComplete(false, 0).
                int code = 0;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // Only the first and last checkpoints are used. {5, 10, 30} gives a 5000 ms
                    // connect and a 30000 ms read timeout; {8} gives 8 s for both.
                    if (timeoutCheckpoints != null && timeoutCheckpoints.length > 0) {
                        connection.setConnectTimeout(timeoutCheckpoints[0] * 1000);
                        connection.setReadTimeout(timeoutCheckpoints[timeoutCheckpoints.length - 1] * 1000);
                    }
                    // headerValues must be at least as long as headerKeys.
                    for (int i = 0; headerKeys != null && i < headerKeys.length; i++)
                        connection.setRequestProperty(headerKeys[i], headerValues[i]);
                    // Raw request bytes win over body, and body is encoded as UTF-8. With neither,
                    // or with an empty payload, nothing is written, as for a plain GET.
                    byte[] payload = request != null && request.length > 0 ? request : body != null ? body.getBytes("UTF-8") : null;
                    if (payload != null && payload.length > 0) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(payload);
                        out.close();
                    }
                    code = connection.getResponseCode();
                    // For status 400 and above the error body is streamed, so the engine still
                    // receives it. A null error stream is skipped.
                    InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    if (in != null) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Ends at end of stream, or as soon as HTTPPostData returns false to stop
                        // the transfer; n bytes of the shared buffer are valid on each call.
                        while ((n = in.read(buffer)) > 0 && NativeBindings.HTTPPostData(callback, buffer, n)) {
                        }
                        in.close();
                    }
                    // true means a response arrived, even a 4xx or 5xx one; the status is in code.
                    NativeBindings.HTTPPostComplete(callback, true, code);
                } catch (Exception e) {
                    Log.w("Horque", "HTTP " + method + " " + url + " failed: " + e);
                    // Any exception, including one thrown while streaming, reports false. code
                    // keeps any status already read, e.g. a read failure after 200 gives (false,
                    // 200).
                    NativeBindings.HTTPPostComplete(callback, false, code);
                } finally {
                    // The connection is released on both the success and the failure path.
                    if (connection != null)
                        connection.disconnect();
                }
            }
        });
    }

    /**
     * The main-looper handler of the engine's messages: the store and permission commands, the
     * activity's own dialogs and web page, then the registered handlers.
     */
    static class MessageHandler extends CommandHandler {
        final HorqueActivity activity;
        private CancelableEditText inputField;
        /**
         * Set by LAUNCH_WEB_IN_APP and read and reset through the static accessors below.
         */
        private boolean webLaunchPending = false;

        MessageHandler(HorqueActivity activity) {
            // CommandHandler is an inner class, so its enclosing instance is supplied with
            // activity.super. The main looper puts handleMessage on the UI thread.
            activity.super(Looper.getMainLooper());
            this.activity = activity;
        }

        static CancelableEditText getInputField(MessageHandler handler) {
            return handler.inputField;
        }

        static boolean isWebLaunchPending(MessageHandler handler) {
            return handler.webLaunchPending;
        }

        static void setWebLaunchPending(MessageHandler handler, boolean pending) {
            handler.webLaunchPending = pending;
        }

        @Override
        public void scheduleMessage(String msg, long delayMS, Object... extras) {
            Message message = obtainMessage();
            message.setData(buildBundle(msg, 0L, extras));
            sendMessageDelayed(message, delayMS);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // Commands are tried first. Then the first registered handler that returns true ends
            // the search; if none does, the message is only logged.
            if (handleCommand(b))
                return;
            for (BundleHandler handler : activity.handlers) {
                if (handler.handle(b))
                    return;
            }
            Log.d("Horque", "Unhandled message: " + b.getString("what"));
        }

        @Override
        protected boolean handleCommand(Bundle b) {
            // The parent's commands come before any command of the same name here.
            if (super.handleCommand(b))
                return true;
            String what = b.getString("what");
            // arg0 is the dialog title and arg1 the initial text.
            if (what.equals("SHOW_KEYBOARD")) {
                showKeyboard(b.getString("arg0"), b.getString("arg1"));
            } else if (what.equals("SHOW_DIALOG")) {
                // arg0 title, arg1 message, arg2 and arg3 button labels. The dialog cannot be
                // cancelled, so it closes only through one of its two buttons and their listeners.
                new AlertDialog.Builder(activity)
                        .setTitle(b.getString("arg0"))
                        .setMessage(b.getString("arg1"))
                        .setPositiveButton(b.getString("arg2"), new PostOneResultListener(this))
                        .setNegativeButton(b.getString("arg3"), new PostZeroResultListener(this))
                        .setCancelable(false)
                        .show();
            } else if (what.equals("LAUNCH_WEB_IN_APP")) {
                // The flag is set before the page loads. The view fills the root layout above the
                // surface, loads arg0 and receives arg1.
                webLaunchPending = true;
                InAppWebView webView = new InAppWebView(this, activity, b.getString("arg1"));
                webView.setWebViewClient(new InAppWebViewClient(this, webView));
                activity.rootLayout.addView(webView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webView.requestFocus();
                webView.loadUrl(b.getString("arg0"));
            } else {
                // Returning false lets handleMessage offer the message to the registered handlers.
                return false;
            }
            return true;
        }

        private void showKeyboard(String title, String text) {
            // Each request makes a new field, which replaces the one held earlier.
            inputField = new CancelableEditText(this, activity);
            inputField.setSingleLine();
            inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputField.setText(text);
            inputField.setOnEditorActionListener(new EditorActionListener(this));
            AlertDialog textDialog = new AlertDialog.Builder(activity, R.style.NewDialog)
                    .setTitle(title)
                    .setView(inputField)
                    .setPositiveButton(android.R.string.ok, new CompletedClickListener(this))
                    .setNegativeButton(android.R.string.cancel, new CanceledClickListener(this))
                    .setCancelable(false)
                    .create();
            // Stored so that getDialog can reach the open text dialog later.
            setDialog(activity, textDialog);
            textDialog.show();
            inputField.requestFocus();
        }
    }
}
