/* Stand-in for the pull-to-refresh library (not served by the registry); written for this project from its callers. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that calls its listener when it is pulled down while at its top (refresh) or pulled up while at
 * its bottom (load more), shows a line of text while that runs, and hides it on onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, START = 1, END = 2;

    protected final T refreshableView;
    protected final FrameLayout frame;
    private final TextView header;
    private final TextView footer;
    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private int refreshing = NONE;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The content never follows the finger in this stub: a pull counts only on release, once
        // it covers four touch slops. The library scrolls its header or footer into view during
        // the pull and refreshes when it is released past the header's height.
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        header = line(context, "正在刷新…");
        footer = line(context, "正在加载…");
        frame = new FrameLayout(context);
        refreshableView = createRefreshableView(context);
        frame.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(header);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer);
    }

    private static TextView line(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 20, 0, 20);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing != NONE;
    }

    /** True while a pull up (load more) runs: its page is added to what is shown. */
    public boolean isRefreshingFromEnd() {
        return refreshing == END;
    }

    public void onRefreshComplete() {
        refreshing = NONE;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection(ev.getY() - downY) != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return mode != Mode.DISABLED;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                int direction = Math.abs(dy) >= pullDistance ? pullDirection(dy) : NONE;
                if (direction != NONE && refreshing == NONE && listener != null) {
                    refreshing = direction;
                    (direction == START ? header : footer).setVisibility(VISIBLE);
                    if (direction == START) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private int pullDirection(float dy) {
        if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) return START;
        if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) return END;
        return NONE;
    }
}
