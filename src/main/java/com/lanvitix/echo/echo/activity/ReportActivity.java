/*
 * Lets the user report content. It shows the report reasons from LocalData as a single-choice list
 * and posts the chosen reason together with identifiers passed in the launching Intent. onCreate
 * loads the reasons, marks the first one selected and reads the extras before initViews attaches
 * the adapter, so the list first draws with that row checked. The inner adapter and the confirm
 * handler share the conditions list, and its select flags are the only record of the choice. A
 * Status of "y" shows a success toast and closes the screen; any other status shows the server's
 * Msg.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.LocalData;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.MyListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 举报
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private MyListView listView;
    private List<Condition> conditions;
    private Context context;
    private TextView confirmButton;
    /**
     * These are read from Intent string extras in onCreate. Each one is null if the caller did not
     * set it.
     */
    private String reportId, sourceType, sourceId,pId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        BaseApplication.instance.addActivity(this);
        context = this;
        conditions = LocalData.GetConditions(LocalData.Report);
        // Needs at least one reason, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        conditions.get(0).setSelect(true);
        reportId = getIntent().getStringExtra("reportId");
        sourceType = getIntent().getStringExtra("sourceType");
        sourceId = getIntent().getStringExtra("sourceId");
        pId=getIntent().getStringExtra("pId");
        initViews();
    }

    @Override
    protected void initViews() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.tv_queding);
        confirmButton.setOnClickListener(this);
        listView = (MyListView) findViewById(R.id.list_view);
        ConditionAdapter adapter = new ConditionAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_queding:
                // Sends one request for each entry whose flag is set. Row taps clear every flag
                // before setting one, and if no flag is set, nothing is sent.
                for (Condition c : conditions) {
                    if (c.isSelect()) {
                        submitReport(c.getId());
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 提交举报信息
     *
     * @param type 举报类型
     */
    private void submitReport(int type) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        // The reason's id is sent as a decimal string.
        params.put("type", type + "");
        params.put("reportId", reportId);
        params.put("sourceType", sourceType);
        // sourceId takes priority over pId when both are present. If both are null or empty, no
        // sourceId parameter is sent.
        if (!TextUtils.isEmpty(sourceId)) {
            params.put("sourceId", sourceId);
        } else if (!TextUtils.isEmpty(pId)){
            params.put("sourceId", pId);
        }
        HttpUtils.doPostMain(context, ApiUrls.reportUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String body) {
                // An empty reply, or a transport failure in onFailure, leaves the screen open with
                // no message.
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                String Status = JSON.parseObject(body).getString("Status");
                String Msg = JSON.parseObject(body).getString("Msg");
                if ("y".equals(Status)) {
                    CustomToast.showToast(getString(R.string.jubaochenggong));
                    finish();
                } else {
                    CustomToast.showToast(Msg);
                }
            }

            @Override
            public void onFailure(IOException E) {

            }
        });
    }

    /**
     * Draws each reason as a row and turns row taps into a single selection by rewriting the flags
     * in the shared list.
     */
    class ConditionAdapter extends BaseAdapter {
        public ConditionAdapter() {
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list.
            return conditions == null ? 0 : conditions.size();
        }

        @Override
        public Object getItem(int i) {
            return conditions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                // Rows are inflated once and then recycled, so both branches below must set the
                // text colour and check-mark visibility for the current item.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_xingqu, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView imgCheck = (ImageView) convertView.findViewById(R.id.img_select);
            textView.setText(conditions.get(i).getName());

            if (conditions.get(i).isSelect()) {
                textView.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.colorDarkText));
                imgCheck.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(ContextCompat.getColor(ReportActivity.this, R.color.colorLightText));
                imgCheck.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind, so the captured i always matches the row's
            // current position rather than the position it was first inflated for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing every flag first keeps the choice single. notifyDataSetChanged then
                    // redraws all rows, so the previous check mark disappears.
                    for (Condition c : conditions) {
                        c.setSelect(false);
                    }
                    conditions.get(i).setSelect(true);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
