/*
 * Each public builder passes alternating keys and values to properties, which puts them into a new
 * JSONObject in that order.
 */
package com.fenledex.vpn.datareport;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the properties of the app's report events.
 */
public class ReportUtils {

    public static JSONObject getClickProp(String page, String action, String value) {
        return properties("page", page, "action", action, "value", value);
    }

    public static JSONObject getServerClick(String country) {
        return properties("country", country);
    }

    public static JSONObject getADShow(String result, long time, String page, String adName) {
        return properties("result", result, "time", time, "page", page, "ad_name", adName);
    }

    public static JSONObject getADClick(String page, String adName) {
        return properties("page", page, "ad_name", adName);
    }

    public static JSONObject getDialogClick(String action, String page) {
        return properties("action", action, "page", page);
    }

    // keysAndValues: key, value, key, value...
    private static JSONObject properties(Object... keysAndValues) {
        JSONObject properties = new JSONObject();
        try {
            // The arguments must come in pairs with a String at every even index. A null value
            // leaves its key out, because JSONObject.put removes a key given null. If put throws,
            // the error is logged, the object built so far is returned and later pairs are
            // dropped. For example, getADShow("Result_Succ", 120, "VIP", "ad_vip_page") gives four
            // keys, with time stored as a long.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.w("ReportUtils", e);
        }
        return properties;
    }
}
