// Stand-in for the native engine (not in this repository): a Robolectric shadow of NativeBindings'
// native methods. Each call Java makes to the engine is printed as one line, its name and
// arguments, and kept in `calls` for tests. IsDevServer reads -Dhorque.devServer (default false).
// Robolectric keeps this state across tests (a shadow named in robolectric.properties gets no
// reset): tests call reset() first.
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(NativeBindings.class)
public class ShadowNativeBindings {
    /** Every call to the engine, oldest first, as printed. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** What the engine answers to HTTPPostData: false asks Java to stop reading. */
    public static volatile boolean acceptHttpData = true;

    public static void reset() {
        calls.clear();
        acceptHttpData = true;
    }

    private static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ');
            if (arg instanceof Object[]) line.append(Arrays.deepToString((Object[]) arg));
            else if (arg instanceof byte[]) line.append(new String((byte[]) arg, StandardCharsets.UTF_8));
            else if (arg instanceof Activity || arg instanceof AssetManager || arg instanceof Surface)
                line.append(arg.getClass().getSimpleName());
            else line.append(arg);
        }
        System.out.println(line);
        calls.add(line.toString());
    }

    @Implementation protected static void OnPreCreate() { record("OnPreCreate"); }
    @Implementation protected static void OnCreate(Activity activity) { record("OnCreate", activity); }
    @Implementation protected static void OnStart() { record("OnStart"); }
    @Implementation protected static void OnResume() { record("OnResume"); }
    @Implementation protected static void OnPause() { record("OnPause"); }
    @Implementation protected static void OnStop() { record("OnStop"); }
    @Implementation protected static void OnDestroy() { record("OnDestroy"); }
    @Implementation protected static void OnRestart() { record("OnRestart"); }
    @Implementation protected static void SetAssetManager(AssetManager mgr) { record("SetAssetManager", mgr); }
    @Implementation protected static void OnSurfaceChanged(Surface surface, int width, int height) {
        record("OnSurfaceChanged", surface, width, height);
    }

    @Implementation protected static boolean IsDevServer() {
        return Boolean.parseBoolean(System.getProperty("horque.devServer", "false"));
    }

    @Implementation protected static void PostNativeResult(Object obj) { record("PostNativeResult", obj); }

    @Implementation protected static void SendNativeMessage(String message, Object... args) {
        Object[] line = new Object[args.length + 1];
        line[0] = message;
        System.arraycopy(args, 0, line, 1, args.length);
        record("SendNativeMessage", line);
    }

    @Implementation protected static boolean HTTPPostData(long callback, byte[] byteArray, int readNum) {
        record("HTTPPostData", callback, new String(byteArray, 0, readNum, StandardCharsets.UTF_8));
        return acceptHttpData;
    }

    @Implementation protected static void HTTPPostComplete(long callback, boolean result, int responseCode) {
        record("HTTPPostComplete", callback, result, responseCode);
    }

    @Implementation protected static void GoogleGameServicesSignedIn(String userid, String username) {
        record("GoogleGameServicesSignedIn", userid, username);
    }

    @Implementation protected static void GoogleGameServicesSignedOut() { record("GoogleGameServicesSignedOut"); }
}
