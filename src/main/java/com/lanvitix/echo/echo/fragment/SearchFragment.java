/*
 * Runs a swipe-card discovery screen. When the view is created, it either fetches the user's saved
 * addresses (when BaseApplication.hasAddressList is set) or asks AMap for a single location fix;
 * either path ends in loadCards, which posts the filters held in BaseApplication and shows the
 * returned users as a card stack. A right swipe sends the top card's user to the follow endpoint
 * and a left swipe to the ignore endpoint; a confirmed swipe records swipeState, which the back
 * button later sends to the server to restore that card. Another batch is requested when exactly
 * one card is left, either after a swipe or after PersonalActivity returns a non-zero "type". The
 * EventBus messages "search" and "Login" start reloads, and "dingwei" is posted whenever a new
 * position is stored.
 */
package com.lanvitix.echo.echo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.nordenor.swipecardrecyclerview.CardRemovedListener;
import com.nordenor.swipecardrecyclerview.SwipeCardLayoutManager;
import com.nordenor.swipecardrecyclerview.SwipeCardRecyclerView;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.PersonalActivity;
import com.lanvitix.echo.echo.activity.RandomActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.base.BaseFragment;
import com.lanvitix.echo.echo.bean.AddressItem;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.LocalData;
import com.lanvitix.echo.echo.bean.SwipeCardBean;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.GlideRoundTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.utils.MyUtil;
import com.lanvitix.echo.echo.utils.PermissionHelper;
import com.lanvitix.echo.echo.utils.PermissionInterface;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 探索页面
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener, PermissionInterface {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Created in onCreate with this fragment as its callback, so getPermissions,
     * getPermissionsRequestCode and the success and failure methods below drive it.
     */
    private PermissionHelper permissionHelper;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * avatarImage shows the signed-in user's own round avatar, and loadingImage is the spinner
     * started at the end of onViewCreated.
     */
    private ImageView avatarImage, loadingImage;// 头像
    private ImageView backImage;// 返回
    private ImageView suiliaoImage;// 遂聊

    private RotateAnimation rotateAnimation;// 旋转动画

    private SwipeCardRecyclerView recyclerView;
    private RequestOptions glideOptions;

    /**
     * A new adapter is built and set each time the card list changes, rather than notifying the
     * existing one.
     */
    private CardAdapter cardAdapter;
    /**
     * The swipe callbacks and onActivityResult all treat the last element as the top card of the
     * stack.
     */
    private List<SwipeCardBean> swipeCards = new ArrayList<>();
    /**
     * Set to 1 or 2 only after the server confirms a like or ignore, sent as "type" by
     * restoreLastCard, and set back to 0 once a restore returns cards, so each confirmed swipe can
     * be restored at most once.
     */
    private int swipeState = 0;// 0:无,1:喜欢,2:忽略

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so the system can restore them when it recreates the
        // fragment.
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered for the fragment's whole life and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        permissionHelper = new PermissionHelper(getActivity(), this);
        // Permissions are requested as soon as the fragment is created. A refusal ends up in
        // requestPermissionsFail, which closes the host activity.
        permissionHelper.requestPermissions();
        // The radius is 16dp converted to pixels for the device. The corner flags are passed to
        // GlideRoundTransform as given, and glideOptions is applied to every card picture in
        // bindData.
        GlideRoundTransform roundTransform = new GlideRoundTransform(getActivity(), MyUtil.dip2px(getActivity(), 16));
        roundTransform.setExceptCorner(false, false, true, true);
        glideOptions = new RequestOptions()
                .transform(roundTransform);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingImage = view.findViewById(R.id.img_load);
        suiliaoImage = view.findViewById(R.id.img_suiliao);
        avatarImage = view.findViewById(R.id.img_touxiang);
        // The user's own avatar is loaded only when a URL is present; otherwise the layout's
        // default image stays.
        if (!TextUtils.isEmpty(BaseApplication.headImg)) {
            Glide.with(getActivity())
                    .load(BaseApplication.headImg)
                    .apply(new RequestOptions()
                            .transform(new GlideCircleTransform(getActivity(), 1, Color.WHITE)))
                    .into(avatarImage);
        }
        suiliaoImage.setOnClickListener(this);
        backImage = view.findViewById(R.id.img_fanhui);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restoring is allowed only after a confirmed swipe (swipeState 1 or 2). With
                // state 0, a toast is shown instead and no request is sent.
                if (swipeState != 0) {
                    restoreLastCard();
                } else {
                    CustomToast.showToast(getString(R.string.nihaimeiyou));
                }
            }
        });

        // swipeCards belongs to the fragment, not the view, so it is emptied here to keep a
        // recreated view from starting with the previous view's cards.
        swipeCards.clear();
        recyclerView.setLayoutManager(new SwipeCardLayoutManager());
        // A saved address takes priority. A device location fix is requested only when the user
        // has no address list.
        if (BaseApplication.hasAddressList) {
            loadAddresses();
        } else {// 否则去获取定位
            startLocation();
        }
        recyclerView.setRemovedListener(new CardRemovedListener() {
            // 喜欢
            @Override
            public void onSwipedRight() {
                // The user id is read from the last element of swipeCards, which is the top card.
                Log.d("打印id", swipeCards.get(swipeCards.size() - 1).getUserId() + "喜欢" + "=========" + swipeCards.size());
                likeCard(swipeCards.get(swipeCards.size() - 1).getUserId());
            }

            // 忽略
            @Override
            public void onSwipedLeft() {
                Log.d("打印id", swipeCards.get(swipeCards.size() - 1).getUserId() + "忽略" + "=========" + swipeCards.size());
                ignoreCard(swipeCards.get(swipeCards.size() - 1).getUserId());
            }
        });
        LinearInterpolator lin = new LinearInterpolator();//匀速
        // Rotates from 0 to 359 degrees around the view's own centre. With a 5000 ms duration, a
        // linear interpolator and infinite repeats, the spinner makes about one turn every five
        // seconds at constant speed until the view goes away.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//后四个参数用于设置围绕哪个圆心旋转，可以设置已自身中心旋转
        rotateAnimation.setDuration(5000);//动画的执行时间
        rotateAnimation.setInterpolator(lin);//设置动画的插入器
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置动画的重复次数
        rotateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        loadingImage.startAnimation(rotateAnimation);// 开始动画
    }

    /**
     * 恢复上一次滑走的卡片
     */
    private void restoreLastCard() {
        // The last swipe's type is sent as a string, for example "1" after a like or "2" after an
        // ignore.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("type", swipeState + "");
        HttpUtils.doPostMain(ApiUrls.restoreIgnoreUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String response) {
                // isAdded() guards against a reply that arrives after the fragment has been
                // detached, when getActivity() and the views can no longer be used.
                if (!TextUtils.isEmpty(response) && isAdded()) {
                    String data = JSON.parseObject(response).getString("Data");
                    String status = JSON.parseObject(response).getString("Status");
                    String msg = JSON.parseObject(response).getString("Msg");
                    if ("y".equals(status)) {
                        List<SwipeCardBean> cards = JSON.parseArray(data, SwipeCardBean.class);
                        // Restored cards are appended after the existing ones, so they become the
                        // top of the stack. swipeState is reset only when at least one card came
                        // back.
                        if (cards != null && cards.size() > 0) {
                            swipeCards.addAll(cards);
                            cardAdapter = new CardAdapter(getActivity(), swipeCards);
                            recyclerView.setAdapter(cardAdapter);
                            swipeState = 0;
                        }
                    } else {
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    /**
     * 忽略缘分
     */
    private void ignoreCard(String ignoreId) {
        // Sends the ignored user's id under "ignoreId".
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("ignoreId", ignoreId);
        HttpUtils.doPostMain(ApiUrls.addIgnoreUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    String data = JSON.parseObject(response).getString("Data");
                    String status = JSON.parseObject(response).getString("Status");
                    String msg = JSON.parseObject(response).getString("Msg");
                    if ("y".equals(status)) {
                        // State 2 lets the back button ask for this ignored card to be restored.
                        swipeState = 2;
                        // When swipeCards holds exactly one element at the time of the reply, a
                        // new batch is requested. loadCards then replaces the whole list.
                        if (swipeCards.size() == 1) {
                            loadCards();
                        }
                    } else {
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    /**
     * 喜欢
     */
    private void likeCard(String follower) {
        // Sends the liked user's id under "follower".
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("follower", follower);
        HttpUtils.doPostMain(ApiUrls.addFollowUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    String data = JSON.parseObject(response).getString("Data");
                    String status = JSON.parseObject(response).getString("Status");
                    String msg = JSON.parseObject(response).getString("Msg");
                    if ("y".equals(status)) {
                        // State 1 lets the back button ask for this liked card to be restored.
                        swipeState = 1;
                        if (swipeCards.size() == 1) {
                            loadCards();
                        }
                    } else {
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    @Override
    public int getPermissionsRequestCode() {
        // Identifies this fragment's permission request when the permission result comes back.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // All four permissions are requested together in one call.
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {
        // Any refusal closes the host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * 加载卡片
     */
    private void loadCards() {
        Log.d("王磊", "找到了吗");
        // Every filter comes from static BaseApplication fields. Longitude is sent as currXAxis
        // and latitude as currYAxis, each turned into a string by appending "".
        HashMap params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("scope", BaseApplication.scope);
        params.put("autoScope", BaseApplication.autoScope);
        params.put("currXAxis", BaseApplication.longitude + "");// 经度
        params.put("currYAxis", BaseApplication.latitude + "");// 纬度
        params.put("constellation", BaseApplication.constellation);
        params.put("gender", BaseApplication.gender);
        params.put("beginAge", BaseApplication.beginAge);
        params.put("endAge", BaseApplication.endAge);
        params.put("beginHeight", BaseApplication.beginHeight);
        params.put("endHeight", BaseApplication.endHeight);

        HttpUtils.doPostMain(ApiUrls.loadUserListUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response) && isAdded()) {
                    String data = JSON.parseObject(response).getString("Data");
                    String status = JSON.parseObject(response).getString("Status");
                    String msg = JSON.parseObject(response).getString("Msg");
                    if ("y".equals(status)) {
                        // The parsed list replaces swipeCards entirely instead of being appended,
                        // and a fresh adapter is bound to it.
                        swipeCards = JSON.parseArray(data, SwipeCardBean.class);
                        cardAdapter = new CardAdapter(getActivity(), swipeCards);
                        recyclerView.setAdapter(cardAdapter);
                    } else {
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    /**
     * 加载地址列表
     */
    private void loadAddresses() {
        // Asks the server for the user's saved addresses. The one marked in use supplies the
        // coordinates; otherwise a device fix is requested.
        Log.d("王磊", "定位有没有");
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        HttpUtils.doPostMain(ApiUrls.getCoordinateListUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response) && isAdded()) {
                    String data = JSON.parseObject(response).getString("Data");
                    String status = JSON.parseObject(response).getString("Status");
                    String msg = JSON.parseObject(response).getString("Msg");
                    if ("y".equals(status)) {
                        List<AddressItem> items = JSON.parseArray(data, AddressItem.class);
                        if (items.size() > 0) {
                            boolean locationState = false;
                            // Every item with isUse equal to 1 overwrites the stored coordinates
                            // and posts "dingwei", so if several are marked the last one wins. For
                            // example, items [isUse 0, isUse 1] take the second item's X and Y as
                            // longitude and latitude, post one "dingwei", and then load cards.
                            for (AddressItem item : items) {
                                if (item.getIsUse() == 1) {
                                    locationState = true;
                                    BaseApplication.longitude = item.getGetplayX();
                                    BaseApplication.latitude = item.getGetplayY();
                                    BaseApplication.siteName = item.getSiteName();
                                    EventBus.getDefault().post(new MessageEvent("dingwei"));
                                }
                            }
                            // When no address is in use, siteName is set to the dangqianweizhi
                            // string and a device fix is requested; onLocationChanged then loads
                            // the cards.
                            if (!locationState) {
                                BaseApplication.siteName = getString(R.string.dangqianweizhi);
                                startLocation();
                            } else {
                                loadCards();
                            }
                        } else {
                            // An empty address list also falls back to a device fix.
                            startLocation();
                        }
                    } else {
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the img_suiliao click comes through here; the back button has its own listener
            // in onViewCreated.
            case R.id.img_suiliao:
                openActivity(RandomActivity.class);
                break;
        }
    }

    public void startLocation() {
        // A client still waiting for its fix is released before the next one replaces it.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getContext());
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        // Asks for high-accuracy mode and a single fix, so the listener receives one result per
        // startLocation call.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(-1);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client along with the fragment, if one was ever created.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        // The two checks are separate ifs. "search" reloads cards with the current filters, while
        // "Login" reloads the user's avatar and then the address list, which in turn leads to
        // loadCards.
        if (messageEvent.getMessage().equals("search")) {
            loadCards();
        }
        if (messageEvent.getMessage().equals("Login")) {
            Glide.with(getActivity())
                    .load(BaseApplication.headImg)
                    .apply(new RequestOptions()
                            .transform(new GlideCircleTransform(getActivity(), 1, Color.WHITE)))
                    .into(avatarImage);
            loadAddresses();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null result is ignored and a failed fix (error code other than 0) only shows the
        // failure. Otherwise the coordinates are stored and "dingwei" is posted before cards load,
        // so listeners see the new position first. The client is released after any result.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                BaseApplication.latitude = aMapLocation.getLatitude();
                BaseApplication.longitude = aMapLocation.getLongitude();
                Log.d("王磊", "定位成功啦");
                EventBus.getDefault().post(new MessageEvent("dingwei"));
                loadCards();
            } else {
                CustomToast.showToast(getString(R.string.ts_dingweishibai));
            }
            if (locationClient.isStarted()) {
                locationClient.stopLocation();
            }
            locationClient.onDestroy();
        }
    }

    /**
     * An inner class, so that it can use the fragment's glideOptions, getString and
     * startActivityForResult.
     */
    class CardAdapter extends com.nordenor.swipecardrecyclerview.CardAdapter {

        private Activity activity;
        /**
         * The constellation list that bindData searches to turn a card's constellation id into a
         * name.
         */
        List<Condition> conditions = LocalData.GetConditions(LocalData.Constellation);

        public CardAdapter(Activity mContext, List data) {
            super(data);
            this.activity = mContext;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CardViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        public CardViewHolder inflateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_renren_layout, parent, false);
            return new CardViewHolder(view);
        }

        public void bindItem(CardViewHolder holder, int position) {
            // Items are stored untyped in the base adapter's dataList, so each one is cast back to
            // SwipeCardBean here.
            holder.bindData((SwipeCardBean) dataList.get(position));
        }

        class CardViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText, ageText, photoCountText, likeCountText;// 呢称,年龄,照片数，喜欢数
            private TextView constellationText, addressText;// 星座，地址
            private ImageView sexImage, avatarImage;// 性别，头像

            public CardViewHolder(View itemView) {
                super(itemView);
                ageText = itemView.findViewById(R.id.tv_age);
                photoCountText = itemView.findViewById(R.id.tv_photo);
                likeCountText = itemView.findViewById(R.id.tv_love);
                addressText = itemView.findViewById(R.id.tv_address);
                constellationText = itemView.findViewById(R.id.tv_xingzuo);
                nameText = itemView.findViewById(R.id.tv_name);
                sexImage = itemView.findViewById(R.id.img_sex);
                avatarImage = itemView.findViewById(R.id.image_view);
            }

            public void bindData(final SwipeCardBean cardBean) {
                Glide.with(activity)
                        .load(cardBean.getHeadImg())
                        .apply(glideOptions)
                        .into(avatarImage);
                nameText.setText(cardBean.getPetName());
                ageText.setText(cardBean.getAge() + "");
                photoCountText.setText(cardBean.getPicNum() + "");
                likeCountText.setText(cardBean.getLikeNum() + "");
                // A distance below 0.1 is shown as "<0.1km". Anything else is rounded half-up to
                // one decimal, so 3.46 becomes "3.5km" and 0.05 becomes "<0.1km".
                if (cardBean.getDistrict() < 0.1) {
                    BigDecimal dis = new BigDecimal(cardBean.getDistrict()).setScale(1, BigDecimal.ROUND_HALF_UP);
                    addressText.setText(getString(R.string.juli) + "<0.1km");
                } else {
                    BigDecimal dis = new BigDecimal(cardBean.getDistrict()).setScale(1, BigDecimal.ROUND_HALF_UP);
                    addressText.setText(getString(R.string.juli) + dis + "km");
                }
                // Views are recycled, so the label is hidden first and shown only when an id
                // matches. INVISIBLE keeps its space, so the layout does not shift when no
                // constellation matches.
                constellationText.setVisibility(View.INVISIBLE);
                for (Condition con : conditions) {
                    if (con.getId() == cardBean.getConstellation()) {
                        constellationText.setText(con.getName());
                        constellationText.setVisibility(View.VISIBLE);
                    }
                }
                // A gender of 1 selects one icon; every other value, including 0, selects the
                // other.
                if (cardBean.getGender() == 1) {
                    sexImage.setImageResource(R.mipmap.synan);
                } else {
                    sexImage.setImageResource(R.mipmap.synv);
                }

                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(getActivity(), avatarImage,
                                        "sharedView");
                        // Passes the card image's height-to-width ratio as "height", for example
                        // 600 by 400 pixels gives 1.5. Request code 50 is the one onActivityResult
                        // checks, and the image is shared with the next screen under the
                        // transition name "sharedView".
                        double heightRatio = avatarImage.getMeasuredHeight() * 1.0 / avatarImage.getMeasuredWidth();
                        startActivityForResult(new Intent(activity, PersonalActivity.class)
                                        .putExtra("userid", cardBean.getUserId())
                                        .putExtra("imgurl", cardBean.getHeadImg())
                                        .putExtra("height", heightRatio)
                                , 50, optionsCompat.toBundle());
                    }
                });
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 50 with RESULT_OK is handled. A non-zero "type" removes the top card, that
        // is the last element, and rebuilds the adapter; if one card is then left, the next batch
        // is loaded.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
           if(data.getIntExtra("type", 0) != 0){// 不为零就移除
               swipeCards.remove(swipeCards.size() - 1);
               cardAdapter = new CardAdapter(getActivity(), swipeCards);
               recyclerView.setAdapter(cardAdapter);
               if (swipeCards.size() == 1) {
                   loadCards();
               }
           }
        }
    }
}
