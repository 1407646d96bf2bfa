/*
 * Pages through a server list of EchoBean items, ten per page. Items go into the shared echoes
 * list, which feeds an adapter that subclasses choose through createAdapter, while listUrl chooses
 * the endpoint. Pull-down and onResume reset page to 1 and reload; pull-up increments page before
 * loading. A response for page 1 replaces the list and later pages append. A rejected or failed
 * later page moves page back so the next pull-up asks for it again. Every response and every
 * failure ends the pull-to-refresh indicator.
 */
package com.lanvitix.echo.echo.morning;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.EchoItemAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.base.BaseFragment;
import com.lanvitix.echo.echo.bean.EchoBean;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的 Echo ——“我申请的”：我申请过的约会，下拉刷新、上拉加载下一页，每次回到界面时重新加载第一页
 */
public class EchoFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    /**
     * Protected so subclass adapters are built on this same list. The adapter keeps this
     * reference, so the list is changed in place and never reassigned.
     */
    protected List<EchoBean> echoes = new ArrayList<>();
    /**
     * The next page number to request, starting at 1. It is read again when the response arrives,
     * not captured when the request is sent, and that read decides between replacing and
     * appending.
     */
    private int page = 1;

    public static EchoFragment newInstance(String param1, String param2) {
        EchoFragment fragment = new EchoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_morning_echo, container, false);
        listView = view.findViewById(R.id.list_view);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setEmptyView(inflater.inflate(R.layout.view_no_data, null));
        // Called while the view is built; echoes is already initialised by then, so an overriding
        // adapter receives a non-null list.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadEchoes();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after page 1 is shown, a pull-up sets page to 2 and sends pageIndex
                // "2". If that fails, page drops back to 1.
                page++;
                loadEchoes();
            }
        });
        return view;
    }

    /**
     * 列表的适配器，持有 echoes
     */
    protected BaseAdapter createAdapter() {
        return new EchoItemAdapter(echoes, getActivity());
    }

    protected String listUrl() {
        return ApiUrls.meetingApplyUrl;
    }

    /**
     * Runs every time the fragment comes back, so pages added by pull-up are replaced by a fresh
     * first page.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        loadEchoes();
    }

    /**
     * 第 1 页替换列表，之后的页追加
     */
    private void loadEchoes() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("pageIndex", page + "");
        // The page size is fixed at 10 on every request.
        params.put("pageSize", "10");
        HttpUtils.doPostMain(getActivity(), listUrl(), params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String response) {
                // An empty body leaves the list and page unchanged but still falls through to end
                // the refresh indicator.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject result = JSON.parseObject(response);
                    if ("y".equals(result.getString("Status"))) {
                        List<EchoBean> list = JSON.parseArray(result.getString("Data"), EchoBean.class);
                        if (page == 1) {
                            echoes.clear();
                        }
                        echoes.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // 被拒绝的上拉退回页码，下次上拉再请求这一页
                        if (page > 1) {
                            page--;
                        }
                        CustomToast.showToast(result.getString("Msg"));
                    }
                }
                // Also called after the load triggered by onResume, when no pull was in progress.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(IOException e) {
                // 只有上拉会请求第 1 页之后的页，失败时退回页码
                if (page > 1) {
                    page--;
                }
                listView.onRefreshComplete();
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }
}
