/*
 * Lists attendance day records in a ListView-style adapter, one row per TimeAndDateBean passed to
 * refreshData. Each row shows the record's date and a weekday line. When isQueka() is true, that
 * line is built from the date alone; otherwise it comes from the full punch time. Tapping a row
 * opens SignInDetailActivity for that day. The activity gets the person fields fixed at
 * construction plus the year, month and day parsed from the row's date.
 */
package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.attendance2.activity.SignInDetailActivity;
import com.evrerel.qidian.attendance2.bean.TimeAndDateBean;
import com.evrerel.qidian.common.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayRecordAdapter extends BaseAdapter{


    private Context mContext;
    /**
     * Identify the person whose records are listed; they are only forwarded as extras when a row
     * is tapped.
     */
    private String name;
    private String phone;
    private String user_id;
    private String corp_id;

    private List<TimeAndDateBean> listData;

    public DayRecordAdapter(Context context,String name,String phone,String user_id,String corp_id) {
        mContext = context;
        this.name = name;
        this.phone = phone;
        this.user_id = user_id;
        this.corp_id = corp_id;

    }

    public void refreshData(List<TimeAndDateBean> listData){
        this.listData = listData;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The count is zero until refreshData supplies a list, so no row is requested while
        // listData is null.
        return listData ==null?0:listData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means a new row: it is inflated once and its views are cached in a
        // ViewHolder stored as the tag, so recycled rows skip findViewById.
        if(convertView == null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_day_record,null);
            holder.rl_item = convertView.findViewById(R.id.rl_item);
            holder.tv_ymd = (TextView) convertView.findViewById(R.id.tv_ymd);
            holder.tv_wt = (TextView) convertView.findViewById(R.id.tv_wt);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        TimeAndDateBean bean = listData.get(position);


        holder.tv_ymd.setText(bean.getDate());
        if(bean.isQueka()){
            // Only the date is parsed here, with pattern yyyy-MM-dd, to get the weekday; the
            // punch-time part of the text is fixed.
            Calendar calendar = getCalendar(bean.getDate(),"yyyy-MM-dd");
            String week = DateUtil.getTimeStr(calendar.getTime(),"E");
            holder.tv_wt.setText(week+"  "+"打卡时间："+"缺卡");
        }else {
            // getTime() must match yyyy-MM-dd HH:mm:ss; the weekday and HH:mm come from one format
            // call whose pattern also carries the label text.
            Calendar calendar = getCalendar(bean.getTime(),"yyyy-MM-dd HH:mm:ss");
            String week = DateUtil.getTimeStr(calendar.getTime(),"E  "+"打卡时间 HH:mm");
            holder.tv_wt.setText(week);
        }


        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is read from listData when tapped, not when bound. For a date ending in
                // -03-05 the extras carry month 2, because Calendar.MONTH counts from zero, and
                // day 5.
                Calendar calendar = getCalendar(listData.get(position).getDate(),"yyyy-MM-dd");
                Intent intent = new Intent(mContext,SignInDetailActivity.class);
                intent.putExtra("name",name);
                intent.putExtra("phone",phone);
                intent.putExtra("user_id",user_id);
                intent.putExtra("corp_id",corp_id);
                intent.putExtra("year",calendar.get(Calendar.YEAR));
                intent.putExtra("month",calendar.get(Calendar.MONTH));
                intent.putExtra("day",calendar.get(Calendar.DATE));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Parses time with pattern and returns a Calendar set to it. If parsing fails, the stack trace
     * is printed and the Calendar keeps the current moment, so a bad string shows and sends
     * today's values instead of throwing.
     */
    private Calendar getCalendar(String time,String pattern){
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        if(date !=null ){
            calendar.setTime(date);
        }
        return calendar;
    }
    private class ViewHolder{
        View rl_item;
        TextView tv_ymd;
        TextView tv_wt;
    }
}
