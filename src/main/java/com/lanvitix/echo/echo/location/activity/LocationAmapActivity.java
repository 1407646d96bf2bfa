/*
 * Requests a single high-accuracy fix from the AMap location client started in onCreate and shows
 * its longitude and latitude. On confirm it returns that fix together with the typed place name as
 * the activity result. Confirm is refused until a fix has arrived and until the name is non-empty;
 * the back button finishes without setting a result.
 */
package com.lanvitix.echo.echo.location.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.utils.CustomToast;

/**
 * 选择位置：定位到当前位置，输入地点名称后返回 x 经度、y 纬度、address 地点名称
 */
public class LocationAmapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    private TextView positionText;
    private EditText addressInput;
    private AMapLocationClient locationClient;
    /**
     * Null until the first location callback. While it is null, confirm only shows the
     * still-locating toast.
     */
    private AMapLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_amap);
        initViews();
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // With once-location mode the listener fires a single time, so the displayed and returned
        // coordinates do not change afterwards.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        // The listener is set before startLocation so the first callback cannot be missed.
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    protected void initViews() {
        ImageView backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        positionText = findViewById(R.id.tv_weizhi);
        addressInput = findViewById(R.id.et_address);
        findViewById(R.id.tv_queding).setOnClickListener(this);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stores the fix that confirm will return. The label shows longitude first, then latitude.
        location = aMapLocation;
        positionText.setText(getString(R.string.ts_jingweidu, location.getLongitude(), location.getLatitude()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_queding:
                // Trimming makes a whitespace-only name count as empty.
                String address = addressInput.getText().toString().trim();
                if (location == null) {
                    CustomToast.showToast(getString(R.string.ts_dingweizhong));
                } else if (TextUtils.isEmpty(address)) {
                    CustomToast.showToast(getString(R.string.shuruweizhimingcheng));
                } else {
                    // Callers read longitude from "x", latitude from "y" (both doubles) and the
                    // trimmed name from "address".
                    setResult(RESULT_OK, new Intent().putExtra("x", location.getLongitude())
                            .putExtra("y", location.getLatitude()).putExtra("address", address));
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client when the activity is destroyed, whether or not a fix has
        // arrived.
        locationClient.stopLocation();
    }
}
