/*
 * Shows a user's borrowed books as list rows, each with a countdown to its due time plus an
 * extension button and a loss-report button. startCountDown builds one CountDownTimer per book in
 * mclist, at the same index as the book in objects. A running timer writes a formatted countdown
 * into its book's overdueTimeStr and calls notifyDataSetChanged, so getView redraws from that
 * string. One shared click listener reads the row position from the button's tag. It then either
 * posts an extension, which replaces that row's timer on success, or fetches a loss fee, asks the
 * user to confirm, and posts the loss; cancel stops every timer.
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
import cn.dorreza.library.net.bean.BookBorrow;
import cn.dorreza.library.views.controls.DialogTip;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBorrowedAdapter  extends BaseAdapter {

	private Activity mContext;
	private FFApp application;
	private ArrayList<BookBorrow> objects = new ArrayList<BookBorrow>();
	/**
	 * A single listener serves both buttons of every row; it tells rows apart only by the position
	 * stored in each button's tag.
	 */
	MyClickListenser listenser = new MyClickListenser();
	/**
	 * Entry i is the timer for objects item i, so the two lists must stay the same length and
	 * order; the field is null until startCountDown runs.
	 */
	private ArrayList<MyCount> mclist;
	public BookBorrowedAdapter(Activity context,ArrayList<BookBorrow> ls) {
		mContext = context;
		application = (FFApp)mContext.getApplicationContext();
		// The caller's list is kept as is, and timers and server replies write extensionNo,
		// overdueTime and overdueTimeStr straight into its items.
		objects = ls;
	}
	
	/**
	 * A timer is created for every book but started only when fewer than 25 whole hours remain;
	 * for example, 30 hours gives 30 and the timer stays idle, while 24.5 hours gives 24 and it
	 * starts. Idle timers are still added so that indices keep matching positions.
	 */
	public void startCountDown() {
		mclist = new ArrayList<MyCount>();
		for (int i=0;i<objects.size();i++){
			long hours =  getHourUntilFinished(objects.get(i).overdueTime);
			MyCount mc = new MyCount(getmillisUntilFinished(objects.get(i).overdueTime), 1000, i);
			if(hours < 25) {
				mc.start();
			}
			mclist.add(mc);
		}		
	}
	private long getmillisUntilFinished(long overdueTime) {
		return overdueTime - Utils.getCurrentTime();
	}
	/**
	 * Integer division truncates, so 1 h 59 min gives 1, and a due time already passed gives zero
	 * or a negative number.
	 */
	private long getHourUntilFinished(long overdueTime) {
		return (overdueTime - Utils.getCurrentTime())/(1000*3600);
	}
	/**
	 * Stops each timer so that none keeps rewriting items or calling notifyDataSetChanged, then
	 * empties the list.
	 */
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
	public BookBorrow getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The row layout is inflated only for a fresh view and its widgets are cached in a
		// ViewHolder tag; listeners are attached once because the position travels in the button
		// tags.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate( R.layout.item_list_bookjieshu,null);
			ViewHolder holder = new ViewHolder();
			holder.book_item_image = (ImageView) convertView.findViewById(R.id.book_item_image);
			holder.book_item_title = (TextView) convertView.findViewById(R.id.book_item_title);
			holder.book_item_info = (TextView) convertView.findViewById(R.id.book_item_info);
			holder.book_item_time = (TextView) convertView.findViewById(R.id.book_item_time);			
			holder.book_item_save = (Button) convertView.findViewById(R.id.book_item_save);
			holder.book_item_miss = (Button) convertView.findViewById(R.id.book_item_miss);
			
			holder.book_item_save.setOnClickListener(listenser);
			holder.book_item_miss.setOnClickListener(listenser);
			convertView.setTag(holder);
	
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		
		BookBorrow obj = objects.get(position);
		holder.book_item_title.setText(obj.bookName);
		holder.book_item_info.setText("借阅宝宝:\n" + obj.babyName);
		// With more than 24 whole hours left, the row shows days and hours computed here, e.g. 50
		// hours gives 2天2小时. Otherwise it shows whatever string the timer last wrote, or the one
		// the item came with.
		long hour =  getHourUntilFinished(obj.overdueTime);
		if(hour > 24) {
			obj.overdueTimeStr= (hour/24) +"天" +(hour%24)+"小时";
		}
		holder.book_item_time.setText(obj.overdueTimeStr);
		// The extension button hides once onFinish has set the overdue marker; the else branch is
		// needed because a recycled view may still carry GONE from another row.
		if(obj.overdueTimeStr!= null && obj.overdueTimeStr.equals("已逾期")) {
			holder.book_item_save.setVisibility(View.GONE);
		}
		else {
			holder.book_item_save.setVisibility(View.VISIBLE);
		}
		holder.book_item_save.setText("延期归还:"+obj.extensionNo);
		holder.book_item_save.setTag(position);
		holder.book_item_miss.setTag(position);
		
		Utils.loadImage(mContext, holder.book_item_image, obj.coverUrl);
		return convertView;

	}
	static class ViewHolder {
		ImageView book_item_image;
		TextView book_item_title;
		TextView book_item_info;
		TextView book_item_time;
		Button book_item_save; //延期
		Button book_item_miss;	//报失
	}
	
	/**
	 * When operationStatus is true, the new extensionNo and overdueTime are copied into the item,
	 * the row's old timer is cancelled, and a replacement counting to the new time is started
	 * whatever the remaining time. This relies on startCountDown having filled mclist. Otherwise
	 * the server's msg is shown; a reply missing any read key ends in the empty catch.
	 */
	private void postExtension(final Activity context,final String borrowId,final int pos) {
		if (borrowId != null) {
			JsonObject request = new JsonObject();
			request.addProperty("borrowId", borrowId);
		
			ApiClient.postWithToken(context, "interaction/extension",
					request, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					Utils.Tlog("extension", responseString);
					try {
						JSONObject response = new JSONObject(responseString);
						Boolean operationStatus = response.getBoolean("operationStatus");
						String msg = response.getString("msg");
						if (operationStatus) {
							int extensionNo = response.getInt("extensionNo");
							long overdueTime = response.getLong("overdueTime");
							objects.get(pos).extensionNo = extensionNo;
							objects.get(pos).overdueTime = overdueTime;
							mclist.get(pos).cancel();
							MyCount mc = new MyCount(getmillisUntilFinished(overdueTime), 1000, pos);
							mclist.set(pos,mc);
							mc.start();
							notifyDataSetChanged();
						}
						else {
							Utils.ToastError(context, msg);
						}
						
					} catch (JSONException e) {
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
	
	
	/**
	 * First step of a loss report: asks the server for the fee, shows it through Utils.formatMoney
	 * in a confirmation dialog, and sends userLoss only if the user chooses yes.
	 */
	private void getLossMoney(final Activity context,final String borrowId,final int pos) {
		if (borrowId != null) {
			JsonObject request = new JsonObject();
			request.addProperty("borrowId", borrowId);
		
			ApiClient.postWithToken(context, "interaction/getLossMoney",
					request, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					Utils.Tlog("getLossMoney", responseString);
					try {
						JSONObject response = new JSONObject(responseString);
						Boolean operationStatus = response.getBoolean("operationStatus");
						String msg = response.getString("msg");
						if (operationStatus) {
							int money = response.getInt("money");
							String content = "图书丢失需要从您的借阅服务扣除"+Utils.formatMoney(money)+"元。确定报失？";
							String title = "图书报失";
							DialogTip tip = new DialogTip(mContext, title, content);
							tip.setListenser(new DialogTip.OnChooseDialog() {
								@Override
								public void ChooseResult(Boolean obj) {
									if(obj) {
										userLoss(mContext,borrowId,pos);
									}
								}
							});
							tip.show();
						}
						else {
							Utils.ToastError(context, msg);
						}
						
					} catch (JSONException e) {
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
	
	/**
	 * Sends the loss report itself; success only shows a toast and leaves the list and timers
	 * unchanged.
	 */
	private void userLoss(final Activity context,final String borrowId,final int pos) {
		if (borrowId != null) {
			JsonObject request = new JsonObject();
			request.addProperty("borrowId", borrowId);
		
			ApiClient.postWithToken(context, "interaction/userLoss",
					request, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					Utils.Tlog("userLoss", responseString);
					try {
						JSONObject response = new JSONObject(responseString);
						Boolean operationStatus = response.getBoolean("operationStatus");
						String msg = response.getString("msg");
						if (operationStatus) {
							Utils.ToastSuccess(context, "报失成功");
						}
						else {
							Utils.ToastError(context, msg);
						}
						
					} catch (JSONException e) {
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
			// The position comes from the tag set in getView, and the id of the clicked button
			// selects the action.
			final int pos = (Integer) view.getTag();
			switch (view.getId()) {
			case R.id.book_item_save:
				// An extension is offered only while extensionNo is positive, and the dialog title
				// shows that remaining count; at 0 an error toast is shown instead.
				if(objects.get(pos).extensionNo>0){
					String content = "您确定要延期归还《"+objects.get(pos).bookName+"》吗？";
					String title = "您还可以延期"+objects.get(pos).extensionNo+"次";
					DialogTip tip = new DialogTip(mContext, title, content);
					tip.setListenser(new DialogTip.OnChooseDialog() {
						@Override
						public void ChooseResult(Boolean obj) {
							if(obj) {
								postExtension(mContext, objects.get(pos).borrowId+"",pos);
							}
						}
					});
					tip.show();
				}
				else {
					Utils.ToastError(mContext, "《"+objects.get(pos).bookName+"》已不能延期");
				}
				break;
			case R.id.book_item_miss:
				getLossMoney(mContext, objects.get(pos).borrowId+"",pos);
				break;

			
			default:
				break;
			}
		}
		
	}
	/**
	 * Counts down for the book at index pos; both callbacks write that book's display string and
	 * ask the list to redraw.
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
			// getView compares against this exact string to hide the extension button.
			objects.get(pos).overdueTimeStr = "已逾期";
			notifyDataSetChanged();
		}  
		
		@Override  
		public void onTick(long millisUntilFinished) {   
		   // Example: 3,723,000 ms gives 1 hour, (3,723,000 − 3,600,000) / 60,000 = 2 minutes and
		   // 123,000 % 60,000 / 1000 = 3 seconds, shown as "1 时 02 分 03 秒 ".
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
		   // This uses the same day-and-hour form as getView above 24 hours; since timers start
		   // only under 25 hours, it applies only to timers started by postExtension.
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
