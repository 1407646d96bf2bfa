/*
 * Draws a vertical picker of adapter texts, with the current one centred between two lines, and
 * moves it with touch. A drag goes through move(), which shifts a pixel offset and steps
 * currentItem each time the offset passes half an item. On release, scrollTo() animates the rest
 * of the way by feeding increments to the same move() and then snaps to the target. Every index
 * change goes through changeItem(), which notifies the change listeners. setViewAdapter and
 * setCurrentItem cancel any running animation and reset the offset before changing state.
 */
package com.lanvitix.echo.echo.views.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.lanvitix.echo.echo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：中间一行为当前条目，上下拖动或轻扫切换，松手后停在最近的条目上
 */
public class WheelView extends View {
    /**
     * The height onMeasure asks for; at density 2 that is 5 × 88 = 440 px unless the parent fixes
     * it.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelAdapter adapter;
    private int currentItem;
    // 当前条目中心相对控件中心的位移，向下为正
    private float offset;
    /**
     * 44dp in pixels, truncated; it is the unit for all offset and index arithmetic.
     */
    private final int itemHeight;
    private final Paint textPaint;
    private final Paint linePaint;
    private final int selectedColor;
    private final int normalColor;

    private float lastY;
    /**
     * True from the first drag move or release until the settle animation ends; on release it
     * tells a tap from a drag.
     */
    private boolean scrolling;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    private final List<WheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (44 * density);
        selectedColor = ContextCompat.getColor(context, R.color.colorDarkText);
        normalColor = ContextCompat.getColor(context, R.color.colorLightText);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(normalColor);
        linePaint.setStrokeWidth(density);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        stopAnimation();
        this.adapter = adapter;
        offset = 0;
        scrolling = false;
        // Keeps currentItem if it still fits; a shorter list moves it to the last item and
        // notifies listeners, while a null or empty adapter leaves it unchanged.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0 && currentItem >= count) {
            changeItem(count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Clamps the index, so 9 with 5 items becomes 4 and -1 becomes 0, and jumps without animating;
     * with a null or empty adapter it does nothing.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        stopAnimation();
        offset = 0;
        scrolling = false;
        changeItem(Math.max(0, Math.min(index, adapter.getItemsCount() - 1)));
        invalidate();
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Equal indexes are skipped, so listeners only hear real changes, and currentItem is updated
     * before they run.
     */
    private void changeItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (WheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the five-row height under UNSPECIFIED, caps it under AT_MOST and takes
        // the parent's size under EXACTLY.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Rows drawn on each side, plus one so that a row half scrolled into view is drawn: with
        // height 440 and itemHeight 88 this is 440/88/2+1 = 3.
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < count; i++) {
            CharSequence text = adapter.getItemText(i);
            if (text == null) {
                continue;
            }
            // A row's centre is its distance in rows from the current item plus the drag offset;
            // with offset 30, the row two below sits at centerY + 2·itemHeight + 30.
            float y = centerY + (i - currentItem) * itemHeight + offset;
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? selectedColor : normalColor);
            // Shifts the baseline so that the midpoint between the text's ascent and descent falls
            // on y.
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when disabled or empty consumes the gesture, so it does not fall
        // through to views below.
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                move(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int target;
                // With no move, a tap picks its target from the rounded number of rows between the
                // finger and the centre: a release 100 px below the centre with itemHeight 88
                // rounds 1.14 to 1, one item down.
                if (!scrolling) {
                    // 点击：把点中的条目移到中间
                    target = currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                } else {
                    // After a drag, the offset plus a quarter second of velocity projects the
                    // coast: offset 20 and -800 px/s give (20 − 200)/88 ≈ −2.05, which rounds to
                    // −2, so the target is two items on.
                    target = currentItem - Math.round((offset + velocity * 0.25f) / itemHeight);
                }
                startScrolling();
                scrollTo(target);
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * 按像素移动，越过半条即换到相邻条目；两端最多拉出半条
     */
    private void move(float dy) {
        offset += dy;
        int count = adapter.getItemsCount();
        // Each pass steps one item and shifts the offset by a full item so the rows stay put on
        // screen: with itemHeight 88, offset 100 becomes 12 and the previous item becomes current.
        while (offset > itemHeight / 2f && currentItem > 0) {
            offset -= itemHeight;
            changeItem(currentItem - 1);
        }
        while (offset < -itemHeight / 2f && currentItem < count - 1) {
            offset += itemHeight;
            changeItem(currentItem + 1);
        }
        // At the first or last item the loops stop, so this clamp limits overshoot to half an
        // item.
        offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
        invalidate();
    }

    private void scrollTo(int target) {
        final int index = Math.max(0, Math.min(target, adapter.getItemsCount() - 1));
        // Pixels left to travel: going from 3 to 5 with offset −20 and itemHeight 88 gives −176 +
        // 20 = −156.
        final float distance = (currentItem - index) * itemHeight - offset;
        animator = ValueAnimator.ofFloat(0, distance);
        // 150 ms plus 1 ms per 4 px, capped at 600; 156 px gives 150 + 39 = 189 ms.
        animator.setDuration(Math.min(600, 150 + (long) Math.abs(distance) / 4));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Distance already applied, so each frame moves only the new part, and move() steps
            // items as it does during a drag.
            private float done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                move(value - done);
                done = value;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Animator still calls onAnimationEnd after cancel, and this flag stops that call from
            // overwriting the state set by the new gesture or setter.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                animator = null;
                // Snaps exactly to the target, taking up any rounding left by the frame
                // increments.
                offset = 0;
                changeItem(index);
                invalidate();
                scrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
