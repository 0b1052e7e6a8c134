/*
 * Lists the account's bill records, reloading the first page from the server on each onResume. A
 * successful reply is written to FileCache under the key getBabyBill and replaces the list. A
 * failed request falls back to the last cached copy, so the list can still be filled after the
 * network is lost.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Baby;
import cn.dorreza.library.net.bean.Bill;
import cn.dorreza.library.views.adapter.BillAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayListActivityDetail extends BaseActivity implements View.OnClickListener {
 
	private Baby baby;
	/**
	 * This same list object is given to BillAdapter. Loads refill it in place with clear and
	 * addAll, then call notifyDataSetChanged, so the adapter never needs a new list.
	 */
	private ArrayList<Bill> billList = new ArrayList<Bill>();
	private ListView pay_list;
	BillAdapter mAdapter;
	FileCache fileCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_list_detail);
		initRes();
		initEvent();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the bills every time the screen returns
		// to the foreground.
		loadBabyBill(this);
	}
	
	@Override
	protected void initRes() {
		super.initRes();
		fileCache = new FileCache(this);
		pay_list = (ListView) findViewById(R.id.pay_list);
		mAdapter = new BillAdapter(this,billList);
		pay_list.setAdapter(mAdapter);
	}
	@Override
	protected void initEvent() {
		super.initEvent();
		
	}

	@Override
	protected String getTag() {
		return "流水账单";
	}
	private void loadBabyBill(final Activity context) { 

		JsonObject request = new JsonObject();  
		// Only page 0 is ever requested, and no further pages are loaded.
		request.addProperty("pageNo", 0); 
		ApiClient.getWithToken(context, "account/getBabyBill", request, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Utils.Tlog("getBabyBill", arg2);
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);
					Boolean operationStatus = obj.getBoolean("operationStatus");
					// billArr is read before operationStatus is checked. A reply without it throws
					// JSONException, and the list is left as it was.
					String data = obj.getString("billArr");


					if (operationStatus) {
						// The raw array string is cached under the same key that onFailure reads
						// back.
						fileCache.writeJsonFile("getBabyBill", data);
						billList.clear();
						billList.addAll(JSON.parseArray(data,Bill.class));
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} 
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Utils.Tlog("getBabyBill onFailure", arg2);
				// fall back to the last cached bill list
 				String data = fileCache.readJsonFile("getBabyBill");
				// A non-empty cached string is parsed into the list; otherwise the current rows
				// are kept.
				if(!data.equals(""))
				{
					billList.clear();
					billList.addAll(JSON.parseArray(data,Bill.class));
					mAdapter.notifyDataSetChanged();
				}
			}
 
		});

	}
	@Override
	public void onClick(View v) {
		
	}
}
