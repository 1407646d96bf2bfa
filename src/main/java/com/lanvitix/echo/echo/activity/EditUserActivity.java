/*
 * Shows a profile edit screen filled from the UserInfo passed in the "user" extra. The user can
 * pick an age and a constellation through SelectionContackActivity, and the edited fields are
 * posted to the edit-user endpoint. The picker screens are started with request codes 1 and 2, and
 * onActivityResult writes their answers back into ageText and the constellation field, which
 * submitUserInfo later reads. On a "y" status, the first returned record updates the shared pet
 * name and is handed back to the caller as the "userinfo" result, and the screen closes.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.LocalData;
import com.lanvitix.echo.echo.bean.UserInfo;
import com.lanvitix.echo.echo.bean.UserInfo1;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditUserActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private EditText nameEdit;
    private RadioButton maleRadio, femaleRadio;
    private TextView ageText;
    private EditText heightEdit;
    private RelativeLayout ageLayout;
    private TextView constellationText;
    private RelativeLayout constellationLayout;
    private TextView saveButton;

    /**
     * Constellation currently chosen. It stays null when the user's stored id is 0 or matches no
     * local entry, and it is replaced by the picker's result.
     */
    private Condition constellation;
    private UserInfo userInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        BaseApplication.instance.addActivity(this);

        // Read before initViews, which dereferences it to fill the fields, so the caller must
        // supply this extra.
        userInfo = (UserInfo) this.getIntent().getSerializableExtra("user");
        initViews();
    }

    @Override
    protected void initViews() {
        saveButton = (TextView) findViewById(R.id.tv_baocun);
        saveButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_name);
        maleRadio = (RadioButton) findViewById(R.id.rb_nan);
        femaleRadio = (RadioButton) findViewById(R.id.rb_nv);
        ageText = (TextView) findViewById(R.id.tv_shengri);
        heightEdit = (EditText) findViewById(R.id.et_shengao);
        ageLayout = (RelativeLayout) findViewById(R.id.rl_age);
        ageLayout.setOnClickListener(this);
        constellationText = (TextView) findViewById(R.id.tv_xingzuo);
        constellationLayout = (RelativeLayout) findViewById(R.id.rl_xingzuo);
        constellationLayout.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);

        nameEdit.setText(userInfo.getPetName());
        ageText.setText(userInfo.getAge());
        heightEdit.setText(userInfo.getHeight());
        // An id of 0 means none was chosen, so the lookup is skipped and the label keeps its
        // layout text. Otherwise the local constellation list is scanned for the matching id. The
        // loop does not stop at a match, so with duplicate ids the last match wins.
        if(userInfo.getConstellation()!= 0) {
            List<Condition> list = LocalData.GetConditions(LocalData.Constellation);
            for (Condition condition : list) {
                if(condition.getId() == userInfo.getConstellation()){
                    constellation = condition;
                    constellationText.setText(constellation.getName());
                }
            }
        }
        // Gender 1 checks the male button. Every other value, including 0, checks the female one,
        // so a later save then sends gender "2".
        if(userInfo.getGender() ==1){
            maleRadio.setChecked(true);
        }else{
            femaleRadio.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_age:
                // Request code 1 with type 1 asks the picker for an age, and request code 2 with
                // type 2 asks for a constellation. onActivityResult tells the two answers apart by
                // these codes.
                startActivityForResult(new Intent(EditUserActivity.this, SelectionContackActivity.class).putExtra("type", 1), 1);
                break;
            case R.id.rl_xingzuo:
                startActivityForResult(new Intent(EditUserActivity.this, SelectionContackActivity.class).putExtra("type", 2), 2);
                break;
            case R.id.tv_baocun:
                submitUserInfo();
                break;
            default:

                break;
        }
    }



    /**
     * Builds the form from the current widget values rather than from userInfo, so picker choices
     * and typed edits are what get sent. Name, height and age are sent as trimmed strings, and
     * gender is "1" when the male button is checked and "2" otherwise.
     */
    private void submitUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("petName", nameEdit.getText().toString().trim());
        if (maleRadio.isChecked()) {
            params.put("gender", "1");
        } else {
            params.put("gender", "2");
        }
        params.put("height", heightEdit.getText().toString().trim());
        params.put("age", ageText.getText().toString().trim());
        // 0 stands for "no constellation chosen"
        params.put("constellation", (constellation == null ? 0 : constellation.getId()) + "");

        HttpUtils.doPostMain(EditUserActivity.this, ApiUrls.editUserInfoUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                // The response is parsed once per field. Data holds a JSON array whose first
                // element is the saved profile.
                String data = JSON.parseObject(json).getString("Data");
                String status = JSON.parseObject(json).getString("Status");
                String msg = JSON.parseObject(json).getString("Msg");
                if ("y".equals(status)) {
                    List<UserInfo1> userinfo = JSON.parseArray(data, UserInfo1.class);
                    // Updates the app-wide pet name and persists it, then posts a "PetName" event
                    // for EventBus subscribers.
                    BaseApplication.petName = userinfo.get(0).getPetName();
                    BaseApplication.saveProfile();
                    EventBus.getDefault().post(new MessageEvent("PetName"));
                    Intent result = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userinfo", userinfo.get(0));
                    result.putExtras(bundle);
                    // The result is set before finish so the caller receives RESULT_OK with the
                    // updated record under "userinfo".
                    EditUserActivity.this.setResult(RESULT_OK, result);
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
        // Both branches require RESULT_OK, so a cancelled picker leaves the current age and
        // constellation untouched. For example, requestCode 2 with RESULT_OK replaces
        // constellation with the "xingzuo" extra, and submitUserInfo then sends that object's id.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String age = data.getStringExtra("age");
            ageText.setText(age);
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            constellation = (Condition) data.getSerializableExtra("xingzuo");
            constellationText.setText(constellation.getName());
        }
    }
}
