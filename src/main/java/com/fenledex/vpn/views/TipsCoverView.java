/*
 * Draws a half-transparent black overlay and, once setCircleLocation supplies a rectangle, paints
 * the guide image pinned to that rectangle's bottom-right corner. setCircleLocation stores the
 * array and invalidates, which makes onDraw run again with the new coordinates. Before that call
 * only the background color shows.
 */
package com.fenledex.vpn.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenledex.vpn.APP;
import com.fenledex.vpn.R;
import com.fenledex.vpn.utils.UIUtils;

public class TipsCoverView extends FrameLayout {

    private final Context mContext;
    /**
     * Read as left, top, right and bottom in that order, so it needs at least four entries; null
     * means nothing is drawn over the background.
     */
    private int[] mCircleLocation;


    public TipsCoverView(Context context) {
        this(context, null);
    }

    public TipsCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // An alpha of 0x7f over black dims whatever lies beneath to roughly half brightness.
        setBackgroundColor(Color.parseColor("#7f000000"));
    }

    public void setCircleLocation(int[] circle_location) {
        this.mCircleLocation = circle_location;
        invalidate();// 重新绘制镂空的圆背景
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCircleLocation != null) {
            // 镂空的圆
            Paint xFerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            xFerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            xFerPaint.setAntiAlias(true);
            RectF mRectF = new RectF(mCircleLocation[0], mCircleLocation[1], mCircleLocation[2], mCircleLocation[3]);//外层圆

            // 虚线圆圈
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(1);
            p.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // The image is decoded from resources on every draw pass, so each invalidate repeats
            // the decode.
            Bitmap help_bitmap = BitmapFactory.decodeResource(APP.mContext.getResources(), R.drawable.guide);
            int width = help_bitmap.getWidth();
            int height = help_bitmap.getHeight();
            int dimenPx = UIUtils.dp2px(20);
            // Left is right minus the image width plus dimenPx, and top is bottom minus the image
            // height, so the image's bottom sits on the rectangle's bottom and it reaches dimenPx
            // past the right edge; right 500, width 200 and dimenPx 60 give a left of 360 and a
            // right edge at 560.
            canvas.drawBitmap(help_bitmap, mCircleLocation[2] - width + dimenPx, mCircleLocation[3] - height, bitmapPaint);
        }

    }

}
