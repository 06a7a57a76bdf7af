/*
 * Loads ads from the Google Mobile Ads and Mobvista SDKs into the app's views and reports each
 * load result and click through DataReport. initAD must run first: it stores the context, builds
 * the shared AdRequest, starts the single interstitial loading, and initialises and preloads
 * Mobvista. The refresh methods and showFullScreen then reuse that request. Each attaches a
 * listener that times loads and reports Result_Succ or Result_Fail with the caller's page and ad
 * name. loadMobvistaNative binds the first returned campaign into a layout and preloads again
 * after each load.
 */
package com.fenledex.vpn.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenledex.vpn.APP;
import com.fenledex.vpn.R;
import com.fenledex.vpn.datareport.DataReport;
import com.fenledex.vpn.datareport.Fields;
import com.fenledex.vpn.datareport.ReportUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADUtils {

    /**
     * Shared by every Google ad load in this class and built by refreshRequest, so it stays null
     * until initAD runs; showFullScreen replaces it before each new interstitial load.
     */
    private static AdRequest adRequest;
    /**
     * The one interstitial, created and first loaded in initAD; showFullScreen dereferences it, so
     * that method must not run before initAD.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Context saved by initAD and passed to Glide in loadMobvistaNative, so native ads also depend
     * on initAD having run.
     */
    private static Context sContext;

    /**
     * The request is built before the interstitial's first load needs it, and the interstitial
     * starts loading here so showFullScreen can find one ready; Mobvista is then configured,
     * initialised and preloaded.
     */
    public static void initAD(@NonNull Context context) {
        sContext = context;
        MobileAds.initialize(context, APP.mContext.getString(R.string.ad_app_id));
        refreshRequest();
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(APP.mContext.getString(R.string.ad_unit_fullscreen_id));
        mInterstitialAd.loadAd(adRequest);

        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        String applicationID = "com.fenledex.vpn";
        // The SDK builds the config map from its id and key pair, and the package name is added as
        // applicationID before init.
        Map<String, String> map = sdk.getMVConfigurationMap("YOUR_MOBVISTA_APP_ID", "YOUR_MOBVISTA_APP_KEY");
        map.put("applicationID", applicationID);
        MobVistaConstans.NATIVE_SHOW_LOADINGPAGER = true;
        sdk.init(map, context);

        // preload mobvista
        preLoadMobVista();
    }


    /**
     * Asks Mobvista to cache ads for each of the five unit ids in Constants, one preload map per
     * unit; loadMobvistaNative calls this again after every load to refill the cache.
     */
    public static void preLoadMobVista() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        // One preload per unit, since a map holds a single unit_id.
        for (String unitId : new String[]{Constants.AD_Unit_ID_ad_vip_page, Constants.AD_Unit_ID_ad_dialog_quit,
                Constants.AD_Unit_ID_ad_dialog_disconnect, Constants.AD_Unit_ID_ad_dialog_connect_fail,
                Constants.AD_Unit_ID_ad_connect_succ_fail}) {
            Map<String, Object> lp = new HashMap<>();
            lp.put("layout_type", 0);
            lp.put("unit_id", unitId);
            lp.put("isPreloadImg", true);
            // Asks for up to 20 ads per unit, while the dialog handlers in DialogUtils load with
            // ad_num 1.
            lp.put("ad_num", 20);
            sdk.preload(lp);
        }
    }


    /**
     * Replaces the shared request with a new one that carries a test device id.
     */
    private static void refreshRequest() {
        adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
    }


    // banner广告
    public static void refreshBanner(@NonNull AdView adview, @Fields.Page String page, @Fields.ADName String adName) {
        // A one-element array so the anonymous listener can reset it: each report carries the
        // milliseconds since the load call or the previous event. For example, loadAd at 1000 and
        // onAdLoaded at 1350 reports 350, and timing restarts at 1350 for the next event.
        final long startTime[] = {System.currentTimeMillis()};
        adview.loadAd(adRequest);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                DataReport.send("Show", ReportUtils.getADShow("Result_Fail", System.currentTimeMillis() - startTime[0], page, adName));
                startTime[0] = System.currentTimeMillis();
            }

            @Override
            public void onAdOpened() {
                DataReport.send("Click", ReportUtils.getADClick(page, adName));
            }

            @Override
            public void onAdLoaded() {
                DataReport.send("Show", ReportUtils.getADShow("Result_Succ", System.currentTimeMillis() - startTime[0], page, adName));
                startTime[0] = System.currentTimeMillis();
            }
        });
    }

    // NativeExpress广告
    public static void refreshNativeExpress(final Activity adActivity, @NonNull NativeExpressAdView adview, @Fields.Page String page, @Fields.ADName String adName) {
        final long startTime[] = {System.currentTimeMillis()};
        adview.loadAd(adRequest);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                DataReport.send("Show", ReportUtils.getADShow("Result_Fail", System.currentTimeMillis() - startTime[0], page, adName));
                startTime[0] = System.currentTimeMillis();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DataReport.send("Click", ReportUtils.getADClick(page, adName));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                long time = System.currentTimeMillis();
                // A load that arrives after the activity began finishing can't be seen, so it is
                // reported as Result_Fail with the same timing.
                if (adActivity.isFinishing()) {
                    DataReport.send("Show", ReportUtils.getADShow("Result_Fail", time - startTime[0], page, adName));
                } else {
                    DataReport.send("Show", ReportUtils.getADShow("Result_Succ", time - startTime[0], page, adName));
                }
                startTime[0] = System.currentTimeMillis();
            }
        });
    }


    /**
     * Works like refreshNativeExpress but is tied to a dialog. outListener is only told about
     * opens, so it must be non-null, and success depends on the dialog still showing.
     */
    public static void refreshDialogAD(final Dialog dialog, @NonNull NativeExpressAdView adview, @Fields.Page String page, @Fields.ADName String adName, AdListener outListener) {
        final long startTime[] = {System.currentTimeMillis()};
        adview.loadAd(adRequest);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                DataReport.send("Show", ReportUtils.getADShow("Result_Fail", System.currentTimeMillis() - startTime[0], page, adName));
                startTime[0] = System.currentTimeMillis();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DataReport.send("Click", ReportUtils.getADClick(page, adName));
                outListener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                long time = System.currentTimeMillis();
                // A load that lands while the dialog is still up counts as shown; once the dialog
                // is dismissed, the load is reported as Result_Fail.
                if (dialog.isShowing()) {
                    DataReport.send("Show", ReportUtils.getADShow("Result_Succ", time - startTime[0], page, adName));
                } else {
                    DataReport.send("Show", ReportUtils.getADShow("Result_Fail", time - startTime[0], page, adName));
                }
                startTime[0] = System.currentTimeMillis();
            }
        });
    }

    /**
     * Shows the interstitial only if a previously loaded one is ready; otherwise it just logs.
     * Either way it rebuilds the request and starts loading the next ad. The new listener replaces
     * the last, so later load and open reports use this call's page and adName and are timed from
     * this call.
     */
    public static void showFullScreen(@Fields.Page final String page, @Fields.ADName final String adName) {
        final long startTime[] = {System.currentTimeMillis()};
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            LogUtils.d("showFullScreen 加载成功");
        } else {
            LogUtils.d("showFullScreen 加载失败");
        }
        refreshRequest();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                DataReport.send("Show", ReportUtils.getADShow("Result_Fail", System.currentTimeMillis() - startTime[0], page, adName));
                startTime[0] = System.currentTimeMillis();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DataReport.send("Click", ReportUtils.getADClick(page, adName));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                DataReport.send("Show", ReportUtils.getADShow("Result_Succ", System.currentTimeMillis() - startTime[0], page, adName));
                startTime[0] = System.currentTimeMillis();
            }
        });
    }


    /**
     * Loads one Mobvista native ad into adView, which must contain the cover, icon, title,
     * description and install views. When a dialog is given, an ad click dismisses it.
     */
    public static void loadMobvistaNative(final MvNativeHandler nativeAdHandler, final View adView, @Fields.Page final String page, @Fields.ADName final String adName,@Nullable final Dialog dialog) {
        final long startTime[] = {System.currentTimeMillis()};
        final ImageView mIv_cover = adView.findViewById(R.id.iv_cover);
        final ImageView mIv_icon = adView.findViewById(R.id.iv_icon);
        final TextView mTv_adtitle = adView.findViewById(R.id.tv_adtitle);
        final TextView mTv_addesc = adView.findViewById(R.id.tv_addesc);
        final TextView mTv_install = adView.findViewById(R.id.tv_install);
        nativeAdHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int i) {
                // A null or empty campaign list is reported as Result_Fail and leaves adView's
                // visibility unchanged; otherwise only the first campaign is shown.
                if (campaigns != null && campaigns.size() > 0) {
                    adView.setVisibility(View.VISIBLE);
                    Campaign c = campaigns.get(0);
                    mTv_adtitle.setText(c.getAppName());
                    mTv_addesc.setText(c.getAppDesc());
                    // The install button keeps its layout text when the campaign has no
                    // call-to-action text.
                    if (!TextUtils.isEmpty(c.adCall)) {
                        mTv_install.setText(c.adCall);
                    }
                    // The SDK's drawables are set first, then Glide loads the icon and image URLs
                    // into the same views using the context stored by initAD.
                    mIv_icon.setImageDrawable(c.getIconDrawable());
                    mIv_cover.setImageDrawable(c.getBigDrawable());
                    Glide.with(sContext).load(c.getIconUrl()).into(mIv_icon);
                    Glide.with(sContext).load(c.getImageUrl()).into(mIv_cover);
                    // Only the cover, install button and title are registered as clickable, so
                    // taps on the icon or the description do nothing.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(mIv_cover);
                    clickViews.add(mTv_install);
                    clickViews.add(mTv_adtitle);
                    nativeAdHandler.registerView(adView, clickViews, c);
                    DataReport.send("Show", ReportUtils.getADShow("Result_Succ", System.currentTimeMillis() - startTime[0], page, adName));
                    startTime[0] = System.currentTimeMillis();
                }else{
                    DataReport.send("Show", ReportUtils.getADShow("Result_Fail", System.currentTimeMillis() - startTime[0], page, adName));
                }
                // Runs after every load callback, whether the list was filled or empty, to refill
                // the preload cache for all five units.
                preLoadMobVista();
            }

            @Override
            public void onAdLoadError(String s) {
                LogUtils.d("onAdLoadError" + s);
                DataReport.send("Show", ReportUtils.getADShow("Result_Fail", System.currentTimeMillis() - startTime[0], page, adName));
            }

            @Override
            public void onAdClick(Campaign campaign) {
                LogUtils.d("onAdClick" + campaign.getPackageName());
                DataReport.send("Click", ReportUtils.getADClick(page,adName));
                // Clicking an ad inside a dialog closes that dialog.
                if (dialog!=null){
                    dialog.dismiss();
                }
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
                LogUtils.d("onAdFramesLoaded" + list.size());
            }
        });
        nativeAdHandler.load();
    }
}
