/*
 * Shows a pull-to-refresh list of items loaded from the topic list endpoint 15 per page, with
 * isRecommend "0", plus a link to MyTopicActivity and an indicator image driven by a reply-state
 * request. pageNumber is state shared between the refresh listener and loadTopics. Pulling down
 * resets it to 1 and replaces the list, while pulling up increments it and appends. Each time the
 * screen resumes, loadUnreadState asks the server for the current user's reply state and shows or
 * hides the indicator.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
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
import com.lanvitix.echo.echo.adapter.HtItemAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.HtItem;
import com.lanvitix.echo.echo.bean.ReplyIs;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HtActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Page that the next loadTopics call requests. It starts at 1 and is read again inside the
     * callback to decide between replacing and appending.
     */
    private   int pageNumber=1;
    private PullToRefreshListView topicList;
    private HtItemAdapter topicAdapter;
    /**
     * Backing list shared with topicAdapter. It is mutated in place and the adapter is then
     * notified, so the adapter and this field must hold the same instance.
     */
    private List<HtItem> topics;
    private TextView  myTopicText;
    private ImageView backImage,unreadImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ht);
        BaseApplication.instance.addActivity(this);
        initViews();
    }

    @Override
    protected void initViews() {
        topicList = (PullToRefreshListView) findViewById(R.id.list_view);
        // Shown by the list when the adapter has no rows, for example before the first page
        // arrives or when page 1 comes back empty.
        topicList.setEmptyView(LayoutInflater.from(HtActivity.this).inflate(R.layout.view_no_data,null));
        // BOTH enables pull-down and pull-up. Every load must end with onRefreshComplete, or the
        // refresh indicator keeps spinning.
        topicList.setMode(PullToRefreshBase.Mode.BOTH);
        topics = new ArrayList<>();
        topicAdapter = new HtItemAdapter(topics,HtActivity.this);
        topicList.setAdapter(topicAdapter);
        topicList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber = 1;
                loadTopics();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before loading, so a pull-up after page 1 requests page 2. onFailure
                // undoes the step if the request fails.
                pageNumber++;
                loadTopics();
            }
        });
        // Loads the first page right away, before the back button, the my-topic link and the
        // indicator are looked up.
        loadTopics();
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        myTopicText = (TextView) findViewById(R.id.tv_mytopic);
        myTopicText.setOnClickListener(this);
        // Only looked up here. Its visibility is set by loadUnreadState, which onResume calls
        // after onCreate has run.
        unreadImage = (ImageView) findViewById(R.id.img_read);
    }


    private void loadTopics() {
        HashMap<String, String> params = new HashMap<>();
        params.put("isRecommend", "0");
        params.put("page", pageNumber+"");
        params.put("pageSize", "15");
        HttpUtils.doPostMain(ApiUrls.topicListUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    String data = JSON.parseObject(json).getString("Data");
                    String status = JSON.parseObject(json).getString("Status");
                    String msg = JSON.parseObject(json).getString("Msg");
                    if ("y".equals(status)) {
                        List<HtItem> list = JSON.parseArray(data, HtItem.class);
                        // pageNumber is read when the answer arrives, not when the request was
                        // sent. Page 1 clears the old rows first, and later pages append. For
                        // example, a page 3 answer adds its rows after those of pages 1 and 2.
                        if (pageNumber == 1) {
                            topics.clear();
                            topics.addAll(list);
                            topicAdapter.notifyDataSetChanged();
                        } else {
                            topics.addAll(list);
                            topicAdapter.notifyDataSetChanged();
                        }
                    } else {
                        CustomToast.showToast(msg);
                    }
                    // This runs 1000 ms later for both "y" and other statuses. When json is empty,
                    // the pull ends as a failed request instead.
                    topicList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            topicList.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    // An empty body is routed through onFailure, so the spinner stops at once and
                    // a pull-up takes back its page.
                    onFailure(new IOException("empty answer"));
                }
            }

            @Override
            public void onFailure(IOException e) {
                // A failed pull-up takes back its page, so the next pull-up asks for it again.
                if (topicList.isRefreshingFromEnd()) {
                    pageNumber--;
                }
                // Ends the refresh immediately, unlike the success path, which waits 1000 ms.
                topicList.onRefreshComplete();
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.img_back:
                finish();
                break;
            case  R.id.tv_mytopic:
                startActivity(new Intent(HtActivity.this,MyTopicActivity.class));
                break;
            default:break;
        }
    }


    /**
     * Posts the current user id and reads only the first ReplyIs record. An empty list leaves the
     * indicator as it was. A non-"y" status hides the indicator and shows the server message.
     */
    private void loadUnreadState() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        HttpUtils.doPostMain(ApiUrls.topicReplyStateUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    String data = JSON.parseObject(json).getString("Data");
                    String status = JSON.parseObject(json).getString("Status");
                    String msg = JSON.parseObject(json).getString("Msg");
                    if ("y".equals(status)) {
                        List<ReplyIs> list = JSON.parseArray(data, ReplyIs.class);
                        if(list.size()>0){
                            if(list.get(0).isReplyIsRead()){
                                unreadImage.setVisibility(View.VISIBLE);
                            }else{
                                unreadImage.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        unreadImage.setVisibility(View.GONE);
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again on every return to this screen, for example from
        // MyTopicActivity, so the indicator state is fetched afresh each time.
        loadUnreadState();
    }

}
