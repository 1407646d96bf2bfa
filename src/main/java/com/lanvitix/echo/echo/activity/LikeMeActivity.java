/*
 * Shows the users returned by the like-me request for the logged-in user, and opens a user's
 * profile when a row is tapped. onCreate builds the views before starting the request, so the
 * adapter already exists when the response calls notifyDataSetChanged. The inner adapter and the
 * row click both read the activity's likeMes field directly. Replacing that field with the parsed
 * list and notifying is therefore enough to redraw.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.LikeMe;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 喜欢我的人，点击一行打开对方主页
 */
public class LikeMeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private ListView listView;
    /**
     * Starts empty, so the list shows no rows until a request succeeds.
     */
    private List<LikeMe> likeMes = new ArrayList<>();
    private LikeMeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_me);
        BaseApplication.instance.addActivity(this);
        // Must run before loadLikeMe, because the response callback uses adapter.
        initViews();
        loadLikeMe();
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new LikeMeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes likeMes, the same list the adapter draws, and the tapped
                // entry's user id is passed under "userid".
                startActivity(new Intent(LikeMeActivity.this, PersonalActivity.class)
                        .putExtra("userid", likeMes.get(position).getUserId()));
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

    /**
     * 获取喜欢我的人
     */
    private void loadLikeMe() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        HttpUtils.doPostMain(this, ApiUrls.likeMeUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                // An empty response is ignored. Otherwise Status "y" replaces the list, and any
                // other status shows the server's Msg as a toast.
                if (!TextUtils.isEmpty(result)) {
                    String Data = JSON.parseObject(result).getString("Data");
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(Status)) {
                        // Replaces the whole list rather than appending, so each load shows only
                        // the latest response.
                        likeMes = JSON.parseArray(Data, LikeMe.class);
                        adapter.notifyDataSetChanged();
                    } else {
                        CustomToast.showToast(Msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    class LikeMeAdapter extends BaseAdapter {
        /**
         * One options object is built per adapter and reused for every row's avatar.
         */
        private RequestOptions options = new RequestOptions().transform(new GlideCircleTransform(LikeMeActivity.this, 1, Color.WHITE));
        /**
         * Produces year-month-day hour:minute on a 24-hour clock, with one formatter shared by all
         * rows.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return likeMes.size();
        }

        @Override
        public Object getItem(int position) {
            return likeMes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, and a new one is inflated only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(LikeMeActivity.this).inflate(R.layout.item_like_me, parent, false);
            }
            // A null creation time shows as empty text instead of being formatted.
            LikeMe likeMe = likeMes.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(likeMe.getPetName());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                    likeMe.getCreateTime() == null ? "" : format.format(likeMe.getCreateTime()));
            Glide.with(LikeMeActivity.this).load(likeMe.getHeadImg()).apply(options)
                    .into((ImageView) convertView.findViewById(R.id.img_photo));
            return convertView;
        }
    }
}
