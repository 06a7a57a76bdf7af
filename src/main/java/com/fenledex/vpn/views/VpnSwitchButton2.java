/*
 * Shows a VPN switch image that spins without stop, with a speed and background chosen per
 * connection state. init inflates the layout, builds one repeating rotation animator and calls
 * setState(STATE_NORMAL). setState goes through changeSpeed, which restarts that animator with a
 * new duration, and swaps the image's background, starting a frame animation for STATE_SUCC_ANIM.
 * The private reveal helpers grow or shrink a circular overlay view from its middle.
 */
package com.fenledex.vpn.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenledex.vpn.R;

public class VpnSwitchButton2 extends FrameLayout{

    /**
     * This numbering differs from VpnSwitchButton, so values from one class do not mean the same
     * state in the other's setState.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_SUCC = 3;
    public static final int STATE_SUCC_ANIM = 4;
    private ImageView mIv_vpn;
    private ObjectAnimator mRotation;
    private AnimationDrawable mSucc_anim;
    private View mVpn_bg_circural;


    public VpnSwitchButton2(Context context) {
        super(context);
        init(context);
    }

    public VpnSwitchButton2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VpnSwitchButton2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View inflate = View.inflate(context, R.layout.vpn_switch2, this);
        mVpn_bg_circural = inflate.findViewById(R.id.vpn_bg_circural);
        mIv_vpn = findViewById(R.id.iv_vpn);
        // The cast holds only if the layout gives iv_vpn a frame-animation background; otherwise
        // construction throws ClassCastException.
        mSucc_anim = (AnimationDrawable) mIv_vpn.getBackground();
        //VPN连接区域旋转效果
        mRotation = ObjectAnimator.ofFloat(mIv_vpn, "rotation", 0, 360);

        //重复旋转效果
        mRotation.setRepeatCount(ValueAnimator.INFINITE);
        mRotation.setRepeatMode(ValueAnimator.RESTART);

        // Starts the rotation at once, one turn per 20000 ms, with the a01_min background.
        setState(STATE_NORMAL);
    }

    @IntDef({STATE_NORMAL, STATE_LOADING, STATE_SUCC, STATE_SUCC_ANIM})
    public @interface VPNState{}

    /**
     * Every state but loading turns once per 20000 ms; loading turns once per 1000 ms and keeps
     * the current background. An unlisted value does nothing.
     */
    public void setState(@VPNState int state) {
        switch(state) {
            case STATE_NORMAL:
                changeSpeed(20000);
                mIv_vpn.setBackgroundResource(R.drawable.a01_min);
                break;
            case STATE_LOADING:
                changeSpeed(1000);
                break;
            case STATE_SUCC:
                changeSpeed(20000);
                mIv_vpn.setBackgroundResource(R.drawable.a33_min);
                break;
            case STATE_SUCC_ANIM:
                changeSpeed(20000);
                mIv_vpn.setBackgroundResource(R.drawable.vpn_switch);
                // setBackgroundResource installs a fresh drawable, so the field is read again;
                // starting the old reference would animate a drawable no longer shown.
                mSucc_anim = (AnimationDrawable) mIv_vpn.getBackground();
                mSucc_anim.start();
                break;
        }
    }

    /**
     * Cancelling before start restarts the turn from 0 degrees with the new duration, so every
     * state change snaps the image back to its starting angle; a duration of 1000 gives one full
     * turn per second.
     */
    private void changeSpeed(int mil) {
        mRotation.setDuration(mil);
        mRotation.cancel();
        mRotation.start();
    }

    private void hideCircular() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Shrinks from width plus height down to 0 around half the right and bottom
            // coordinates, as in VpnSwitchButton; nothing happens below Lollipop.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mVpn_bg_circural, mVpn_bg_circural.getRight() / 2,
                    mVpn_bg_circural.getBottom() / 2, mVpn_bg_circural.getWidth()+
                            mVpn_bg_circural.getHeight(), 0);
            circularReveal.setDuration(1000);
            circularReveal.start();
            circularReveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                // Hides the view when the clip ends so it does not reappear in full.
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
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mVpn_bg_circural, mVpn_bg_circural.getRight() / 2,
                    mVpn_bg_circural.getBottom() / 2, 0,
                    mVpn_bg_circural.getWidth() + mVpn_bg_circural.getHeight());
            circularReveal.setDuration(1000);
            // Attached before start so the view turns visible when the reveal begins.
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
