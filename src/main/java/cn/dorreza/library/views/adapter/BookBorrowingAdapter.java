/*
 * Shows a user's reserved books as list rows, each with a countdown to its endTime, a location
 * image and a cancel-reservation button. startCountDown keeps one CountDownTimer per book in
 * mclist, index-aligned with objects. Each running timer writes formatted time into its book's
 * overdueTimeStr and triggers a redraw through notifyDataSetChanged. Cancelling, after a
 * confirmation dialog, posts the reservation id. On success it removes both the timer and the book
 * and renumbers later timers so they keep writing to the right book.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.BookBorrowing;
import cn.dorreza.library.views.controls.DialogTip;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBorrowingAdapter extends BaseAdapter {

	private Activity mContext;
	private FFApp application;
	private ArrayList<BookBorrowing> objects = new ArrayList<BookBorrowing>();
	/**
	 * A single listener serves every row's cancel button and reads the row position from the
	 * button's tag.
	 */
	MyClickListenser listenser = new MyClickListenser();
	public BookBorrowingAdapter(Activity context,ArrayList<BookBorrowing> ls) {
		mContext = context;
		application = (FFApp)mContext.getApplicationContext();
		// The caller's list is kept as is, so removals and timer text written here change the
		// caller's list too.
		objects = ls;
	}
	
	/**
	 * Index i holds the timer for objects item i; cancelReserveBorrow relies on this alignment
	 * when it removes entries.
	 */
	private ArrayList<MyCount> mclist;
	
	/**
	 * Only timers with fewer than 25 whole hours left are started, e.g. 24 runs and 25 does not,
	 * but every timer is stored so positions line up.
	 */
	public void startCountDown() {
		mclist = new ArrayList<MyCount>();
		for (int i=0;i<objects.size();i++){
			long hours =  getHourUntilFinished(objects.get(i).endTime);
			MyCount mc = new MyCount(getmillisUntilFinished(objects.get(i).endTime), 1000, i);
			if(hours < 25) {
				mc.start();
			}
			mclist.add(mc);
		}		
	}
	private long getmillisUntilFinished(long endTime) {
		return endTime - Utils.getCurrentTime();
	}
	private long getHourUntilFinished(long endTime) {
		return (endTime - Utils.getCurrentTime())/(1000*3600);
	}
	public void cancel() {
		if(mclist != null) {
			for (int i=0;i<mclist.size();i++){
				mclist.get(i).cancel();
			}
			mclist.clear();
		}
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public BookBorrowing getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The layout is inflated only when no recycled view is supplied, and the listener is
			// attached once because positions travel in the tags.
			convertView = LayoutInflater.from(mContext).inflate( R.layout.item_list_bookyujie,null);
			ViewHolder holder = new ViewHolder();
			holder.book_item_image = (ImageView) convertView.findViewById(R.id.book_item_image);
			holder.book_item_title = (TextView) convertView.findViewById(R.id.book_item_title);
			holder.book_item_info = (TextView) convertView.findViewById(R.id.book_item_info);
			holder.book_item_time = (TextView) convertView.findViewById(R.id.book_item_time);			
			holder.book_item_save = (Button) convertView.findViewById(R.id.book_item_save);
			holder.book_item_locate = (ImageView) convertView.findViewById(R.id.book_item_locate);
			
			holder.book_item_save.setOnClickListener(listenser);
			convertView.setTag(holder);
	
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		
		BookBorrowing obj = objects.get(position);
		holder.book_item_title.setText(obj.bookName);
		holder.book_item_info.setText("预借宝宝:\n" + obj.babyName);
		// With more than 24 whole hours left, days and hours are computed here, e.g. 30 gives
		// 1天6小时; otherwise the timer's last string is shown.
		long hour =  getHourUntilFinished(obj.endTime);
		if(hour > 24) {
			obj.overdueTimeStr= (hour/24) +"天" +(hour%24)+"小时";
		}
		holder.book_item_time.setText(obj.overdueTimeStr);
		holder.book_item_save.setText("取消预约");
		holder.book_item_save.setTag(position);
		Utils.loadImage(mContext, holder.book_item_locate, obj.locationTagsUrl);
		
		Utils.loadImage(mContext, holder.book_item_image, obj.coverUrl);
		return convertView;

	}
	static class ViewHolder {
		ImageView book_item_image;
		TextView book_item_title;
		TextView book_item_info;
		TextView book_item_time;
		ImageView book_item_locate;
		Button book_item_save;
	}
	
	/**
	 * The reservation id is sent under the key reserveBorrow. Any reply without operationStatus or
	 * msg is printed as a stack trace and changes nothing.
	 */
	private void cancelReserveBorrow(final Activity context,final String reserveBorrow,final int pos) {
		if (reserveBorrow != null) {
			JsonObject request = new JsonObject();
			request.addProperty("reserveBorrow", reserveBorrow);
		
			ApiClient.postWithToken(context, "interaction/cancelReserveBorrow",
					request, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					Utils.Tlog("cancelReserveBorrow", responseString);
					try {
						JSONObject response = new JSONObject(responseString);
						Boolean operationStatus = response.getBoolean("operationStatus");
						String msg = response.getString("msg");
						if (operationStatus) {
							// The timer at pos is cancelled before removal so it stops writing to
							// an index that will shift. Example: removing index 1 of four moves
							// the timers at 2 and 3 down to 1 and 2 in the loop below.
							mclist.get(pos).cancel();
							mclist.remove(pos);
							objects.remove(pos);
							// keep the remaining timers pointing at their shifted items
							for (int i=pos;i<mclist.size();i++){
								mclist.get(i).setPos(i);
							}
							notifyDataSetChanged();
						}
						else {
							Utils.ToastError(context, msg);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
				}
	
			}, 
			DialogFactory.creatRequestDialog(context, "正在提交……"));
		}
	}
	
	
	 class MyClickListenser implements View.OnClickListener   {
		
		
		@Override
		public void onClick(View view) {
			// The dialog's only text is the title holding the book name; choosing yes sends the
			// cancellation for this position.
			final int pos = (Integer) view.getTag();
			String title = "您确定要取消预约《"+objects.get(pos).bookName+"》吗？";
			DialogTip tip = new DialogTip(mContext, title, null);
			tip.setListenser(new DialogTip.OnChooseDialog() {
				@Override
				public void ChooseResult(Boolean obj) {
					if(obj) {
						cancelReserveBorrow(mContext, objects.get(pos).reserveId+"",pos);
					}
				}
			});
			tip.show();
			
		}
		
	}
	/**
	 * Counts down for the book at index pos; cancelReserveBorrow updates pos through setPos after
	 * earlier rows are removed.
	 */
	private class MyCount extends CountDownTimer {  
        public int pos;		//第几项
		public MyCount(long millisInFuture, long countDownInterval,int pos) {  
		   super(millisInFuture, countDownInterval);  
		   this.pos = pos;
		}  
		public void setPos(int pos) {
			this.pos = pos;
		}
		@Override  
		public void onFinish() {  
			objects.get(pos).overdueTimeStr = "已逾期";
			notifyDataSetChanged();
		}  
		
		@Override  
		public void onTick(long millisUntilFinished) {   
		   // Hours are truncated, the remainder is split into minutes and seconds, and values
		   // under 10 are padded, e.g. 65,000 ms gives "0 时 01 分 05 秒 ".
		   long hours = millisUntilFinished / 1000/3600;  
		   long minutes = (millisUntilFinished-hours*3600*1000)/(1000*60);
		   long second = (millisUntilFinished%(1000*3600))%(1000*60)/1000;
		  
		   String hou = hours +" ";
		   String min = " "+minutes +" ";
		   String sec = " "+second +" ";
		   if(minutes <10) {
			   min = " 0"+minutes +" ";
		   }
		   if(second <10) {
			   sec = " 0"+second +" ";
		   }
		   String temp ;
		   if(hours > 24) {
			   temp = hours/24 +"天" +hours%24+"小时";
		   }
		   else {
			   temp = "" +hou+ "时" +min+"分"+sec+"秒 ";
		   }
		   objects.get(pos).overdueTimeStr = temp;
		   notifyDataSetChanged();
		}  
	}  
}
