/*
 * Builds analytics events and either posts each one at once or queues them for batched upload. A
 * call to track joins a shared base object of device and app fields with a per-event object: the
 * name, ids, timestamp, network type, and the caller's properties merged with commonProperties. In
 * DEBUG mode the event goes straight to HttpReporter.sendEvent. Otherwise it is inserted into
 * EventStore, and when the stored count reaches batchThreshold, or flush is called, a batch is
 * read out and posted through sendEvents. The sending flag and pendingBatchId tie a send to its
 * response: on success in PRODUCT mode, the batch with that id is removed from the store.
 */
package com.cm.datareportlib;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * There is one instance per process, created by init; getInstance throws until init has run.
 */
class EventTracker {

    // The minimum number of events that we want batched together.
    private int batchThreshold;

    // 上报日志的Tag
    private static String TAG = "Dirty.Message";

    // 是否显示日志
    public static boolean logEnabled = true;

    private static EventTracker instance;

    /**
     * Created lazily by getGuid from the Android id and the current time, then reused for every
     * event of this instance.
     */
    private String guid;

    // Conext 对象
    private Context context;

    // 获取系统信息的类
    private SystemInfo deviceInfo;


    // 事件存储访问对象
    private final EventStore eventStore;
    // HTTP上报模式 默认DEBUG模式
    private Report.ReportMode mode = Report.ReportMode.DEBUG;

    /**
     * Shared by single and batch posts. Success needs a 2xx status and a body whose success is
     * true. Only then, and only in PRODUCT mode, is the pending batch removed from the store.
     */
    private Callback<ReportResponse> responseCallback = new Callback<ReportResponse>() {
        @Override
        public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response) {
            if (response.isSuccessful() && response.body() != null && response.body().success) {
                if (mode == Report.ReportMode.PRODUCT) {
                    //从本地删除
                    int left = getPendingCount();
                    Log.d(TAG, "onResponse: success & Left = " + left);
                }
                Log.d(TAG, "onResponse: success" + response.code());
            } else {
                Log.d(TAG, "onResponse: failed" + response.code());
            }

            // Cleared on both outcomes, so the next threshold hit or flush can send again; a
            // failed batch is not removed here.
            sending = false;
        }

