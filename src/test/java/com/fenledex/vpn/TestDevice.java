package com.fenledex.vpn;

import android.provider.Settings;

import com.fenledex.vpn.datasource.DataSource;

import java.util.Map;
import java.util.Optional;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs before each test's application is created. Robolectric's device has no Android ID, which
 * every real device has and APP.onCreate needs, so it gets one. Statics that outlive a test are
 * cleared, so each test's APP.onCreate starts the report tracker on its own context and the
 * server list is loaded anew. AdMob's worker threads may still be busy for an earlier test's app;
 * one that asks Robolectric for the application while the next one is being created deadlocks
 * with it, so they are let finish first.
 */
public class TestDevice implements TestEnvironmentLifecyclePlugin {
    public static final String ANDROID_ID = "9774d56d682e549c";

    @Override
    public void onSetupApplicationState() {
        for (int i = 0; i < 600 && adMobBusy(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Map<String, Optional<String>> secure =
                ReflectionHelpers.getStaticField(ShadowSettings.ShadowSecure.class, "dataMap");
        secure.put(Settings.Secure.ANDROID_ID, Optional.of(ANDROID_ID));
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.cm.datareportlib.EventTracker"), "instance", null);
        DataSource.serverList.clear();
    }

    private static boolean adMobBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.google.android.gms.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
