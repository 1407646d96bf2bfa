/*
 * Lists answers to one topic with pull-to-refresh paging of 10 per page, and opens
 * AnswerAddActivity to add an answer. The topic's id, title and count come from an HtItem "item"
 * extra or, when that is absent, from separate "TopicId", "TopicTitle" and "num" extras. The title
 * and count are handed to the adapter. The first load comes from onResume, which resets to page 1
 * each time, so returning from AnswerAddActivity reloads the list from the start. Pulls then reset
 * or advance page before loadItems runs.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.HtListItemAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.HtItem;
import com.lanvitix.echo.echo.bean.HtListItem;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HtListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared between the refresh listener, onResume and the loadItems callback. Page 1 replaces
     * listItems, and higher pages append to it.
     */
    private int page = 1;
    private PullToRefreshListView listView;
    private Context context;
    private HtItem topic;
    private HtListItemAdapter listAdapter;
    private int topicId;
    private String topicTitle;
    private RelativeLayout sendLayout;
    private int topicNum;
    /**
     * Backing list passed to listAdapter. It is changed in place and never replaced.
     */
    private List<HtListItem> listItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ht_list);
        BaseApplication.instance.addActivity(this);
        context = this;
        topic = (HtItem) getIntent().getSerializableExtra("item");

        // Either source fills the same three fields. When neither is present, topicId becomes 0,
        // topicTitle null and topicNum 0.
        if(topic!=null){
            topicId=topic.getId();
            topicTitle=topic.getTitle();
            topicNum = topic.getNum();
        }else{
            topicId=getIntent().getIntExtra("TopicId",0);
            topicTitle=getIntent().getStringExtra("TopicTitle");
            topicNum = getIntent().getIntExtra("num", 0);
        }
        initViews();
    }


    /**
     * No load starts here. onResume, which runs after onCreate, fetches page 1.
     */
    @Override
    protected void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        sendLayout = (RelativeLayout) findViewById(R.id.rl_send);
        sendLayout.setOnClickListener(this);
        listView.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_no_data, null));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Title and count are fixed when the adapter is built. They are read once in onCreate and
        // are not updated by later loads.
        listAdapter = new HtListItemAdapter(listItems, HtListActivity.this, topicTitle, topicNum);
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadItems();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadItems();
            }
        });

    }

    private void loadItems() {
        HashMap<String, String> params = new HashMap<>();
        params.put("topicId", topicId + "");
        params.put("page", page + "");
        // Each page holds up to 10 answers, and the current user id is sent as blackUserId.
        params.put("pagesize", "10");
        params.put("blackUserId", BaseApplication.userId);
        HttpUtils.doPostMain(ApiUrls.topicAnswerUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    String data = JSON.parseObject(json).getString("Data");
                    String status = JSON.parseObject(json).getString("Status");
                    String msg = JSON.parseObject(json).getString("Msg");
                    if ("y".equals(status)) {
                        List<HtListItem> list = JSON.parseArray(data, HtListItem.class);
                        // page is read when the answer arrives. For example, a pull-up from page 2
                        // sends page 3 and appends its rows after those of pages 1 and 2.
                        if (page == 1) {
                            listItems.clear();
                            listItems.addAll(list);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            listItems.addAll(list);
                            listAdapter.notifyDataSetChanged();
                        }

                    } else {
                        CustomToast.showToast(msg);
                    }
                    // This runs 1000 ms later whether the status was "y" or not. When json is
                    // empty, the pull ends as a failed request instead.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    // An empty body is routed through onFailure, so the spinner stops and a
                    // pull-up takes back its page.
                    onFailure(new IOException("empty answer"));
                }
            }

            @Override
            public void onFailure(IOException e) {
                // A failed pull-up takes back its page, so the next pull-up asks for it again.
                if (listView.isRefreshingFromEnd()) {
                    page--;
                }
                // Ends the refresh immediately, unlike the 1000 ms delay on success.
                listView.onRefreshComplete();
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_send:
                // Passes the topic id as "id" and the topic title as "content".
                startActivity(new Intent(HtListActivity.this, AnswerAddActivity.class).
                        putExtra("id",topicId).putExtra("content",topicTitle));
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to 1 makes each return reload the first page instead of appending to wherever
        // paging had reached.
        page=1;
        loadItems();
    }
}
