/*
 * Binds a list of MeetDetail.Appointment entries to comment rows, each showing an avatar, a name,
 * the content and a friend button. getView reuses convertView and rebinds every view and both
 * click listeners on each call, so the handlers always read the row at the current position. What
 * the button does depends on the entry's isFriend string: when it is "true", a tap opens a NetEase
 * IM peer-to-peer chat; otherwise showpop asks for confirmation and addFollow posts the follow
 * request. The adapter keeps the caller's list by reference and never calls notifyDataSetChanged
 * itself, so callers that change the list must do that.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.PersonalActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.MeetDetail;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 评论
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * The caller's list, stored without copying; getView and every click handler read it by
     * position.
     */
    private List<MeetDetail.Appointment> xiehuos;
    private Context context;
    /**
     * One RequestOptions with a GlideCircleTransform, built in the constructor and shared by every
     * row's avatar load.
     */
    private RequestOptions options;

    public CommentAdapter(List<MeetDetail.Appointment> xiehuo, Context context) {
        this.xiehuos = xiehuo;
        this.context = context;
        GlideCircleTransform transform = new GlideCircleTransform(context, 1, Color.WHITE);
        options = new RequestOptions().transform(transform);
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem has no such guard and is only valid for positions
        // below this count.
        return xiehuos == null ? 0 : xiehuos.size();
    }

    @Override
    public Object getItem(int position) {
        return xiehuos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused when one is offered, which is why every text, image and
        // listener below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        TextView tv_xihuan = (TextView) convertView.findViewById(R.id.tv_xihuan);
        ImageView img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PersonalActivity.class);
                intent.putExtra("userid",xiehuos.get(position).getUserId());
                context.startActivity(intent);
            }
        });
       // Only the exact string "true" counts as a friend; null or any other value shows the
       // jiahaoyou text.
       if("true".equals(xiehuos.get(position).getIsFriend())){
           tv_xihuan.setText(R.string.haibucuo);
       }else {
           tv_xihuan.setText(R.string.jiahaoyou);
       }

        Glide.with(context).load(xiehuos.get(position).getHeadImg()).apply(options).into(img_photo);
        tv_name.setText(xiehuos.get(position).getPetName());
        tv_content.setText(xiehuos.get(position).getContent());
        tv_xihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFriend is checked again when the button is tapped, rather than captured at
                // bind time.
                if("true".equals(xiehuos.get(position).getIsFriend())){
                    // Tapping a friend who has no IM account id does nothing.
                    if (!TextUtils.isEmpty(xiehuos.get(position).getIMAccid())) {
                        NimUIKit.startP2PSession(context, xiehuos.get(position).getIMAccid());

                        // shouldIgnore returns false for every message, so neither filter excludes
                        // any message. Both filters are set on NimUIKit itself, not on the session
                        // just opened.
                        MsgForwardFilter msgForwardFilter = new MsgForwardFilter() {
                            @Override
                            public boolean shouldIgnore(IMMessage message) {
                                return false;
                            }
                        };

                        NimUIKit.setMsgForwardFilter(msgForwardFilter);

                        MsgRevokeFilter msgRevokeFilter = new MsgRevokeFilter() {
                            @Override
                            public boolean shouldIgnore(IMMessage message) {
                                return false;
                            }
                        };
                        NimUIKit.setMsgRevokeFilter(msgRevokeFilter);
                    }
                }else {
                    showpop(position);
                }

            }
        });
        return convertView;
    }

    /**
     * The negative button only dismisses the dialog. The positive button sends the follow request
     * for the row's user, then dismisses at once without waiting for the reply.
     */
    private void showpop(final int position){
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(R.string.shifoujiahaoyou);
        b.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addFollow(xiehuos.get(position).getUserId());
                dialog.dismiss();
            }
        });

        b.show();
    }

    /**
     * Posts BaseApplication.userId as userId and the tapped user as follower to addFollowUrl. An
     * empty reply shows nothing. Otherwise the body is parsed as JSON: Status "y" shows the tongyi
     * string, and any other status shows the server's Msg.
     */
    private void addFollow(String peopleId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BaseApplication.userId);
        map.put("follower", peopleId);

        HttpUtils.doPostMain(ApiUrls.addFollowUrl, map, new HttpUtils.OkCallBack() {

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        CustomToast.showToast(context.getString(R.string.tongyi));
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
}
