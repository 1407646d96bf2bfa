/* Stand-in for the range seek bar library (not served by the registry); written for this project from its callers. */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that choose a range between the rules' minimum and maximum; each thumb may
 * carry a description drawn above it. Dragging the nearer thumb reports the range with isFromUser true;
 * setValue reports it with isFromUser false.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float min = 0, max = 100;
    private float left = 0, right = 100;
    private String leftDescription, rightDescription;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // Only View's own attributes are read from attrs: the library's custom XML attributes are
        // ignored in this stub. It draws with fixed colours at a fixed height of 48 dp.
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The smallest and largest values; the range is clamped into them. */
    public void setRules(float min, float max) {
        this.min = min;
        this.max = max;
        setValue(left, right);
    }

    public void setValue(float left, float right) {
        change(left, right, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setLeftProgressDescription(String description) {
        leftDescription = description;
        invalidate();
    }

    public void setRightProgressDescription(String description) {
        rightDescription = description;
        invalidate();
    }

    private void change(float newLeft, float newRight, boolean fromUser) {
        left = Math.max(min, Math.min(newLeft, max));
        right = Math.max(left, Math.min(newRight, max));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, fromUser);
        }
    }

    private float radius() {
        return 10 * density;
    }

    private float xOf(float value) {
        float span = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius();
        return getPaddingLeft() + radius() + (max > min ? (value - min) / (max - min) * span : 0);
    }

    private float valueAt(float x) {
        float span = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius();
        return span <= 0 ? min : min + (x - getPaddingLeft() - radius()) / span * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - radius() - 2 * density;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        paint.setColor(0xFFFF8A3D);
        canvas.drawLine(xOf(left), y, xOf(right), y, paint);
        for (int i = 0; i < 2; i++) {
            float x = xOf(i == 0 ? left : right);
            String description = i == 0 ? leftDescription : rightDescription;
            paint.setColor(0xFFFF8A3D);
            canvas.drawCircle(x, y, radius(), paint);
            if (description != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(description, x, y - radius() - 4 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(value - left) < Math.abs(value - right) || (left == right && value < left);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the nearer thumb
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingLeft) {
                    change(Math.min(value, right), right, true);
                } else {
                    change(left, Math.max(value, left), true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
