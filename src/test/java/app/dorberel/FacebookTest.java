/*
 * Robolectric tests drive HorqueFacebookBridge through HorqueActivity messages: login, login
 * state, profile and graph data, friend requests, the friends list, the page like, and profile
 * pictures. login() sends FACEBOOK_LOGIN, checks that FacebookActivity was started for a result,
 * and feeds back a result intent whose extras carry the token, the permissions and the profile
 * fields. It delivers that intent through onActivityResult with LoginManager.REQUEST_CODE.
 * LoginManager is logged out before and after each test so no session carries over. The
 * horque.facebookGraph property points graph requests at a JSON file.
 */
package app.dorberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Facebook: HorqueFacebookBridge through HorqueActivity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private HorqueActivity activity;

    @Before
    public void start() {
        ShadowNativeBindings.reset();
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
    }

    @After
    public void settings() {
        System.clearProperty("horque.facebookGraph");
        LoginManager.getInstance().logOut();
    }

    private static void send(String what, Object... args) {
        NativeBindings.SendJavaMessage(what, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last() {
        return ShadowNativeBindings.calls.get(ShadowNativeBindings.calls.size() - 1);
    }

    /**
     * extras alternate name and value; an odd count throws on extras[i + 1].
     */
    private void login(int resultCode, String... extras) {
        send("FACEBOOK_LOGIN");
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), screen.getComponent().getClassName());
        Intent result = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            result.putExtra(extras[i], extras[i + 1]);
        }
        // This delivers the result the same way the login screen would. The idle then runs the
        // follow-up work, such as the profile fetch that ends in FACEBOOK_ABOUT_ME_UPDATED.
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, resultCode, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginResultLogsInAndTheGraphAnswersTheProfile() {
        send("FACEBOOK_IS_LOGGED_IN");
        assertEquals("PostNativeResult false", last());
        login(Activity.RESULT_OK, FacebookActivity.EXTRA_TOKEN, "t1", FacebookActivity.EXTRA_PERMISSIONS, "public_profile,email",
                "id", "10", "name", "Ann", "email", "ann@example.com", "gender", "female", "locale", "en_US", "timezone", "1", "birthday", "01/02/1990");
        // FACEBOOK_LOGGED_IN carries two flags: logged in, then cancelled. A cancel gives "false
        // true".
        assertTrue(ShadowNativeBindings.calls.contains("SendNativeMessage FACEBOOK_LOGGED_IN true false"));
        assertEquals("SendNativeMessage FACEBOOK_ABOUT_ME_UPDATED", last());

        send("FACEBOOK_IS_LOGGED_IN");
        assertEquals("PostNativeResult true", last());
        send("FACEBOOK_GET_USER_NAME");
        assertEquals("PostNativeResult Ann", last());
        send("FACEBOOK_GET_GRAPH_DATA");
        // Graph data is id, name, email, gender, locale and timezone joined by NUL characters; the
        // birthday is answered separately.
        assertEquals("PostNativeResult " + String.join("\0", "10", "Ann", "ann@example.com", "female", "en_US", "1"), last());
        send("FACEBOOK_GET_USER_BDAY");
        assertEquals("PostNativeResult 01/02/1990", last());

        // the next run (or a notification's new activity) keeps the token and fetches its profile
        Robolectric.buildActivity(HorqueActivity.class).setup();
        send("FACEBOOK_GET_USER_NAME");
        assertEquals("PostNativeResult Ann", last());

        send("FACEBOOK_REVOKE_OAUTH");
        send("FACEBOOK_IS_LOGGED_IN");
        assertEquals("PostNativeResult false", last());
    }

    @Test
    public void cancelledLoginAndAProfileMissingAFieldGiveEmptyGraphData() {
        login(Activity.RESULT_CANCELED);
        assertEquals("SendNativeMessage FACEBOOK_LOGGED_IN false true", last());

        // In this case, with locale and timezone missing, the whole graph answer is empty rather
        // than partly filled.
        login(Activity.RESULT_OK, FacebookActivity.EXTRA_TOKEN, "t1", "id", "10", "name", "Ann");
        send("FACEBOOK_GET_GRAPH_DATA");
        assertEquals("PostNativeResult ", last());

        // email and gender are the user's to withhold: they are left empty
        login(Activity.RESULT_OK, FacebookActivity.EXTRA_TOKEN, "t1", "id", "10", "name", "Ann", "locale", "en_US", "timezone", "1");
        send("FACEBOOK_GET_GRAPH_DATA");
        assertEquals("PostNativeResult " + String.join("\0", "10", "Ann", "", "", "en_US", "1"), last());
    }

    /**
     * Both dialogs open while logged out, and each title carries its request's parameters. The
     * second dialog has no data= even though the first one carried d1.
     */
    @Test
    public void friendRequestsShowTheirDialogLoggedOutAndCarryOnlyTheirOwnData() {
        send("FACEBOOK_SEND_FRIEND_REQUEST", "hi", "d1", 1, "f2");
        assertTrue(dialogTitle().contains("data=d1"));
        send("FACEBOOK_POPULATE_FRIEND_REQUEST", "hi", 1, "f3");
        assertTrue(dialogTitle().contains("to=f3"));
        assertFalse(dialogTitle().contains("data="));
    }

    private static String dialogTitle() {
        return shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    /**
     * In this data the third field of each friend is "1" when a device's os is Android and "0"
     * otherwise. Friend 4, with no name, is left out. Each entry ends with a NUL, which leaves the
     * trailing "" when split.
     */
    @Test
    public void friendsListFromTheGraphFile() throws Exception {
        File graph = File.createTempFile("graph", ".json");
        Files.write(graph.toPath(), ("{\"me/friends\": [{\"id\": \"2\", \"name\": \"Bo\", \"devices\": [{\"os\": \"Android\"}]},"
                + " {\"id\": \"3\", \"name\": \"Cy\", \"devices\": [{\"os\": \"Windows\"}]}, {\"id\": \"4\"}]}").getBytes("UTF-8"));
        System.setProperty("horque.facebookGraph", graph.getPath());
        login(Activity.RESULT_OK, FacebookActivity.EXTRA_TOKEN, "t1", "id", "10", "name", "Ann");

        send("FACEBOOK_LOAD_SOCIAL_FRIENDS");
        assertEquals("SendNativeMessage FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE " + String.join("\0", "2", "Bo", "1", "3", "Cy", "0", ""), last());
    }

    @Test
    public void likePageOpensTheInAppPage() {
        send("FACEBOOK_LIKE_PAGE", "pg");
        // The page opens in a WebView added as the last child of the content root's first child,
        // loading facebook.com/<page id>.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("https://www.facebook.com/pg", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A profilePic<id>.png already in the folder is reported at once, with its path and the
     * caller's tag, without any download.
     */
    @Test
    public void freshCachedProfilePictureIsReportedAtOnce() throws Exception {
        File dir = Files.createTempDirectory("pics").toFile();
        FileOutputStream out = new FileOutputStream(new File(dir, "profilePic10.png"));
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        send("FACEBOOK_GET_PROFILE_PICTURE", "10", dir.getPath(), "t1");
        assertEquals("SendNativeMessage DOWNLOAD_IMAGE_FINISHED true " + dir.getPath() + "/profilePic10.png t1", last());
    }

    /**
     * Port 0 lets the system pick a free port. The picture for id 10 answers three bytes with a
     * fixed length; id 11 answers 404 with no body (length -1).
     */
    @Test
    public void anUncachedProfilePictureIsDownloadedAndAFailedDownloadReported() throws Exception {
        // the app asks http://graph.facebook.com/<id>/picture; the JVM's HTTP proxy setting sends it here
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/10/picture", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[] {1, 2, 3});
            exchange.close();
        });
        server.createContext("/11/picture", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        File dir = Files.createTempDirectory("pics").toFile();
        // The finally block clears the proxy properties and stops the server, even when an
        // assertion fails, so later tests are not sent to a dead proxy.
        try {
            int mark = ShadowNativeBindings.calls.size();
            send("FACEBOOK_GET_PROFILE_PICTURE", "10", dir.getPath(), "t1");
            File pic = new File(dir, "profilePic10.png");
            // The download runs on its own thread, so after(mark) waits for its report. A
            // successful fetch saves all three bytes.
            assertEquals("SendNativeMessage DOWNLOAD_IMAGE_FINISHED true " + pic.getPath() + " t1", after(mark));
            assertEquals(3, pic.length());
            mark = ShadowNativeBindings.calls.size();
            send("FACEBOOK_GET_PROFILE_PICTURE", "11", dir.getPath(), "t2");
            File missing = new File(dir, "profilePic11.png");
            assertEquals("SendNativeMessage DOWNLOAD_IMAGE_FINISHED false " + missing.getPath() + " t2", after(mark));
            // A failed download is reported as false and leaves no file behind.
            assertFalse(missing.exists());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    // The engine's latest call once one came after mark (the download reports from its own thread).
    private static String after(int mark) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 s. On timeout it still returns the newest
        // call, so the assertion fails with what was there.
        for (int i = 0; i < 100 && ShadowNativeBindings.calls.size() <= mark; i++) {
            Thread.sleep(50);
        }
        return last();
    }
}
