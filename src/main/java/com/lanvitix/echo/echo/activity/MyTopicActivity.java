/*
 * Loads MyTopic items from myTopicAnswerUrl into a pull-to-refresh list, ten per page, with the
 * page number sent under "page". The first load starts at the end of initViews, and nothing
 * reloads on resume. A pull down resets to page 1 and replaces the list, while a pull up requests
 * the next page and appends it. A refused or failed pull up takes back its page. An empty answer
 * is passed to onFailure and handled as a network failure.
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
import com.lanvitix.echo.echo.adapter.MyTopicAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.MyTopic;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyTopicActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private com.handmark.pulltorefresh.library.PullToRefreshListView pullListView;
    private MyTopicAdapter topicAdapter;
    private TextView titleView;
    private List<MyTopic> topicList = new ArrayList<>();
    /**
     * Starts at 1. Pulling down resets it to 1 and pulling up adds 1, each before loading.
     */
    private int pageIndex = 1;//分页页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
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
        // Both gestures change pageIndex before calling loadTopicList, which reads it when
        // building the request.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadTopicList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex += 1;
                loadTopicList();
            }
        });
        // The load only clears and adds to topicList, so the list the adapter is given here
        // remains the one that the load fills.
        topicAdapter = new MyTopicAdapter(topicList, this);
        pullListView.setAdapter(topicAdapter);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.dy_huati));
        // The first load runs here after the adapter is set. It starts at page 1, because only the
        // pull listeners change pageIndex.
        loadTopicList();
    }

    private void loadTopicList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        // The page number is sent under the key "page", together with a fixed size of 10.
        params.put("page", pageIndex + "");
        params.put("pageSize", "10");
        HttpUtils.doPostMain(MyTopicActivity.this, ApiUrls.myTopicAnswerUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                // An empty response or any Status other than "y" leaves the list unchanged and ends
                // the pull: an empty one as a failed request, a refusal with Msg shown.
                if (!TextUtils.isEmpty(result)) {
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        // Data is parsed as a MyTopic array. An empty page still counts as
                        // success, and pageIndex keeps its advanced value.
                        List<MyTopic> list = JSON.parseArray(data, MyTopic.class);
                        // isRefreshingFromEnd() decides whether this page replaces the list or is
                        // appended to it.
                        if (!pullListView.isRefreshingFromEnd()) {
                            topicList.clear();
                            topicList.addAll(list);
                            topicAdapter.notifyDataSetChanged();
                            // onRefreshComplete() runs 1000 ms later rather than at once, in both
                            // branches.
                            pullListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullListView.onRefreshComplete();
                                }
                            }, 1000);
                        } else {
                            topicList.addAll(list);
                            topicAdapter.notifyDataSetChanged();
                            pullListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullListView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    } else {
                        // A refused pull-up takes back its page, so the next pull-up asks for it again.
                        if (pullListView.isRefreshingFromEnd()) {
                            pageIndex -= 1;
                        }
                        pullListView.onRefreshComplete();
                        CustomToast.showToast(msg);
                    }
                } else {
                    // An empty answer reuses onFailure, so it rolls back a pull up, ends the pull
                    // and shows the network failure string, just as a real IOException would.
                    onFailure(new IOException("empty answer"));
                }
            }

            @Override
            public void onFailure(IOException e) {
                // A failed pull-up takes back its page, so the next pull-up asks for it again.
                if (pullListView.isRefreshingFromEnd()) {
                    pageIndex -= 1;
                }
                // The pull is completed at once here, unlike the 1000 ms delay after a successful
                // load.
                pullListView.onRefreshComplete();
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
