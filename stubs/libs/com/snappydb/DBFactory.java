package com.snappydb;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.Charset;

/**
 * Stand-in for SnappyDB's {@code DBFactory} (SnappyDB, served only with native code): opens a
 * database by name. Each database is one file {@code snappydb/<name>.json} under the app's files
 * dir, holding every key's object as JSON (written with Gson); every put and del rewrites it.
 */
public final class DBFactory {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private DBFactory() {
    }

    public static DB open(Context context, String dbName) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Cannot create " + dir);
        }
        return new FileDB(new File(dir, dbName + ".json"));
    }

    private static final class FileDB implements DB {
        private final Gson gson = new Gson();
        private final File file;
        private final JsonObject data;
        private boolean open = true;

        FileDB(File file) throws SnappydbException {
            this.file = file;
            if (file.exists()) {
                try (Reader in = new InputStreamReader(new FileInputStream(file), UTF_8)) {
                    data = JsonParser.parseReader(in).getAsJsonObject();
                } catch (IOException | RuntimeException e) {
                    throw new SnappydbException("Cannot read " + file, e);
                }
            } else {
                data = new JsonObject();
            }
        }

        private void checkOpen() throws SnappydbException {
            if (!open) throw new SnappydbException("Database is closed: " + file);
        }

        private JsonElement find(String key) throws SnappydbException {
            checkOpen();
            JsonElement value = data.get(key);
            if (value == null) throw new SnappydbException("Key not found: " + key);
            return value;
        }

        private void write() throws SnappydbException {
            File tmp = new File(file.getPath() + ".tmp");
            try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), UTF_8)) {
                gson.toJson(data, out);
            } catch (IOException e) {
                throw new SnappydbException("Cannot write " + file, e);
            }
            if (!tmp.renameTo(file)) {
                throw new SnappydbException("Cannot write " + file);
            }
        }

        @Override public void put(String key, Object value) throws SnappydbException {
            checkOpen();
            // Values are serialized as Gson JSON trees, not with Kryo as in SnappyDB, so Gson's
            // rules decide which fields a put stores and a later getObject restores.
            data.add(key, gson.toJsonTree(value));
            write();
        }

        @Override public <T> T getObject(String key, Class<T> className) throws SnappydbException {
            JsonElement value = find(key);
            try {
                return gson.fromJson(value, className);
            } catch (RuntimeException e) {
                throw new SnappydbException("Cannot read " + key + " as " + className.getName(), e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override public <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException {
            JsonElement value = find(key);
            try {
                return (T[]) gson.fromJson(value, Array.newInstance(className, 0).getClass());
            } catch (RuntimeException e) {
                throw new SnappydbException("Cannot read " + key + " as " + className.getName() + "[]", e);
            }
        }

        @Override public boolean exists(String key) throws SnappydbException {
            checkOpen();
            return data.has(key);
        }

        @Override public void del(String key) throws SnappydbException {
            checkOpen();
            data.remove(key);
            write();
        }

        @Override public void close() throws SnappydbException {
            open = false;
        }

        @Override public boolean isOpen() throws SnappydbException {
            return open;
        }
    }
}
