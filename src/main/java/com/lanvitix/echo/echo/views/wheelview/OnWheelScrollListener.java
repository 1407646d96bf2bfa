/*
 * Started comes with the first drag or release; finished only when the settle animation ends
 * uncancelled.
 */
package com.lanvitix.echo.echo.views.wheelview;

/**
 * 用户拖动滚轮的开始与停止
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
