/*
 * Adds nothing to ViewPager; only the XML-inflation constructor is declared, so code cannot build
 * it from a Context alone.
 */
package com.lanvitix.echo.echo.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览用的 ViewPager
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
