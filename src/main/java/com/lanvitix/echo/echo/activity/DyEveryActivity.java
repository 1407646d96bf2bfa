/*
 * Shows a paged list of one user's posts, taken from the server ten at a time, and lets the viewer
 * pull down to reload from page 1 or pull up to fetch the next page. The pull listener, loadData
 * and loadFailed share pageIndex: the listener sets it before each request, and loadFailed rolls
 * back a pull-up that brought nothing. dyItems is the one list the adapter holds, so each load
 * changes it in place and then calls notifyDataSetChanged. A result under request code 1008 copies
 * a praise flag back onto the matching posts without reloading.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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

public class DyEveryActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private PullToRefreshListView listView;

    private MyDyItemAdapter adapter;
    /**
     * Owned by the adapter from initViews on; it is cleared and refilled rather than reassigned,
     * so the adapter keeps seeing the same list.
     */
    private List<DyItem> dyItems = new ArrayList<>();
    /**
     * One-based page number sent with each request. For example, at page 3 a pull-up makes it 4,
     * and if that load fails loadFailed sets it back to 3.
     */
    private int pageIndex = 1;
    /**
     * Taken from the "id" extra and sent as "userId", so it selects whose posts are listed.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_every_dy);
        BaseApplication.instance.addActivity(this);
        userId = getIntent().getStringExtra("id");
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // The list shows this inflated no-data view whenever the adapter has no rows.
        listView.setEmptyView(LayoutInflater.from(this).inflate(R.layout.view_no_data, null));
        // BOTH turns on pulling from the start and from the end, which the listener below maps to
        // reload and next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                loadData();
            }
        });
        adapter = new MyDyItemAdapter(dyItems, this);
        listView.setAdapter(adapter);
        // The first load runs with no pull in progress, so isRefreshingFromEnd is false and the
        // page replaces the list.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result under code 1008 is handled. A missing extra reads as 0.
        if (requestCode == 1008 && resultCode == RESULT_OK) {
            int dId = data.getIntExtra("id", 0);
            int isZan = data.getIntExtra("isPraise", 0);
            // Every post whose dynamic id matches gets the returned flag, so duplicate entries
            // stay in step.
            for (DyItem item : dyItems) {
                if (item.getDynamic().getId() == dId) {
                    item.setIsPraise(isZan);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the listed user, the signed-in user, the current page and a fixed page size of 10. The
     * callback decides between replace and append.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("currUserId", BaseApplication.userId);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "10");
        HttpUtils.doPostMain(this, ApiUrls.getMyMomentsUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String Data = JSON.parseObject(result).getString("Data");
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    // Any Status other than "y" leaves the list as it was and shows Msg.
                    if ("y".equals(Status)) {
                        List<DyItem> myItems = JSON.parseArray(Data, DyItem.class);
                        // Unless this is a pull-up, the fetched page replaces the whole list.
                        // After a pull-up it is appended to what is already shown.
                        if (!listView.isRefreshingFromEnd()) {
                            dyItems.clear();
                            dyItems.addAll(myItems);
                            adapter.notifyDataSetChanged();
                            // The adapter updates at once, but the pull indicator is only ended
                            // one second later.
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        } else {
                            dyItems.addAll(myItems);
                            adapter.notifyDataSetChanged();
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    } else {
                        loadFailed(Msg);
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
        // The pull direction is read before onRefreshComplete below ends the pull.
        if (listView.isRefreshingFromEnd()) {
            pageIndex--;
        }
        listView.onRefreshComplete();
        CustomToast.showToast(msg);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is wired to this listener.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
