/*
 * Shows a VPN switch whose background and link icon spin together, with a ring progress bar and a
 * total label filled from DataSource. init inflates the layout, builds one AnimatorSet for both
 * rotations and then calls setState(STATE_NORMAL). setState picks the icon, background and spin
 * duration for a state, then refreshes the label and progress bar, which refreshFlow also does on
 * its own. The private reveal helpers grow or shrink the circular overlay view from its middle.
 */
package com.fenledex.vpn.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.vpn.R;
import com.fenledex.vpn.datasource.DataSource;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class VpnSwitchButton extends FrameLayout{

    /**
     * These are the only values the VPNState annotation admits; VpnSwitchButton2 gives different
     * numbers to states with the same names.
     */
    public static final int STATE_SUCC = 1;
    public static final int STATE_NORMAL = 2;
    public static final int STATE_LOADING = 3;
    private View mVpn_bg;
    private RingProgressBar mProgress_bar;
    private ImageView mIv_link;
    private View mVpn_bg_circural;
    private AnimatorSet mAnimLoadingSet;
    private TextView mTv_total;


    public VpnSwitchButton(Context context) {
        super(context);
        init(context);
    }

    public VpnSwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VpnSwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root attaches the layout's views to this FrameLayout, so the lookups
        // below find them as its children.
        View inflate = View.inflate(context, R.layout.vpn_switch, this);
        mVpn_bg = inflate.findViewById(R.id.vpn_bg);
        mVpn_bg_circural = inflate.findViewById(R.id.vpn_bg_circural);
        mProgress_bar = inflate.findViewById(R.id.progress_bar);
        mIv_link = inflate.findViewById(R.id.iv_link);
        mTv_total = inflate.findViewById(R.id.tv_total);
        //VPN连接区域旋转效果
        if (mAnimLoadingSet==null){
            // Both animators turn their view a full 0 to 360 degrees and restart without end, so
            // the background and link icon spin in step.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mVpn_bg, "rotation", 0, 360);
            ObjectAnimator ivLinkObjectAnimator = ObjectAnimator.ofFloat(mIv_link, "rotation", 0, 360);
            //重复旋转效果
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            ivLinkObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            ivLinkObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimLoadingSet = new AnimatorSet();
            // A duration set on the AnimatorSet applies to every child, so one full turn takes
            // 2000 ms until setState changes it.
            mAnimLoadingSet.setDuration(2000);
            mAnimLoadingSet.playTogether(objectAnimator,ivLinkObjectAnimator);
        }

        // Must run after the views and the set exist, since setState dereferences mIv_link and
        // mVpn_bg and starts the set right away.
        setState(STATE_NORMAL);
    }

    public void refreshFlow() {
        DataSource.setFlowAndProgress(mTv_total, mProgress_bar);
    }

    @IntDef({STATE_SUCC, STATE_NORMAL, STATE_LOADING})
    public @interface VPNState{}

    /**
     * Connected and idle both spin slowly at 50000 ms per turn while loading spins at 2000 ms; a
     * value outside the three cases changes nothing but still refreshes the flow display.
     */
    public void setState(@VPNState int state) {
        switch(state) {
            case STATE_SUCC:
                if (mAnimLoadingSet!=null){
                    mAnimLoadingSet.setDuration(50000);
                    mAnimLoadingSet.start();
                }
                if (mVpn_bg_circural!=null) {
                    showCircular();
                }
                // The success case leaves mVpn_bg's background as the previous state set it.
                mIv_link.setImageResource(R.drawable.link_yes);
                break;
            case STATE_NORMAL:
                if (mAnimLoadingSet!=null){
                    mAnimLoadingSet.setDuration(50000);
                    mAnimLoadingSet.start();
                }
                if (mVpn_bg_circural!=null) {
                    // Hidden at once, without the shrinking reveal animation.
                    mVpn_bg_circural.setVisibility(INVISIBLE);
                }
                mIv_link.setImageResource(R.drawable.link_no);
                mVpn_bg.setBackgroundResource(R.drawable.vpn_close_bg);
                break;
            case STATE_LOADING:
                mIv_link.setImageResource(R.drawable.link_no);
                mVpn_bg.setBackgroundResource(R.drawable.vpn_close_bg);
                if (mAnimLoadingSet!=null){
                    mAnimLoadingSet.setDuration(2000);
                    mAnimLoadingSet.start();
                }
                break;
        }
        DataSource.setFlowAndProgress(mTv_total, mProgress_bar);
    }

    private void hideCircular() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Centred at half the view's right and bottom, which is its middle when its left and
            // top are 0; a start radius of width plus height, 600 for a 300 by 300 view, exceeds
            // the half diagonal of about 212, so the shrink begins fully visible. Below Lollipop
            // nothing happens and the view keeps its visibility.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mVpn_bg_circural, mVpn_bg_circural.getRight() / 2,
                    mVpn_bg_circural.getBottom() / 2, mVpn_bg_circural.getWidth()+
                    mVpn_bg_circural.getHeight(), 0);
            circularReveal.setDuration(1000);
            circularReveal.start();
            circularReveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                // The reveal only clips while it runs, so the view is set invisible at the end to
                // keep it hidden.
                @Override
                public void onAnimationEnd(Animator animation) {
                    mVpn_bg_circural.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private void showCircular() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Grows from radius 0 to width plus height around the same centre, covering the whole
            // view by the end.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mVpn_bg_circural, mVpn_bg_circural.getRight() / 2,
                    mVpn_bg_circural.getBottom() / 2, 0,
                    mVpn_bg_circural.getWidth() + mVpn_bg_circural.getHeight());
            circularReveal.setDuration(1000);
            // The listener is attached before start so onAnimationStart makes the view visible as
            // the reveal begins.
            circularReveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mVpn_bg_circural.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            circularReveal.start();
        }
    }



}
