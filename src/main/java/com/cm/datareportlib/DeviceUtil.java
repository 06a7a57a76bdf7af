/*
 * Reads device and environment facts (Android ID, network kind, time zone, a stored preference,
 * telephony identifiers, language, operator name and the wlan0 hardware address) and returns each
 * as a String. Null results pass through orEmpty. The getters that reach system services or
 * interfaces catch SecurityException, so a caller gets "" instead of null or an exception. The
 * three telephony getters share getTelephonyManager and treat a missing service as "".
 */
package com.cm.datareportlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Locale;
import java.util.TimeZone;

// 设备信息获取，Android 拒绝（无权限、无 SIM、null）时返回 ""
class DeviceUtil {

    static String getAndroidId(Context context) {
        try {
            // Settings.Secure.getString returns null when the setting is absent; orEmpty turns
            // that into "".
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (SecurityException e) {
            return "";
        }
    }

    static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service gives "" (unknown), which is kept apart from "NONE"
            // (known to be offline).
            if (cm == null) {
                return "";
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network and a network that is not yet connected both report "NONE";
            // ReportTest clears the active network and expects "NONE" in the event.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "MOBILE";
            }
            // Any other network type reports the platform's own type name, or "" if that is null.
            return orEmpty(info.getTypeName());
        } catch (SecurityException e) {
            return "";
        }
    }

    static String getTimezone() {
        return orEmpty(TimeZone.getDefault().getID());
    }

    // 应用自己存在默认 SharedPreferences 里的值，未设置时返回 ""
    static String getProperty(Context context, String key) {
        // The "" default already covers a missing key; orEmpty also covers a stored null.
        return orEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(key, ""));
    }

    static String getImei(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            // getDeviceId needs the READ_PHONE_STATE permission; without it the platform throws
            // SecurityException, which the catch below turns into "".
            return tm == null ? "" : orEmpty(tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    static String getImsi(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : orEmpty(tm.getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    static String getLanguage() {
        return orEmpty(Locale.getDefault().getLanguage());
    }

    static String getOperator(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : orEmpty(tm.getNetworkOperatorName());
        } catch (SecurityException e) {
            return "";
        }
    }

    // wlan0 的硬件地址，格式 aa:bb:cc:dd:ee:ff
    static String getMacAddress() {
        try {
            // getByName returns null when no interface has this name, for example on a device or
            // emulator without Wi-Fi.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            if (wlan == null) {
                return "";
            }
            byte[] mac = wlan.getHardwareAddress();
            // getHardwareAddress returns null when the interface has no hardware address or it is
            // not accessible.
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // A colon goes before every byte except the first, so six bytes give five
                // separators.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // With %x, a negative byte is printed as its unsigned value, so (byte) 0xff gives
                // "ff" and 0x0a gives "0a". Locale.US keeps the digits ASCII whatever the default
                // locale is.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (SocketException | SecurityException e) {
            return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
