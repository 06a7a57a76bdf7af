/*
 * VIP plans screen with a back button, a native ad block that can be reloaded, and a fixed list of
 * four plan cards. initView finds the views, starts the first ad load and scrolls the page
 * slightly. initData builds the plan list and attaches it to the RecyclerView, so initView must
 * run before it, because it uses the mRecyclerView that initView assigns. Tapping the refresh icon
 * opens a popup menu, and choosing an item reloads the ad into the same block with the same
 * handler.
 */
package com.fenledex.vpn.activity;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.fenledex.vpn.R;
import com.fenledex.vpn.adapter.VipAdapter;
import com.fenledex.vpn.bean.VipBean;
import com.fenledex.vpn.utils.ADUtils;
import com.fenledex.vpn.utils.Constants;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VIPActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private List<VipBean> mList;
    private VipAdapter mVipAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected String getPage() {
        return "VIP";
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler);
        initMobvistaAD();
        ScrollView scrollView = findViewById(R.id.scrollView);
        // Smooth-scrolls to a vertical offset of 20 pixels from the top.
        scrollView.smoothScrollTo(0, 20);
    }


    private void initMobvistaAD() {
        final View ll_ad = findViewById(R.id.ll_ad);

        Map<String, Object> properties =
                MvNativeHandler.getNativeProperties(Constants.AD_Unit_ID_ad_vip_page);
        properties.put("ad_num", 1);
        // One handler is built here and reused for the first load and for every reload from the
        // menu.
        mNativeHandle = new MvNativeHandler(properties, this);

        ADUtils.loadMobvistaNative(mNativeHandle, ll_ad, getPage(), "ad_vip_page", null);
        final ImageView iv_refresh = ll_ad.findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is anchored to the refresh icon that was tapped.
                PopupMenu popupMenu = new PopupMenu(VIPActivity.this, iv_refresh);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        ADUtils.loadMobvistaNative(mNativeHandle, ll_ad, getPage(), "ad_vip_page", null);
                        return true;
                    }
                });
                popupMenu.show();

            }
        });
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        // Price, speed and duration are display strings only. VipAdapter shows price and speed,
        // and sends the price string in its click report.
        mList.add(new VipBean("$3", "500KB/s", "1 Month"));
        mList.add(new VipBean("$5", "500KB/s", "2 Months"));
        mList.add(new VipBean("$8", "1MB/s", "4 Months"));
        mList.add(new VipBean("$15", "1MB/s", "12 Months"));
        mVipAdapter = new VipAdapter(this, mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mVipAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
