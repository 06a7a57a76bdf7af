// Stand-in for the Mobvista ad SDK, which is not served: load() answers later on the main thread
// with placeholder campaigns for the unit when the device is online, else with a load error.
package com.mobvista.msdk.out;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> frames);
    }

    public interface NativeTrackingListener {
        void onStartRedirection(Campaign campaign, String url);

        void onRedirectionFailed(Campaign campaign, String url);

        void onFinishRedirection(Campaign campaign, String url);

        void onDownloadStart(Campaign campaign);

        void onDownloadFinish(Campaign campaign);

        void onDownloadProgress(int progress);

        boolean onInterceptDefaultLoadingDialog();

        void onShowLoading(Campaign campaign);

        void onDismissLoading(Campaign campaign);
    }

    private final Map<String, Object> properties;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeAdListener adListener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
        this.context = context;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("unit_id", unitId);
        return map;
    }

    public void setAdListener(NativeAdListener listener) {
        this.adListener = listener;
    }

    // No redirection or download happens here, so there is nothing to track.
    public void setTrackingListener(NativeTrackingListener listener) {
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeAdListener listener = adListener;
                if (listener == null) {
                    return;
                }
                if (!isConnected()) {
                    listener.onAdLoadError("no network");
                    return;
                }
                String unitId = String.valueOf(properties.get("unit_id"));
                int count = adNum();
                List<Campaign> campaigns = new ArrayList<Campaign>();
                for (int n = 1; n <= count; n++) {
                    campaigns.add(new Campaign("Ad " + unitId + " #" + n,
                            "Placeholder ad for unit " + unitId, "Install", "com.example.ad" + unitId));
                }
                listener.onAdLoaded(campaigns, 0);
            }
        });
    }

    public void registerView(View view, List<View> clickViews, final Campaign campaign) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeAdListener listener = adListener;
                    if (listener != null) {
                        listener.onAdClick(campaign);
                    }
                }
            });
        }
    }

    public void release() {
        adListener = null;
    }

    private int adNum() {
        Object value = properties.get("ad_num");
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return 1;
    }

    private boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
