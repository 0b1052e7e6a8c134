/*
 * Loads the book label list from the server into a side list and opens a screen for the tapped
 * label. initView binds the list, attaches the click listener and starts the request. On success
 * the raw label JSON is cached to a file, a 全部 entry is appended and a new adapter is installed.
 * On failure the cached JSON, if any, is shown instead.
 */
package cn.dorreza.library.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorreza.library.ActivityAll;
import cn.dorreza.library.R;
import cn.dorreza.library.SearchResultActivity;
import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.BookLabel;
import cn.dorreza.library.views.adapter.ChannelLeftAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧边图书类别列表
 *
 */
public class Channel_Left extends Fragment {
	private final String mPageName = "侧边图书类别页面";
	private ListView cate_list;
	private FileCache fileCache;
	/**
	 * Created only inside the request callbacks, so it stays null until data loads; the click
	 * listener can use it because the list has no items before then.
	 */
	ChannelLeftAdapter channelAdapter;
	/**
	 * Replaced wholesale on each load rather than filled in place.
	 */
	ArrayList<BookLabel> list = new ArrayList<BookLabel>();



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.channel_home_left, container,
				false);
		return contentView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}


	public void initView() {
		initRes();
		initEvent();
		loadData();
	}

	private void initRes() {
		fileCache = new FileCache(getActivity());
		// Looked up in the activity's view hierarchy, not this fragment's own view.
		cate_list = (ListView) getActivity().findViewById(R.id.cate_list);	// 侧边图书类别
	}

	private void initEvent() {
		cate_list.setOnItemClickListener(channel_itemClick);
	}

	private AdapterView.OnItemClickListener channel_itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Read from the adapter currently attached to the list, the latest one built by
			// loadData.
			BookLabel label = ((ChannelLeftAdapter) parent
					.getAdapter()).getItem(position);
			// 修改当前的选中图书分类
			channelAdapter.setSelectItem(position);
			// Redraws so the new selection shows before the next screen opens.
			channelAdapter.notifyDataSetChanged();



				// The appended 全部 entry is matched by name, not id, and opens the all-books
				// screen; every other label opens search results. Its labelId is never set here
				// and is sent as a string.
				if (label.labelName.equals("全部")) {								// 如果是全部
					Intent intent = new Intent(getActivity(),ActivityAll.class);			// 新建一个intent
					intent.putExtra("labelId", label.labelId+"");									// 附加labelId & labelName（图书分类编号 图书分类名称）
					intent.putExtra("labelName", label.labelName);
					getActivity().startActivity(intent);																		// 激活activity
				} else {
					Intent intent = new Intent(getActivity(),SearchResultActivity.class);	// 新建一个intent
					intent.putExtra("labelId", label.labelId+"");									// 附加labelId & labelName（图书分类编号 图书分类名称）
					intent.putExtra("labelName", label.labelName);
					getActivity().startActivity(intent);																		// 激活activity
				}

		}
	};


	/**
	 * 联网获取图书类别列表
	 */
	public void loadData() {
		JsonObject request = new JsonObject();
		ApiClient.getWithToken(getActivity(), "book/getBookLabelArr", request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Utils.Tlog("getBookLabelArr", responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					Boolean operationStatus = response.getBoolean("operationStatus");
					String msg = response.getString("msg");
					if (operationStatus) {
						String data = response.getString("labelArr");									// 获取json里面"labelArr"对应的内容
						// The raw labelArr text is cached before parsing, under the same key the
						// failure path reads.
						fileCache.writeJsonFile("getBookLabelArr",data);								// 存入本地缓存getBookLabelArr中
						list = (ArrayList<BookLabel>) JSON.parseArray(data,BookLabel.class);		// 解析data，然后把list声明为ArrayList，把解析的数据存入list里面
						BookLabel bookLabel = new BookLabel();
						bookLabel.labelName ="全部";
						// Added last, so 全部 appears at the bottom of the list.
						list.add(bookLabel);


						channelAdapter = new ChannelLeftAdapter(getActivity());		// 然后把list转入listview中
						channelAdapter.setList(list);
						cate_list.setAdapter(channelAdapter);
						// A fresh adapter replaces the previous one on each successful load.
						channelAdapter.notifyDataSetInvalidated();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.Tlog("getBookLabelArr onFailure",responseString);
				String readJsonFile = fileCache.readJsonFile("getBookLabelArr");    // 从本地缓存getBookLabelArr里面读取图书类别的Json
				// An empty string means nothing was cached, and the list is left as it was; this
				// path shows only the cached labels and appends no 全部 entry.
				if (!readJsonFile.equals("")) {																		// 如果不为空，则进行解析
					list = (ArrayList<BookLabel>) JSON.parseArray(readJsonFile,BookLabel.class);		// 解析data，然后把list声明为ArrayList，把解析的数据存入list里面
					channelAdapter = new ChannelLeftAdapter(getActivity());								// 然后把list转入listview中
					channelAdapter.setList(list);
					cate_list.setAdapter(channelAdapter);
					channelAdapter.notifyDataSetInvalidated();
				}
			}
		});
	}



}
