/*
 * Shows DyItem entries fetched from praiseListUrl for BaseApplication.userId in a pull-to-refresh
 * list, ten per page. onResume loads while pageIndex is 1. A pull down reloads page 1 and replaces
 * the list, and a pull up asks for the next page and appends it. A successful load completes the
 * pull after 1000 ms. A failed load goes through loadFailed, which completes the pull at once and
 * takes back the page a pull up added.
 */
package com.lanvitix.echo.echo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.MyDyItemAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.DyItem;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDyPraiseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private com.handmark.pulltorefresh.library.PullToRefreshListView pullListView;
    private MyDyItemAdapter praiseAdapter;
    private TextView titleView;
    private List<DyItem> praiseList = new ArrayList<>();
    /**
     * Starts at 1. Pulling down resets it to 1 and pulling up adds 1, each before loading.
     */
    private int pageIndex = 1;//分页页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic);
        BaseApplication.instance.addActivity(this);
        initViews();
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        pullListView = findViewById(R.id.list_view);
        pullListView.setEmptyView(LayoutInflater.from(this).inflate(R.layout.view_no_data, null));
        //设置刷新模式 可滑动刷新上拉下拉
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Both listeners change pageIndex before they request, so loadPraiseList always sends the
        // page that the gesture asked for.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadPraiseList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex += 1;
                loadPraiseList();
            }
        });
        // The load only clears and adds to praiseList and never assigns a new list, so the list
        // given to the adapter here is the one that gets filled.
        praiseAdapter = new MyDyItemAdapter(praiseList, this);
        pullListView.setAdapter(praiseAdapter);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.wozanguode));
    }

    /**
     * Sends userId, the current pageIndex and a fixed page size of 10.
     */
    private void loadPraiseList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "10");
        HttpUtils.doPostMain(MyDyPraiseActivity.this, ApiUrls.praiseListUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                // An empty response or any Status other than "y" leaves the list unchanged and
                // shows the failure (Msg for a refused request).
                if (!TextUtils.isEmpty(result)) {
                    String data = JSON.parseObject(result).getString("Data");
                    String s = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(s)) {
                        // Data is parsed as a DyItem array. A short or empty page still counts as
                        // success and leaves pageIndex where it is.
                        List<DyItem> dyItems = JSON.parseArray(data, DyItem.class);
                        // isRefreshingFromEnd() decides whether this page replaces the list or is
                        // appended to it.
                        if (!pullListView.isRefreshingFromEnd()) {
                            praiseList.clear();
                            praiseList.addAll(dyItems);
                            praiseAdapter.notifyDataSetChanged();
                            // onRefreshComplete() is posted 1000 ms later rather than called at once, in both
                            // branches.
                            pullListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullListView.onRefreshComplete();
                                }
                            }, 1000);
                        } else {
                            praiseList.addAll(dyItems);
                            praiseAdapter.notifyDataSetChanged();
                            pullListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullListView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    } else {
                        loadFailed(msg);
                    }
                } else {
                    loadFailed(getString(R.string.wangluoshibai));
                }
            }

            @Override
            public void onFailure(IOException e) {
                loadFailed(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * Ends a load that brought no page: the pull stops, a pull-up gives back the page number it
     * took, and msg is shown.
     */
    private void loadFailed(String msg) {
        if (pullListView.isRefreshingFromEnd()) {
            // A pull up from page 2 sets pageIndex to 3, and a failure brings it back to 2, so the
            // next pull up asks for page 3 again.
            pageIndex--;
        }
        pullListView.onRefreshComplete();
        CustomToast.showToast(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * This only loads while pageIndex is 1, which covers the first display and a return when only
     * page 1 was shown. Once a pull up has succeeded, resuming keeps the pages already loaded
     * without asking the server again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pageIndex == 1) {
            loadPraiseList();
        }
    }
}
