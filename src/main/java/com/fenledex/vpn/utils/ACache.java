/*
 * Stores string values as UTF-8 files, one per key, under the app's cache folder in ACache. get
 * builds a new instance on each call and creates the folder if needed, so instances share data
 * only through the files.
 */
package com.fenledex.vpn.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A file cache in the app's cache folder: one file a key.
 */
public class ACache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        mCacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // Opening the file truncates it, so put replaces any old value. On an IO error the value
        // is logged and lost.
        try (FileOutputStream out = new FileOutputStream(new File(mCacheDir, key))) {
            out.write(value.getBytes(UTF_8));
        } catch (IOException e) {
            LogUtils.d("ACache put " + key + ": " + e);
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getAsString(String key) {
        File file = new File(mCacheDir, key);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file length and readFully fills it exactly. A file that
        // shrinks while being read throws EOFException, which is returned as null.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data, UTF_8);
        } catch (IOException e) {
            LogUtils.d("ACache get " + key + ": " + e);
            return null;
        }
    }
}
