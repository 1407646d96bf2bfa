/*
 * Shows a bottom-anchored picker for a province and a city, filled by two server calls.
 * loadProvinces fills the province wheel and then loads the cities of the first province. Each
 * time the province wheel stops scrolling, loadCities replaces the city list and resets the city
 * wheel to its first item. provinceIndex and cityIndex follow the wheels, and the finish text
 * returns the chosen Address and AddressCity as extras "sheng" and "shi" with RESULT_OK.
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
import com.lanvitix.echo.echo.bean.Address;
import com.lanvitix.echo.echo.bean.AddressCity;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.wheelview.AbstractWheelAdapter;
import com.lanvitix.echo.echo.views.wheelview.OnWheelScrollListener;
import com.lanvitix.echo.echo.views.wheelview.WheelView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAddressActivity extends Activity {

    private TextView finishText;
    private WheelView provinceWheel;
    private WheelView cityWheel;

    private List<Address> provinces;
    private List<AddressCity> cities;

    /**
     * Updated only when a wheel stops scrolling; cityIndex is also reset to 0 whenever a new city
     * list loads.
     */
    private int provinceIndex;
    private int cityIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        finishText = (TextView) findViewById(R.id.tv_finish);
        provinceWheel = (WheelView) findViewById(R.id.wheelView_province);
        cityWheel = (WheelView) findViewById(R.id.wheelView_city);
        BaseApplication.instance.addActivity(this);
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

        // Window height is 30% of the screen (a 1920 px tall display gives 576 px), and width is
        // the full screen width.
        p.height = (int) (d.getHeight() * 0.3); // 高度设置为屏幕的0.3

        p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕的1.0
        getWindow().setAttributes(p);
        // Bottom gravity keeps the shortened window along the lower edge.
        getWindow().setGravity(Gravity.BOTTOM);
        provinceWheel.addScrollingListener(new OnWheelScrollListener() {

            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                provinceIndex = wheel.getCurrentItem();
                // Every stop of the province wheel sends a request, and each response replaces the
                // city list whenever it arrives.
                loadCities(provinces.get(wheel.getCurrentItem()).getProvinceid());
            }
        });
        cityWheel.addScrollingListener(new OnWheelScrollListener() {

            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                cityIndex = wheel.getCurrentItem();
            }
        });

        finishText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If either list has not loaded, the window closes without setResult, so the
                // caller gets the default RESULT_CANCELED.
                if(provinces!=null&&cities!=null){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Indices come from the last scroll stop, or from 0 when the lists were first
                    // set.
                    bundle.putSerializable("sheng",provinces.get(provinceIndex));
                    bundle.putSerializable("shi",cities.get(cityIndex));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        loadProvinces();
    }

    /**
     * 加载省份信息
     */
    private void loadProvinces() {
        Map<String, String> params = new HashMap<>();

        // The province list is requested with no parameters.
        HttpUtils.doPostMain(this, ApiUrls.getProvincesUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    String Data = JSON.parseObject(result).getString("Data");
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if("y".equals(Status)){
                        provinces= JSON.parseArray(Data,Address.class);
                        provinceWheel.setViewAdapter(new ProvinceAdapter(SelectAddressActivity.this, provinces));
                        provinceWheel.setCurrentItem(0);
                        // Loads the cities of the first province at once; provinces.get(0)
                        // requires the server to return at least one entry.
                        loadCities(provinces.get(0).getProvinceid());

                    }else{
                        CustomToast.showToast(Msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException error) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    private void loadCities(int provinceId) {
        Map<String, String> params = new HashMap<>();
        params.put("pId",provinceId+"");

        HttpUtils.doPostMain(this, ApiUrls.getCitiesUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    String Data = JSON.parseObject(result).getString("Data");
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if("y".equals(Status)){
                        cities= JSON.parseArray(Data,AddressCity.class);
                        cityWheel.setViewAdapter(new CityAdapter(SelectAddressActivity.this, cities));
                        cityWheel.setCurrentItem(0);
                        // Reset together with the wheel, because the new list may be shorter than
                        // the old index.
                        cityIndex = 0;

                    }else{
                        CustomToast.showToast(Msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException error) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_bottom_in1, R.anim.push_bottom_out1);
    }


    /**
     * Supplies province names to the wheel by position; an index outside the list yields null.
     */
    class ProvinceAdapter extends AbstractWheelAdapter {

        // 省份列表
        private List<Address> items;

        // 构造方法
        public ProvinceAdapter(Context context, List<Address> items) {
            super(context);
            this.items = items;
        }

        @Override
        public CharSequence getItemText(int index) {
            if (index >= 0 && index < items.size()) {
                CharSequence provinceName = items.get(index).getProvince();
                return provinceName instanceof CharSequence ? provinceName : provinceName.toString();
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            // Returns the list size, so an empty list gives 0.
            return items.size() != 0 ? items.size() : 0;
        }
    }

    /**
     * Same scheme as ProvinceAdapter, over the city list of the currently loaded province.
     */
    class CityAdapter extends AbstractWheelAdapter {
        // 城市列表
        private List<AddressCity> items;
        public CityAdapter(Context context, List<AddressCity> items) {
            super(context);
            this.items = items;
        }
        @Override
        public CharSequence getItemText(int index) {
            if (index >= 0 && index < items.size()) {
                CharSequence cityName = items.get(index).getCity();
                return cityName instanceof CharSequence ? cityName : cityName.toString();
            }
            return null;
        }
        @Override
        public int getItemsCount() {
            return items.size() != 0 ? items.size() : 0;
        }
    }
}