        @Override
        public void onFailure(Call<ReportResponse> call, Throwable t) {
            sending = false;
            Log.d(TAG, "onFailure: " + t.getLocalizedMessage());
        }
    };

    /**
     * True from the start of a send until its callback runs. saveEvent and flush start no batch
     * while it is set.
     */
    private boolean sending = false;

    /**
     * Batch id taken from index 0 of getBatch's result, so the success callback removes exactly
     * the batch that was sent.
     */
    private String pendingBatchId = "";


    /**
     * Static so init can set it before the instance exists; it is read only when baseInfo is
     * rebuilt.
     */
    private static String deviceId;
    // 基本字段
    private JsonObject baseInfo;


    // 通用字段
    private JSONObject commonProperties;

    /**
     * HttpReporter's base URL is set here, before any send can happen; batchThreshold is read from
     * Session once, at construction.
     */
    EventTracker(final Context context, String baseUrl, Report.ReportMode mode) {
        this.context = context;
        HttpReporter.setBaseUrl(baseUrl);
        this.mode = mode;
        deviceInfo = new SystemInfo(context);
        eventStore = new EventStore(this.context, context.getPackageName());
        batchThreshold = Session.getBatchThreshold(this.context);

    }

    /**
     * deviceId is replaced on every call, and the next event rebuilds the base fields with it, but
     * the tracker, its URL and its mode are set only by the first call.
     */
    static EventTracker init(Context context, String url, Report.ReportMode mode, String deviceId) {
        // A null or empty deviceId throws before any state changes.
        if (TextUtils.isEmpty(deviceId)) {
            throw new RuntimeException("plz init devid!");
        }
        EventTracker.deviceId = deviceId;
        if (instance == null) {
            instance = new EventTracker(context, url, mode);
        } else {
            // Clearing baseInfo makes the next buildRequest rebuild it with the new deviceId.
            instance.baseInfo = null;
        }
        return instance;
    }

    static EventTracker getInstance() {
        if (instance == null) {
            throw new RuntimeException("please call Report.init first!!!");
        }
        return instance;
    }

    /**
     * Runs on Report's single worker thread. Any exception from building, serializing or storing
     * is caught and logged here, including the RuntimeException saveEvent throws in DEBUG mode, so
     * a bad event is dropped rather than propagated.
     */
    void track(String eventName, JSONObject properties) {
        try {
            ReportEvent requestEvent = buildRequest();
            fillEvent(requestEvent, eventName, properties);

            // In PRODUCT mode the Gson text is parsed again into an org.json JSONObject, because
            // EventStore.insert takes that type.
            String request = new Gson().toJson(requestEvent);

            // debug模式直接上传
            if (mode == Report.ReportMode.DEBUG) {
                // Set before the asynchronous post; responseCallback clears it.
                sending = true;
                Log.d(TAG, "track: " + request);
                HttpReporter.sendEvent(requestEvent, responseCallback);
            } else {
                saveEvent(new JSONObject(request));
            }
        } catch (Exception e) {
            Log.d(TAG, "track event failed!" + e.getLocalizedMessage());
        }
    }

    // 将事件存入本地队列，数量达到阈值时批量上传
    private void saveEvent(JSONObject message) {
        // Locking on eventStore keeps the insert and the threshold check together.
        synchronized (eventStore) {
            int eventCount = eventStore.insert(message, EventStore.EventType.EVENTS);
            // A negative count from insert means the event was not stored.
            if (eventCount < 0) {
                String errMsg = "Failed to enqueue the event: " + message;
                if (mode == Report.ReportMode.DEBUG) {
                    throw new RuntimeException(errMsg);
                } else {
                    Log.w(TAG, errMsg);
                }
            } else if (eventCount >= batchThreshold && !sending) {
                sendBatch(batchThreshold);
            }
        }
    }

    // 从本地取出全部数据上报
    void flush() {
        // Sends every stored event in one batch. With zero stored, or while a batch is in flight,
        // it sends nothing, and the stored events go with a later batch.
        if (sending) {
            return;
        }
        int maxCount = eventStore.getCount(EventStore.EventType.EVENTS);
        sendBatch(maxCount);
    }

    // 从缓存读取批量数据并上传
    private void sendBatch(int batchSize) {
        // Sizes below 1 and a null batch both return without setting sending.
        if (batchSize < 1) {
            return;
        }

        String[] batch = eventStore.getBatch(EventStore.EventType.EVENTS, batchSize);
        if (batch == null) {
            return;
        }

        sending = true;
        // getBatch returns a pair: index 0 is the batch id and index 1 is a JSON array of the
        // stored events.
        pendingBatchId = batch[0];

        String eventsData = batch[1];

        // The stored JSON is turned back into ReportEvent objects so HttpReporter can merge them
        // under one base.
        List<ReportEvent> events = new Gson().fromJson(eventsData, new TypeToken<List<ReportEvent>>() {
        }.getType());

        HttpReporter.sendEvents(events, responseCallback);
    }

    // 根据上次上传batchId获取上传后的剩余未上传数据
    private int getPendingCount() {
        // Passes pendingBatchId to removeBatch and returns the count it gives back, which the
        // callback logs as the number left.
        return eventStore.removeBatch(pendingBatchId, EventStore.EventType.EVENTS);
    }

    // 填充单个事件的字段
    private void fillEvent(ReportEvent event, String eventName, JSONObject properties) {
        event.event = new JsonObject();
        event.event.addProperty("ename", eventName);
        // evid is the current time in milliseconds followed by the Android id, joined as text.
        event.event.addProperty("evid", System.currentTimeMillis() + DeviceUtil.getAndroidId(context));
        event.event.addProperty("guid", getGuid());
        event.event.addProperty("evts", Session.getTimestamp());
        event.event.addProperty("ntype", DeviceUtil.getNetworkType(context));
        try {
            // Writes the common properties into the caller's object, replacing values under the
            // same keys. The caller's JSONObject is changed in place, and a null commonProperties
            // adds nothing.
            copyProperties(commonProperties, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The org.json object is parsed again with Gson's JsonParser so it can be added as a
        // JsonElement.
        event.event.add("properties", new JsonParser().parse(properties.toString()));
    }

    // 设置基本字段
    private ReportEvent buildRequest() {
        ReportEvent event = new ReportEvent();

        // Built once per device id, and the same object is shared as the base of every event.
        if (baseInfo == null) {
            baseInfo = new JsonObject();

            baseInfo.addProperty("andid", DeviceUtil.getAndroidId(context));
            baseInfo.addProperty("devid", deviceId);
            baseInfo.addProperty("evtz", DeviceUtil.getTimezone());
            baseInfo.addProperty("gaid", DeviceUtil.getProperty(context, "gaid"));
            baseInfo.addProperty("imei", DeviceUtil.getImei(context));
            baseInfo.addProperty("imsi", DeviceUtil.getImsi(context));
            baseInfo.addProperty("lang", DeviceUtil.getLanguage());
            baseInfo.addProperty("libv", "2.1");
            baseInfo.addProperty("oper", DeviceUtil.getOperator(context));
            baseInfo.addProperty("os", "Android");
            baseInfo.addProperty("osv", Build.VERSION.RELEASE);
            baseInfo.addProperty("pkg", context.getPackageName());
            // rtype records the mode: 0 for DEBUG and 1 for PRODUCT.
            baseInfo.addProperty("rtype", mode == Report.ReportMode.DEBUG ? 0 : 1);
            baseInfo.addProperty("ver", deviceInfo.getVersionName());
            baseInfo.addProperty("mac", DeviceUtil.getMacAddress());
            baseInfo.addProperty("model", Build.MODEL);
        }

        event.base = baseInfo;
        return event;
    }

    private String getGuid() {
        if (guid == null) {
            // Example: an Android id followed by the creation time in milliseconds, fixed for the
            // rest of the instance's life.
            guid = DeviceUtil.getAndroidId(context) + System.currentTimeMillis();
        }
        return guid;
    }

    /**
     * Puts every key of source into target, replacing existing values. A null source copies
     * nothing, and a null target throws as soon as source has a key.
     */
    private static void copyProperties(final JSONObject source, final JSONObject target) throws JSONException {
        if (source != null) {
            for (final Iterator iter = source.keys(); iter.hasNext(); ) {
                final String key = (String) iter.next();
                target.put(key, source.get(key));
            }
        }
    }
}
