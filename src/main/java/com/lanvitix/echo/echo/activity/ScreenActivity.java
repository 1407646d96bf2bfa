/*
 * Lets the user edit the search filters (distance, auto-expand switch, gender, age range, height
 * range, constellations and location), starting from the string values held in static fields of
 * BaseApplication. onCreate parses those strings and marks the previously chosen constellations,
 * and then initViews wires every widget to them. Listeners keep the working values in instance
 * fields. The confirm button copies those values back to BaseApplication and to the "UserInfo"
 * preferences, posts a "search" MessageEvent on EventBus and closes the screen. Picking an address
 * is handled apart from this: it opens another screen for a result and sends the chosen coordinate
 * to the server at once.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jaygoo.widget.RangeSeekBar;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.MyGridViewAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.AddressItem;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.LocalData;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.MyGridView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ScreenActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tv_address, tv_distance, tv_age, tv_height, tv_xingzuo;
    private SeekBar sb_distance;
    private RadioGroup rg_xingbie;
    private RadioButton rb_buxian, rb_nan, rb_nv;
    private RangeSeekBar rsb_age, rsb_height;
    private RelativeLayout rl_constellation, rl_address;
    private Switch swi_kuoda;
    private TextView tv_queding;
    private AddressItem addressItem;
    /**
     * Pattern "0" prints a float with no decimals, rounding half-even by default; e.g. 24.6
     * becomes "25" and 24.5 becomes "24".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0");

    private List<Condition> constellationItems;  //星座数据源
    /**
     * Working copy of the age range, loaded from BaseApplication in onCreate and changed by user
     * drags; it is saved only on confirm.
     */
    private float minAge, maxAge;
    /**
     * Static, and reassigned on every onCreate; confirm writes through this editor and commits
     * once at the end.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    /**
     * Gender code: 0 for rb_buxian, 1 for rb_nan and 2 for rb_nv; it stays 0 until initViews
     * checks a button.
     */
    private int gender = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        BaseApplication.instance.addActivity(this);
        preferences = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The four strings must already be numeric, or parseFloat throws NumberFormatException and
        // the screen fails to open.
        minAge= Float.parseFloat(BaseApplication.beginAge);
        maxAge= Float.parseFloat(BaseApplication.endAge);
        minHeight= Float.parseFloat(BaseApplication.beginHeight);
        maxHeight= Float.parseFloat(BaseApplication.endHeight);
        constellationItems = LocalData.GetConditions(LocalData.Constellation);
        //初始化选择的标签
        String str = "";  //初始化字符串
        // BaseApplication.constellation holds comma-separated ids. Splitting an empty string still
        // yields one empty entry, which simply matches no item.
        String[] st = BaseApplication.constellation.split(",");
        if(st.length>0){
            for(String s1:st){
                for (Condition item : constellationItems) {
                    // Ids are compared as strings. Each match is flagged, its name is appended
                    // with a "、" separator, and its id is recorded in selectedIds so that cancel
                    // in the picker can restore this set.
                    if (s1.equals(item.getId()+"") ) {
                        str += item.getName() + "、";
                        item.setSelect(true);
                        selectedIds.add(s1);
                    }
                }
            }
            if(str.length()>0){
                // Drops the trailing separator, e.g. "A、B、" becomes "A、B".
                str=str.substring(0, str.length() - 1);
            }
        }
        constellations=str;
        initViews();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path (back arrow, confirm) leaves with the same bottom slide animation.
        overridePendingTransition(R.anim.push_bottom_in1, R.anim.push_bottom_out1);
    }

    @Override
    protected void initViews() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setText(BaseApplication.siteName);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_xingzuo = (TextView) findViewById(R.id.tv_xingzuo);
        tv_xingzuo.setText(constellations);
        sb_distance = (SeekBar) findViewById(R.id.sb_distance);
        rg_xingbie = (RadioGroup) findViewById(R.id.rg_xingbie);
        rb_buxian = (RadioButton) findViewById(R.id.rb_buxian);
        rb_nan = (RadioButton) findViewById(R.id.rb_nan);
        rb_nv = (RadioButton) findViewById(R.id.rb_nv);
        // Checking a button at the end of initViews also fires this listener, so the stored gender
        // reaches the gender field here; any unknown id falls back to 0.
        rg_xingbie.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_buxian:
                        gender=0;
                        break;
                    case R.id.rb_nan:
                        gender=1;
                        break;
                    case R.id.rb_nv:
                        gender=2;
                        break;
                    default:
                        gender=0;
                        break;
                }
            }
        });
        rsb_age = (RangeSeekBar) findViewById(R.id.rsb_age);
        rsb_height = (RangeSeekBar) findViewById(R.id.rsb_height);
        rl_constellation = (RelativeLayout) findViewById(R.id.rl_constellation);
        rl_constellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConstellationPicker();
            }
        });
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_height = (TextView) findViewById(R.id.tv_height);
        // The rules are set before setValue so that the stored range is placed on the 18–65 scale.
        rsb_age.setRules(18, 65);

        rsb_age.setValue(minAge, maxAge);

        // The initial label shows the stored strings as they are, without the "+" suffix that the
        // drag listener adds.
        tv_age.setText(BaseApplication.beginAge+"-"+BaseApplication.endAge);
        rsb_height.setRules(140, 190);
        rsb_height.setValue(minHeight, maxHeight);
        tv_height.setText(BaseApplication.beginHeight+"cm-"+BaseApplication.endHeight+"cm");
        //最小/最大值和滑块拉动时的监听事件
        rsb_height.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only user drags update minHeight/maxHeight. Programmatic changes to the bar leave the
                // stored values alone.
                if (isFromUser) {
                    // A right thumb at the top of the scale is shown as open-ended. Rounding
                    // counts here: 160.4 and 189.6 format as "160cm-190cm+".
                    if(decimalFormat.format(rightValue).equals("190")){
                        tv_height.setText(decimalFormat.format(leftValue) + "cm-"
                                + decimalFormat.format(rightValue) + "cm+");
                    }else{
                        tv_height.setText(decimalFormat.format(leftValue) + "cm-"
                                + decimalFormat.format(rightValue) + "cm");
                    }
                    rsb_height.setLeftProgressDescription(decimalFormat.format(leftValue));
                    // The raw floats are kept; rounding to whole numbers happens only on confirm.
                    minHeight=leftValue;
                    maxHeight=rightValue;
                    rsb_height.setRightProgressDescription(decimalFormat.format(rightValue));
                }
            }
        });

        rsb_age.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Like the height bar, only user drags change minAge/maxAge.
                if (isFromUser) {
                    // Same top-of-scale rule as height: 30.2 and 64.7 display as "30-65+".
                    if(decimalFormat.format(rightValue).equals("65")){
                        tv_age.setText(decimalFormat.format(leftValue) + "-"
                                + decimalFormat.format(rightValue) + "+");
                    }else{
                        tv_age.setText(decimalFormat.format(leftValue) + "-"
                                + decimalFormat.format(rightValue));
                    }
                    minAge=leftValue;
                    maxAge=rightValue;
                    rsb_age.setLeftProgressDescription(decimalFormat.format(leftValue));
                    rsb_age.setRightProgressDescription(decimalFormat.format(rightValue));
                }
            }
        });
        // The scope string must parse as an int. The listener is attached after this call, so the
        // first label comes from the next line instead.
        sb_distance.setProgress(Integer.parseInt(BaseApplication.scope));
        tv_distance.setText(BaseApplication.scope + "km");
        sb_distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // This runs for both user and programmatic changes. 100 is shown as open-ended and
                // 0 as under 1 km; e.g. 37 shows "37km".
                if (progress == 100) {
                    tv_distance.setText(progress + "km+");
                } else if (progress == 0) {
                    tv_distance.setText("<1" + "km");
                } else {
                    tv_distance.setText(progress + "km");
                }
            }
        });

        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        // Both the address row and the confirm text are routed to this activity's onClick(View).
        rl_address.setOnClickListener(this);
        swi_kuoda = (Switch) findViewById(R.id.swi_kuoda);
        tv_queding = (TextView) findViewById(R.id.tv_queding);
        tv_queding.setOnClickListener(this);
        // Only the string "1" turns the switch on; any other value, including null, leaves it off.
        if ("1".equals(BaseApplication.autoScope)) {
            swi_kuoda.setChecked(true);
        } else {
            swi_kuoda.setChecked(false);
        }
        if ("1".equals(BaseApplication.gender)) {
            rb_nan.setChecked(true);
        } else if ("2".equals(BaseApplication.gender)) {
            rb_nv.setChecked(true);
        } else {
            rb_buxian.setChecked(true);
        }
    }

    /**
     * These fields are initialised at construction, so onCreate can use them even though they are
     * declared below it. selectedIds holds the confirmed ids as strings, and constellations holds
     * the label text.
     */
    private float minHeight, maxHeight;
    private String constellations = "";
    private List<String>  selectedIds = new ArrayList<>();

    /**
     * The adapter shares the constellation list, so taps change the same Condition objects that confirm
     * reads.
     */
    private void showConstellationPicker() {
        final AlertDialog.Builder builder;
        final AlertDialog dialog;
        final MyGridView myGridView;
        final TextView tv_quxiao, tv_queding;
        // Inflated with no parent; the builder then attaches it as the dialog's content.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_constellation, null, false);
        builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // show() both creates and displays the dialog, and the buttons are looked up in the
        // inflated view afterwards.
        dialog = builder.show();
        myGridView = (MyGridView) view.findViewById(R.id.myGridView);
        tv_quxiao = (TextView) view.findViewById(R.id.tv_quxiao);
        tv_queding = (TextView) view.findViewById(R.id.tv_queding);
        final MyGridViewAdapter adapter = new MyGridViewAdapter(constellationItems, this);
        myGridView.setAdapter(adapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips one flag and has no limit on how many are selected. Dismissing
                // the dialog in any other way runs neither button handler, so the flags stay as
                // toggled.
                if (constellationItems.get(position).isSelect()) {
                    constellationItems.get(position).setSelect(false);
                } else {
                    constellationItems.get(position).setSelect(true);
                }
                adapter.notifyDataSetChanged();
            }

        });
        //取消
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps since the last confirm are taken back, so the items match selectedIds again.
                for (Condition item : constellationItems) {
                    item.setSelect(selectedIds.contains(item.getId() + ""));
                }
                dialog.dismiss();
            }
        });
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = "";  //初始化字符串
                // Rebuilt from scratch so that ids deselected in the dialog drop out.
                selectedIds.clear();
                // Ids and names follow the order of the constellation list, not the order in which they
                // were tapped.
                for (Condition item : constellationItems) {
                    if (item.isSelect()) {
                        selectedIds.add(item.getId()+"");
                        str += item.getName() + "、";
                    }
                }
                if(str.length()>0){
                    // Removes the trailing "、", as in onCreate.
                    str=str.substring(0, str.length() - 1);
                }
                constellations=str;
                tv_xingzuo.setText(constellations);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_address:
                // Request code 5 is the one onActivityResult checks for.
                startActivityForResult(new Intent(ScreenActivity.this, MyAddressActivity.class), 5);
                break;
            case R.id.tv_queding:
                // Each filter is written to BaseApplication and to the editor side by side;
                // nothing reaches storage until the commit below.
                int scope=sb_distance.getProgress();
                BaseApplication.scope=scope+"";
                editor.putString("Scope", scope+"");
                if(swi_kuoda.isChecked()){
                    BaseApplication.autoScope= 1+"";
                    editor.putString("AutoScope", 1+"");
                }else{
                    BaseApplication.autoScope= 0+"";
                    editor.putString("AutoScope", 0+"");
                }
                BaseApplication.gender=gender+"";
                editor.putString("Gender", gender+"");

                // The floats are rounded here; e.g. a drag ending at 24.6–39.2 is stored as "25"
                // and "39".
                BaseApplication.beginAge= decimalFormat.format(minAge);
                BaseApplication.endAge= decimalFormat.format(maxAge);
                editor.putString("BeginAge",decimalFormat.format(minAge));
                editor.putString("EndAge", decimalFormat.format(maxAge));
                Log.d("王五==", decimalFormat.format(minAge)+"-"+decimalFormat.format(maxAge));
                BaseApplication.beginHeight= decimalFormat.format(minHeight);
                BaseApplication.endHeight= decimalFormat.format(maxHeight);
                editor.putString("BeginHeight", decimalFormat.format(minHeight));
                editor.putString("EndHeight",decimalFormat.format(maxHeight));
                // Builds "0" followed by ",id" for each id, e.g. ids 3 and 7 give "0,3,7". With no
                // ids the string stays "0", and an empty value is stored instead.
                String str="0";
                for (String s:selectedIds) {
                    str+=","+s;
                }

                if("0".equals(str)){
                    BaseApplication.constellation="";
                    editor.putString("Constellation", "");
                }else{
                    BaseApplication.constellation=str;
                    editor.putString("Constellation", str);
                    Log.d("王五==",str);
                }
                // commit writes synchronously, so the preferences are saved before the event is
                // posted and the screen closes.
                editor.commit();
                EventBus.getDefault().post(new MessageEvent("search"));
                finish();
                break;
        }
    }

    /**
     * 提交默认地址
     */
    private void submitAddress() {
        // Requires addressItem to be non-null; onActivityResult calls this only after that check.
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("cId", addressItem.getId() + "");

        HttpUtils.doPostMain(this, ApiUrls.setDefaultCoordinateUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                // Data is not used. Status "y" means success; any other status shows Msg, and a
                // network failure shows nothing.
                if (!TextUtils.isEmpty(result)) {
                    String Data = JSON.parseObject(result).getString("Data");
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(Status)) {

                    } else {
                        CustomToast.showToast(Msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求码：5,用于判断编辑地址界面传递过来的数据
        if (requestCode == 5 && resultCode == RESULT_OK) {
            // When the result is RESULT_OK, data must be non-null here.
            addressItem = (AddressItem) data.getSerializableExtra("addressItem");
            if (addressItem != null)
                tv_address.setText(addressItem.getSiteName());
            if (addressItem != null) {
                // The location is updated in BaseApplication right away, without waiting for
                // confirm or for the server reply.
                BaseApplication.longitude = addressItem.getGetplayX();
                BaseApplication.latitude = addressItem.getGetplayY();
                // The site name is read back from the label, trimmed.
                BaseApplication.siteName = tv_address.getText().toString().trim();
                submitAddress();
            }

        }
    }
}
