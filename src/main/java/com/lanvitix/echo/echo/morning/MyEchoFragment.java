/*
 * Reuses all of EchoFragment's paging, refresh and resume behaviour. It swaps only the adapter, to
 * MyEchoItemAdapter, and the endpoint, to myMeetingUrl. The parent calls createAdapter while
 * building the view and listUrl on every load, so both overrides take effect without any other
 * change.
 */
package com.lanvitix.echo.echo.morning;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.lanvitix.echo.echo.adapter.MyEchoItemAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;

/**
 * 我的 Echo ——“我发布的”：我发布的约会，带新申请标记，长按删除
 */
public class MyEchoFragment extends EchoFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static MyEchoFragment newInstance(String param1, String param2) {
        MyEchoFragment fragment = new MyEchoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Passes the inherited echoes list, so every load the parent performs feeds this adapter.
        return new MyEchoItemAdapter(echoes, getActivity());
    }

    @Override
    protected String listUrl() {
        return ApiUrls.myMeetingUrl;
    }
}
