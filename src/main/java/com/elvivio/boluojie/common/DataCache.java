package com.elvivio.boluojie.common;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Caches server answers as JSON files in the app's cache folder, so a screen can show the last
 * data before the request returns. putCache entries expire after the given seconds; writeCache
 * entries are kept until replaced.
 * <p>
 * Entries read back as a JSONObject: a cached object as it was, a cached array (a list) as
 * {"list": [...]}, the shape of the server's list answers.
 */
public class DataCache {

    private static final String DIR = "data_cache";
    private static final String KEY_EXPIRES = "expires";
    private static final String KEY_DATA = "data";

    private static DataCache instance;

    private final File dir;

    private DataCache(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), DIR);
    }

    public static synchronized DataCache getInstance(Context context) {
        if (instance == null) {
            instance = new DataCache(context);
        }
        return instance;
    }

    /**
     * Caches json under key for seconds.
     */
    public void putCache(String key, String json, int seconds) {
        write(key, json, System.currentTimeMillis() + seconds * 1000L);
    }

    /**
     * The entry under key; null when absent, expired or unreadable.
     */
    public JSONObject getCache(String key) {
        return read(key);
    }

    /**
     * Caches json under key with no expiry.
     */
    public void writeCache(String key, String json) {
        write(key, json, 0);
    }

    public JSONObject readCache(String key) {
        return read(key);
    }

    /**
     * Removes every cached entry.
     */
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private synchronized void write(String key, String json, long expires) {
        if (key == null || json == null) {
            return;
        }
        try {
            Object data = new JSONTokener(json).nextValue();
            JSONObject entry = new JSONObject();
            entry.put(KEY_EXPIRES, expires);
            entry.put(KEY_DATA, data);
            dir.mkdirs();
            File tmp = new File(dir, fileName(key) + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(entry.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            File target = new File(dir, fileName(key));
            if (target.exists()) {
                target.delete();
            }
            tmp.renameTo(target);
        } catch (JSONException e) {
            // not JSON: nothing is cached
        } catch (IOException e) {
            // cache folder not writable: nothing is cached
        }
    }

    private synchronized JSONObject read(String key) {
        if (key == null) {
            return null;
        }
        File file = new File(dir, fileName(key));
        if (!file.exists()) {
            return null;
        }
        try {
            JSONObject entry = new JSONObject(readText(file));
            long expires = entry.optLong(KEY_EXPIRES, 0);
            if (expires > 0 && System.currentTimeMillis() > expires) {
                file.delete();
                return null;
            }
            Object data = entry.opt(KEY_DATA);
            if (data instanceof JSONObject) {
                return (JSONObject) data;
            }
            if (data instanceof JSONArray) {
                JSONObject wrapped = new JSONObject();
                wrapped.put("list", data);
                return wrapped;
            }
            return null;
        } catch (JSONException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String fileName(String key) {
        return Md5Util.md5(key);
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(bytes, 0, off, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
