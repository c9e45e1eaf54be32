package app.config;

import com.privera.android.horque.NativeBindings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image on a background thread into a file, then tells the engine
 * DOWNLOAD_IMAGE_FINISHED ok path tag; ok is false when the fetch or the write fails (an HTTP error
 * status included).
 */
public class ImageDownloader {

    public void download(final String url, final File file, final String tag) {
        new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    ok = true;
                } catch (Exception e) {
                    file.delete();
                }
                NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", ok, file.getPath(), tag);
            }
        }).start();
    }
}
