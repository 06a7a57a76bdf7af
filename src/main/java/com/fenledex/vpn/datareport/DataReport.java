package com.fenledex.vpn.datareport;

import android.content.Context;

import com.cm.datareportlib.Report;
import com.fenledex.vpn.APP;
import com.fenledex.vpn.R;

import org.json.JSONObject;

/**
 * The app's side of the report library: events are stored and sent in batches to the app's server.
 */
public class DataReport {

    public static void initSensors(Context context) {
        Report.init(context, context.getString(R.string.server_url), Report.ReportMode.PRODUCT,
                APP.getAndroidID(context));
    }

    public static void send(String eventName, JSONObject properties) {
        Report.getInstance().track(eventName, properties);
    }
}
