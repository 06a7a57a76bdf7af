/*
 * Sets one shared click handler on each row when it attaches to the window and clears it on
 * detach, so recycled rows never keep a stale handler. The adapter position is looked up at tap
 * time. Taps on rows with NO_POSITION, such as rows being removed, are ignored, as are taps before
 * a listener is set.
 */
package com.fenledex.vpn.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Hands a tap on a row of the RecyclerView to its OnItemClickListener with the row's adapter
 * position.
 */
public class RecyclerViewUtil {
    /**
     * Read at tap time, so replacing it takes effect on the next tap.
     */
    private OnItemClickListener mOnItemClickListener;

    public RecyclerViewUtil(Context context, final RecyclerView recyclerView) {
        final View.OnClickListener rowClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = recyclerView.getChildAdapterPosition(view);
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(position, view);
                }
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(rowClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
