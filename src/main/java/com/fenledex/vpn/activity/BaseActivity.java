/*
 * Base class for the app's screens. Each screen supplies a layout id, a page name and two setup
 * hooks. initView runs before initData, so data setup can use views that are already looked up.
 */
package com.fenledex.vpn.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.mobvista.msdk.out.MvNativeHandler;

/**
 * Sets the layout, then initView, then initData; a screen's native ad handler is released on
 * destroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until a screen that loads native ads assigns it; screens without ads skip the release.
     */
    protected MvNativeHandler mNativeHandle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract String getPage();

    protected abstract void initView();

    protected abstract void initData();

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNativeHandle != null) {
            // Releasing in onDestroy, after super, frees the handler's resources once the screen
            // is gone.
            mNativeHandle.release();
        }
    }
}
