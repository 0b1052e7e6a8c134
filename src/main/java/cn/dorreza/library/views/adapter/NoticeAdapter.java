/*
 * Feeds notice rows to a list view from an internal list that setObjects replaces and addObjects
 * extends, and each change triggers a redraw. getView inflates a row only when no recycled view is
 * given, caches its child views in a ViewHolder stored as the view's tag, then fills title and
 * formatted time. A msgType of 1 gets light gray text and a hidden arrow; any other value gets
 * deep gray text and a visible arrow.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists notices and styles each row as read or unread from its msgType value.
 */
public class NoticeAdapter extends BaseAdapter {
    private Context mContext;
    private FFApp application;
    private ArrayList<Notice> objects;

    /**
     * A null argument is ignored and the current rows stay. Otherwise the list is cleared and
     * refilled through addObjects, so one notifyDataSetChanged covers both steps.
     */
    public void setObjects(List<Notice> objects) {
        if (objects != null) {
            this.objects.clear();
            addObjects(objects);
        }
    }

    /**
     * The incoming list must not be null, since ArrayList.addAll throws on null.
     */
    public void addObjects(List<Notice> objects) {
        this.objects.addAll(objects);
        notifyDataSetChanged();
    }

    public NoticeAdapter(Activity context) {
        this.mContext = context;
        // The application context must be an FFApp, or this cast throws ClassCastException.
        application = ((FFApp) mContext.getApplicationContext());
        objects = new ArrayList<>();
    }
    /**
     * Keeps the caller's list itself rather than a copy, so setObjects and addObjects later change
     * that same list.
     */
    public NoticeAdapter(Context context,ArrayList<Notice> ls)
    {
        mContext=context;
        application = ((FFApp) mContext.getApplicationContext());
        objects=ls;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Notice getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_notice, null);
            holder = new ViewHolder();
            holder.notice_arrow=(ImageView)convertView.findViewById(R.id.notice_arrow);
            holder.layout_my_child=(RelativeLayout)convertView.findViewById(R.id.layout_my_child);
            holder.notice_title=(TextView)convertView.findViewById(R.id.notice_title);
            holder.notice_time=(TextView)convertView.findViewById(R.id.notice_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice info = objects.get(position);
        holder.notice_title.setText(info.msgData);
        // msgDate is turned into a Long before Utils formats it as a time string.
        holder.notice_time.setText(Utils.getFormatTimeStr(Long.valueOf(info.msgDate)));
        // Both branches set the colors of both texts and the arrow visibility, so a recycled row
        // never keeps the previous notice's styling.
        if(info.msgType==1) {//已读
            holder.notice_title.setTextColor(mContext.getResources().getColor(R.color.ff_font_light_gray));
            holder.notice_time.setTextColor(mContext.getResources().getColor(R.color.ff_font_light_gray));
            holder.notice_arrow.setVisibility(View.GONE);
        }
        else
        {//未读
            holder.notice_title.setTextColor(mContext.getResources().getColor(R.color.ff_font_deep_gray));
            holder.notice_time.setTextColor(mContext.getResources().getColor(R.color.ff_font_deep_gray));
            holder.notice_arrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView notice_arrow;
        RelativeLayout layout_my_child;
        TextView notice_title;
        TextView notice_time;
    }

}
