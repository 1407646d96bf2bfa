/*
 * Shows the signed-in user's profile page: the nickname and a round avatar are read from static
 * BaseApplication fields when the view is built, and refreshed later when EventBus delivers
 * messages. The fragment registers with the default EventBus in onCreate and unregisters in
 * onDestroy, so onEvent updates the views that initView looked up. The unread-comment and
 * unread-like badges change only on a "weidu" message, based on counters held in BaseApplication.
 * Every tappable view shares one onClick, which opens the matching screen.
 */
package com.lanvitix.echo.echo.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.EditorActivity;
import com.lanvitix.echo.echo.activity.LikeMeActivity;
import com.lanvitix.echo.echo.activity.MyDyPraiseActivity;
import com.lanvitix.echo.echo.activity.MyDynamicActivity;
import com.lanvitix.echo.echo.activity.NetImageTouchActivity;
import com.lanvitix.echo.echo.activity.SettingActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.base.BaseFragment;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageView settingImage;// 设置
    private ImageView photoImage;// 头像
    private ImageView readImage;// 动态评论未读
    private ImageView likeImage;// 喜欢评论未读
    private TextView nameText;// 呢称
    private TextView likeMeText;// 喜欢我
    private TextView dynamicText;// 我的动态
    private TextView praiseText;// 我赞过的
    private TextView editProfileText;// 编辑
    /**
     * Built once in initView and reused by every avatar load, including those in onEvent, so
     * refreshed avatars keep the same round, white-edged look.
     */
    private RequestOptions glideOptions;
    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineFragment.
     */
    public static MineFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle, not fields, because Android restores a recreated fragment's
        // arguments but not its fields.
        MineFragment fragment = new MineFragment();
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
        // The subscription is tied to the fragment's whole life, not to its view, and is matched
        // by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The transform must exist before the avatar load further down applies it.
        glideOptions = new RequestOptions()
                .transform(new GlideCircleTransform(getActivity(), 1, Color.WHITE));
        settingImage = view.findViewById(R.id.img_setting);
        photoImage = view.findViewById(R.id.img_photo);
        readImage = view.findViewById(R.id.img_read);
        likeImage = view.findViewById(R.id.img_like);
        nameText = view.findViewById(R.id.tv_name);
        likeMeText = view.findViewById(R.id.tv_likeme);
        likeMeText.setOnClickListener(this);
        dynamicText = view.findViewById(R.id.tv_dongtai);
        praiseText = view.findViewById(R.id.tv_zanguo);
        editProfileText = view.findViewById(R.id.tv_bianji);

        // TextUtils.isEmpty is true for both null and "", so a missing nickname leaves the
        // layout's default text in place.
        if (!TextUtils.isEmpty(BaseApplication.petName)) {
            nameText.setText(BaseApplication.petName);
        }
        // The avatar is loaded only when a URL is present; otherwise the layout's default image
        // stays.
        if (!TextUtils.isEmpty(BaseApplication.headImg)) {
            Log.d("头像", BaseApplication.headImg);
            Glide.with(getActivity())
                    .load(BaseApplication.headImg)
                    .apply(glideOptions)
                    .into(photoImage);
        }
        editProfileText.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        dynamicText.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        praiseText.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so views can be changed here even when
     * the post came from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        // Each message refreshes a different part of the page: "PetName" only the name, "Login"
        // the name and the avatar, "Editor" only the avatar, and "weidu" the two unread badges.
        // Any other message is ignored.
        if (messageEvent.getMessage().equals("PetName")) {
            nameText.setText(BaseApplication.petName);
        } else if (messageEvent.getMessage().equals("Login")) {
            nameText.setText(BaseApplication.petName);
            Glide.with(getActivity())
                    .load(BaseApplication.headImg)
                    .apply(glideOptions)
                    .into(photoImage);
        } else if (messageEvent.getMessage().equals("Editor")) {
            Glide.with(getActivity())
                    .load(BaseApplication.headImg)
                    .apply(glideOptions)
                    .into(photoImage);
        } else if (messageEvent.getMessage().equals("weidu")) {
            // Each badge is shown only for a count above zero. For example, unreadCommentCount 3
            // with unreadLikeCount 0 shows the comment dot and hides the like dot with GONE, so
            // the hidden dot takes no space.
            if (BaseApplication.unreadCommentCount > 0) {
                readImage.setVisibility(View.VISIBLE);
            } else {
                readImage.setVisibility(View.GONE);
            }
            if (BaseApplication.unreadLikeCount > 0) {
                likeImage.setVisibility(View.VISIBLE);
            } else {
                likeImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. An id that matches no case does nothing.
        switch (view.getId()) {
            case R.id.img_setting:// 设置
                openActivity(SettingActivity.class);
                break;
            case R.id.img_photo:// 头像展示
                // The image viewer takes a list of paths under "pic_paths", so the single current
                // avatar URL is wrapped in a one-element list.
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(BaseApplication.headImg);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pic_paths", imgs);
                startActivity(new Intent(getActivity(), NetImageTouchActivity.class).putExtras(bundle));
                break;
            case R.id.tv_likeme:// 喜欢我
                openActivity(LikeMeActivity.class);
                break;
            case R.id.tv_dongtai:// 动态
                openActivity(MyDynamicActivity.class);
                break;
            case R.id.tv_bianji:// 编辑
                openActivity(EditorActivity.class);
                break;
            case R.id.tv_zanguo:// 赞过
                openActivity(MyDyPraiseActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
