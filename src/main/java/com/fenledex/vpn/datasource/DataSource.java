/*
 * Fetches the server list over HTTP with one shared OkHttpClient and parses it with Gson. Results
 * and errors are posted to the main thread through a Handler. Only a successful load replaces the
 * static serverList and hands it to the listener; failures leave the old list in place.
 * setFlowAndProgress reads cached traffic byte counts from ACache to fill a text view and a ring
 * progress bar.
 */
package com.fenledex.vpn.datasource;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenledex.vpn.APP;
import com.fenledex.vpn.R;
import com.fenledex.vpn.bean.SSConfigInfo;
import com.fenledex.vpn.utils.ACache;
import com.fenledex.vpn.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DataSource {

    /**
     * The last server list loaded; screens reuse it while it is not empty.
     */
    public static final List<SSConfigInfo> serverList = new ArrayList<>();

    /**
     * A single client is shared by every call, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Loads the server list from the config server; the listener is answered on the main thread.
     */
    public static void getSSConfigList(final BaseDataLoadListener<List<SSConfigInfo>> listener) {
        // A handler on the main looper lets the OkHttp callback thread hand results to UI code.
        final Handler handler = new Handler(Looper.getMainLooper());
        // server_url must end in "/" for the path to join correctly.
        Request request = new Request.Builder()
                .url(APP.mContext.getString(R.string.server_url) + "api/v2/servers")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Connection errors and timeouts arrive here; the error text is the exception's
                // toString.
                fail(handler, listener, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // For example, a 500 answer is reported as "HTTP 500".
                        fail(handler, listener, "HTTP " + response.code());
                        return;
                    }
                    // Gson returns null for an empty body, which is handled below. Malformed JSON
                    // throws JsonParseException, which is caught below.
                    final List<SSConfigInfo> list = new Gson().fromJson(response.body().string(),
                            new TypeToken<List<SSConfigInfo>>() {
                            }.getType());
                    if (list == null) {
                        fail(handler, listener, "empty server list");
                        return;
                    }
                    // The list is replaced on the main thread, so UI code reading serverList there
                    // never sees it half-filled. The listener gets the shared list itself, so a
                    // later load changes what it holds.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            serverList.clear();
                            serverList.addAll(list);
                            listener.onLoadSuccess(serverList);
                        }
                    });
                } catch (IOException | JsonParseException e) {
                    fail(handler, listener, e.toString());
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // returns.
                    response.close();
                }
            }
        });
    }

    /**
     * Both failure paths go through here so that onLoadFailure also runs on the main thread.
     */
    private static void fail(Handler handler, final BaseDataLoadListener<?> listener, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailure(error);
            }
        });
    }

    /**
     * Shows the traffic used against the total (the day's flow when no total is cached) and its
     * share in percent on the ring.
     */
    public static void setFlowAndProgress(TextView tv_total, RingProgressBar progressBar) {
        ACache cache = ACache.get(tv_total.getContext());
        String current = cache.getAsString(Constants.CURRENTFLOW);
        String total = cache.getAsString(Constants.TOTALFLOW);
        // The cached values must be decimal text. A missing current value counts as 0, and a
        // missing total falls back to Constants.DAY_FLOW.
        long used = TextUtils.isEmpty(current) ? 0 : Long.parseLong(current);
        long all = TextUtils.isEmpty(total) ? Constants.DAY_FLOW : Long.parseLong(total);
        // Integer division truncates to whole megabytes; 1572864 bytes shows as 1MB.
        tv_total.setText(used / 1024 / 1024 + "MB/" + all / 1024 / 1024 + "MB");
        // The percent is computed in long before narrowing: 52428800 used of 209715200 gives
        // 5242880000 / 209715200 = 25.
        progressBar.setProgress((int) (used * 100 / all));
    }
}
