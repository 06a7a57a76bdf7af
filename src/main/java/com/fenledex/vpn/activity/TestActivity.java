/*
 * Test screen that loads one native ad on demand and fills a fixed set of views with it. initView
 * wires four buttons to onClick and caches the ad views, but only btn_1 does anything: it calls
 * loadNative. loadNative sets up an MvNativeHandler for a single ad, attaches a load listener and
 * a tracking listener, then starts the load. When campaigns arrive, the first one fills the text
 * and image views and some of those views are registered with the handler; every other SDK
 * callback only logs. onDestroy releases whichever handler is current.
 */
package com.fenledex.vpn.activity;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenledex.vpn.R;
import com.fenledex.vpn.utils.ADUtils;
import com.fenledex.vpn.utils.Constants;
import com.fenledex.vpn.utils.LogUtils;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mLl_ad;
    private ImageView mIv_cover;
    private ImageView mIv_icon;
    private TextView mTv_adtitle;
    private TextView mTv_addesc;
    private TextView mTv_install;
    private MvNativeHandler mNativeHandle;
    private AnimationDrawable anim;

    @Override
    protected String getPage() {
        // No page name is given for this screen.
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // All four buttons share this activity as their listener, but onClick has a case for btn_1
        // only, so the other three do nothing when clicked.
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);
        findViewById(R.id.btn_4).setOnClickListener(this);
        mLl_ad = findViewById(R.id.ll_ad);
        mIv_cover = findViewById(R.id.iv_cover);
        mIv_icon = findViewById(R.id.iv_icon);
        mTv_adtitle = findViewById(R.id.tv_adtitle);
        mTv_addesc = findViewById(R.id.tv_addesc);
        mTv_install = findViewById(R.id.tv_install);


    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    public void onClick(View view) {
        // Clicks from btn_2, btn_3 and btn_4 match no case and fall through with no effect.
        switch (view.getId()) {
            case R.id.btn_1:
                loadNative();
                break;
        }

    }
    /**
     * Each call releases the previous handler and builds a new one, so onDestroy releases only the
     * latest one.
     */
    public void loadNative() {
        if (mNativeHandle != null) {
            mNativeHandle.release();
        }
        Map<String, Object> properties =
                MvNativeHandler.getNativeProperties(Constants.AD_Unit_ID_ad_vip_page);
        // Asks for one campaign, which matches onAdLoaded reading only campaigns.get(0).
        properties.put("ad_num", 1);
        mNativeHandle = new MvNativeHandler(properties, this);
        // The listener is an anonymous inner class, so its callbacks reach this activity's view
        // fields directly.
        mNativeHandle.setAdListener(new MvNativeHandler.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {
                //广告加载成功，在这里实例化View
                LogUtils.d("onAdLoaded"+campaigns.size());

                //在这里onAdLoaded中做异步初始化图片
                if (campaigns != null && campaigns.size() > 0) {
                    //已加载了广告等待展示
                    final Campaign mCampaign = campaigns.get(0);
                    mTv_adtitle.setText(mCampaign.getAppName());
                    mTv_addesc.setText(mCampaign.getAppDesc());
                    // TextUtils.isEmpty treats null and "" alike, so either one shows the fallback
                    // label "install".
                    mTv_install.setText(TextUtils.isEmpty(mCampaign.adCall)?"install":mCampaign.adCall);
                    // The SDK drawables go in first. The Glide loads below later put images
                    // fetched from the icon and image URLs into the same views.
                    mIv_icon.setImageDrawable(mCampaign.getIconDrawable());
                    mIv_cover.setImageDrawable(mCampaign.getBigDrawable());

                    Glide.with(TestActivity.this).load(mCampaign.getIconUrl()).into(mIv_icon);
                    Glide.with(TestActivity.this).load(mCampaign.getImageUrl()).into(mIv_cover);

                    // The cover, install label and title make up the click list. The description
                    // view is passed separately as the first argument to registerView.
                    List<View> clickViews = new ArrayList<View>();
                    clickViews.add(mIv_cover);
                    clickViews.add(mTv_install);
                    clickViews.add(mTv_adtitle);

                    // Reads the field rather than a local copy, so registration goes to whichever
                    // handler the field holds when this callback runs.
                    mNativeHandle.registerView(mTv_addesc, clickViews, mCampaign);
                }
                // Runs after every load callback, including one with an empty campaign list.
                ADUtils.preLoadMobVista();

            }

            @Override
            public void onAdLoadError(String message) {
                LogUtils.d("onAdLoadError" + message);
            }

            @Override
            public void onAdClick(Campaign mCampaign) {
                LogUtils.d("onAdClick" + mCampaign.getPackageName());
            }

            @Override
            public void onAdFramesLoaded(List<Frame> frameList) {
                LogUtils.d("onAdFramesLoaded" + frameList.size());
            }

        });

        mNativeHandle.setTrackingListener(new MvNativeHandler.NativeTrackingListener() {
            @Override
            public void onStartRedirection(Campaign mCampaign, String url) {
                LogUtils.d("onStartRedirection" + mCampaign.getPackageName() + url);
            }

            @Override
            public void onRedirectionFailed(Campaign mCampaign, String url) {
                LogUtils.d("onRedirectionFailed" + mCampaign.getPackageName() + url);
            }

            @Override
            public void onFinishRedirection(Campaign mCampaign, String url) {
                LogUtils.d("onFinishRedirection" + mCampaign.getPackageName() + url);
            }

            @Override
            public void onDownloadStart(Campaign mCampaign) {
                LogUtils.d("onDownloadStart" + mCampaign.getPackageName());

            }

            @Override
            public void onDownloadFinish(Campaign mCampaign) {
                LogUtils.d("onDownloadFinish" + mCampaign.getPackageName());

            }

            @Override
            public void onDownloadProgress(int progress) {
                LogUtils.d("onDownloadProgress" + progress);

            }

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                //设置是否显示SDK自带Loading Dialog
                return false;
            }

            @Override
            public void onShowLoading(Campaign mCampaign) {
                LogUtils.d("onShowLoading" + mCampaign.getPackageName());
            }

            @Override
            public void onDismissLoading(Campaign mCampaign) {
                LogUtils.d("onDismissLoading" + mCampaign.getPackageName());
            }


        });
        // Both listeners are attached before load() starts, so callbacks from this request reach
        // them.
        mNativeHandle.load();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The handler exists only after btn_1 has been clicked at least once, so the null check
        // covers a screen closed without any load.
        if (mNativeHandle != null) {
            mNativeHandle.release();
        }

    }
}
