/*
 * Shows a list of bill entries: remark, time and amount. The stored money value is divided by 100
 * for display. Positive amounts get a leading plus sign and orange text; zero and negative amounts
 * get green text.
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
import cn.dorreza.library.net.bean.Bill;

import java.util.ArrayList;

public class BillAdapter extends BaseAdapter {

    private Context mContext;
    private FFApp application;
    private ArrayList<Bill> objects;

    /**
     * The list is held by reference with no null check, so a non-null list is required before
     * getCount is called.
     */
    public BillAdapter(Context context, ArrayList<Bill> ls) {
        mContext = context;
        application = (FFApp) mContext.getApplicationContext();
        objects = ls;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Bill getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_bill, null);

            ViewHolder holder = new ViewHolder();

            holder.bill_title = (TextView) convertView.findViewById(R.id.bill_title);
            holder.bill_count = (TextView) convertView.findViewById(R.id.bill_count);
            holder.bill_time = (TextView) convertView.findViewById(R.id.bill_time);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Bill info = objects.get(position);
        // Dividing by 100.0f gives a float, so 1250 shows as "12.5" and -300 as "-3.0". No fixed
        // two-decimal format is applied.
        StringBuilder money = new StringBuilder(info.money / 100.0f + "");
        // Only strictly positive amounts get "+". Zero shows as "0.0" in green, and negatives
        // already carry their minus sign.
        if (info.money > 0) {
        	money.insert(0, "+");
            holder.bill_count.setTextColor(mContext.getResources().getColor(R.color.font_color_oringe));
        } else {
            holder.bill_count.setTextColor(mContext.getResources().getColor(R.color.font_color_green));
        }

        holder.bill_count.setText(money);
        holder.bill_title.setText(info.remark);
        holder.bill_time.setText(info.billTime);
        return convertView;
    }

    static class ViewHolder {
        TextView bill_title;
        TextView bill_count;
        TextView bill_time;
    }

}
