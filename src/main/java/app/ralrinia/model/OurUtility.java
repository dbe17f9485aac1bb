package app.ralrinia.model;

import android.content.Context;

import com.rbuild.mushroom.injector.phcyber.ssl.SSLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OurUtility {

    /**
     * Copies each file shipped under assets/ into the files dir where it is missing. Entries that
     * can't be opened as files, such as folders, are passed over.
     */
    public static void checkAndExtract(Context context) throws IOException {
        for (String name : context.getAssets().list("")) {
            File target = new File(context.getFilesDir(), name);
            if (target.exists())
                continue;
            try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                target.delete();
            }
        }
    }

    /** Closes the local SSL forwarder, if one runs. */
    public static void stop() throws IOException {
        SSLHelper.stop();
    }
}
