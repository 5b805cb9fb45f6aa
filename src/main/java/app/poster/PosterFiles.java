/*
 * Stores user-chosen images as files in a "posters" folder under the app's private files
 * directory. copyImage copies a content URI into a new file and returns only its file name, and
 * deleteImage removes a file by that name, so callers keep names, not paths.
 */
package app.poster;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PosterFiles {
    public static final String dirName = "config";

    public static File getPosterDir(Context ctx) {
        File d = new File(ctx.getFilesDir(), "posters");
        // Created lazily on every access; the mkdirs result is not checked.
        if (!d.exists()) d.mkdirs();
        return d;
    }

    public static String copyImage(Context ctx, Uri src, String prefix) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // The name is the prefix plus the current time in milliseconds, for example
            // "bg_1700000000000.img".
            String name = prefix + "_" + System.currentTimeMillis() + ".img";
            File f = new File(getPosterDir(ctx), name);
            in = ctx.getContentResolver().openInputStream(src);
            // A null stream from the resolver makes the method return null without creating the
            // file.
            if (in != null) {
                out = new FileOutputStream(f);
                byte[] buf = new byte[8192];
                while (true) {
                    int n = in.read(buf);
                    // Stops at end of stream, which read reports as -1, and also on a zero-length
                    // read.
                    if (n <= 0) break;
                    out.write(buf, 0, n);
                }
                out.flush();
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
                try {
                    out.close();
                } catch (Throwable ignored) {
                }
                return name;
            }
            return null;
        } catch (Throwable t) {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable ignored) {
                }
            }
            // Any failure closes the opened streams and returns null; a partly written file is
            // left in place.
            return null;
        }
    }

    public static void deleteImage(Context ctx, String name) {
        if (name == null) return;
        try {
            // The name is resolved against the poster folder; the delete result and any error are
            // ignored.
            new File(getPosterDir(ctx), name).delete();
        } catch (Throwable ignored) {
        }
    }
}
