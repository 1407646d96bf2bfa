/*
 * Reuses MyGridViewAdapter as it is for a list of Condition items, passing the list and context
 * straight through.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;

import com.lanvitix.echo.echo.bean.Condition;

import java.util.List;

/**
 * 发布约局的主题列表：与筛选的条件列表相同，单选由发布界面自己维护
 */
public class SendEchoAdapter extends MyGridViewAdapter {

    public SendEchoAdapter(List<Condition> conditions, Context context) {
        super(conditions, context);
    }
}
