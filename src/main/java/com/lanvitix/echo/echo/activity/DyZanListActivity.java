/*
 * Fetches the praise entries for one post in a single request and shows them in a plain ListView.
 * initViews must run before loadZanList, because the callback sets an adapter on listView. A
 * non-"y" status or a failed request leaves the list empty.
 */
package com.lanvitix.echo.echo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.DyZanListAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Zan;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class DyZanListActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton;
    private ListView listView;

    private int dId;
    private DyZanListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dy_zan_list);
        // The post id comes from the "dId" extra and falls back to 0 when it is missing.
        dId = getIntent().getIntExtra("dId", 0);
        initViews();
        loadZanList();

    }

    private void loadZanList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("dId", dId + "");
        // The signed-in user's id goes out as "blackUserId".
        params.put("blackUserId", BaseApplication.userId);
        params.put("page", "1");
        // One request for page 1 with a page size of 999 stands in for paging.
        params.put("pageSize", "999");
        HttpUtils.doPostMain(this, ApiUrls.dynamicPraiseListUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                String Data = JSON.parseObject(result).getString("Data");
                String Status = JSON.parseObject(result).getString("Status");
                String Msg = JSON.parseObject(result).getString("Msg");
                if ("y".equals(Status)) {
                    List<Zan> zans = JSON.parseArray(Data, Zan.class);
                    // Each success builds a new adapter around the parsed list, replacing any
                    // earlier one.
                    adapter = new DyZanListAdapter(zans, DyZanListActivity.this);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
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
