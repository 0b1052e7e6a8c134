/*
 * Runs one book/getBookArr query when created and shows the matching books in a grid whose items
 * open BookInfoActivity. The query is by label when a labelId extra is present, otherwise by the
 * condition text, such as the decoded text CaptureActivity sends. A successful response replaces
 * the grid contents and warns when nothing was found; a failed request shows a network error.
 */
package cn.dorreza.library;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Book;
import cn.dorreza.library.views.SystemBarTintManager;
import cn.dorreza.library.views.adapter.SearchGridAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果：按关键字（condition）或标签（labelId、labelName）查到的图书
 */
public class SearchResultActivity extends BaseActivity {

	private GridView gridview;
	private SearchGridAdapter adapter;
	private ArrayList<Book> list = new ArrayList<Book>();
	private String condition;
	private String labelId;
	private String labelName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the status bar turns translucent, and SystemBarTintManager then
			// tints it with ff_orange.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_search_result);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.ff_orange);

		condition = getIntent().getStringExtra("condition");
		// 书详情页传的是 Long，其余页面传 String
		Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("labelId");
		// String.valueOf turns either type into text, e.g. a Long 42 becomes 42 and a String stays
		// as it is.
		labelId = id == null ? null : String.valueOf(id);
		labelName = getIntent().getStringExtra("labelName");
		initRes();
		initEvent();
		loadData();
	}

	@Override
	protected void initRes() {
		super.initRes();
		// The title follows the same rule as the request: labelName when a labelId exists,
		// otherwise condition.
		txt_title.setText(labelId != null ? labelName : condition);
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new SearchGridAdapter(this, list);
		gridview.setAdapter(adapter);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchResultActivity.this, BookInfoActivity.class);
				intent.putExtra("bookId", adapter.getItem(position).bookId);
				startActivity(intent);
			}
		});
	}

	@Override
	protected String getTag() {
		return "搜索结果";
	}

	private void loadData() {
		JsonObject request = new JsonObject();
		// labelId wins when both extras are given; condition is then not sent at all.
		if (labelId != null) {
			request.addProperty("labelId", labelId);
		} else {
			// A missing condition still sends the condition field, as an empty string.
			request.addProperty("condition", condition == null ? "" : condition);
		}
		ApiClient.getWithToken(this, "book/getBookArr", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Utils.Tlog("getBookArr", responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					Boolean operationStatus = response.getBoolean("operationStatus");
					String msg = response.getString("msg");
					if (operationStatus) {
						// clear and addAll refill the same list object given to the adapter's
						// constructor, then notifyDataSetChanged redraws the grid.
						list.clear();
						list.addAll(JSON.parseArray(response.getString("bookArr"), Book.class));
						adapter.notifyDataSetChanged();
						// An empty result leaves the grid empty and adds an error toast.
						if (list.isEmpty()) {
							Utils.ToastError(SearchResultActivity.this, "没有找到相关图书");
						}
					} else {
						Utils.ToastError(SearchResultActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.ToastError(SearchResultActivity.this, "网络不通，请检查网络");
			}
		});
	}
}
