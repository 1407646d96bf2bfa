/*
 * Collects a new user's nickname, gender, age, constellation and height, checks that each is
 * filled in, and posts them to the profile-edit endpoint. On success it stores the nickname the
 * server returned and moves to the avatar step. Age and constellation come from
 * SelectionContackActivity, launched with type 1 or 2. onActivityResult writes the age text or
 * keeps the chosen Condition and shows its name. submitUserInfo reads that Condition's id, and the
 * non-empty check on the constellation label makes sure one was picked first.
 */
package com.lanvitix.echo.echo.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.SelectionContackActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.UserInfo1;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView saveButton;
	private EditText nameEdit;
	private EditText heightEdit;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	private TextView ageText;
	private RelativeLayout ageLayout;
	private RelativeLayout constellationLayout;
	private TextView constellationText;
	/**
	 * Set only by a constellation pick; its id, not its displayed name, is what the server
	 * receives.
	 */
	private Condition constellation;
	private long lastBackPressTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_userinfo);
		// Registers with the application's activity list, which finishAllActivities uses when back
		// is pressed twice.
		BaseApplication.instance.addActivity(this);
		initViews();
	}
	
	@Override
	protected void initViews() {
		saveButton=(TextView)findViewById(R.id.tv_baocun);
		saveButton.setOnClickListener(this);
		nameEdit=(EditText)findViewById(R.id.et_name);
		maleRadio=(RadioButton)findViewById(R.id.rb_nan);
		femaleRadio=(RadioButton)findViewById(R.id.rb_nv);
		ageText=(TextView)findViewById(R.id.tv_shengri);
		heightEdit=(EditText)findViewById(R.id.et_shengao);
		ageLayout=findViewById(R.id.rl_age);
		ageLayout.setOnClickListener(this);
		constellationText=findViewById(R.id.tv_xingzuo);
		constellationLayout=findViewById(R.id.rl_xingzuo);
		constellationLayout.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_age:
				// Request code 1 with type 1 picks the age, and request code 2 with type 2 picks
				// the constellation; onActivityResult tells them apart by request code.
				startActivityForResult(new Intent(this,SelectionContackActivity.class).putExtra("type",1),1);
				break;
			case R.id.rl_xingzuo:
				startActivityForResult(new Intent(this,SelectionContackActivity.class).putExtra("type",2),2);
				break;
			case R.id.tv_baocun:
				// Fields are checked in the order name, age, constellation, height, and only the
				// first empty one is reported; text is trimmed, so a field holding only spaces
				// counts as empty.
				if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
					CustomToast.showToast(getString(R.string.qingshurunicheng));
				}else if(TextUtils.isEmpty(ageText.getText().toString().trim())){
					CustomToast.showToast(getString(R.string.qingxuanzenianling));
				}
				else if(TextUtils.isEmpty(constellationText.getText().toString().trim())){
					CustomToast.showToast(getString(R.string.qingxuanzexingzuo));
				}else if(TextUtils.isEmpty(heightEdit.getText().toString().trim())){
					CustomToast.showToast(getString(R.string.qingshurushengao));
				}else{
					submitUserInfo();
				}
				break;
		}
	}

    /**
     * 提交个人基本信息
     */
    private void submitUserInfo() {
        HashMap<String,String> params=new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("petName",nameEdit.getText().toString().trim());
        // Gender is "1" when male is checked and "2" otherwise, so "2" is also sent when neither
        // button is checked.
        if(maleRadio.isChecked()){
        	params.put("gender","1");
		}else{
            params.put("gender","2");
		}
		params.put("height",heightEdit.getText().toString().trim());
        // Age is sent as the text shown in ageText, exactly as the age picker returned it.
        params.put("age",ageText.getText().toString().trim());;
		// Appending "" turns the Condition's id into its string form for the form parameters.
		params.put("constellation",constellation.getId()+"");
        HttpUtils.doPostMain(this, ApiUrls.editUserInfoUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                String data=JSON.parseObject(json).getString("Data");
                String status=JSON.parseObject(json).getString("Status");
                String msg=JSON.parseObject(json).getString("Msg");
                // Only status "y" moves on; any other status does nothing here and leaves the user
                // on the form.
                if("y".equals(status)){
                	List<UserInfo1> userInfo1s=JSON.parseArray(data,UserInfo1.class);
                	// Takes the nickname from the first UserInfo1 in the returned Data array, so
                	// the stored value is the server's, not the typed text.
                	BaseApplication.petName=userInfo1s.get(0).getPetName();
					BaseApplication.saveProfile();
                	// The "PetName" tag tells EventBus subscribers that the nickname changed.
                	EventBus.getDefault().post(new MessageEvent("PetName"));
					BaseApplication.saveProfile();
                	openActivity(AddHeadImgActivity.class);
                	finish();
                    CustomToast.showToast("保存成功");
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches require RESULT_OK, so a cancelled picker leaves the earlier age or
		// constellation as it was.
		if(resultCode==RESULT_OK&&requestCode==1){
			String age=data.getStringExtra("age");
			ageText.setText(age);
		}else if(resultCode==RESULT_OK&&requestCode==2){
			// The picker returns a serializable Condition under "xingzuo"; the whole object is
			// kept so that submit can send its id.
			constellation=(Condition)data.getSerializableExtra("xingzuo");
			constellationText.setText(constellation.getName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same double-back rule as the avatar screen: press twice within 2000 ms to finish all
		// tracked activities; the back key is always consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.zaiantuichu), Toast.LENGTH_LONG).show();
				lastBackPressTime = System.currentTimeMillis();
			}else {
				BaseApplication.instance.finishAllActivities();
			}
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
