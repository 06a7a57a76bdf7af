/*
 * Application class that starts the app's libraries and services when the process starts. onCreate
 * stores the context in a static field, then sets up the cache, Adjust, ads, data reporting and
 * Facebook, and finally starts LockService through ServiceLauncher. The static helpers read
 * package and process information through mContext or a passed context, so the ones that use
 * mContext work only after onCreate has run. Activity lifecycle callbacks registered in initAdjust
 * pass resume and pause to Adjust.
 */
package com.fenledex.vpn;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.facebook.FacebookSdk;
import com.fenledex.vpn.datareport.DataReport;
import com.fenledex.vpn.service.LockService;
import com.fenledex.vpn.utils.ACache;
import com.fenledex.vpn.utils.ADUtils;
import com.retipuj.ServiceLauncher;

public class APP extends MultiDexApplication {

    /**
     * Set in onCreate; getAppVersionName and getApplicationName read it.
     */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = APP.this;
        initAcache();
        initAdjust();
        //初始化广告
        ADUtils.initAD(this);
        DataReport.initSensors(this);
        //初始化facebook
        initFacebook();

        ServiceLauncher unlockHelper = new ServiceLauncher(
                getApplicationContext(),
                new Intent(getApplicationContext(), LockService.class)
        );
        unlockHelper.start();
    }

    /**
     * Filled by initAcache during onCreate.
     */
    public static ACache mACache;

    public void initAcache() {
        mACache = ACache.get(this);
    }

    private void initFacebook() {
        FacebookSdk.sdkInitialize(this);
    }

    private void initAdjust() {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.setEnabled(true);
        //报刊后台的app归因信息
        config.setSendInBackground(true);
        Adjust.onCreate(config);
        config.setLogLevel(LogLevel.VERBOSE);
        // Registering the callbacks passes every activity's resume and pause to Adjust.
        registerActivityLifecycleCallbacks(mCallback);
    }

    /**
     * 获取App版本号
     */
    public static String getAppVersionName() {
        // Stays empty if the package lookup throws.
        String versionName = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionName;
    }

    /**
     * get the Application name
     */
    public static String getApplicationName() {

        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = mContext.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Only resume and pause do any work; the other callbacks are empty.
     */
    private static final Application.ActivityLifecycleCallbacks mCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * 判断手机程序是否在后台运行
     */
    public static boolean isBackground(Context context) {
        // 获取Activity管理
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the process named after the package. Any importance other than foreground
        // counts as background, and the method also returns false when no such process is listed.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace ="
                        + appProcess.importance
                        + ",context.getClass().getName()="
                        + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台"+ appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(),"处于前台"+appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns the ANDROID_ID secure setting, or an empty string if reading it throws.
     */
    public static String getAndroidID(Context myContext) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(myContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return androidId;
    }

}
