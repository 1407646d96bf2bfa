/*
 * Renders the meeting feed in a ListView. Each row joins the host's profile (name, age with a
 * gender badge, rounded avatar, distance) with the meeting's title, payment mode, theme icon,
 * description, time, address, requirement, wanted gender and first picture. Tapping a row opens
 * EchoDetailActivity with the meeting id. Further pages are appended with addLast into the same
 * list the constructor received, and the caller must refresh the view afterwards because addLast
 * does not notify.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.EchoDetailActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.bean.EchoBean;
import com.lanvitix.echo.echo.utils.GlideRoundTransform;
import com.lanvitix.echo.echo.utils.MyUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EchoItemAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial list with the caller's, so addLast appends into the
     * caller's list object.
     */
    private List<EchoBean> list=new ArrayList<>();
    private Context context;
    private RequestOptions options;

    /**
     * Theme icons are indexed by meetingType minus one: type 1 picks the first entry and type 8
     * the last.
     */
    int[] drawbles={
            R.mipmap.fbcf,
            R.mipmap.lvxing,
            R.mipmap.dianying,
            R.mipmap.kge,
            R.mipmap.yundong,
            R.mipmap.jiaowang,
            R.mipmap.youxi,
            R.mipmap.qita
    };

    public EchoItemAdapter(List<EchoBean> list, Context context) {
        this.list = list;
        this.context = context;
        GlideRoundTransform transform=new GlideRoundTransform(context, MyUtil.dip2px(context,8));
        // The avatar transform uses a radius of 8 passed through MyUtil.dip2px, with all four
        // setExceptCorner flags false. Its options are shared by every row.
        transform.setExceptCorner(false,false,false,false);
        options=new RequestOptions().transform(transform);
    }

    public void addLast(List<EchoBean> list){
        // This method does not call notifyDataSetChanged, so the ListView shows the new items only
        // once the caller does.
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. The holder is
        // therefore rebuilt each time, and nothing from an earlier row carries over, at the cost
        // of one inflate per bind.
        View current= LayoutInflater.from(context).inflate(R.layout.item_echo,parent,false);
        MyViewHolder holder=new MyViewHolder(current);
        final EchoBean echoBean = list.get(position);
        holder.tv_name.setText(echoBean.getPetName());
        // Payment 1 shows the AA text, 2 shows yaoyuerenmaidan, and any other value shows
        // yingyuerenmaidan.
        if(echoBean.getMeeting().getPayment()==1){
            holder.tv_maidan.setText(context.getResources().getString(R.string.AA));
        }else if(echoBean.getMeeting().getPayment()==2){
            holder.tv_maidan.setText(context.getResources().getString(R.string.yaoyuerenmaidan));
        }else{
            holder.tv_maidan.setText(context.getResources().getString(R.string.yingyuerenmaidan));
        }
        // Distances under 0.1 show as "<0.1km". Otherwise the value is rounded half up to one
        // decimal, so 7.25 shows "7.3km".
        if(echoBean.getDistance()<0.1){
            new BigDecimal(echoBean.getDistance()).setScale(1, BigDecimal.ROUND_HALF_UP);
            holder.tv_juli.setText("<0.1km");
        }else{
            BigDecimal distance = new BigDecimal(echoBean.getDistance())
                    .setScale(1, BigDecimal.ROUND_HALF_UP);
            holder.tv_juli.setText(distance+"km");
        }
        holder.tv_title.setText(echoBean.getMeeting().getTitle());
        // Prefixing with an empty string makes the age text, so it is not taken as a string
        // resource id.
        holder.tv_age.setText(""+echoBean.getAge());
        if(echoBean.getGender()==1){
            holder.tv_age.setBackground(ContextCompat.getDrawable(context,R.drawable.age2_bg));
        }else{
            holder.tv_age.setBackground(ContextCompat.getDrawable(context,R.drawable.age_bg));
        }
        // Only a non-zero type sets an icon, so a type-0 meeting keeps whatever image the layout
        // declares.
        if(echoBean.getMeeting().getMeetingType()!=0)
        holder.img_zhuti.setImageResource(drawbles[echoBean.getMeeting().getMeetingType()-1]);
        holder.tv_content.setText(echoBean.getMeeting().getDescription());
        // The meeting time is formatted as year-month-day hour:minute in the device's default time
        // zone.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(echoBean.getMeeting().getMeetingTime());
        holder.tv_time.setText(time);
        holder.tv_address.setText(echoBean.getMeeting().getAddress());
        holder.tv_yaoqiu.setText(context.getString(R.string.yaoqiu)+"："+echoBean.getMeeting().getClaim());
        // Wanted gender 1 shows sx_nan, 2 shows sx_nv, and anything else shows sx_buxian, each
        // after the xingbie label and a full-width colon.
        if(echoBean.getMeeting().getGender()==1){
            holder.tv_sex.setText(context.getString(R.string.xingbie)+"："+context.getString(R.string.sx_nan));
        }else if(echoBean.getMeeting().getGender()==2){
            holder.tv_sex.setText(context.getString(R.string.xingbie)+"："+context.getString(R.string.sx_nv));
        }else{
            holder.tv_sex.setText(context.getString(R.string.xingbie)+"："+context.getString(R.string.sx_buxian));
        }
        Glide.with(context).load(echoBean.getHeadImg()).apply(options).into(holder.img_photo);
        // The picture field holds comma-separated paths. Only the first is shown, prefixed with
        // ApiUrls.baseUrl and centre-cropped, so "a.jpg,b.jpg" loads baseUrl plus "a.jpg".
        String pic=echoBean.getMeeting().getPicture();
        String[] arr = pic.split(",");
                Glide.with(context).load(ApiUrls.baseUrl+arr[0]).apply(new RequestOptions().centerCrop()).into(holder.img_pic);
        current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // echoBean is captured as final, so the tap always sends the id of the meeting
                // this row was built for.
                context.startActivity(new Intent(context, EchoDetailActivity.class).putExtra("id",echoBean.getMeeting().getId()));
            }
        });
        return current;
    }
    /**
     * Caches the view lookups only for the single getView call that creates it, since rows here
     * are never reused.
     */
    class MyViewHolder{
        private TextView tv_name,tv_maidan,tv_title,tv_content,tv_time,tv_address,tv_yaoqiu,tv_juli,tv_age,tv_sex;
        private ImageView img_photo,img_pic,img_zhuti;
        public MyViewHolder(View view) {
            tv_name=(TextView)view.findViewById(R.id.tv_name);
            tv_maidan=(TextView)view.findViewById(R.id.tv_maidan);
            tv_title=(TextView)view.findViewById(R.id.tv_title);
            tv_content=(TextView)view.findViewById(R.id.tv_content);
            tv_time=(TextView)view.findViewById(R.id.tv_time);
            tv_address=(TextView)view.findViewById(R.id.tv_address);
            tv_yaoqiu=(TextView)view.findViewById(R.id.tv_yaoqiu);
            tv_juli=(TextView)view.findViewById(R.id.tv_juli);
            img_photo=(ImageView)view.findViewById(R.id.img_photo);
            img_pic=(ImageView)view.findViewById(R.id.img_pic);
            tv_age=(TextView)view.findViewById(R.id.tv_age);
            tv_sex=(TextView)view.findViewById(R.id.tv_sex);
            img_zhuti=(ImageView)view.findViewById(R.id.img_zhuti);
        }
    }
}
