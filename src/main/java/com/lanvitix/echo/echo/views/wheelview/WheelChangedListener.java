/*
 * Called once for each step while dragging, but only once for a jump made by setCurrentItem.
 */
package com.lanvitix.echo.echo.views.wheelview;

/**
 * 滚轮当前条目改变时回调
 */
public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
