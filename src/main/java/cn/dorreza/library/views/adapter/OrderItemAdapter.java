/*
 * Shows an order's goods as list rows with name, price, quantity, picture and an action button
 * driven by the first entry of each goods' operating list. One shared click listener reads the
 * GoodsVo stored in the button's tag and, by operating id, either posts a return-goods request or
 * opens the return details screen. That request uses the order set through setVo, so setVo must be
 * called before a row with operating id 1 is clicked. A successful response whose operationStatus
 * is true opens the return-goods screen with the parsed result, and otherwise its msg is shown as
 * an error toast.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.GoodsOperatingVo;
import cn.dorreza.library.net.bean.shop.GoodsVo;
import cn.dorreza.library.net.bean.shop.OrderVo;
import cn.dorreza.library.net.bean.shop.ReturnGoodsRequestResponseVo;
import cn.dorreza.library.shop.ReturnGoodsActivity;
import cn.dorreza.library.shop.ReturnGoodsSuccessActivity;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemAdapter extends BaseAdapter {
	private List<GoodsVo> objects;
	private Activity mContext;	
	private FFApp application;
	public List<GoodsVo> getObjects() {
		return objects;
	}

	/**
	 * Clears the held list and refills it from the argument; with the second constructor this
	 * empties the caller's own list as well, since that list is held directly.
	 */
	public void setObjects(List<GoodsVo> objects) {
		this.objects.clear();
		addObjects(objects);
	}

	public void addObjects(List<GoodsVo> objects) {
		this.objects.addAll(objects);
		notifyDataSetChanged();
	}
	public OrderItemAdapter(Activity context) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
		objects = new ArrayList<GoodsVo>();

	}
	
	/**
	 * Keeps the given list itself, so later setObjects and addObjects calls change that same list.
	 */
	public OrderItemAdapter(Activity context, List<GoodsVo> ls) {
		mContext = context;
		application = (FFApp) mContext.getApplicationContext();
		objects = ls;

	}
	static class ViewHolder {
		FrameLayout favorite_img_frame;
		ImageView favorite_item_image;
		TextView item_title;//书名
		TextView item_n;//数量
		TextView item_price;//价格
		Button btn_oper;//操作按钮

	}
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public GoodsVo getItem(int position) {
		return objects.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * A single listener serves every row's button; it learns which goods to act on from the tag
	 * that getView sets on the button.
	 */
	MyOnClickListener listener=new MyOnClickListener();
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_order_item, null);
			holder = new ViewHolder();
			holder.favorite_img_frame = (FrameLayout)convertView.findViewById(R.id.favorite_img_frame);			
			holder.favorite_item_image=(ImageView)convertView.findViewById(R.id.favorite_item_image);
			holder.item_title=(TextView)convertView.findViewById(R.id.item_title);
			holder.item_price=(TextView)convertView.findViewById(R.id.item_price);
			holder.item_n=(TextView)convertView.findViewById(R.id.item_n);			
			holder.btn_oper=(Button)convertView.findViewById(R.id.btn_oper);
			holder.btn_oper.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsVo obj = objects.get(position);
		holder.item_title.setText(obj.goodsName);
		holder.item_price.setText(Utils.formatMoney(obj.sell));
		// Quantity is shown after a multiplication sign, e.g. goodsNo 2 gives "×2".
		holder.item_n.setText("×"+obj.goodsNo);
		Utils.loadImage(mContext, holder.favorite_item_image, obj.goodsPictureUrl);
		
		// Only the first operation of the list is offered, and its GoodsVo is put on the button so
		// the click handler can find it.
		if(obj.goodsOperatingList!=null &&obj.goodsOperatingList.size()>0){
			holder.btn_oper.setVisibility(View.VISIBLE);
			holder.btn_oper.setText(obj.goodsOperatingList.get(0).goodsOperating);
			holder.btn_oper.setTag(obj);
		}else{
			holder.btn_oper.setVisibility(View.GONE);
		}

		return convertView;
	}
	/**
	 * Order whose orderId is sent with every return-goods request.
	 */
	private OrderVo vo;
	public OrderVo getVo() {
		return vo;
	}

	public void setVo(OrderVo vo) {
		this.vo = vo;
	}
	public OrderVo obj;
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_oper:				
				final GoodsVo obj =(GoodsVo)v.getTag();
				GoodsOperatingVo o= obj.goodsOperatingList.get(0);
				// Id 1 starts a return request; ids 2 and 3 both open the read-only return details
				// with the operation's key as returnGoodsId; other ids do nothing.
				switch(o.goodsOperatingId){
				case 1://申请售后
					postReturnGoods(mContext, vo.orderId,obj.goodsId,obj.goodsNo);
					break;
				case 2://查看售后
				case 3:
					Intent i= new Intent(mContext,ReturnGoodsSuccessActivity.class);
					i.putExtra("isEdit", false);
					i.putExtra("returnGoodsId",o.key);
					mContext.startActivity(i);
					break;
				}				
				break;
			}
		}
		
	}
	/**
	 * Sends orderId, goodsId and goodsNo as a JSON body to biz/returnGoodsRequest with the user's
	 * token.
	 */
	private void postReturnGoods(final Activity context,final Long orderId,Long goodsId,int goodsNo) {
		JsonObject request=new JsonObject();
		request.addProperty("orderId", orderId);
		request.addProperty("goodsId", goodsId);
		request.addProperty("goodsNo", goodsNo);
		
		ApiClient.postWithToken(context,"biz/returnGoodsRequest", request, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Utils.Tlog("returnGoodsRequest", responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					// getBoolean and getString throw JSONException when a key is missing; that is
					// caught below and only printed, so the user sees nothing.
					Boolean operationStatus=response.getBoolean("operationStatus");
					String msg=response.getString("msg");
					if (operationStatus){
						ReturnGoodsRequestResponseVo vo=JSON.parseObject(responseString, ReturnGoodsRequestResponseVo.class);
						Intent i= new Intent(mContext,ReturnGoodsActivity.class);
						// The parsed result is given the order id from the request before it is
						// handed to the next screen.
						vo.orderId=orderId;
						i.putExtra("ReturnGoodsRequestResponseVo",vo);
						mContext.startActivity(i);						
					}else{
						Utils.ToastError(mContext, msg);						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}							
			}
			
			// A failed request shows an error toast; there is no retry.
			@Override
			public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
				Utils.ToastError(mContext);
			}

		});
		
	}
}
