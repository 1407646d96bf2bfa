/*
 * Turns raw touches on a RecyclerView into item taps and long presses. Both touch hooks pass every
 * event to one gesture detector. Its single-tap and long-press callbacks find the child under the
 * finger and hand that child's ViewHolder to the abstract onItemClick or onItemLongClick. The
 * listener must be added to the RecyclerView passed to the constructor, because lookups use that
 * view and ignore the rv argument.
 */
package com.lanvitix.echo.echo.views.touch;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 的条目点击和长按：点击交给 onItemClick，长按交给 onItemLongClick
 */
public abstract class GestureItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetectorCompat gestureDetector;
    private final RecyclerView recyclerView;

    public GestureItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder vh = holderUnder(e);
                if (vh != null) {
                    onItemClick(vh);
                }
                // A tap on empty space between or past the items calls nothing, yet the detector
                // still treats it as handled.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder vh = holderUnder(e);
                if (vh != null) {
                    onItemLongClick(vh);
                }
            }
        });
    }

    private RecyclerView.ViewHolder holderUnder(MotionEvent e) {
        // findChildViewUnder uses the event's coordinates as they arrive, so the event must be
        // relative to this RecyclerView.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child == null ? null : recyclerView.getChildViewHolder(child);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false means the stream is never claimed: the detector only watches, and
        // scrolling and child clicks keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);
}
