/*
 * Collects the fields of a new meeting post, checks them, and uploads them with up to three
 * pictures as one multipart request. picPaths is shared by the picture grid, PhotoAdapter, the
 * picker result handler and uploadEcho. Its last entry is the empty placeholder that the grid
 * draws as the add tile, so real paths sit at indexes 0 to size-2. The radio groups, theme grid
 * and date picker write into fields and timeText, which onClick validates and uploadEcho reads.
 * Location picks arrive through onActivityResult before the upload reads address, latitude and
 * longitude.
 */
package com.lanvitix.echo.echo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.SendEchoAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Address;
import com.lanvitix.echo.echo.bean.AddressCity;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.LocalData;
import com.lanvitix.echo.echo.location.activity.LocationAmapActivity;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.CustomDatePicker;
import com.lanvitix.echo.echo.views.MyGridView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// 发布约局界面
public class SendEchoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;   // 返回按钮
    private TextView confirmButton;   // 确定按钮
    private MyGridView conditionGrid;   // 主题列表
    private SendEchoAdapter conditionAdapter;   // 发布约局主题适配器
    private EditText titleEdit;     // 标题
    private TextView locationText;   // 地点
    private RelativeLayout locationLayout;     // 地点布局
    private TextView timeText;  // 时间
    private RelativeLayout timeLayout;   // 时间布局
    private RadioGroup genderGroup; // 性别选择
    private EditText claimEdit;   // 要求
    private RadioGroup paymentGroup; // 买单方式
    private EditText descriptionEdit;   // 详细说明
    private MyGridView picGrid;     // 图片列表
    private PhotoAdapter photoAdapter;      // 图片适配器

    private CustomDatePicker datePicker;    // 日期选择器
    private SimpleDateFormat dateFormat;
    private String currentTime; //  日期

    /**
     * Holds the picker's most recent result; its paths are copied into picPaths in
     * onActivityResult.
     */
    ArrayList<Media> selectedMedia;
    /**
     * Sent as the gender parameter; stays 0 until a radio button in genderGroup maps to another
     * value.
     */
    private int gender = 0;     // 性别
    /**
     * Starts at 1, the same value the rb_aa button maps to, so an untouched payment group sends 1.
     */
    private int payment = 1;    // 支付方式
    /**
     * Sent as the type parameter; keeps this initial 1 until a theme tile is tapped and its
     * Condition id replaces it.
     */
    private int themeId = 1;    // 主题
    private String address;     // 地点
    /**
     * Latitude and longitude stay 0 until the location picker returns through request code 5.
     */
    private double latitude;    // 纬度
    private double longitude;   // 经度
    private Address province; // 省份
    private AddressCity cityAddress;    // 城市

    private Context context;
    /**
     * Picture paths shown in the grid and uploaded as files, followed by one empty placeholder
     * entry for the add tile.
     */
    private List<String> picPaths = new ArrayList<>();      // 约局图片


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_echo);
        context = this;
        BaseApplication.instance.addActivity(this);

        // Reset, then seed with only the placeholder so the grid opens with just the add tile;
        // getView, the grid listener and uploadEcho all treat the last entry as that tile.
        picPaths.clear();
        picPaths.add("");   // 添加一个空的用于添加图片

        initViews();
    }

    @Override
    protected void initViews() {
        // Must run before any tap on timeLayout, because onClick calls datePicker.show on the
        // object built here.
        initDatePicker();
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.tv_queding);
        confirmButton.setOnClickListener(this);

        conditionGrid = (MyGridView) findViewById(R.id.gridview);
        final List<Condition> conditions = LocalData.GetConditions(LocalData.Zhuti);
        // The first theme starts marked as selected, but themeId keeps its initial 1 rather than
        // reading this Condition's id.
        conditions.get( 0 ).setSelect( true );
        conditionAdapter = new SendEchoAdapter( conditions, context );
        conditionGrid.setAdapter( conditionAdapter );
        conditionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every flag is cleared before the tapped one is set, so exactly one theme is
                // marked; notifyDataSetChanged then redraws the grid from the updated list.
                for (int i = 0; i < conditions.size(); i++){
                    conditions.get( i ).setSelect( false );
                }
                conditions.get( position ).setSelect( true );
                themeId = conditions.get( position ).getId();
                conditionAdapter.notifyDataSetChanged();
            }
        });
        titleEdit = (EditText) findViewById(R.id.et_biaoti);
        locationText = (TextView) findViewById(R.id.tv_didian);
        locationLayout = (RelativeLayout) findViewById(R.id.rl_didian);
        locationLayout.setOnClickListener( this );
        timeText = (TextView) findViewById(R.id.tv_time);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
        timeLayout.setOnClickListener( this );
        genderGroup = (RadioGroup) findViewById(R.id.rg_xingbie);
        claimEdit = (EditText) findViewById(R.id.et_yaoqiu);
        paymentGroup = (RadioGroup) findViewById(R.id.rg_maidan);
        descriptionEdit = (EditText) findViewById(R.id.et_content);
        picGrid = (MyGridView) findViewById(R.id.gv_pic);

        photoAdapter = new PhotoAdapter();
        picGrid.setAdapter( photoAdapter );
        // 图片选择
        picGrid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // getView draws tile 3 invisible, so a tap there is ignored.
                if ( position == 3 ){
                    return;
                }
                // The last tile is the add tile. max_select_count leaves room for three pictures:
                // with only the placeholder, size 1 gives 4 - 1 = 3; with two pictures, size 3
                // gives 1. The result returns to onActivityResult under request code 3.
                if ( position == picPaths.size() - 1 ){
                    Intent intent = new Intent(SendEchoActivity.this, PickerActivity.class);
                    intent.putExtra( "select_mode", 100 );
                    intent.putExtra( "max_select_size", 180 * 1024 * 1024L );
                    intent.putExtra( "max_select_count", 4 - picPaths.size() );
                    startActivityForResult( intent, 3 );
                }else {
                    // Any other tile opens the viewer with the real paths, placeholder dropped,
                    // and the tapped position, which equals that path's index in the list.
                    ArrayList<String> picList = new ArrayList<>();
                    if ( picPaths.size() > 1 ){

                        for ( int i = 0; i < picPaths.size() - 1; i++ ){
                            picList.add( picPaths.get(i) );
                        }
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("pic_paths", picList);
                        bundle.putInt( "index", position );
                        openActivity( NetImageTouchActivity.class, bundle );
                    }
                }
            }
        } );

        // 性别选择设置
        genderGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                // rb_buxian maps to 0, rb_nan to 1 and rb_nv to 2; any other id leaves gender
                // unchanged.
                switch ( checkedId ){
                    case R.id.rb_buxian:
                        gender = 0;
                        break;
                    case R.id.rb_nan:
                        gender = 1;
                        break;
                    case R.id.rb_nv:
                        gender = 2;
                        break;
                }
            }
        } );

        paymentGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                // rb_aa maps to 1, rb_womai to 2 and rb_tamai to 3; any other id leaves payment
                // unchanged.
                switch ( checkedId ){
                    case R.id.rb_womai:
                        payment = 2;
                        break;
                    case R.id.rb_tamai:
                        payment = 3;
                        break;
                    case R.id.rb_aa:
                        payment = 1;
                        break;
                }
            }
        } );

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Each picked path is inserted at index 0, so the placeholder stays last and new paths
        // appear in reverse of the result's order. For example, picking A then B onto [X, ""]
        // gives [B, A, X, ""].
        if ( requestCode == 3 && resultCode == 19901026 ){
            selectedMedia = data.getParcelableArrayListExtra( "select_result" );
            for ( Media media : selectedMedia ){
                picPaths.add( 0, media.path);
                photoAdapter.notifyDataSetChanged();
            }
        }else if ( requestCode == 4 && resultCode == RESULT_OK ){
            province = (Address) data.getSerializableExtra( "sheng" );
            cityAddress = (AddressCity) data.getSerializableExtra( "shi" );
            locationText.setText( province.getProvince() + cityAddress.getCity() );
        }else if ( requestCode == 5 && resultCode == RESULT_OK ){
            latitude = data.getDoubleExtra( "y", 0 );
            longitude = data.getDoubleExtra( "x", 0 );
            address = data.getStringExtra( "address" );
            locationText.setText( address );
        }
    }

    // 点击事件
    @Override
    public void onClick( View v ) {
        switch ( v.getId() ){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_queding:
                // Checks run in a fixed order, and the first failure shows its toast and breaks
                // out of the switch, so each tap shows at most one message and uploads nothing.
                if ( TextUtils.isEmpty( titleEdit.getText().toString().trim() ) ){
                    CustomToast.showToast( getString( R.string.qingshurubiaoti ) );
                    break;
                }
                // Location and time count as unset while their text still equals the placeholder
                // string from resources.
                if ( locationText.getText().toString().trim().equals( getString( R.string.xuanzedidian ) ) ) {
                    CustomToast.showToast( getString( R.string.qingxuanzedidian ) );
                    break;
                }
                if ( timeText.getText().toString().trim().equals( getString( R.string.xuanzeshijian ) ) ) {
                    CustomToast.showToast( getString( R.string.qingxuanzeshijian ) );
                    break;
                }
                if ( TextUtils.isEmpty( claimEdit.getText().toString().trim() ) ){
                    CustomToast.showToast( getString( R.string.qingtianxieyaoqiu ) );
                    break;
                }
                if ( TextUtils.isEmpty( descriptionEdit.getText().toString().trim() ) ){
                    CustomToast.showToast( getString( R.string.qingshuruxiangqing ) );
                    break;
                }
                uploadEcho(); // 开始上传信息
                break;
            case R.id.rl_didian: // 选择地点
                Intent intent = new Intent(context, LocationAmapActivity.class);
                intent.putExtra( "type", 1 );
                startActivityForResult( intent, 5 );
                break;
            case R.id.rl_time:  // 选择时间

                // The picker opens at the time captured in initDatePicker, not at the last
                // selected time.
                datePicker.show( currentTime );
                break;
        }
    }

    // 发布约局
    private void uploadEcho(){
        // Numbers become strings by concatenation. xAxis carries longitude and yAxis latitude,
        // matching how they were read from the picker's "x" and "y" extras.
        Map<String, String> paramets = new HashMap<>();
        paramets.put( "userId", BaseApplication.userId );
        paramets.put( "title", titleEdit.getText().toString().trim() );
        paramets.put( "address", address );
        paramets.put( "xAxis", "" + longitude );
        paramets.put( "yAxis", "" + latitude );
        // The time is the text written into timeText by the date picker's listener.
        paramets.put( "time", timeText.getText().toString().trim() );
        paramets.put( "gender", "" + gender );
        paramets.put( "payment", "" + payment );
        paramets.put( "type", "" + themeId );
        paramets.put( "claim", claimEdit.getText().toString().trim() );
        paramets.put( "description", descriptionEdit.getText().toString().trim() );

        List<File> files = new ArrayList<>();
        // The loop stops before the last entry, so the empty placeholder is never sent as a file.
        for ( int i = 0; i < picPaths.size() - 1; i++ ){
            files.add( new File( picPaths.get( i ) ) );
        }
        Log.d( "Alice", paramets.toString() );
        // Every outcome below dismisses this dialog on the UI thread.
        final ProgressDialog progressDialog = new ProgressDialog( this );
        progressDialog.setMessage( getString( R.string.jiazaizhong ) );
        progressDialog.show();
        // Pictures go under the form field name "file". OkHttp runs these callbacks on a
        // background thread, so toasts and the dialog are posted back with runOnUiThread.
        HttpUtils.doFile(ApiUrls.meetingAddUrl, paramets, files, "file", new Callback() {
            @Override
            public void onFailure( Call call, IOException e ) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText( SendEchoActivity.this, "连接服务器失败", Toast.LENGTH_SHORT ).show();
                        progressDialog.dismiss();
                    }
                } );

            }

            @Override
            public void onResponse( Call call, Response response ) {
                // The body is not read; closing it releases the connection.
                response.close();
                // Only status 200 counts as success; any other status shows the same toast as a
                // connection failure.
                if ( response.code() == 200 ) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText( SendEchoActivity.this, "发布成功", Toast.LENGTH_SHORT );
                            toast.setGravity( Gravity.CENTER, 0, 0 );

                            toast.show();
                            progressDialog.dismiss();
                        }
                    } );
                    finish();
                } else {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText( SendEchoActivity.this, "连接服务器失败", Toast.LENGTH_SHORT ).show();
                            progressDialog.dismiss();
                        }
                    } );
                }
            }
        } );
    }

    private void initDatePicker() {
        // Locale.CHINA fixes how the digits are written. currentTime, the moment the screen opens,
        // becomes both the earliest selectable time and the picker's starting value.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA );
        currentTime = dateFormat.format( new Date() );

        // 初始化日期选择器
        datePicker = new CustomDatePicker( context, new CustomDatePicker.DateSelectListener() {
            @Override
            public void onTimeSelected( String time ) {
                timeText.setText( time );
            }
        }, currentTime, "2050-01-01 00:00:00" );
        datePicker.setTimeEnabled( true );
        datePicker.setScrollLoop( true );

    }

    /**
     * Draws picPaths as tiles. Each entry but the last is a picture with a delete button, and the
     * last entry is the add tile.
     */
    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // When picPaths is null the grid shows no tiles at all, not even the add tile.
            return picPaths == null ? 0 : picPaths.size();
        }

        @Override
        public Object getItem( int position ) {
            return picPaths.get( position );
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            if ( convertView == null ){
                // Inflated without a parent. Recycled views are reused, so every branch below sets
                // visibility explicitly rather than relying on the inflated defaults.
                convertView = LayoutInflater.from( SendEchoActivity.this ).inflate( R.layout.item_echo_photo, null );
            }
            ImageView picture = (ImageView) convertView.findViewById( R.id.img_picture );
            ImageView deleteButton = (ImageView) convertView.findViewById( R.id.img_delete);
            // The last position is the placeholder, so it gets the upload icon and no delete
            // button, which keeps the placeholder from ever being removed.
            if (position == getCount() - 1){
                deleteButton.setVisibility( View.GONE );
                Glide.with(SendEchoActivity.this).load(R.mipmap.chuanzhaopian)
                        .apply(new RequestOptions().centerCrop()).into(picture);
            } else {
                deleteButton.setVisibility( View.VISIBLE );
                Glide.with(SendEchoActivity.this).load(picPaths.get(position)).apply(new RequestOptions().centerCrop()).into(picture);
            }
            // Positions 3 and up are left blank; with three pictures this hides the add tile,
            // matching the tap guard in the grid listener. A recycled tile is shown again.
            if ( position >= 3 ){
                picture.setVisibility( View.INVISIBLE );
            } else {
                picture.setVisibility( View.VISIBLE );
            }
            deleteButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // position is captured when the tile is bound. Removing a path shifts later
                    // paths down one, and notifyDataSetChanged rebinds each tile with its new
                    // index.
                    picPaths.remove( position );
                    notifyDataSetChanged();
                }
            } );
            return convertView;
        }
    }
}
