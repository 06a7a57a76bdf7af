/*
 * Public entry point. init sets up EventTracker and a Report, and every track or flush call
 * becomes a TrackTask on one single-thread executor, so events are built, stored and sent one at a
 * time, in call order.
 */
package com.cm.datareportlib;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Report {
    private static Report instance;

    public static Report getInstance() {
        if (instance == null) {
            throw new RuntimeException("please call Report.init first!!!");
        }
        return instance;
    }

    private static ExecutorService executor = null;

    //DEBUG 模式直接上传单条事件，PRODUCT 模式先存入本地再批量上传
    public enum ReportMode {
        DEBUG,
        PRODUCT
    }

    /**
     * Each init creates a new Report, and with it a new executor that replaces the static one.
     */
    public static void init(Context context, String url, ReportMode mode, String deviceId) {
        EventTracker.init(context, url, mode, deviceId);
        instance = new Report();
    }

    Report() {
        executor = Executors.newSingleThreadExecutor();
    }

    //此触发事件会在多线程中执行，请不要做耗时操作
    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    //此触发事件会在多线程中执行，请不要做耗时操作
    public void track(String eventName, JSONObject properties) {
        executor.execute(new TrackTask(eventName, properties));
    }

    //跟随App退出时，可能会有数据未上传到服务器，在APP退出时调用此方法可以上传剩余数据
    public void flush() {
        // A TrackTask with a null event name means flush.
        executor.execute(new TrackTask(null, null));
    }

}
