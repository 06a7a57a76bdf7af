/*
 * Tracks whether a fragment paged by a ViewPager is on screen and reports changes through
 * onFragmentVisibleChange. Two paths report it. setUserVisibleHint reports once rootView exists,
 * and onViewCreated covers a fragment that is already visible when its view is first created.
 * hasCreateView stops onViewCreated from reporting after the hint path has run. onCreate resets
 * both flags.
 */
package com.fenledex.vpn.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenledex.vpn.activity.BaseActivity;

public abstract class ViewPagerFragment extends Fragment {

    /**
     * 此Fragment的View是否创建
     */
    private boolean hasCreateView;


    /**
     * 此Fragment是否可见
     */
    private boolean isFragmentVisible;


    /**
     * 此Fragment的根View
     */
    protected View rootView;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before any view exists are dropped; onViewCreated then reports the
        // initial visible state.
        if(rootView == null)return;
        hasCreateView = true;
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // Hidden is reported only after visible has been reported, so repeated false hints send
        // nothing.
        if (isFragmentVisible) {
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips when a hint has already been handled with a view, or when this page is not the
        // visible one.
        if (hasCreateView || !getUserVisibleHint()) {
            return;
        }
        onFragmentVisibleChange(true);
        isFragmentVisible = true;
    }

    /**
     * 当Fragment被加载的时候 初始化标签
     */
    private void initVariable() {
        hasCreateView = false;
        isFragmentVisible = false;
    }

    protected void onFragmentVisibleChange(boolean isVisible) {

    }


    protected void showToast(int resId) {
        // Only a BaseActivity host shows the toast; any other host shows nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showToast(resId);
        }
    }

}
