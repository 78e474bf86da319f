package com.renladex.bike.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Small string cache kept as files under the app's cache directory, one file per key. A value
 * stored with a save time (seconds) above 0 expires after that time; 0 keeps it until removed.
 */
public class ACache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char SEPARATOR = ' ';

    private final File cacheDir;

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * The file starts with the expiry time in millis (0 for none), a space, then the value.
     */
    public void put(String key, String value, int saveTime) {
        long expiresAt = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0L;
        cacheDir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write((expiresAt + String.valueOf(SEPARATOR) + value).getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * The stored value, or null when there is none or it has expired (an expired file is removed).
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            String content = new String(bytes, 0, read, UTF_8);
            int separator = content.indexOf(SEPARATOR);
            if (separator < 0) return null;
            long expiresAt = Long.parseLong(content.substring(0, separator));
            if (expiresAt > 0 && System.currentTimeMillis() > expiresAt) {
                close(in);
                in = null;
                file.delete();
                return null;
            }
            return content.substring(separator + 1);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File fileOf(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
