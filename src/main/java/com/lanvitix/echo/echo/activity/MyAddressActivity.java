/*
 * Shows the user's saved places in a swipe-to-delete list and returns the one the user checks.
 * onCreate starts a single location request, and its callback builds currentAddress from a
 * successful fix before calling loadAddressList. loadAddressList replaces addressList with the
 * server's places and puts currentAddress first, checked only when no server place is marked in
 * use. Tapping a row moves the check to that row, and the back button puts the checked item into
 * the result Intent. Adding a place goes through LocationAmapActivity (request code 3) and then a
 * naming dialog. Adding and deleting both reload the whole list when the server answers with
 * Status "y".
 */
package com.lanvitix.echo.echo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.AddressItem;
import com.lanvitix.echo.echo.location.activity.LocationAmapActivity;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.utils.MyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists saved places with the current position, once located, held at index 0, and lets the user
 * mark one entry. The marked entry is handed back to the caller when leaving through the back button.
 */
public class MyAddressActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    private ImageView imageBack;
    private TextView addButton;
    private SwipeMenuListView addressListView;
    /**
     * Reads addressList directly, so every change to that list has to be followed by
     * notifyDataSetChanged on this adapter before the rows show it.
     */
    private AddressAdapter addressAdapter;
    /**
     * After a load, index 0 is currentAddress with id 0 (if a fix has set it), followed by the
     * server's items in server order.
     */
    private List<AddressItem> addressList = new ArrayList<>();


    /**
     * startLocation runs before initViews, but the first list load only starts in
     * onLocationChanged. That load ends by notifying addressAdapter, which initViews sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        BaseApplication.instance.addActivity(this);
        startLocation();
        initViews();
    }

    @Override
    protected void initViews() {
        imageBack = findViewById(R.id.img_back);
        imageBack.setOnClickListener(this);
        addButton = findViewById(R.id.tv_tianjia);
        addButton.setOnClickListener(this);
        addressListView = findViewById(R.id.listView);
        // Every row gets the same single delete item, so in onMenuItemClick that item always
        // arrives as index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                    deleteItem.setBackground(new ColorDrawable(getColor(R.color.colorOrangeText)));
                    deleteItem.setWidth(MyUtil.dip2px(MyAddressActivity.this,70));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(16);
                    deleteItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(deleteItem);
            }
        };
        // The adapter exists before any data arrives; until the first load it reports zero rows
        // because addressList starts empty.
        addressAdapter = new AddressAdapter();
        addressListView.setAdapter(addressAdapter);
        addressListView.setMenuCreator(creator);
        addressListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The creator adds only one item, so any index other than 0 falls through to
                // default and does nothing.
                switch (index) {
                    case 0:
                        // The locally built current-location entry has id 0 and no server record,
                        // so it cannot be deleted.
                        if(addressList.get(position).getId()==0) {
                            CustomToast.showToast(getString(R.string.wufashanchu));
                            return false;
                        }
                        // The delete request only goes out after the user confirms; the cancel
                        // button has no listener, so it just closes the dialog and leaves the list
                        // as it is.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MyAddressActivity.this);
                        builder.setMessage("是否删除?");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The id is looked up in addressList at the moment the confirm
                                // button is pressed, using the position captured from the swipe.
                                deleteAddress(addressList.get(position).getId());
                            }
                        }).setNegativeButton("取消", null);
                        builder.show();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The check is exclusive and only local: every row is cleared, then the tapped one is set,
        // and nothing is sent to the server. Tapping index 2 of three rows leaves isUse as 0, 0,
        // 1. A later reload overwrites these values with the server's.
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (AddressItem addressItem : addressList) {
                    addressItem.setIsUse(0);
                }
                addressList.get(position).setIsUse(1);
                addressAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends userId and the place id. Status "y" triggers a full reload, and Msg is shown for any
     * non-empty answer, whether it succeeded or not. An empty answer shows nothing, and a network
     * failure shows the failure string.
     */
    private void deleteAddress(int id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("id", id + "");
        HttpUtils.doPostMain(MyAddressActivity.this, ApiUrls.delCoordinateUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        loadAddressList();
                    }
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // RESULT_OK is set even when no row is checked; the bundle then holds no
                // addressItem entry.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // If more than one item has isUse 1, each one overwrites the same key, so the last
                // such item in list order is the one returned.
                for (AddressItem addressItem : addressList) {
                    if (addressItem.getIsUse() ==1) {
                        bundle.putSerializable("addressItem", addressItem);
                    }
                }
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_tianjia:
                // Request code 3 is the only code that onActivityResult acts on. type 1 is passed
                // to the picker as an extra.
                startActivityForResult(new Intent(MyAddressActivity.this, LocationAmapActivity.class).putExtra("type", 1), 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a picker closed without RESULT_OK, is ignored. x and y
        // default to 0 when an extra is missing, and they are passed on unchanged to the naming
        // dialog.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            double y = data.getDoubleExtra("y", 0);
            double x = data.getDoubleExtra("x", 0);
            showAddAddressDialog(x, y);
        }
    }

    /**
     * 添加收藏地址
     */
    private void showAddAddressDialog(final double x, final double y) {
        // The dialog cannot be cancelled, so only its two buttons close it; x and y stay captured
        // until the user confirms.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_add_address, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(dialogView);
        // show() both displays the dialog and returns it; the button listeners need that instance
        // to dismiss it.
        final AlertDialog dialog = builder.show();
        final EditText nameInput = dialogView.findViewById(R.id.et_name);
        TextView cancelButton = dialogView.findViewById(R.id.tv_quxiao);
        TextView confirmButton = dialogView.findViewById(R.id.tv_queding);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is empty after trimming keeps the dialog open and shows a prompt.
                // Otherwise the trimmed name is sent and the dialog closes without waiting for the
                // server.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    CustomToast.showToast(getString(R.string.shuruweizhimingcheng));
                } else {
                    addAddress(x, y, nameInput.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 保存地址
     */
    private void addAddress(double x, double y, String siteName) {
        // The coordinates are sent as the text form of the double, so 116.4 becomes "116.4".
        // Status "y" reloads the list, and Msg is shown for any non-empty answer.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("xAxis", x + "");
        params.put("yAxis", y + "");
        params.put("siteName", siteName);
        HttpUtils.doPostMain(this, ApiUrls.addCoordinateUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        loadAddressList();
                    }
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * Rebuilds the list from the server and puts currentAddress, once a fix has set it, at index 0.
     * The first load starts from onLocationChanged, whether or not the fix succeeded.
     */
    private void loadAddressList() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        // Only userId is sent. On Status "y", Data is parsed as an array of AddressItem.
        HttpUtils.doPostMain(this, ApiUrls.getCoordinateListUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        List<AddressItem> addressItems = JSON.parseArray(data, AddressItem.class);
                        // True only when the server returned at least one place; currentAddress
                        // does not count toward it.
                        BaseApplication.hasAddressList = addressItems.size() > 0;
                        BaseApplication.editor.putBoolean("HasAddressList", BaseApplication.hasAddressList).commit();
                        // Server isUse values of 0, 1 give anyInUse true, so the current position
                        // stays unchecked. All zeros leave the current position checked, so with a
                        // fix some row is always checked.
                        boolean anyInUse =false;
                        for (AddressItem addressItem : addressItems) {
                            if (addressItem.getIsUse() ==1) {
                                anyInUse = true;
                            }
                        }
                        // Without a fix (none yet, or it failed) there is no current-position entry.
                        if(currentAddress!=null){
                            if(anyInUse){
                                currentAddress.setIsUse(0);
                            }else{
                                currentAddress.setIsUse(1);
                            }
                        }
                        // The list is cleared only on a "y" answer, so a refused request or a
                        // network failure keeps the rows already shown.
                        addressList.clear();
                        addressList.addAll(addressItems);
                        // Inserted after addAll so the current position stays at index 0.
                        if(currentAddress!=null){
                            addressList.add(0,currentAddress);
                        }
                        addressAdapter.notifyDataSetChanged();
                    } else {
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * Created in startLocation and released in onDestroy; onLocationChanged stops it after the
     * first non-null callback.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Null until the first successful fix. The same object is reused on every reload, and
     * loadAddressList recomputes its isUse each time.
     */
    private AddressItem currentAddress;

    /**
     * 定位回调，以当前位置作为列表首项
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix becomes an entry with id 0 and then triggers the list load. A failed fix (error code
        // other than 0) shows the failure and loads the saved places alone. A null location leaves
        // the list unloaded.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                double y = aMapLocation.getLatitude();//获取纬度
                double x = aMapLocation.getLongitude();//获取经度
                currentAddress = new AddressItem();
                currentAddress.setId(0);
                currentAddress.setSiteName(getString(R.string.dangqianweizhi));
                currentAddress.setGetplayX(x);
                currentAddress.setGetplayY(y);
            } else {
                CustomToast.showToast(getString(R.string.ts_dingweishibai));
            }
            loadAddressList();
            // mLocationClient is set here, because startLocation assigns it before starting the
            // request that calls back.
            if (mLocationClient.isStarted()) {
                mLocationClient.stopLocation();
            }
        }
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(-1);
        //设置定位参数
        mLocationOption.setOnceLocation(true);
        // All options are filled in before this call hands them to the client.
        // setOnceLocation(true) asks for a single fix instead of repeated updates.
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client that startLocation created; onCreate always calls startLocation, so
        // the client is not null here.
        mLocationClient.onDestroy();
    }

    /**
     * Renders addressList of the enclosing activity directly, one row per item showing its name
     * and a check icon.
     */
    class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressList == null ? 0 : addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the list position, not the place id; deletion reads the id from
            // addressList.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A view is inflated only for a new row; afterwards it is reused through the
                // ViewHolder kept in its tag.
                convertView = LayoutInflater.from(MyAddressActivity.this).inflate(R.layout.item_address, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(addressList.get(position).getSiteName());
            // Both branches are needed because a reused row may still show the icon from the item
            // it displayed before.
            if (addressList.get(position).getIsUse()==1) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView checkIcon;

            ViewHolder(View view) {
                nameView = view.findViewById(R.id.tv_name);
                checkIcon = view.findViewById(R.id.img_duihao);
            }
        }
    }
}
