/*
 * Robolectric tests of application start-up and of APP's static helpers. The first test inspects
 * the application Robolectric created: the cache and report singletons, the registered lifecycle
 * callback and the services started. It then builds the activity named by the package's launch
 * intent and checks its tab titles. The second test checks the version, name and Android ID
 * helpers, and drives isBackground through a faked process list.
 */
package com.fenledex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.cm.datareportlib.Report;
import com.fenledex.vpn.service.LockService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsEveryStepAndLauncherOpens() throws Exception {
        APP app = (APP) RuntimeEnvironment.getApplication();
        assertNotNull(APP.mACache);
        assertNotNull(Report.getInstance());
        // Application keeps its lifecycle callbacks in a private list, so the list is read by
        // reflection and searched for APP's static mCallback.
        List<Object> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        assertTrue(callbacks.contains(ReflectionHelpers.getStaticField(APP.class, "mCallback")));
        List<String> services = new ArrayList<>();
        // Each call pops one started-service intent from the shadow's queue and returns null once
        // it is empty, so the loop drains them all.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Explicit intents are recorded by class name, implicit ones by action.
            services.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(LockService.class.getName()));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher entry; setup() takes it through
        // create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals("Faster server", pager.getAdapter().getPageTitle(0));
        assertEquals("Free", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void helpersReadThePackageAndDevice() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.0", APP.getAppVersionName());
        assertEquals("Fenledex VPN", APP.getApplicationName());
        // TestDevice writes this ID into secure settings before the application is created.
        assertEquals(TestDevice.ANDROID_ID, APP.getAndroidID(context));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // With the package's process at foreground importance the app is not in the background; at
        // visible importance it is.
        assertFalse(APP.isBackground(context));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        assertTrue(APP.isBackground(context));
    }
}
