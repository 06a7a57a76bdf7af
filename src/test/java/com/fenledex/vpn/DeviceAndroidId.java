package com.fenledex.vpn;

import android.provider.Settings;

import java.util.Map;
import java.util.Optional;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's device has no Android ID, which every real device has and APP.onCreate needs;
 * this gives it one before the application is created.
 */
public class DeviceAndroidId implements TestEnvironmentLifecyclePlugin {
    public static final String ANDROID_ID = "9774d56d682e549c";

    @Override
    public void onSetupApplicationState() {
        Map<String, Optional<String>> secure =
                ReflectionHelpers.getStaticField(ShadowSettings.ShadowSecure.class, "dataMap");
        secure.put(Settings.Secure.ANDROID_ID, Optional.of(ANDROID_ID));
    }
}
