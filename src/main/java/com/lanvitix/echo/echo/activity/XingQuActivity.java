/*
 * Lets the user toggle hobbies from a server-provided list and returns the selection when the back
 * image is tapped. The incoming comma-separated "xingqu" seeds selectedHobbies, and the request
 * fills hobbies. The adapter is created only after a successful response and reads both lists
 * directly. A row tap adds or removes its name and redraws all rows, and every match is by exact
 * name.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 兴趣爱好选择：带入已选的 "xingqu"，返回时用 "aihao" 带回选中的名称（逗号分隔）
 */
public class XingQuActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private RecyclerView hobbyRecyclerView;
    /**
     * Every name shown, in display order; filled once by loadHobbies.
     */
    private List<String> hobbies = new ArrayList<>();
    /**
     * Chosen names, in the order they were picked; the returned string keeps this order.
     */
    private List<String> selectedHobbies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xing_qu);
        BaseApplication.instance.addActivity(this);

        String selected = getIntent().getStringExtra("xingqu");
        if (!TextUtils.isEmpty(selected)) {
            // e.g. "a,b" gives [a, b]; split drops trailing empty pieces, and names keep any
            // surrounding spaces.
            selectedHobbies.addAll(Arrays.asList(selected.split(",")));
        }
        initViews();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        hobbyRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        hobbyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadHobbies();
    }

    /**
     * 获取兴趣爱好列表
     */
    private void loadHobbies() {
        // The request carries no parameters.
        HttpUtils.doPostMain(this, ApiUrls.getHobbiesListUrl, new HashMap<String, String>(), new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String Data = JSON.parseObject(result).getString("Data");
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(Status)) {
                        JSONArray datas = JSON.parseArray(Data);
                        for (int i = 0; i < datas.size(); i++) {
                            hobbies.add(datas.getJSONObject(i).getString("HobbyName"));
                        }
                        // 已选但不在列表中的放在前面
                        for (String hobby : selectedHobbies) {
                            // Each missing name is inserted at index 0, so later ones land first;
                            // e.g. selected [x, y], both missing, gives [y, x, ...list].
                            if (!hobbies.contains(hobby)) {
                                hobbies.add(0, hobby);
                            }
                        }
                        // Until a successful response, or after a failure, no adapter is set and
                        // the list stays blank.
                        hobbyRecyclerView.setAdapter(new HobbyAdapter());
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Joins in pick order, e.g. [a, c] gives "a,c"; an empty selection gives "".
                setResult(RESULT_OK, new Intent().putExtra("aihao", TextUtils.join(",", selectedHobbies)));
                finish();
                break;
        }
    }

    class HobbyAdapter extends RecyclerView.Adapter<HobbyAdapter.HobbyViewHolder> {

        @Override
        public HobbyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HobbyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xingqu, parent, false));
        }

        @Override
        public void onBindViewHolder(HobbyViewHolder holder, int position) {
            final String hobby = hobbies.get(position);
            boolean selected = selectedHobbies.contains(hobby);
            holder.nameView.setText(hobby);
            holder.nameView.setTextColor(ContextCompat.getColor(XingQuActivity.this,
                    selected ? R.color.colorDarkText : R.color.colorLightText));
            holder.selectIconView.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the name was not selected, so this one call
                    // toggles either way.
                    if (!selectedHobbies.remove(hobby)) {
                        selectedHobbies.add(hobby);
                    }
                    // Rebinds every row so its colour and icon follow the new selection.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return hobbies.size();
        }

        class HobbyViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView selectIconView;

            HobbyViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_content);
                selectIconView = (ImageView) itemView.findViewById(R.id.img_select);
            }
        }
    }
}
