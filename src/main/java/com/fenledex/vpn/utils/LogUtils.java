/*
 * Writes debug logs under a fixed tag only when LogEnable is true, and it is set to false.
 */
package com.fenledex.vpn.utils;

import android.util.Log;

public class LogUtils {
    private static String TAG = "acac";
    private static boolean LogEnable = false;

    public static void d(String msg) {
        if (LogEnable)
            Log.d(TAG, msg);
    }
}
