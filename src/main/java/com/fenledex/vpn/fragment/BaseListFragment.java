/*
 * Base for fragments that show a vertical list with pull-to-refresh. The first onCreateView
 * inflates the recycler layout into the inherited rootView, then wires the subclass adapter, a
 * linear layout manager, an item animator and this fragment as the refresh listener. Subclasses
 * supply the adapter and the refresh action.
 */
package com.fenledex.vpn.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenledex.vpn.R;

public abstract class BaseListFragment extends ViewPagerFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView mRecyclerView;


    SwipeRefreshLayout swipeRefreshLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives the fragment's view, so later calls return the same view and skip
        // initView, keeping the adapter and listeners already attached.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_recycler, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Both views are found before getAdapter runs, so a subclass may use mRecyclerView and
        // swipeRefreshLayout inside it.
        RecyclerView.Adapter adapter = getAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    protected abstract RecyclerView.Adapter getAdapter();

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
    }

    @Override
    public abstract void onRefresh();

}
