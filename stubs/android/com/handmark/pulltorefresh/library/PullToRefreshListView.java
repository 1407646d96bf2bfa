/* Stand-in for the pull-to-refresh library (not served by the registry); written for this project from its callers. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView that can be pulled to refresh at its top and to load more at its bottom. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    /** Shown in place of the list while the list is empty; pulling it refreshes too. */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() == null) {
            frame.addView(emptyView);
        }
        refreshableView.setEmptyView(emptyView);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = refreshableView;
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = refreshableView;
        int count = list.getChildCount();
        return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
