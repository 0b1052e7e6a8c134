/*
 * Shows the signed-in user's bookshelf as three swipeable pages: collections, reservations and
 * borrowed books. A radio group and a ViewPager are kept in step, each page's index matching its
 * button's position. Each page owns a pull-to-refresh list, a page counter, a backing list shared
 * with its adapter, and three status layouts. loadCollect, loadReserve and loadBorrow each request
 * one page from the server and clear or append the rows. onActivityCreated must build the views
 * and adapters before onResume or onHiddenChanged start loading. The two countdown adapters run
 * only while the fragment is resumed.
 */
package cn.dorreza.library.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.BookInfoActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Book;
import cn.dorreza.library.net.bean.BookBorrow;
import cn.dorreza.library.net.bean.BookBorrowing;
import cn.dorreza.library.net.bean.BookCollection;
import cn.dorreza.library.views.adapter.BookAdapter;
import cn.dorreza.library.views.adapter.BookBorrowedAdapter;
import cn.dorreza.library.views.adapter.BookBorrowingAdapter;
import cn.dorreza.library.views.adapter.BookshelfAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel_Bookshelf extends Fragment {
	/**
	 * Label passed to the analytics page start in onResume and the page end in onPause, so both
	 * calls must use the same value.
	 */
	private final String mPageName = "书架页面";

	private ImageButton btn_back;
	private TextView txt_title;
	private Button right_btn;
	private RadioGroup query_topRg;
	private RadioButton bookshelf_collection, bookshelf_borrowing,
			bookshelf_borrowed;
	private ViewPager query_vPager;
	private List<View> views;
	private View collectionView, borrowingView, borrowedView;

	/**
	 * One pull-to-refresh list per page. Each adapter holds a reference to its backing list, and
	 * the lists are only cleared and refilled in place, never reassigned, so the adapters keep
	 * seeing current rows.
	 */
	private PullToRefreshListView cListView, rListView, bdListView;
	private BookAdapter cAdapter;
	/**
	 * Next page number to request: reset to 0 on a refresh and raised by one after each successful
	 * load. reservePage and borrowPage below work the same way.
	 */
	int collectPage = 0;
	private ArrayList<BookCollection> clist = new ArrayList<BookCollection>();

	private BookBorrowingAdapter rAdapter;
	int reservePage = 0;
	private ArrayList<BookBorrowing> rlist = new ArrayList<BookBorrowing>();

	private BookBorrowedAdapter bdAdapter;
	int borrowPage = 0;
	private ArrayList<BookBorrow> bdlist = new ArrayList<BookBorrow>();
	private BookshelfAdapter pagerAdapter;
	int currentPage = 0;
	private LinearLayout cvlayout_load_error, cvlayout_load_total,
			bilayout_load_error, bilayout_load_total, bdlayout_load_error,
			bdlayout_load_total;
	private RelativeLayout cvlayout_loading, bilayout_loading,
			bdlayout_loading;

	/**
	 * Follows swipes: records the shown index and checks the matching radio button.
	 */
	private ViewPager.OnPageChangeListener news_OnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// page keeps the last shown tab, and InitViewPager reads it whenever the view is built
			// again.
			page = arg0;
			// Checking a button that is already checked fires no change event, so the round trip
			// with the radio listener stops here.
			if (arg0 == 0) {
				bookshelf_collection.setChecked(true);
			} else if (arg0 == 1) {
				bookshelf_borrowing.setChecked(true);
			} else if (arg0 == 2) {
				bookshelf_borrowed.setChecked(true);
			}
		}
	};

	/**
	 * Maps each radio button id to its pager index and scrolls there smoothly; ids not listed are
	 * ignored.
	 */
	private RadioGroup.OnCheckedChangeListener news_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.bookshelf_collection) {
				query_vPager.setCurrentItem(0, true);
			} else if (checkedId == R.id.bookshelf_borrowing) {
				query_vPager.setCurrentItem(1, true);
			} else if (checkedId == R.id.bookshelf_borrowed) {
				query_vPager.setCurrentItem(2, true);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates. Child widgets are looked up through getView() later, in
		// onActivityCreated, once the view exists.
		return inflater.inflate(R.layout.channel_bookshelf, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initRes checks the initial tab before initEvent attaches the listeners, so that first
		// selection triggers neither listener.
		initRes();
		initEvent();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloading when shown again restarts all three lists from page 0.
		if (!hidden) {
			loadAll();
		}
	}

	/**
	 * Fires three independent requests. Responses may arrive in any order, and each one touches
	 * only its own list, counter and status layouts.
	 */
	public void loadAll() {
		loadCollect(false);
		loadReserve(false);
		loadBorrow(false);
	}

	int page = 0;

	/**
	 * Takes effect only if called before the view is built; InitViewPager resets out-of-range
	 * values to 0.
	 */
	public void setPage(int p) {
		page = p;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// The adapters used here are created in initRes during onActivityCreated, which runs
		// before onResume.
		loadData();
		bdAdapter.startCountDown();
		rAdapter.startCountDown();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		// Countdowns stop while paused. The load callbacks check isResumed so they do not restart
		// them in this state.
		bdAdapter.cancel();
		rAdapter.cancel();
	}

	/**
	 * InitViewPager must run first, because initCollection, initBorrowing and initBorrowed look up
	 * their lists inside the page views it inflates.
	 */
	private void initRes() {
		btn_back = ((ImageButton) getView().findViewById(R.id.btn_back));
		txt_title = ((TextView) getView().findViewById(R.id.txt_title));
		right_btn = ((Button) getView().findViewById(R.id.right_btn));
		txt_title.setText("书架");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        getActivity().finish();
			}
		});
		query_topRg = ((RadioGroup) getView().findViewById(R.id.query_topRg));
		bookshelf_collection = (RadioButton) getView().findViewById(
				R.id.bookshelf_collection);
		bookshelf_borrowing = (RadioButton) getView().findViewById(
				R.id.bookshelf_borrowing);
		bookshelf_borrowed = (RadioButton) getView().findViewById(
				R.id.bookshelf_borrowed);

		InitViewPager();
		initCollection();
		initBorrowing();
		initBorrowed();
	}

	private void initCollection() {
		// 收藏页面
		cListView = (PullToRefreshListView) collectionView
				.findViewById(R.id.pull_refresh_list);
		// Pulling down reloads from page 0; pulling up requests the next page and appends it.
		cListView.setMode(Mode.BOTH);
		cListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadCollect(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadCollect(true);
					}
				});
		ListView actualListView = cListView.getRefreshableView();
		cAdapter = new BookAdapter(getActivity(), clist);
		actualListView.setAdapter(cAdapter);
		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.Tlog("actualListView   ", position + "");
				// Click positions are one ahead of the data list: position 1 maps to clist.get(0).
				// Only the bookId is passed to the detail screen.
				Book info = clist.get(position - 1);
				Intent i = new Intent(getActivity(), BookInfoActivity.class);
				i.putExtra("bookId", info.bookId);
				getActivity().startActivity(i);
			}
		});
	}

	private void initBorrowing() {
		// 预约页面
		rListView = (PullToRefreshListView) borrowingView
				.findViewById(R.id.pull_refresh_list);
		rListView.setMode(Mode.BOTH);
		rListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadReserve(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadReserve(true);
					}
				});
		ListView actualListView = rListView.getRefreshableView();
		rAdapter = new BookBorrowingAdapter(getActivity(), rlist);
		actualListView.setAdapter(rAdapter);
		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same offset as the collection page. Reservation rows are read as Book for their
				// bookId.
				Book info = rlist.get(position - 1);
				Intent i = new Intent(getActivity(), BookInfoActivity.class);
				i.putExtra("bookId", info.bookId);
				getActivity().startActivity(i);
			}
		});
	}

	private void initBorrowed() {
		// 借阅页面

		bdListView = (PullToRefreshListView) borrowedView
				.findViewById(R.id.pull_refresh_list);
		bdListView.setMode(Mode.BOTH);
		bdListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadBorrow(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadBorrow(true);
					}
				});
		ListView actualListView = bdListView.getRefreshableView();
		bdAdapter = new BookBorrowedAdapter(getActivity(), bdlist);
		actualListView.setAdapter(bdAdapter);
		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same offset by one; position 1 opens bdlist.get(0).
				BookBorrow info = bdlist.get(position - 1);
				Intent i = new Intent(getActivity(), BookInfoActivity.class);
				i.putExtra("bookId", info.bookId);
				getActivity().startActivity(i);
			}
		});
	}

	/**
	 * Caches the collection page's status layouts. loadCollect hides them before each request and
	 * shows some of them when the result is empty.
	 */
	private void initloadcv(View v) {

		cvlayout_load_error = (LinearLayout) v
				.findViewById(R.id.layout_load_error);
		cvlayout_loading = (RelativeLayout) v.findViewById(R.id.layout_loading);
		cvlayout_load_total = (LinearLayout) v
				.findViewById(R.id.layout_load_total);
	}

	/**
	 * The bi* status layouts belong to the reservation (borrowing) page, the bd* ones to the
	 * borrowed page.
	 */
	private void initloadbi(View v) {

		bilayout_load_error = (LinearLayout) v
				.findViewById(R.id.layout_load_error);
		bilayout_loading = (RelativeLayout) v.findViewById(R.id.layout_loading);
		bilayout_load_total = (LinearLayout) v
				.findViewById(R.id.layout_load_total);
	}

	private void initloadbd(View v) {

		bdlayout_load_error = (LinearLayout) v
				.findViewById(R.id.layout_load_error);
		bdlayout_loading = (RelativeLayout) v.findViewById(R.id.layout_loading);
		bdlayout_load_total = (LinearLayout) v
				.findViewById(R.id.layout_load_total);
	}

	/**
	 * All three pages are inflated from one layout. Each instance has its own children, so the
	 * same ids resolve to different widgets per page. The add order fixes the indexes: 0
	 * collections, 1 reservations, 2 borrowed, matching the radio mapping.
	 */
	private void InitViewPager() {
		query_vPager = (ViewPager) getView().findViewById(R.id.query_vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		borrowedView = inflater.inflate(R.layout.channel_bookshelf_borrowed,
				null);
		borrowingView = inflater
				.inflate(R.layout.channel_bookshelf_borrowed, null);
		collectionView = inflater.inflate(R.layout.channel_bookshelf_borrowed,
				null);
		initloadcv(collectionView);
		initloadbi(borrowingView);
		initloadbd(borrowedView);
		views.add(collectionView);
		views.add(borrowingView);
		views.add(borrowedView);

		pagerAdapter = new BookshelfAdapter(getActivity(), views);
		query_vPager.setAdapter(pagerAdapter);

		// Example: page 5 with three radio buttons becomes 0. The child at index page is cast to
		// RadioButton, so the group's children must be the tab buttons in pager order.
		if (page >= query_topRg.getChildCount())
			page = 0;
		RadioButton rb = (RadioButton) query_topRg.getChildAt(page);
		rb.setChecked(true);
		query_vPager.setCurrentItem(page);

	}

	private void initEvent() {

		// Attached last, after the initial tab is set (see onActivityCreated).
		query_topRg.setOnCheckedChangeListener(news_onCheckedChangeListener);
		query_vPager.setOnPageChangeListener(news_OnPageChangeListener);

	}

	public void loadData() {
		// Skips loading while hidden; onHiddenChanged loads once the fragment is shown.
		if (!isHidden()) {
			loadAll();
		}
	}

	private void loadCollect(final boolean isMore) {
		// 我的收藏加载方法
		JsonObject request = new JsonObject();
		// Status layouts are reset before every request and shown again only when a successful
		// load leaves the list empty.
		cvlayout_load_total.setVisibility(View.GONE);
		cvlayout_loading.setVisibility(View.GONE);
		cvlayout_load_error.setVisibility(View.GONE);
		if (!isMore) {
			collectPage = 0;
		}
		request.addProperty("pageNo", collectPage);
		ApiClient.getWithToken(getActivity(), "interaction/getCollectArr",
				request, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// The refresh indicator is stopped first, on both success and failure, so
						// it always ends.
						cListView.onRefreshComplete();
						try {
							JSONObject response = new JSONObject(
									responseString);

							Boolean operationStatus = response
									.getBoolean("operationStatus");
							String msg = response.getString("msg");
							if (operationStatus) {
								String data = response.getString("bookArr");
								// Clearing happens only after bookArr was read. A response without
								// it throws JSONException first, and the old rows stay.
								if (!isMore)
									clist.clear();
								// Example: a refresh sends pageNo 0 and success sets collectPage
								// to 1; a pull-up then sends 1, appends, and sets 2. A failure or
								// a false operationStatus leaves the counter alone, so the next
								// pull-up asks for the same page.
								collectPage++;
								clist.addAll(JSON
										.parseArray(data, BookCollection.class));
								// Shows both the total and error layouts only when no rows at all
								// remain after the load.
								if (clist.size() == 0) {
									cvlayout_load_total
											.setVisibility(View.VISIBLE);
									cvlayout_load_error
											.setVisibility(View.VISIBLE);
								}
								cAdapter.notifyDataSetInvalidated();

							} else {
								// The server reported failure: its msg is shown and the list is
								// left as it was.
								Utils.ToastError(getActivity(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.ToastError(getActivity());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Network failure only ends the refresh indicator. No message is shown and
						// the counter and list are unchanged.
						cListView.onRefreshComplete();
					}
				});

	}

	private void loadReserve(final boolean isMore) {
		bilayout_load_total.setVisibility(View.GONE);
		bilayout_loading.setVisibility(View.GONE);
		bilayout_load_error.setVisibility(View.GONE);
		// 我的预约加载方法
		JsonObject request = new JsonObject();
		if (!isMore) {
			reservePage = 0;
		}
		request.addProperty("pageNo", reservePage);
		// Same paging scheme as loadCollect, using reservePage and rlist.
		ApiClient.getWithToken(getActivity(), "interaction/getReserveRecordArr",
				request, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						rListView.onRefreshComplete();

						Utils.Tlog("getReserveRecordArr", responseString);
						try {
							JSONObject response = new JSONObject(
									responseString);

							Boolean operationStatus = response
									.getBoolean("operationStatus");
							String msg = response.getString("msg");
							if (operationStatus) {
								String data = response.getString("bookArr");
								// The countdown is stopped while its backing list is being changed
								// and restarted after the new rows are in, while resumed.
								rAdapter.cancel();
								if (!isMore)
									rlist.clear();
								reservePage++;
								rlist.addAll(JSON
										.parseArray(data, BookBorrowing.class));

								if (rlist.size() == 0) {
									bilayout_load_total
											.setVisibility(View.VISIBLE);
									bilayout_load_error
											.setVisibility(View.VISIBLE);
								}
								if (isResumed())
									rAdapter.startCountDown();
								// The adapter is notified after the countdown state is settled, so
								// the redrawn rows see the new list.
								rAdapter.notifyDataSetChanged();

							} else {
								Utils.ToastError(getActivity(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.ToastError(getActivity());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						rListView.onRefreshComplete();
					}
				});

	}

	private void loadBorrow(final boolean isMore) {
		bdlayout_load_total.setVisibility(View.GONE);
		bdlayout_loading.setVisibility(View.GONE);
		bdlayout_load_error.setVisibility(View.GONE);
		// 我的借阅加载方法
		JsonObject request = new JsonObject();
		if (!isMore) {
			borrowPage = 0;
		}
		request.addProperty("pageNo", borrowPage);
		// Same paging scheme, using borrowPage and bdlist.
		ApiClient.getWithToken(getActivity(), "interaction/getBorrowArr",
				request, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						bdListView.onRefreshComplete();

						Utils.Tlog("getBorrowArr", responseString);
						try {
							JSONObject response = new JSONObject(
									responseString);

							Boolean operationStatus = response
									.getBoolean("operationStatus");
							String msg = response.getString("msg");
							if (operationStatus) {
								String data = response.getString("bookArr");
								// The countdown is stopped while its backing list is being changed
								// and restarted after the new rows are in, while resumed.
								bdAdapter.cancel();
								if (!isMore)
									bdlist.clear();
								borrowPage++;
								bdlist.addAll(JSON
										.parseArray(data, BookBorrow.class));

								if (bdlist.size() == 0) {
									bdlayout_load_total
											.setVisibility(View.VISIBLE);
									bdlayout_load_error
											.setVisibility(View.VISIBLE);
								}
								if (isResumed())
									bdAdapter.startCountDown();
								bdAdapter.notifyDataSetChanged();

							} else {
								Utils.ToastError(getActivity(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.ToastError(getActivity());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// As with the other pages, a failed request leaves bdlist and borrowPage
						// unchanged.
						bdListView.onRefreshComplete();
					}
				});

	}

}
