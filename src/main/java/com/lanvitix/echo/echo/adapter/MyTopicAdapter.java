/*
 * Lists the user's topic answers, showing the title, answer text, time, reply count and an unread
 * marker for each. Tapping a row opens HtDetailActivity with that MyTopic as the "item" extra.
 * Long-pressing opens a dialog, and tapping its view posts a delete request and closes the dialog.
 * When the reply status is "y", the answer is removed from the shared list and the list redraws;
 * the server's message is toasted either way.
 */
package com.lanvitix.echo.echo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.HtDetailActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.MyTopic;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 我的话题回答：点击打开回答详情，长按删除
 */
public class MyTopicAdapter extends BaseAdapter {
    private List<MyTopic> list;
    /**
     * An Activity is needed, not just a Context, because the adapter starts activities and builds
     * an AlertDialog.
     */
    private Activity context;

    public MyTopicAdapter(List<MyTopic> list, Activity context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row and binds its listeners to that
        // row's own topic.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_topic, parent, false);
        final MyTopic topic = list.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(topic.getTopicTitle());
        ((TextView) view.findViewById(R.id.tv_content)).setText(topic.getTopicAnswer().getAnswerContent());
        ((TextView) view.findViewById(R.id.tv_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(topic.getTopicAnswer().getCreateTime()));
        ((TextView) view.findViewById(R.id.tv_pinglun)).setText(topic.getTopicAnswer().getNum() + context.getString(R.string.tiaohuifu));
        ImageView readImage = (ImageView) view.findViewById(R.id.img_read);
        // The marker shows only when the unread count is above zero; GONE means it takes no space
        // otherwise.
        readImage.setVisibility(topic.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, HtDetailActivity.class).putExtra("item", topic));
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showpop(topic);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        return view;
    }

    private void showpop(final MyTopic topic) {
        // No parent is passed because the dialog supplies its own container for the view.
        View inflate = LayoutInflater.from(context).inflate(R.layout.pop_del, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);
        final AlertDialog show = builder.show();
        // The whole dialog view acts as the delete button, and the dialog closes as soon as the
        // request is sent, before any reply arrives.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerDel(topic);
                show.dismiss();
            }
        });
    }

    private void answerDel(final MyTopic topic) {
        HashMap<String, String> map = new HashMap<>();
        // The caller is identified by userId plus the stored password sent as "code", and the
        // answer by its id converted to a string.
        map.put("userId", BaseApplication.userId);
        map.put("id", topic.getTopicAnswer().getId() + "");
        map.put("code", BaseApplication.password);
        HttpUtils.doPostMain(context, ApiUrls.topicAnswerDelUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String backinfo) {
                // The reply is parsed once for each field, and a "Status" of "y" means the delete
                // succeeded.
                String status = JSON.parseObject(backinfo).getString("Status");
                String msg = JSON.parseObject(backinfo).getString("Msg");
                if ("y".equals(status)) {
                    // Removing the same object from the list this adapter reads, then calling
                    // notifyDataSetChanged, drops that row from the screen.
                    list.remove(topic);
                    notifyDataSetChanged();
                }
                // The server's message is toasted on success and on failure.
                CustomToast.showToast(msg);
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }
}
