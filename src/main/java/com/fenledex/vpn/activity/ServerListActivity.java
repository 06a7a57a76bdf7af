/*
 * Builds the whole screen in initView; initData has nothing to do, and getPage returns null, so
 * this screen has no page name.
 */
package com.fenledex.vpn.activity;

import android.support.v4.view.ViewPager;

import com.fenledex.vpn.R;
import com.fenledex.vpn.adapter.TestFragmentAdapter;
import com.fenledex.vpn.fragment.ServerListFragment;

import java.util.Arrays;

/**
 * The launcher: a pager over the VIP ("Faster server") and free server lists.
 */
public class ServerListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_list;
    }

    @Override
    protected String getPage() {
        return null;
    }

    @Override
    protected void initView() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        // The list order sets the page order: newInstance(true) is the first page and
        // newInstance(false) the second.
        viewPager.setAdapter(new TestFragmentAdapter(Arrays.asList(ServerListFragment.newInstance(true),
                ServerListFragment.newInstance(false)), getSupportFragmentManager()));
    }

    @Override
    protected void initData() {

    }
}
