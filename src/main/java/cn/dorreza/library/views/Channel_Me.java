/*
 * Builds the header and a seven-entry list when the view is created, then fetches the account and
 * fills the header from it. A click either opens a screen directly or goes through
 * startForAccount. Screens started that way come back with a request code that triggers a reload
 * in onActivityResult. Account data flows from the network, or on failure from the file cache,
 * into initUserView, which keeps the last User for the borrow card screen.
 */
package cn.dorreza.library.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorreza.library.ArticleCollectActivity;
import cn.dorreza.library.BookShelfActivity;
import cn.dorreza.library.CommentReplyActivity;
import cn.dorreza.library.EditUserActivity;
import cn.dorreza.library.FFApp;
import cn.dorreza.library.MyChildActivity;
import cn.dorreza.library.MyQRActivity;
import cn.dorreza.library.NoticeActivity;
import cn.dorreza.library.PayListActivity;
import cn.dorreza.library.PayWebActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.SettingActivity;
import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.User;
import cn.dorreza.library.shop.BookListActivity;
import cn.dorreza.library.views.adapter.SettingAdapter;
import cn.dorreza.library.views.adapter.SettingItem;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Me tab: the account and its default child (account/getAccount), the child's borrow card and
 * borrowing service, and the entries to children, the bookshelf, the orders, messages, comments and
 * replies, the account and settings. Screens that change the account are started from the activity,
 * which hands their results back here (onActivityResult) to reload it.
 */
public class Channel_Me extends Fragment implements View.OnClickListener {

	/**
	 * Request code shared by every screen started through startForAccount. Any result with this
	 * code reloads the account, whatever the result code.
	 */
	private static final int REQUEST_ACCOUNT = 100;

