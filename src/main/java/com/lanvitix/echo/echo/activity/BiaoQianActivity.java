/*
 * Lets the user pick tags from a server list plus names they type in, and returns the choice as
 * one comma-joined string. onCreate splits the caller's "biaoqian" extra into preselected names.
 * initViews then calls loadTags, which merges those names into the server list, marks them
 * selected and builds TagAdapter over the shared tags list. selectedCount tracks the selected
 * rows, and the adapter uses it to stop taps from selecting more than 20. The add dialog puts a
 * new, unselected name at the top. The back button returns the selected names in list order with
 * RESULT_OK.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Tags;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 标签添加
 */
public class BiaoQianActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView addTagButton;
    private RecyclerView tagRecyclerView;
    private TagAdapter tagAdapter;
    /**
     * Rows shown by TagAdapter. They are rebuilt as new Tags that carry only a name and a
     * selection flag, so no other server field is kept.
     */
    private List<Tags> tags = new ArrayList<>();
    /**
     * Number of selected rows. It starts from the preselected matches and is capped at 20 only
     * when the user taps, so a larger preselection allows only deselecting until it drops below
     * 20.
     */
    private int selectedCount = 0;
    /**
     * Null when the extra is absent or empty. Otherwise the extra is split on "," without
     * trimming, so "a, b" yields "a" and " b".
     */
    private String[] selectedTagNames;
    private String selectedTagsString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biao_qian);
        BaseApplication.instance.addActivity(this);

        selectedTagsString = getIntent().getStringExtra("biaoqian");
        if (!TextUtils.isEmpty(selectedTagsString)) {
            selectedTagNames = selectedTagsString.split(",");
        }
        initViews();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        addTagButton = (TextView) findViewById(R.id.tv_tianjia);
        addTagButton.setOnClickListener(this);
        tagRecyclerView = (RecyclerView) findViewById(R.id.rv_list);

        loadTags();
    }

    /**
     * 获取标签数据
     */
    private void loadTags() {
        // No parameters are sent; the whole tag list comes back in Data.
        final HashMap<String, String> params = new HashMap<>();
        HttpUtils.doPostMain(BiaoQianActivity.this, ApiUrls.getTagListUrl, params,
                new HttpUtils.OkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            String Data = JSON.parseObject(result).getString("Data");
                            String Status = JSON.parseObject(result).getString("Status");
                            String Msg = JSON.parseObject(result).getString("Msg");
                            if ("y".equals(Status)) {
                                List<Tags> datas = JSON.parseArray(Data, Tags.class);
                                // An empty server list still gets the preselected names and an
                                // adapter. A null one creates no adapter, which the add dialog
                                // handles.
                                if (datas != null) {
                                    List<String> tagNames = new ArrayList<String>();
                                    for (Tags tag : datas) {
                                        tagNames.add(tag.getTagName());
                                    }

                                    // Each preselected name missing from the server list is
                                    // inserted at index 0. Example: the extra "x,y" and the server
                                    // list [a, x] give [y, a, x].
                                    if (selectedTagNames != null && selectedTagNames.length > 0) {
                                        for (String tagName : selectedTagNames) {
                                            if (!tagNames.contains(tagName)) {
                                                tagNames.add(0, tagName);
                                            }
                                        }
                                    }

                                    for (String tagName : tagNames) {
                                        Tags tag = new Tags();
                                        tag.setTagName(tagName);
                                        tags.add(tag);
                                    }

                                    // Every row whose name equals a preselected name is selected
                                    // and counted, so in the example x and y are selected and
                                    // selectedCount is 2. A name repeated in the extra, as in
                                    // "a,a", counts twice for one row.
                                    if (selectedTagNames != null && selectedTagNames.length > 0) {
                                        for (String needSelect : selectedTagNames) {
                                            for (Tags tag : tags) {
                                                if (tag.getTagName().equals(needSelect)) {
                                                    tag.setSelect(true);
                                                    selectedCount++;
                                                }
                                            }
                                        }
                                    }
                                    tagAdapter = new TagAdapter();
                                    tagRecyclerView.setLayoutManager(new LinearLayoutManager(BiaoQianActivity.this));
                                    tagRecyclerView.setAdapter(tagAdapter);
                                }
                            } else {
                                // A non-"y" Status shows the server's Msg and builds no adapter;
                                // the add dialog creates one later if needed.
                                CustomToast.showToast(Msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        CustomToast.showToast(getString(R.string.wangluoshibai));
                        // The list did not load: the preselected names still become selected
                        // rows, so that going back keeps the caller's tags.
                        if (selectedTagNames != null) {
                            for (String tagName : selectedTagNames) {
                                Tags tag = new Tags();
                                tag.setTagName(tagName);
                                tag.setSelect(true);
                                tags.add(tag);
                                selectedCount++;
                            }
                        }
                        // The adapter is built even with no preselected names, so the list is
                        // empty but usable by the add dialog.
                        tagAdapter = new TagAdapter();
                        tagRecyclerView.setLayoutManager(new LinearLayoutManager(BiaoQianActivity.this));
                        tagRecyclerView.setAdapter(tagAdapter);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Joins the selected names in list order, each with a leading comma, and cuts the
                // first comma off below. Example: rows y and x selected give ",y,x", returned as
                // "y,x".
                String tagNames = "";
                for (Tags tag : tags) {
                    if (tag.isSelect()) {
                        tagNames = tagNames + "," + tag.getTagName();
                    }
                }

                Intent data = new Intent();
                // With nothing selected, "biaoqian" is empty and the result is still RESULT_OK.
                if (tagNames.length() > 0) {
                    tagNames = tagNames.substring(1, tagNames.length());
                }
                data.putExtra("biaoqian", tagNames);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_tianjia:
                showAddTagDialog();
                break;
        }
    }

    /**
     * 弹框输入
     */
    private void showAddTagDialog() {
        // setCancelable(false) ignores the back key and outside taps, so only the dialog's own
        // buttons close it.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_biaoqian, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        final EditText contentText = (EditText) dialogView.findViewById(R.id.et_content);
        final TextView cancelButton = (TextView) dialogView.findViewById(R.id.tv_quxiao);
        final TextView confirmButton = (TextView) dialogView.findViewById(R.id.tv_queding);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input shows the qingtianjiabiaoqian toast and keeps the dialog open.
                if (TextUtils.isEmpty(contentText.getText().toString().trim())) {
                    CustomToast.showToast(getResources().getString(R.string.qingtianjiabiaoqian));
                } else {
                    Tags tag = new Tags();
                    // A comma would split the name in two once the result is joined with commas
                    // and split again, so it becomes a full-width comma.
                    tag.setTagName(contentText.getText().toString().trim().replace(",", "，"));
                    // The new name goes to the top, unselected, with no check against names
                    // already in the list, and selectedCount does not change.
                    tags.add(0, tag);
                    // 标签列表未加载成功时还没有适配器
                    if (tagAdapter == null) {
                        tagAdapter = new TagAdapter();
                        tagRecyclerView.setLayoutManager(new LinearLayoutManager(BiaoQianActivity.this));
                        tagRecyclerView.setAdapter(tagAdapter);
                    } else {
                        tagAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    class TagAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xingqu,
                    parent, false);
            return new TagViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TagViewHolder tagHolder = (TagViewHolder) holder;
            tagHolder.tagNameView.setText(tags.get(position).getTagName());
            if (tags.get(position).isSelect()) {
                tagHolder.tagNameView.setTextColor(ContextCompat.getColor(BiaoQianActivity.this, R.color.colorDarkText));
                tagHolder.selectIconView.setVisibility(View.VISIBLE);
            } else {
                tagHolder.tagNameView.setTextColor(ContextCompat.getColor(BiaoQianActivity.this, R.color.colorLightText));
                tagHolder.selectIconView.setVisibility(View.GONE);
            }

            // The listener keeps the position from this bind. Inserts at the top call
            // notifyDataSetChanged, which rebinds every row and refreshes these positions.
            tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a selected row always clears it. An unselected row is selected only
                    // while selectedCount is below 20, so a tap that would select a 21st row does
                    // nothing. The whole list is redrawn afterwards.
                    if (tags.get(position).isSelect()) {
                        tags.get(position).setSelect(false);
                        selectedCount--;
                    } else {
                        if (selectedCount < 20) {
                            tags.get(position).setSelect(true);
                            selectedCount++;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return tags == null ? 0 : tags.size();
        }

        class TagViewHolder extends RecyclerView.ViewHolder {

            private TextView tagNameView;
            private ImageView selectIconView;

            public TagViewHolder(View itemView) {
                super(itemView);
                tagNameView = (TextView) itemView.findViewById(R.id.tv_content);
                selectIconView = (ImageView) itemView.findViewById(R.id.img_select);
            }
        }
    }
}
