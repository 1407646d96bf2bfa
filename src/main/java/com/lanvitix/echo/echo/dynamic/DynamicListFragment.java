/*
 * Shows a paged DyItem feed from myMarkListUrl in a pull-to-refresh list, with no filter or send
 * button. Each request posts userId, the page number under the key "page" and a page size of 10.
 * Pull-down resets pageIndex to 1 and the page replaces the items; pull-up increments it and the
 * page is appended, and loadFailed undoes the increment of a failed pull-up. onResume loads only
 * while pageIndex is still 1.
 */
package com.lanvitix.echo.echo.dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.DyItemAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.base.BaseFragment;
import com.lanvitix.echo.echo.bean.DyItem;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动态的片段
 */
public class DynamicListFragment extends BaseFragment {
    // 参数名称
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // 属性一 ， 暂没用到
    private String param1;
    // 属性二，暂没用到
    private String param2;
    private PullToRefreshListView listView;
    /**
     * Created once per fragment instance, not per view, so a rebuilt view's new adapter wraps the
     * items that were already loaded.
     */
    private List<DyItem> items = new ArrayList<>();
    private DyItemAdapter adapter;
    /**
     * One-based page number: pull-down sets it to 1, pull-up increments it before loading,
     * loadFailed decrements it after a failed pull-up.
     */
    private int pageIndex = 1;
    public DynamicListFragment() {
        // Required empty public constructor
    }
    /**
     * Stores both strings in the argument Bundle under ARG_PARAM1 and ARG_PARAM2, where onCreate
     * reads them back into param1 and param2.
     */
    public static DynamicListFragment newInstance(String param1, String param2) {
        DynamicListFragment fragment = new DynamicListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ht, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.view_no_data, null));
        // BOTH turns on pull-down and pull-up, mapped below to reloading page 1 and loading the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Back to page 1; since this is not a pull-up, the response replaces the items.
                pageIndex = 1;
                loadDynamics();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Incremented before loading, e.g. 2 becomes 3; a failed load sets it back to 2.
                pageIndex++;
                loadDynamics();
            }
        });
        adapter = new DyItemAdapter(items, getActivity());
        listView.setAdapter(adapter);
    }

    private void loadDynamics() {
        HashMap<String,String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        // The page number goes under the key "page" here, while DynamicFragment sends it as
        // "pageIndex".
        params.put("page", pageIndex + "");
        params.put("pageSize", "10");
        // The callback writes to items, the adapter and the list view directly.
        HttpUtils.doPostMain(getActivity(), ApiUrls.myMarkListUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    String mData = JSON.parseObject(s).getString("Data");
                    String mStatus = JSON.parseObject(s).getString("Status");
                    String mMsg = JSON.parseObject(s).getString("Msg");
                    // Only Status "y" changes the list. Any other status, or an empty body, leaves
                    // it as it is and shows the failure.
                    if ("y".equals(mStatus)) {
                        List<DyItem> dyItems = JSON.parseArray(mData, DyItem.class);
                        // Unless this load is a pull-up (isRefreshingFromEnd), this page replaces the
                        // items. After a pull-up the page is appended.
                        if (!listView.isRefreshingFromEnd()) {
                            items.clear();
                            items.addAll(dyItems);
                            adapter.notifyDataSetChanged();
                            // onRefreshComplete() runs one second after the adapter has been notified.
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        } else {
                            items.addAll(dyItems);
                            adapter.notifyDataSetChanged();
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    } else {
                        loadFailed(mMsg);
                    }
                } else {
                    loadFailed(BaseApplication.instance.getString(R.string.wangluoshibai));
                }
            }

            @Override
            public void onFailure(IOException e) {
                loadFailed(BaseApplication.instance.getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * Ends a load that brought no page: the pull stops, a pull-up gives back the page number it
     * took, and msg is shown.
     */
    private void loadFailed(String msg) {
        if (listView.isRefreshingFromEnd()) {
            pageIndex--;
        }
        listView.onRefreshComplete();
        CustomToast.showToast(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped once the user has paged past page 1, so returning to the fragment keeps the
        // appended pages instead of reloading.
        if (pageIndex == 1) {
            loadDynamics();
        }
    }
}
