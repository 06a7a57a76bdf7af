package com.cm.datareportlib;

import android.content.Context;

import java.util.UUID;

class Session {
    // Made once when the class is loaded, so it stays the same for this run of the process.
    private static final String SID = UUID.randomUUID().toString();

    private static final int BATCH_THRESHOLD = 10;

    static long getTimestamp() {
        return System.currentTimeMillis();
    }

    static String getSid() {
        return SID;
    }

    static int getBatchThreshold(Context context) {
        return BATCH_THRESHOLD;
    }
}
