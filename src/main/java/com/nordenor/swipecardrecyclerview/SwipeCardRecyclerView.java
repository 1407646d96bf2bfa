/*
 * Lets the user drag the top card of a RecyclerView stack and throw it off screen to the left or
 * right. onInterceptTouchEvent claims a gesture once it passes the touch slop, and onTouchEvent
 * moves the last child with the finger and scales the card behind it. On lift, animateRelease
 * either springs the card back or swaps it for a bitmap copy in the window's decor view, removes
 * the adapter's last item and slides the copy away. The down point, start position, offset and
 * running spring-back animators are shared across these calls. The adapter must be a CardAdapter
 * and the context an Activity.
 */
package com.nordenor.swipecardrecyclerview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class SwipeCardRecyclerView extends RecyclerView {
    /**
     * Distance of the card from startX and startY when a new touch interrupts a spring-back, so
     * the drag continues from where the card was caught.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    private float downX, downY;
    /**
     * Card position when a drag begins, used as the rest position for spring-back and as the
     * origin for the back-card scale.
     */
    private float startX, startY;
    private boolean dragging;
    /**
     * Horizontal distance a card must travel to be thrown away: 120 dp, for example 360 px on a
     * density-3 screen. Field initializers run after the super constructor, so getContext is
     * available here.
     */
    private float swipeThreshold = dpToPx(120);
    private FrameLayout decorView;
    private int[] decorLocation = new int[2];
    /**
     * Spring-back animators keyed by card view, present only while such an animation runs.
     */
    private Map<View, Animator> animators;
    private CardRemovedListener removedListener;

    public SwipeCardRecyclerView(Context context) {
        super(context);
        initView();
    }

    public SwipeCardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwipeCardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The context must be an Activity; its decor view's screen position is taken once here and
        // used to place snapshots.
        Window window = ((Activity) getContext()).getWindow();
        decorView = (FrameLayout) window.getDecorView();
        decorView.getLocationOnScreen(decorLocation);
        animators = new HashMap<>();
    }

    public void setRemovedListener(CardRemovedListener removedListener) {
        this.removedListener = removedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes over the gesture only after the finger moves at least the touch slop from the down
        // point on either axis, so taps still reach the children. A child took that down, so
        // onTouchEvent is handed it when taking over.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(downX - event.getX()) >= ViewConfiguration.get(getContext())
                        .getScaledTouchSlop()
                        || Math.abs(downY - event.getY()) >= ViewConfiguration.get(getContext())
                        .getScaledTouchSlop()) {
                    MotionEvent down = MotionEvent.obtain(event);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    down.setLocation(downX, downY);
                    onTouchEvent(down);
                    down.recycle();
                    dragging = true;
                } else {
                    dragging = false;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        if (getChildCount() == 0) {
            result = super.onTouchEvent(ev);
        } else {
            // The last child is drawn on top, so it is the card being dragged.
            View topCard = getChildAt(getChildCount() - 1);
            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // When a card is caught mid-spring-back, its animator is stopped and its
                    // current distance from the rest position becomes the offset, so the card does
                    // not jump under the finger.
                    if (animators.containsKey(topCard)) {
                        animators.get(topCard).cancel();
                        animators.remove(topCard);
                        offsetX = topCard.getX() - startX;
                        offsetY = topCard.getY() - startY;
                    } else {
                        startX = topCard.getX();
                        startY = topCard.getY();
                        offsetX = 0;
                        offsetY = 0;
                    }
                    downX = x;
                    downY = y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float dx = x - downX;
                    float dy = y - downY;
                    // Example: start 100, finger moved 30 to the right and offset 10 give x = 140.
                    topCard.setX(startX + dx + offsetX);
                    topCard.setY(startY + dy + offsetY);
                    // The card behind grows from 0.8 at rest to 1.0 at the threshold distance, so
                    // at 60 of 120 dp it is 0.9; larger values are capped at 1 in updateBackScale.
                    double scale = 0.8 + 0.2 * Math.abs(topCard.getX() - startX) / swipeThreshold;
                    updateBackScale(scale);
                    break;

                case MotionEvent.ACTION_UP:
                    downX = 0;
                    downY = 0;
                    animateRelease(topCard);
                    break;

            }
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    private void updateBackScale(double scale) {
        if (getChildCount() >= 2) {
            if (scale > 1) {
                scale = 1;
            }
            View backView = getChildAt(getChildCount() - 2);
            backView.setScaleX((float) scale);
            backView.setScaleY((float) scale);

        }
    }

    private void animateRelease(final View view) {
        float endX;
        float endY;
        final boolean remove;
        // Only the horizontal distance decides: under the threshold the card returns, and past it
        // to the right or left the card is removed and the listener is told the direction. The
        // listener must be set before any card can be thrown away.
        if (Math.abs(view.getX() - startX) < swipeThreshold) {
            // restore
            endX = startX;
            endY = startY;
            remove = false;
        } else if (view.getX() - startX > swipeThreshold) {
            // right
            endX = 2 * getScreenWidth();
            endY = 0;
            remove = true;
            removedListener.onSwipedRight();
        } else {
            // left
            endX = -view.getWidth() - getScreenWidth();
            endY = 0;
            remove = true;
            removedListener.onSwipedLeft();
        }
        BaseInterpolator interpolator;
        final View target;
        if (remove) {
            // Removal animates a bitmap copy in the decor view, since the real card leaves the
            // adapter right away.
            target = createSnapshot(view);
            float decorRecyclerViewOffsetX = getX() - decorView.getX();
            float decorRecyclerViewOffsetY = getY() - decorView.getY();
            // endY lies on the line through the card's start position, shifted into decor
            // coordinates, and the copy's current position, taken at endX, so the copy keeps the
            // direction of the drag.
            endY = interpolate(startX + decorRecyclerViewOffsetX, decorRecyclerViewOffsetY + startY,
                    target.getX(), target.getY(), endX);
            interpolator = new LinearInterpolator();
        } else {
            interpolator = new OvershootInterpolator();
            target = view;
        }
        target
                .animate().setDuration(400)
                .x(endX)
                .y(endY)
                .setInterpolator(interpolator)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Only spring-backs are stored, so that a new touch on that card can
                        // cancel them.
                        if (!remove) {
                            animators.put(target, animator);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (remove) {
                            try {
                                // The copy is dropped from the decor view once it is off screen;
                                // any error is only printed.
                                decorView.removeView(target);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            animators.remove(target);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        if (!remove) {
                            // The back card shrinks again as the front card returns to rest.
                            double scale = 0.8 + 0.2 * Math.abs(view.getX() - startX) / swipeThreshold;
                            updateBackScale(scale);
                        }
                    }
                });
    }

    private int dpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext()
                .getResources().getDisplayMetrics());
    }

    /**
     * Gives y at x on the straight line through (startX, startY) and (endX, endY); for (0, 0) and
     * (100, 50), x = 300 gives 150.
     */
    private float interpolate(float startX, float startY, float endX, float endY, float x) {
        return (endY - startY) * (x - startX) / (endX - startX) + startY;
    }

    private float getScreenWidth() {
        return getContext()
                .getResources()
                .getDisplayMetrics().widthPixels;
    }

    private ImageView createSnapshot(final View target) {
        //get the view's visible cache as bitmap
        target.destroyDrawingCache();
        target.setDrawingCacheEnabled(true);
        ImageView imageView = new ImageView(getContext());
        final Bitmap bitmap =
                Bitmap.createBitmap(target.getDrawingCache());
        imageView.setImageBitmap(bitmap);
        target.setDrawingCacheEnabled(false);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(bitmap.getWidth(),
                bitmap.getHeight());
        int[] targetLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        imageView.setAlpha(target.getAlpha());
        // The real card is hidden and its item removed before the copy is shown, so the next card
        // becomes the top child.
        target.setVisibility(GONE);
        ((CardAdapter) getAdapter()).removeLastItem();
        // Screen coordinates minus the decor's screen position place the copy exactly over the
        // card within the decor view.
        imageView.setX(targetLocation[0] - decorLocation[0]);
        imageView.setY(targetLocation[1] - decorLocation[1]);
        decorView.addView(imageView, fp);
        return imageView;
    }

}
