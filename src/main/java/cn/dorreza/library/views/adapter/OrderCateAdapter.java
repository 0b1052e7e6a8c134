/*
 * Lists category strings and highlights a single row. setSelectItem stores a position, and getView
 * compares each row's position with it, giving the match a pressed-color drawable and clearing the
 * background of every other row. Position 0 is selected until setSelectItem is first called.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;

import java.util.ArrayList;

public class OrderCateAdapter extends BaseAdapter {
    private Context mContext;
    private FFApp application;
    private ArrayList<String> objects;

    /**
     * Keeps the caller's list rather than a copy.
     */
    public OrderCateAdapter(Context context,ArrayList<String> ls)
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
    public String getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * setSelectItem does not call notifyDataSetChanged, so the caller must refresh the list to see
     * the new highlight. A value outside 0 to getCount()-1 highlights no row.
     */
    private int selectItem = 0;

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_ordercate, null);
            holder = new ViewHolder();
            holder.cate_title=(TextView)convertView.findViewById(R.id.cate_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String obj = objects.get(position);
        holder.cate_title.setText(obj);
        if (selectItem == position) {
            convertView.setBackgroundResource(R.drawable.navigation_list_pressed_color);
        } else {
            // Resource 0 removes the background, so a recycled row that was once selected loses
            // its highlight.
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView cate_title;


    }
}
