/*
 * Shows a paged feed of DyItem entries in a pull-to-refresh list, fetched by POST from one of two
 * endpoints chosen by filterMode: 0 uses getAllMomentsUrl with page size 10, 1 uses getMomentsUrl
 * with page size 20. Pull-down resets pageIndex to 1 and the response replaces the list; pull-up
 * increments pageIndex and the response is appended, while loadFailed gives back the increment of
 * a failed pull-up. A popup with two radio buttons switches filterMode, updates the heading text
 * and reloads page 1. onResume reloads only while pageIndex is still 1. A floating send button
 * opens SendDyActivity, hides while the list scrolls and reappears with a scale-and-slide
 * animation when scrolling stops.
 */
package com.lanvitix.echo.echo.dynamic;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.SendDyActivity;
import com.lanvitix.echo.echo.adapter.DyItemAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.base.BaseFragment;
import com.lanvitix.echo.echo.bean.DyItem;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动态的片段
 */
public class DynamicFragment extends BaseFragment implements View.OnClickListener {
    // 参数名称
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView filterAllText;
    private TextView filterText;
    // 过滤模式
    private int filterMode = 0;
    /**
     * Pull-to-refresh list; its isRefreshingFromEnd() state decides, when a response arrives,
     * whether the page replaces or is appended to items.
     */
    private PullToRefreshListView listView;
    private DyItemAdapter adapter;
    /**
     * Backing list handed to the adapter; loads clear or append to this same instance and then
     * notify, so it must not be reassigned while the adapter holds it.
     */
    private List<DyItem> items;
    /**
     * One-based page number sent with each request. Pull-down sets it to 1, pull-up increments it
     * before loading, loadFailed decrements it after a failed pull-up, and onResume only loads
     * while it equals 1.
     */
    private int pageIndex = 1;
    private ImageView sendButton;
    // 属性一 ， 暂没用到
    private String param1;
    // 属性二，暂没用到
    private String param2;
    public DynamicFragment() {
        // Required empty public constructor
    }
    /**
     * Stores both strings in the argument Bundle under ARG_PARAM1 and ARG_PARAM2, where onCreate
     * reads them back into param1 and param2.
     */
    public static DynamicFragment newInstance(String param1, String param2) {
        DynamicFragment fragment = new DynamicFragment();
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
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dy, container, false);
        // Sets the pixel format of the host activity's whole window, so it affects the activity
        // and not only this fragment's views.
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * 初始化控件
     * @param view
     */
    private void initViews(View view) {
        // A new list and a new adapter are made each time the view is built, so a rebuilt view
        // starts empty until the next load fills it.
        items = new ArrayList<DyItem>();
        // 显示类别
        filterAllText = (TextView) view.findViewById(R.id.tv_quanbu);
        // 过滤
        filterText = (TextView) view.findViewById(R.id.tv_shaixuan);
        // 发送按钮
        sendButton = (ImageView) view.findViewById(R.id.img_send);
        sendButton.setOnClickListener(this);
        // The button starts visible; the scroll listener below then hides it during scrolling and
        // shows it again when scrolling stops.
        sendButton.setVisibility(View.VISIBLE);
        filterText.setOnClickListener(this);
        // 列表
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.view_no_data, null));
        // BOTH turns on pull-down and pull-up; the listener below maps pull-down to reloading page
        // 1 and pull-up to loading the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new DyItemAdapter(items, getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Resetting to 1 makes the request fetch the first page, and because this is not a
                // pull-up the success handler replaces the items.
                pageIndex = 1;
                if (filterMode == 0) {
                    loadAllDynamics();
                } else {
                    loadFriendDynamics();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Incremented before the request, e.g. after pages 1 and 2 it becomes 3; if that
                // load fails, loadFailed sets it back to 2.
                pageIndex++;
                if (filterMode == 0) {
                    loadAllDynamics();
                } else {
                    loadFriendDynamics();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only the idle state brings the button back; touch scrolling and flinging both
                // hide it.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 动画
                    animateView(sendButton, 100);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }
    /**
     * 加载好友动态
     */
    private void loadFriendDynamics() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("pageIndex", pageIndex + "");
        // Page size 20 here against 10 in loadAllDynamics, so a given pageIndex covers a different
        // slice in each filter mode.
        params.put("pageSize", "20");
        // The callback writes to items, the adapter and views directly.
        HttpUtils.doPostMain(getActivity(), ApiUrls.getMomentsUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String s) {
                // An empty body shows the network failure. Otherwise the body is read as a JSON
                // object with Status, Data and Msg fields.
                if (!TextUtils.isEmpty(s)) {
                    String mData = JSON.parseObject(s).getString("Data");
                    String mStatus = JSON.parseObject(s).getString("Status");
                    String mMsg = JSON.parseObject(s).getString("Msg");
                    // Only Status "y" turns Data into a DyItem list. Any other status shows Msg as
                    // a toast, ends the pull and leaves the list unchanged.
                    if ("y".equals(mStatus)) {
                        List<DyItem> dyItems = JSON.parseArray(mData, DyItem.class);
                        // Unless this load is a pull-up (isRefreshingFromEnd), the current items are
                        // replaced by this page. After a pull-up the page is appended.
                        if (!listView.isRefreshingFromEnd()) {
                            items.clear();
                            items.addAll(dyItems);
                            adapter.notifyDataSetChanged();
                            // onRefreshComplete() runs one second after the adapter has been notified.
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        } else {
                            items.addAll(dyItems);
                            adapter.notifyDataSetChanged();
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                        // Shown again after a good load, in case a scroll hid it.
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        loadFailed(mMsg);
                    }
                } else {
                    loadFailed(BaseApplication.instance.getString(R.string.wangluoshibai));
                }
            }

            @Override
            public void onFailure(IOException e) {
                loadFailed(BaseApplication.instance.getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * 加载所有动态
     */
    private void loadAllDynamics() {
        HashMap<String,String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("pageIndex", pageIndex + "");
        // Page size 10, half that of loadFriendDynamics.
        params.put("pageSize", "10");
        // Same handling as loadFriendDynamics: an empty body or a Status other than "y" goes to
        // loadFailed, and "y" replaces or appends the page depending on isRefreshingFromEnd.
        HttpUtils.doPostMain(getActivity(), ApiUrls.getAllMomentsUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    String mData = JSON.parseObject(s).getString("Data");
                    String mStatus = JSON.parseObject(s).getString("Status");
                    String mMsg = JSON.parseObject(s).getString("Msg");
                    if ("y".equals(mStatus)) {
                        List<DyItem> dyItems = JSON.parseArray(mData, DyItem.class);
                        if (!listView.isRefreshingFromEnd()) {
                            items.clear();
                            items.addAll(dyItems);
                            adapter.notifyDataSetChanged();
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        } else {
                            items.addAll(dyItems);
                            adapter.notifyDataSetChanged();
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        loadFailed(mMsg);
                    }
                } else {
                    loadFailed(BaseApplication.instance.getString(R.string.wangluoshibai));
                }
            }

            @Override
            public void onFailure(IOException e) {
                loadFailed(BaseApplication.instance.getString(R.string.wangluoshibai));
            }
        });
    }
    /**
     * Ends a load that brought no page: the pull stops, a pull-up gives back the page number it
     * took, and msg is shown.
     */
    private void loadFailed(String msg) {
        if (listView.isRefreshingFromEnd()) {
            pageIndex--;
        }
        listView.onRefreshComplete();
        CustomToast.showToast(msg);
    }
    @Override
    public void onClick(View view) {
        // Only the send button and the filter text are registered with this listener in initViews.
        switch (view.getId()) {
            case R.id.img_send:
                // 发送动态
                openActivity(SendDyActivity.class);
                break;
            case R.id.tv_shaixuan:
                // 过滤
                showFilterPopup();
                break;
        }
    }
    /**
     * 弹出过滤窗口
     */
    private void showFilterPopup() {
        // A new popup and content view are inflated on every click of the filter text.
        View popContentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_shaixuan, null, false);
        // Focusable popup; with a background drawable set and outside touches allowed, a touch
        // outside it dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Anchored below the filter text, shifted 100 px to the left.
        popupWindow.showAsDropDown(filterText, -100, 0);
        RadioButton rb_qianbu = (RadioButton) popContentView.findViewById(R.id.rb_qianbu);
        RadioButton rb_haoyou = (RadioButton) popContentView.findViewById(R.id.rb_haoyou);
        RadioGroup rg_group = (RadioGroup) popContentView.findViewById(R.id.rg_group);
        // The radio matching the current filterMode is checked before the listener is attached, so
        // this preselection does not trigger a load.
        if (filterMode == 0) {
            rb_qianbu.setChecked(true);
        } else {
            rb_haoyou.setChecked(true);
        }
        // Tapping the already checked button does not change the checked id, so it fires nothing:
        // the popup stays open and nothing reloads.
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_qianbu:
                        // 全部动态
                        filterMode = 0;
                        filterAllText.setText(getResources().getString(R.string.dy_quanbudongtai));
                        // Switching modes restarts at page 1 so the new endpoint's first page is
                        // fetched rather than a page number carried over from the other mode.
                        pageIndex = 1;
                        loadAllDynamics();
                        popupWindow.dismiss();
                        break;
                    case R.id.rb_haoyou:
                        // 好友动态
                        filterMode = 1;
                        filterAllText.setText(getResources().getString(R.string.dy_haoyoudongtai));
                        pageIndex = 1;
                        loadFriendDynamics();
                        popupWindow.dismiss();
                        break;
                }
            }
        });
    }
    /**
     * AnimationSet(true) shares one interpolator: the scale runs 0 to 1 around the view's centre
     * over 300 ms, while the slide moves from x px right of its place to 0 over 600 ms, e.g. x =
     * 100 starts it 100 px to the right.
     */
    private void animateView(ImageView mHiddenActionview, float x) {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnm = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnm.setDuration(300);
        set.addAnimation(scaleAnm);
        TranslateAnimation tra = new TranslateAnimation(x, 0, 0, 0);
        tra.setDuration(600);
        set.addAnimation(tra);
        mHiddenActionview.startAnimation(set);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Loads only while pageIndex is 1, such as on first display or after a pull-down; once the
        // user has paged to 2 or further, returning to the fragment keeps the loaded list and
        // fetches nothing.
        if (pageIndex == 1) {
            if (filterMode == 0) {
                loadAllDynamics();
            } else {
                loadFriendDynamics();
            }
        }
    }
}