	private ImageView iv_heard;
	private TextView setting_msg;
	private TextView baby_name;
	private TextView open_sub_title;
	private View layout_my_open_server;
	private View layout_my_detail;
	private ListView setting_list;
	private SettingAdapter mAdapter;
	private SettingItem itemChild, itemShelf, itemOrder, itemNotice, itemReply, itemCollect, itemAccount;
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel_me, container, false);
		iv_heard = (ImageView) view.findViewById(R.id.iv_heard);
		setting_msg = (TextView) view.findViewById(R.id.setting_msg);
		baby_name = (TextView) view.findViewById(R.id.baby_name);
		open_sub_title = (TextView) view.findViewById(R.id.open_sub_title);
		layout_my_open_server = view.findViewById(R.id.layout_my_open_server);
		layout_my_detail = view.findViewById(R.id.layout_my_detail);
		setting_list = (ListView) view.findViewById(R.id.setting_list);

		itemChild = item("我的孩子");
		itemShelf = item("我的书架");
		itemOrder = item("我的订单");
		itemNotice = item("我的消息");
		itemReply = item("评论回复");
		itemCollect = item("我的收藏");
		itemAccount = item("账号信息");
		// The order of these adds is the display order. Clicks are matched by object identity, not
		// position, so reordering them needs no change to the click handling.
		ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		items.add(itemChild);
		items.add(itemShelf);
		items.add(itemOrder);
		items.add(itemNotice);
		items.add(itemReply);
		items.add(itemCollect);
		items.add(itemAccount);
		mAdapter = new SettingAdapter(getActivity(), items);
		setting_list.setAdapter(mAdapter);
		setting_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Compared with == against the stored items, so an entry matches only the exact
				// instance built above.
				SettingItem item = mAdapter.getItem(position);
				if (item == itemChild) {
					startForAccount(MyChildActivity.class);
				} else if (item == itemShelf) {
					startActivity(new Intent(getActivity(), BookShelfActivity.class));
				} else if (item == itemOrder) {
					Intent orders = new Intent(getActivity(), BookListActivity.class);
					orders.putExtra("page", 0);
					startActivity(orders);
				} else if (item == itemNotice) {
					startActivity(new Intent(getActivity(), NoticeActivity.class));
				} else if (item == itemReply) {
					startActivity(new Intent(getActivity(), CommentReplyActivity.class));
				} else if (item == itemCollect) {
					startActivity(new Intent(getActivity(), ArticleCollectActivity.class));
				} else if (item == itemAccount) {
					startForAccount(EditUserActivity.class);
				}
			}
		});

		view.findViewById(R.id.setting_btn).setOnClickListener(this);
		iv_heard.setOnClickListener(this);
		setting_msg.setOnClickListener(this);
		view.findViewById(R.id.layout_my_baby).setOnClickListener(this);
		layout_my_open_server.setOnClickListener(this);
		view.findViewById(R.id.layout_detail_qr).setOnClickListener(this);
		view.findViewById(R.id.layout_detail_money).setOnClickListener(this);

		// Runs after the adapter exists because setMessage writes into the items and notifies
		// mAdapter. The account request starts on every view creation.
		setMessage();
		loadAccountData(getActivity());
		return view;
	}

	private SettingItem item(String title) {
		SettingItem item = new SettingItem();
		item.item_title = title;
		return item;
	}

	/** Shows the counts of new messages and replies that the activity keeps in the preferences. */
	public void setMessage() {
		// Must run after onCreateView, as it writes into the items and adapter built there.
		itemNotice.NoticeNo = FFApp.getInstance().getSharePreference().getNoticeNo();
		itemReply.NoticeNo = FFApp.getInstance().getSharePreference().getREPLYNo();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Started from the activity rather than the fragment, so the result arrives with request code
	 * REQUEST_ACCOUNT only through the activity's forwarding.
	 */
	private void startForAccount(Class<?> screen) {
		getActivity().startActivityForResult(new Intent(getActivity(), screen), REQUEST_ACCOUNT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_btn:
			startForAccount(SettingActivity.class);
			break;
		case R.id.iv_heard:
		case R.id.setting_msg:
			startForAccount(EditUserActivity.class);
			break;
		case R.id.layout_my_baby:
			startForAccount(MyChildActivity.class);
			break;
		case R.id.layout_my_open_server:
			startForAccount(PayWebActivity.class);
			break;
		case R.id.layout_detail_qr:
			Intent card = new Intent(getActivity(), MyQRActivity.class);
			// Passes the User last shown by initUserView.
			card.putExtra("User", user);
			startActivity(card);
			break;
		case R.id.layout_detail_money:
			startForAccount(PayListActivity.class);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code counts, a cancel included, so returning from any of these screens
		// reloads the account.
		if (requestCode == REQUEST_ACCOUNT) {
			loadAccountData(getActivity());
		}
	}

	/**
	 * Caches the answer under "getAccount", as the account screen does, and shows the cached copy
	 * when the request fails.
	 */
	private void loadAccountData(final Activity context) {
		// The cache is built from the activity passed in and captured by both callbacks.
		final FileCache fileCache = new FileCache(context);
		// The empty gson object becomes a request whose only parameter is the saved tonken, sent
		// as a GET query.
		ApiClient.getWithToken(context, "account/getAccount", new JsonObject(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Utils.Tlog("getAccount", responseString);
				try {
					JSONObject response = new JSONObject(responseString);
					// Only an answer with operationStatus true is cached and shown. Otherwise its
					// msg is shown as an error and the view keeps its previous state.
					if (response.getBoolean("operationStatus")) {
						fileCache.writeJsonFile("getAccount", responseString);
						initUserView(JSON.parseObject(responseString, User.class));
					} else {
						Utils.ToastError(context, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Any failed request, whether a network error or a non-2xx status, falls back to
				// the last successful answer. An empty read leaves the view as it was.
				String data = fileCache.readJsonFile("getAccount");
				if (!data.equals("")) {
					initUserView(JSON.parseObject(data, User.class));
				}
			}
		});
	}

	/**
	 * Without a child the card shows how to add one. A child whose borrowing service is not open
	 * (readLevel 0) is offered to open it; the card and the service are shown for every child.
	 */
	private void initUserView(User user) {
		// The answer can arrive after the fragment has left its activity. getActivity is then
		// null, so nothing is updated.
		if (user == null || getActivity() == null) {
			return;
		}
		this.user = user;
		Utils.loadImage(getActivity(), iv_heard, user.headUrl);
		setting_msg.setText(user.nickname);
		// Both panels are hidden and the list entry loses its subtitle, so a previous child's
		// details do not linger after a reload.
		if (user.babyVo == null) {
			baby_name.setText("还没有宝宝，点击添加");
			itemChild.item_subtitle = null;
			layout_my_open_server.setVisibility(View.GONE);
			layout_my_detail.setVisibility(View.GONE);
		} else {
			baby_name.setText(user.babyVo.babyName + "  " + user.babyVo.kindergartenName + " " + user.babyVo.className);
			itemChild.item_subtitle = user.babyVo.babyName;
			// canRead decides whether the offer to open the service shows, and the offer's text
			// names the child.
			if (user.babyVo.canRead()) {
				layout_my_open_server.setVisibility(View.GONE);
			} else {
				open_sub_title.setText(user.babyVo.babyName + "开通借悦服务后即可借阅图书");
				layout_my_open_server.setVisibility(View.VISIBLE);
			}
			layout_my_detail.setVisibility(View.VISIBLE);
		}
		// Needed because the child entry's subtitle was changed in place.
		mAdapter.notifyDataSetChanged();
	}
}
