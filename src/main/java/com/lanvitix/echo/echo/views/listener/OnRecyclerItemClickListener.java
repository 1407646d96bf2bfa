/*
 * Adds nothing to GestureItemTouchListener; subclasses still implement onItemClick and
 * onItemLongClick and are registered on the RecyclerView given here.
 */
package com.lanvitix.echo.echo.views.listener;

import android.support.v7.widget.RecyclerView;

import com.lanvitix.echo.echo.views.touch.GestureItemTouchListener;

/**
 * RecyclerView 条目的点击和长按，与 GestureItemTouchListener 相同
 */
public abstract class OnRecyclerItemClickListener extends GestureItemTouchListener {

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        super(recyclerView);
    }
}
