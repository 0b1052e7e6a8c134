/*
 * Shows shopping-cart goods as rows with a check box, a count and plus/minus buttons, backed by a
 * mutable list of GoodsVo. getView binds each item to a recycled row and tags the check box and
 * both buttons with that item. One shared click listener reads that tag to find the pressed item,
 * changes it in place and posts plus/minus counts to the server. It then reports the item and view
 * to an optional MyOnItemClickListener.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.GoodsVo;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartAdapter extends BaseAdapter{

	/**
	 * One listener instance serves every row; it tells rows apart by the item stored in each
	 * view's tag, not by position.
	 */
	MyOnClickListener listener=new MyOnClickListener();

	private Activity mContext;

	private FFApp application;
	/**
	 * Never null after construction; a list passed to the constructor is kept by reference, so
	 * setObjects and addObjects change the caller's list too.
	 */
	private List<GoodsVo> objects;

	
	
	
	public List<GoodsVo> getObjects() {
		return objects;
	}

	/**
	 * Replaces the contents rather than the list reference; addObjects then triggers the single
	 * refresh.
	 */
	public void setObjects(List<GoodsVo> objects) {
		this.objects.clear();
		addObjects(objects);
	}
	public void addObjects(List<GoodsVo> objects) {
		this.objects.addAll(objects);
		this.notifyDataSetChanged();
	}

	public ShoppingCartAdapter(Activity context){
		this(context,null);
	}

	/**
	 * Casts the activity's application context to FFApp, so the application object must be an
	 * FFApp or construction fails.
	 */
	public ShoppingCartAdapter(Activity context,List<GoodsVo> ls){
		mContext=context;
		application=(FFApp)mContext.getApplicationContext();
		if(ls!=null)
			objects=ls;
		else
			objects=new ArrayList<GoodsVo>();
	}

	private MyOnItemClickListener onItemClick;
	public void setOnItemClickListener(MyOnItemClickListener onItemClick){
		this.onItemClick=onItemClick;
	}
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public GoodsVo getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_todobuy, null);
			ViewHolder holder=new ViewHolder();

			holder.item_state=(CheckBox)convertView.findViewById(R.id.item_state);
			holder.favorite_img_frame=(FrameLayout)convertView.findViewById(R.id.favorite_img_frame);
			holder.favorite_item_image = (ImageView)convertView.findViewById(R.id.favorite_item_image);
			holder.item_title=(TextView)convertView.findViewById(R.id.item_title);
			holder.item_price=(TextView)convertView.findViewById(R.id.item_price);
			holder.btn_add=(Button)convertView.findViewById(R.id.btn_add);
			holder.et_num=(TextView)convertView.findViewById(R.id.et_num);
			holder.btn_sub=(Button)convertView.findViewById(R.id.btn_sub);

			// Listeners are attached once per inflated row; the item they act on comes from the
			// tags reset below on every bind.
			holder.item_state.setOnClickListener(listener);
			holder.btn_add.setOnClickListener(listener);
			holder.btn_sub.setOnClickListener(listener);
			convertView.setTag(holder);
		}

		ViewHolder holder=(ViewHolder)convertView.getTag();
		GoodsVo obj=objects.get(position);
		

		// Concatenating with "" passes a String, so setText does not treat the number as a string
		// resource id.
		holder.et_num.setText(obj.goodsNo+"");
	
		
		holder.item_price.setText(Utils.formatMoney(obj.sell));
		Utils.loadImage(mContext, holder.favorite_item_image, obj.goodsPictureUrl);
		holder.item_title.setText(obj.goodsName);
		holder.item_state.setChecked(obj.ischeck);
		// Tags are rewritten on every bind so a recycled row's controls point at the item now at
		// this position, not the one shown before.
		holder.item_state.setTag(123456789,obj);
		holder.btn_add.setTag(123456789,obj);
		holder.btn_sub.setTag(123456789,obj);
		return convertView;
	}

	static class ViewHolder{
		CheckBox item_state;
		TextView item_title;
		TextView item_price;
		Button btn_add;
		TextView et_num;
		Button btn_sub;
		ImageView favorite_item_image;
		FrameLayout favorite_img_frame;
	}

	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			GoodsVo obj=(GoodsVo)v.getTag(123456789);
			
			switch (v.getId()) {
			case R.id.item_state:
				obj.ischeck=obj.ischeck?false:true;
				break;
			case R.id.btn_sub:
				// The count stops at 1: minus at 1 keeps it at 1 but still sends the request.
				// Example: 3 becomes 2 and goodsNo 2 is posted.
				if(obj.goodsNo!=1)
					obj.goodsNo--;
				postChangeShoppingCartNum(mContext, obj.goodsId, obj.goodsNo);
				break;
			case R.id.btn_add:
				obj.goodsNo++;
				postChangeShoppingCartNum(mContext, obj.goodsId, obj.goodsNo);
				break;
			default:
				break;
			}
			// Runs for every click, after the item has been changed.
			if(onItemClick!=null)
			onItemClick.onClick(obj,v);
		}
	}

	public interface MyOnItemClickListener{
		public void onClick(Object obj,View view);
	}

	
	
	/**
	 * Sends the absolute new count, not a difference, as JSON with goodsId and goodsNo to
	 * biz/changeShoppingCart. The local item is changed before the request, and neither callback
	 * changes it back.
	 */
	private void postChangeShoppingCartNum(Activity context, Long goodsId, int goodsNo) {
		JsonObject request = new JsonObject();
		request.addProperty("goodsId", goodsId);
		request.addProperty("goodsNo", goodsNo);
		ApiClient.postWithToken(context, "biz/changeShoppingCart",
				request, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("changeShoppingCart", responseString);
						try {
							JSONObject json = new JSONObject(responseString);
							// the response is only checked for the expected fields
							json.getBoolean("operationStatus");
							json.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
		
	}

}
