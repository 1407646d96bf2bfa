package com.nordenor.swipecardrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stacks the cards at the same place, the list's last item on top (the last child, the one
 * SwipeCardRecyclerView drags). The cards behind rest at scale 0.8, the size the card below the
 * top one grows from while the top one is dragged.
 */
public class SwipeCardLayoutManager extends RecyclerView.LayoutManager {
    /** Cards laid out at once: the top one and those behind it. */
    private static final int SHOWN = 3;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        for (int position = Math.max(0, count - SHOWN); position < count; position++) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, 0, 0, getDecoratedMeasuredWidth(card), getDecoratedMeasuredHeight(card));
            // A recycled view may still be hidden and moved from being swiped away.
            card.setVisibility(View.VISIBLE);
            card.setTranslationX(0);
            card.setTranslationY(0);
            card.setAlpha(1);
            float scale = position == count - 1 ? 1f : 0.8f;
            card.setScaleX(scale);
            card.setScaleY(scale);
        }
    }
}
