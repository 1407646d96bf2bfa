/*
 * Shows a bottom panel with a wheel for picking one profile value and returns it to the calling
 * activity. The intent extra "type" chooses the list: 1 gives ages built locally, 2 gives
 * constellations from LocalData, and 3 gives jobs loaded from the server by loadJobs. The wheel's
 * changing listener keeps the current index in selectedIndex. The finish button reads that index
 * from the same list, puts the value in the result bundle under "age", "xingzuo" or "zhiye" with
 * RESULT_OK, and then closes the activity.
 */
package com.lanvitix.echo.echo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.Jobs;
import com.lanvitix.echo.echo.bean.LocalData;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.wheelview.AbstractWheelAdapter;
import com.lanvitix.echo.echo.views.wheelview.WheelChangedListener;
import com.lanvitix.echo.echo.views.wheelview.WheelView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  个人资料选择页
 */
public class SelectionContackActivity extends Activity {
    private WheelView wheelView;
    private TextView finishView;
    private int selectionType;
    private List<Condition> constellations;
    private AgeWheelAdapter ageAdapter;
    private ConstellationWheelAdapter constellationAdapter;
    private JobWheelAdapter jobAdapter;
    private List<String> ages = new ArrayList<>();
    private List<Jobs> jobs;
    /**
     * Index last reported by the wheel's changing listener. It starts at 0, so tapping finish
     * without scrolling returns the first entry, for example age "18".
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_selection_one);
        BaseApplication.instance.addActivity(this);
        // The caller picks the list with the extra "type" (1 age, 2 constellation, 3 job). Any
        // other value sets no adapter, and the finish button then closes without a result.
        selectionType = getIntent().getIntExtra("type", 0);
        wheelView = (WheelView) findViewById(R.id.wheelView);
        finishView = (TextView) findViewById(R.id.tv_finish);
        if (selectionType == 1){
            //选择的是年龄
            for (int i = 18; i<66;i++){
                ages.add(i+"");
            }
            ageAdapter = new AgeWheelAdapter(getApplicationContext(),ages);
            wheelView.setViewAdapter(ageAdapter);
        }else if (selectionType == 2){
            //选择的是星座
            constellations = LocalData.GetConditions(LocalData.Constellation);
            constellationAdapter = new ConstellationWheelAdapter(getApplicationContext(),constellations);
            wheelView.setViewAdapter(constellationAdapter);
        }else if (selectionType == 3){
            //选择的是工作
            loadJobs();
        }
        // Sizes the window to 40% of the display height and the full width, anchored at the
        // bottom, so the activity shows as a panel. For example, on a display 1920 pixels high,
        // p.height becomes 768.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) (d.getHeight() *0.4);
        p.width = (int) (d.getWidth() *1.0);
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);

        // Only the new index is kept. The finish handler turns it into a value from whichever list
        // matches selectionType.
        wheelView.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedIndex = newValue;
            }
        });

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Each branch reads the list that onCreate or loadJobs filled for the same type.
                // The job branch also checks that the list has arrived and that the index is in
                // range. If it hasn't or isn't, finish runs without setResult.
                if (selectionType == 1){
                    bundle.putString("age",ages.get(selectedIndex));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }else if (selectionType == 2){
                    bundle.putSerializable("xingzuo",constellations.get(selectedIndex));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }else if (selectionType == 3 && jobs != null && selectedIndex < jobs.size()){
                    bundle.putString("zhiye",jobs.get(selectedIndex).getJobName());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

    }

    /**
     * Posts an empty parameter map to the jobs endpoint and reads the JSON fields Data, Status and
     * Msg from the reply. On success the wheel gets its job adapter only after the reply arrives.
     * Until then, a tap on finish returns nothing.
     */
    private void loadJobs(){
        HashMap<String, String> map = new HashMap<>();
        HttpUtils.doPostMain(this, ApiUrls.getJobsListUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)){
                    String Data = JSON.parseObject(s).getString("Data");
                    String Status = JSON.parseObject(s).getString("Status");
                    String Msg = JSON.parseObject(s).getString("Msg");
                    // Only Status "y" fills jobs and replaces the wheel's adapter. Any other
                    // status shows Msg as a toast, an empty body does nothing, and onFailure is
                    // empty, so jobs can stay null.
                    if ("y".equals(Status)){
                        jobs = JSON.parseArray(Data, Jobs.class);
                        jobAdapter = new JobWheelAdapter(getApplicationContext(), jobs);
                        wheelView.setViewAdapter(jobAdapter);
                    }else {
                        CustomToast.showToast(Msg);
                    }
                }
            }
            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * The three wheel adapters share one shape. getItemsCount is the list size, and getItemText
     * returns the entry's label, or null for an index outside 0 to size-1.
     */
    class AgeWheelAdapter extends AbstractWheelAdapter {
        private List<String> items;

        public AgeWheelAdapter(Context context, List<String> items) {
            super(context);
            this.items = items;
        }

        @Override
        public CharSequence getItemText(int index) {
            if(index >= 0 && index < this.items.size()) {
                String text = this.items.get(index);
                return text instanceof CharSequence?text:text.toString();
            } else {
                return null;
            }
        }

        @Override
        public int getItemsCount() {
            return this.items.size();
        }
    }
    /**
     * Labels each entry with Condition.getName(). Index i matches constellations.get(i), which the
     * finish handler puts in the result.
     */
    class ConstellationWheelAdapter extends AbstractWheelAdapter {
        private List<Condition> items;

        public ConstellationWheelAdapter(Context context, List<Condition> items) {
            super(context);
            this.items = items;
        }

        @Override
        public CharSequence getItemText(int index) {
            if(index >= 0 && index < this.items.size()) {
                String text = this.items.get(index).getName();
                return text instanceof CharSequence?text:text.toString();
            } else {
                return null;
            }
        }

        @Override
        public int getItemsCount() {
            return this.items.size();
        }
    }

    /**
     * Labels each entry with Jobs.getJobName(), the same string the finish handler returns as
     * "zhiye".
     */
    class JobWheelAdapter extends AbstractWheelAdapter {
        private List<Jobs> items;

        public JobWheelAdapter(Context context, List<Jobs> items) {
            super(context);
            this.items = items;
        }

        @Override
        public CharSequence getItemText(int index) {
            if(index >= 0 && index < this.items.size()) {
                String text = this.items.get(index).getJobName();
                return text instanceof CharSequence?text:text.toString();
            } else {
                return null;
            }
        }

        @Override
        public int getItemsCount() {
            return this.items.size();
        }
    }
}
