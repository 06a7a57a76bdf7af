/*
 * Runnable carrying one request to EventTracker: a null eventName means flush, and any other name
 * means track with the given properties.
 */
package com.cm.datareportlib;

import org.json.JSONObject;

class TrackTask implements Runnable {
    private static String TAG = "Dirty.Message";

    private String eventName;

    private JSONObject properties;

    TrackTask(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    @Override
    public void run() {
        if (eventName == null) {
            EventTracker.getInstance().flush();
        } else {
            EventTracker.getInstance().track(eventName, properties);
        }
    }
}
