/*
 * Shows a pull-to-refresh list of servers in either VIP or regular mode, chosen by a boolean
 * argument. newInstance stores the flag, and onCreateView reads it before the base inflation. That
 * order matters because the base initView calls getAdapter, which builds the adapter with the
 * flag, attaches the click handler and starts the first load. Loads go through DataSource with
 * this fragment as the listener; both callbacks stop the refresh spinner. A click reports the
 * server's country, then either opens VIPActivity or posts the chosen server on the event bus and
 * finishes the host activity.
 */
package com.fenledex.vpn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenledex.vpn.R;
import com.fenledex.vpn.activity.VIPActivity;
import com.fenledex.vpn.adapter.ServerAdapter;
import com.fenledex.vpn.bean.EventBean;
import com.fenledex.vpn.bean.SSConfigInfo;
import com.fenledex.vpn.datareport.DataReport;
import com.fenledex.vpn.datareport.ReportUtils;
import com.fenledex.vpn.datasource.BaseDataLoadListener;
import com.fenledex.vpn.datasource.DataSource;
import com.fenledex.vpn.utils.RecyclerViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ServerListFragment extends BaseListFragment implements BaseDataLoadListener<List<SSConfigInfo>> {

    public static final String IS_VIP = "IS_VIP";

    private List<SSConfigInfo> mList;
    private boolean mIsVip;
    private ServerAdapter mServerAdapter;


    /**
     * The mode travels in the arguments Bundle under IS_VIP, which onCreateView reads back.
     */
    public static ServerListFragment newInstance(boolean isVip) {
        Bundle args = new Bundle();
        args.putBoolean(IS_VIP, isVip);
        ServerListFragment fragment = new ServerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This must run before super.onCreateView, because the first inflation calls getAdapter,
        // which passes mIsVip to ServerAdapter and to the click handler.
        mIsVip = getArguments().getBoolean(IS_VIP);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // This same list is passed to ServerAdapter, and the click handler reads the tapped server
        // from it by position.
        mList = new ArrayList<>();
        mServerAdapter = new ServerAdapter(getContext(), mList, mIsVip);
        RecyclerViewUtil recyclerViewUtil = new RecyclerViewUtil(getContext(), mRecyclerView);
        recyclerViewUtil
                .setOnItemClickListener(new RecyclerViewUtil.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        SSConfigInfo info = mList.get(position);
                        DataReport.send("Click", ReportUtils.getServerClick(info.country));
                        if (mIsVip) {
                            startActivity(new Intent(getContext(), VIPActivity.class));
                        } else {
                            EventBus.getDefault().post(new EventBean.ServerList2login(info));
                            getActivity().finish();
                        }
                    }
                });
        // The cached path calls onLoadSuccess at once, before this method returns. This works only
        // because mServerAdapter is assigned above and swipeRefreshLayout was found before
        // getAdapter was called.
        initData();

        return mServerAdapter;
    }

    private void initData() {
        // A non-empty DataSource.serverList is shown directly; an empty one starts a load that
        // reports back through onLoadSuccess or onLoadFailure.
        if (DataSource.serverList.size() > 0) {
            onLoadSuccess(DataSource.serverList);
        } else {
            DataSource.getSSConfigList(this);
        }
    }

    @Override
    public void onRefresh() {
        // Unlike initData, a refresh always asks DataSource for the list and ignores the cached
        // serverList.
        DataSource.getSSConfigList(this);
    }

    @Override
    public void onLoadSuccess(List<SSConfigInfo> list) {
        swipeRefreshLayout.setRefreshing(false);
        // The list is cleared before adding, so each load or refresh replaces the entries instead
        // of appending duplicates.
        mServerAdapter.clear();
        mServerAdapter.add(list);
    }

    @Override
    public void onLoadFailure(String error) {
        showToast(R.string.plz_try_later);
        swipeRefreshLayout.setRefreshing(false);
    }


}
