/*
 * Backs an Android list with its own ArrayList of HelperItem references, each shown as one
 * TextView row inflated from the udesk_layout_helper_item layout. setItems replaces the whole list
 * and notifies the view. getView reuses a recycled row when one is passed in. getItem returns null
 * for positions outside the list.
 */
package cn.udesk.saas.sdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.udesk.saas.sdk.ResourceHelper;

import java.util.ArrayList;

public class HelperItemAdapter extends BaseAdapter
{
	
	private Context context;
	private int layoutId;
	
	private ArrayList<HelperItem> items = new ArrayList<HelperItem>();
	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getHelperItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates without a parent, and the cast below requires the layout's root view to be
			// a TextView.
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
        }
		((TextView) convertView).setText(items.get(position).text);
        return convertView;
	}
	
	
   public HelperItemAdapter(Context context)
   {
	   this.context = context;
	   layoutId = ResourceHelper.getResIdLoaderInstance(this.context).getResLayoutID("udesk_layout_helper_item");
   }
   
   public void setItems(HelperItem[] helpItems)
   {
	   // Clears first, so a null or empty array leaves the list empty rather than keeping the old
	   // rows.
	   this.items.clear();
	   if(helpItems!=null && helpItems.length>0)
	   {
		   for(int i=0;i<helpItems.length;i++)
		   {
			   this.items.add(helpItems[i]);
		   }
	   }
	   notifyDataSetChanged();
   }
   
   public HelperItem getHelperItem(int position)
   {
	   // Any out-of-range position, such as -1 or size(), yields null instead of an exception.
	   if(position>=0 && position<this.items.size())
	   {
		   return this.items.get(position);
	   }
	   else
	   {
		   return null;
	   }
   }

}
