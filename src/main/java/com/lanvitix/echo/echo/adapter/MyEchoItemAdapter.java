/*
 * Binds a list of EchoBean meetings to rows. Each row shows the organizer's name and age badge,
 * payment rule, distance, read marker, title, description, time, category icon, address,
 * requirement, wanted gender, avatar and first picture. getView inflates a new item_echo row per
 * call. A tap opens EchoDetailActivity with the meeting id, and a long press opens a delete
 * dialog. From that dialog meetingDel posts the delete; when Status is "y" it removes the item,
 * posts a "delecho" MessageEvent on the default EventBus and refreshes the rows.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.EchoDetailActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.EchoBean;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideRoundTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.utils.MyUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyEchoItemAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list, so removals and appends here change
     * that same list object.
     */
    private List<EchoBean> list = new ArrayList<>();
    private Context context;
    private RequestOptions options;
    /**
     * Category icons in meeting-type order: type n uses index n−1, so the valid types run from 1
     * to 8. For example, type 3 picks dianying, and a type above 8 would index past the end.
     */
    int[] drawbles = {R.mipmap.fbcf, R.mipmap.lvxing, R.mipmap.dianying, R.mipmap.kge, R.mipmap.yundong
            , R.mipmap.jiaowang, R.mipmap.youxi, R.mipmap.qita
    };

    public MyEchoItemAdapter(List<EchoBean> list, Context context) {
        this.list = list;
        this.context = context;
        // The corner radius is 8dp converted to pixels for this screen. The transform is built
        // once and reused for every avatar load.
        GlideRoundTransform roundTransform = new GlideRoundTransform(context, MyUtil.dip2px(context, 8));
        roundTransform.setExceptCorner(false, false, false, false);
        options = new RequestOptions().transform(roundTransform);
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged afterwards and must
     * have passed a non-null list.
     */
    public void addLast(List<EchoBean> list) {
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.item_echo, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(rowView);
        final EchoBean echoBean = list.get(position);
        holder.tv_name.setText(echoBean.getPetName());
        // Payment 1 and 2 each have their own string; every other value, 0 included, shows the
        // yingyuerenmaidan string.
        if (echoBean.getMeeting().getPayment() == 1) {
            holder.tv_maidan.setText(context.getResources().getString(R.string.AA));
        } else if (echoBean.getMeeting().getPayment() == 2) {
            holder.tv_maidan.setText(context.getResources().getString(R.string.yaoyuerenmaidan));
        } else {
            holder.tv_maidan.setText(context.getResources().getString(R.string.yingyuerenmaidan));
        }
        // Under 0.1 the fixed text "<0.1km" is shown. Otherwise the double is rounded half-up to
        // one decimal, so 1.26 shows as "1.3km".
        if (echoBean.getDistance() < 0.1) {
            BigDecimal bigDecimal = new BigDecimal(echoBean.getDistance()).setScale(1, BigDecimal.ROUND_HALF_UP);

            holder.tv_juli.setText("<0.1km");
        } else {
            BigDecimal bigDecimal = new BigDecimal(echoBean.getDistance()).setScale(1, BigDecimal.ROUND_HALF_UP);

            holder.tv_juli.setText(bigDecimal + "km");

        }

        // Any readState above 0 shows the read marker; 0 or less hides it.
        if (echoBean.getReadState() > 0) {
            holder.img_read.setVisibility(View.VISIBLE);
        } else {
            holder.img_read.setVisibility(View.GONE);

        }
        holder.tv_title.setText(echoBean.getMeeting().getTitle());
        holder.tv_content.setText(echoBean.getMeeting().getDescription());
        // Default locale and time zone; meetingTime must be a Date or a Number of epoch
        // milliseconds for format to accept it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(echoBean.getMeeting().getMeetingTime());
        holder.tv_time.setText(time);
        holder.tv_age.setText(echoBean.getAge() + "");
        if (echoBean.getGender() == 1) {
            holder.tv_age.setBackground(ContextCompat.getDrawable(context, R.drawable.age2_bg));
        } else {
            holder.tv_age.setBackground(ContextCompat.getDrawable(context, R.drawable.age_bg));

        }
        // Type 0 skips this step, so the image from the layout stays.
        if (echoBean.getMeeting().getMeetingType() != 0) {
            holder.img_zhuti.setImageResource(drawbles[echoBean.getMeeting().getMeetingType() - 1]);
        }
        holder.tv_address.setText(echoBean.getMeeting().getAddress());
        // The label and value are joined with a full-width colon.
        holder.tv_yaoqiu.setText(context.getString(R.string.yaoqiu) + "：" + echoBean.getMeeting().getClaim());
        // Wanted gender 1 and 2 pick sx_nan and sx_nv; any other value picks sx_buxian.
        if (echoBean.getMeeting().getGender() == 1) {
            holder.tv_sex.setText(context.getString(R.string.xingbie) + "：" + context.getString(R.string.sx_nan));
        } else if (echoBean.getMeeting().getGender() == 2) {
            holder.tv_sex.setText(context.getString(R.string.xingbie) + "：" + context.getString(R.string.sx_nv));

        } else {
            holder.tv_sex.setText(context.getString(R.string.xingbie) + "：" + context.getString(R.string.sx_buxian));

        }
        Glide.with(context).load(echoBean.getHeadImg()).apply(options).into(holder.img_photo);
        // The picture field is a comma-separated list of paths relative to baseUrl; the first is shown.
        Glide.with(context).load(ApiUrls.baseUrl + echoBean.getMeeting().getPicture().split(",")[0]).apply(new RequestOptions().centerCrop()).into(holder.img_pic);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, EchoDetailActivity.class).putExtra("id", echoBean.getMeeting().getId()));
            }
        });
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The position is passed rather than the item, so the item is looked up again only
                // when the delete is sent.
                showpop(position);
                // The long press is consumed, so the row's click does not also open the detail.
                return true;
            }
        });

        return rowView;
    }

    /**
     * A tap anywhere on the inflated pop_del view deletes and closes the dialog. Dismissing the
     * dialog any other way deletes nothing.
     */
    private void showpop(final int position) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.pop_del, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // show() returns the dialog it built, which the click handler needs in order to dismiss
        // it.
        final AlertDialog dialog = builder.show();
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                meetingDel(position);
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends userId, the meeting id, and BaseApplication.password under the key code. The list
     * changes only in the success callback.
     */
    private void meetingDel(final int position) {
        // The meeting is read when the request is built, not when the dialog opened, and that
        // same meeting is removed on success, wherever it sits by then.
        final EchoBean echoBean = list.get(position);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BaseApplication.userId);
        map.put("id", echoBean.getMeeting().getId() + "");
        map.put("code", BaseApplication.password);
        HttpUtils.doPostMain(context, ApiUrls.meetingDelUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String backinfo) {
                String Data = JSON.parseObject(backinfo).getString("Data");
                String status = JSON.parseObject(backinfo).getString("Status");
                String msg = JSON.parseObject(backinfo).getString("Msg");
                // Status must be exactly lower-case "y" for the removal to happen; Msg is shown
                // either way.
                if ("y".equals(status)) {
                    list.remove(echoBean);
                    // The event carries only the tag "delecho", not the meeting id, and it is
                    // posted before this adapter refreshes its own rows.
                    EventBus.getDefault().post(new MessageEvent("delecho"));
                    notifyDataSetChanged();
                }
                CustomToast.showToast(msg);
            }

            // On network failure nothing changes and the failure is shown.
            @Override
            public void onFailure(IOException e) {
                CustomToast.showToast(context.getString(R.string.wangluoshibai));
            }
        });

    }


    /**
     * Holds the child views of one item_echo row, found once by id.
     */
    class MyViewHolder {

        private TextView tv_name;
        private TextView tv_maidan;
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_time;
        private ImageView img_photo;
        private ImageView img_pic;
        private TextView tv_sex;
        private TextView tv_age;
        private ImageView img_zhuti;
        private ImageView img_read;
        private TextView tv_address;
        private TextView tv_yaoqiu;
        private TextView tv_juli;

        public MyViewHolder(View view) {
            tv_name = view.findViewById(R.id.tv_name);
            tv_maidan = view.findViewById(R.id.tv_maidan);
            tv_title = view.findViewById(R.id.tv_title);
            tv_content = view.findViewById(R.id.tv_content);
            tv_time = view.findViewById(R.id.tv_time);
            tv_address = view.findViewById(R.id.tv_address);
            tv_yaoqiu = view.findViewById(R.id.tv_yaoqiu);
            img_photo = view.findViewById(R.id.img_photo);
            img_pic = view.findViewById(R.id.img_pic);
            tv_sex = view.findViewById(R.id.tv_sex);
            tv_age = view.findViewById(R.id.tv_age);
            img_zhuti = view.findViewById(R.id.img_zhuti);
            img_read = view.findViewById(R.id.img_read);
            tv_juli = view.findViewById(R.id.tv_juli);
        }
    }
}
