/*
 * Shows the user's friends in a ListView, reading from the fragment's friends list, which the
 * inner adapter also reads directly. The list is fetched only when an EventBus MessageEvent with
 * the message "friend" arrives. The fragment registers on the bus in onViewCreated and unregisters
 * in onDestroyView, so such events reach it only while its view exists. A tap opens a NIM
 * peer-to-peer chat using the friend's IM account. A long press asks for confirmation, posts a
 * delete request, and removes the friend locally once the server answers with status "y".
 */
package com.lanvitix.echo.echo.friend;

import android.content.Context;
import android.graphics.Color;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.netease.nim.uikit.api.NimUIKit;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.base.BaseFragment;
import com.lanvitix.echo.echo.bean.Friend;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友（互相喜欢的人）：点击进入聊天，长按删除。消息页切到好友标签时发 "friend" 刷新
 */
public class FriendFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ListView listView;
    /**
     * The network callbacks change this list and the adapter indexes it by position, so each
     * change is followed by notifyDataSetChanged to keep getCount in step.
     */
    private List<Friend> friends = new ArrayList<>();
    private FriendAdapter adapter;

    public FriendFragment() {
        // Required empty public constructor
    }

    public static FriendFragment newInstance(String param1, String param2) {
        FriendFragment fragment = new FriendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list_view);
        // The empty view stays visible until the first "friend" event has loaded a non-empty list,
        // because nothing is fetched before that event.
        listView.setEmptyView(view.findViewById(R.id.tv_no_data));
        adapter = new FriendAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 和 CommentAdapter 一样，没有云信账号的好友不响应
                if (!TextUtils.isEmpty(friends.get(position).getIMAccid())) {
                    NimUIKit.startP2PSession(getActivity(), friends.get(position).getIMAccid());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showpop(friends.get(position));
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open a chat for the same row.
                return true;
            }
        });
        // This registration is paired with the unregister in onDestroyView, so each view lifetime
        // registers exactly once and no event handler runs against a destroyed view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Any other message is ignored and the list stays as it was last loaded.
        if ("friend".equals(event.getMessage())) {
            loadFriends();
        }
    }

    /**
     * Posts the current userId. On status "y" the whole list is replaced by the parsed Data array,
     * so friends removed on the server disappear here too. Any other status shows the server's Msg
     * as a toast. A network failure is silent and keeps the old list.
     */
    private void loadFriends() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        HttpUtils.doPostMain(getActivity(), ApiUrls.getFriendListUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                String data = JSON.parseObject(result).getString("Data");
                String status = JSON.parseObject(result).getString("Status");
                String msg = JSON.parseObject(result).getString("Msg");
                if ("y".equals(status)) {
                    // Clearing before addAll makes a reload replace the list instead of appending
                    // a second copy of every friend.
                    friends.clear();
                    friends.addAll(JSON.parseArray(data, Friend.class));
                    adapter.notifyDataSetChanged();
                } else {
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * The negative button only closes the dialog. The positive button starts the delete request,
     * so nothing is removed until the user confirms.
     */
    private void showpop(final Friend friend) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage(R.string.quedingshanchu);
        b.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                friendDel(friend);
                // friendDel only starts an asynchronous request, so the dialog closes at once,
                // before the server has answered.
                dialog.dismiss();
            }
        });
        b.show();
    }

    /**
     * Sends both the user's and the friend's ids. The list changes only on status "y", while the
     * server's Msg is shown as a toast whatever the status was.
     */
    private void friendDel(final Friend friend) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("friendId", friend.getUserId());
        HttpUtils.doPostMain(getActivity(), ApiUrls.friendDelUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                String status = JSON.parseObject(result).getString("Status");
                String msg = JSON.parseObject(result).getString("Msg");
                if ("y".equals(status)) {
                    // Removes the Friend object that was long-pressed, then notifies so the
                    // adapter's count matches the shortened list.
                    friends.remove(friend);
                    adapter.notifyDataSetChanged();
                }
                CustomToast.showToast(msg);
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * Inner class so it can read the outer friends list directly. Item ids are just positions.
     */
    class FriendAdapter extends BaseAdapter {
        private Context context;
        private RequestOptions options;

        FriendAdapter(Context context) {
            this.context = context;
            // The circular transform is built once here and applied to every avatar load.
            options = new RequestOptions().transform(new GlideCircleTransform(context, 1, Color.WHITE));
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the views are looked up again on every call because there
            // is no holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
            }
            TextView tv_name = convertView.findViewById(R.id.tv_name);
            ImageView img_photo = convertView.findViewById(R.id.img_photo);
            tv_name.setText(friends.get(position).getPetName());
            // Loading into a recycled ImageView makes Glide replace whatever request was
            // previously bound to that view, so a scrolled row does not show an old avatar.
            Glide.with(context).load(friends.get(position).getHeadImg()).apply(options).into(img_photo);
            return convertView;
        }
    }
}
