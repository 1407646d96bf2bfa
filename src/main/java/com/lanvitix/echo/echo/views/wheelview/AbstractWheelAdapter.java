/*
 * Data source for WheelView. The wheel uses the count to bound scrolling and asks only for indexes
 * below it, skipping null texts.
 */
package com.lanvitix.echo.echo.views.wheelview;

import android.content.Context;

/**
 * 滚轮的数据适配器：子类给出条目数和每条的文字，WheelView 负责把文字画出来
 */
public abstract class AbstractWheelAdapter {
    protected Context context;

    protected AbstractWheelAdapter(Context context) {
        this.context = context;
    }

    /**
     * 第 index 条的文字，超出范围返回 null
     */
    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();
}
