/*
 * Reads the app's version name and code from PackageManager, and the default display's metrics,
 * once at construction. Only the version name is exposed, through getVersionName, and EventTracker
 * sends it as the ver field.
 */
package com.cm.datareportlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

class SystemInfo {
    private final Integer versionCode;
    private final String versionName;
    private final DisplayMetrics displayMetrics;

    public String getVersionName() {
        return versionName;
    }

    private final Context context;

    public SystemInfo(Context context) {
        this.context = context;

        String name = null;
        Integer code = null;
        PackageManager packageManager = this.context.getPackageManager();
        // If the package lookup fails, a warning is logged and both version fields stay null.
        try {
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(this.context.getPackageName(), 0);
            name = packageInfo.versionName;
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Dirty.SysInfo", "System information constructed with a context that apparently doesn't exist.");
        }
        versionName = name;
        versionCode = code;

        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }
}
