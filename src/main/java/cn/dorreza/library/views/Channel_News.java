/*
 * A fragment that shows a screen with a horizontal strip of timeline entries above a ViewPager of
 * content pages, and fetches the timeline from the server when its activity is created. initRes
 * must run before initEvent and before getTimeline, since both use the views and adapters it sets
 * up. The server reply builds one Channel_News_Content page per entry, and the strip and the pager
 * then keep each other's selection in step. Pages report their scroll through
 * StickyScrollCallBack, and that value moves a shared sticky header. Page start and end are
 * reported to the analytics agent on resume and pause.
 */
package cn.dorreza.library.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.NewsListActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.TopicManager;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.GetTimelineResponseVo;
import cn.dorreza.library.views.adapter.TopicListAdapter;
import cn.dorreza.library.views.controls.HorizontalListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Channel_News extends Fragment implements View.OnClickListener {
	/**
	 * The same name goes to onPageStart and onPageEnd, so the agent can pair the two calls.
	 */
	private final String mPageName = "发现";
	
	private StickyScrollCallBack scrollListener;
	private TextView txt_title,txt_more;
	private ImageButton btn_back;
	private LinearLayout stickyView;
    private HorizontalListView time_list;
    private TopicListAdapter timeAdapter;
	private ViewPager new_content_vPager;
	private FragmentPagerAdapter contentAdapter;
	private int SCROLLVIEW_HEIGHT ;
	/**
	 * STICKY_HEIGHT1 holds the height of the sticky view's first child and STICKY_HEIGHT2 the
	 * height of the whole sticky view, both set in initRes; updateScroll reads them through the
	 * class name.
	 */
	public static int STICKY_HEIGHT1;
	public static int STICKY_HEIGHT2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.channel_news, container, false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRes();
        initEvent();
        getTimeline(getActivity());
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
	
	
	private void initRes() {
		txt_title = (TextView) this.getView().findViewById(R.id.txt_title);
		txt_title.setText("发现");
		btn_back = (ImageButton) this.getView().findViewById(R.id.btn_back);
		btn_back.setVisibility(View.GONE);
		// These views are looked up in the activity's hierarchy, while the title and back button
		// come from this fragment's own view.
		txt_more = (TextView) getActivity().findViewById(R.id.txt_more);
		time_list = (HorizontalListView) getActivity().findViewById(R.id.time_list);
		timeAdapter = new TopicListAdapter(getActivity());
		time_list.setAdapter(timeAdapter);
		topicManager = new TopicManager(getActivity());
		new_content_vPager = (ViewPager) getActivity().findViewById(R.id.new_content_vPager);
		// Keeps up to three pages on each side of the current one alive, so their scroll views and
		// sticky offsets last between swipes.
		new_content_vPager.setOffscreenPageLimit(3);
		stickyView = (LinearLayout) getActivity().findViewById(R.id.sticky_view);
		scrollListener = new StickyScrollCallBack() {
			@Override
			public int getCurrentViewpagerItem() {
				return new_content_vPager.getCurrentItem();
			}
			
			@Override
			public void onScrollChanged(int scrollY) {
				processStickyTranslateY(scrollY);
			}

			@Override
			public void onFullScrollChanged(int scrollY) {
			}
			
		};
		// Measuring with both specs at zero (UNSPECIFIED) gives the wanted sizes before any layout
		// pass has run.
		stickyView.measure(0, 0);
		STICKY_HEIGHT2 = stickyView.getMeasuredHeight();
		STICKY_HEIGHT1 = stickyView.getChildAt(0).getMeasuredHeight();
	}
	
	private int lastProcessStickyTranslateY = 0;
	
	@SuppressLint("NewApi")
	private void processStickyTranslateY(int translateY){
		// Integer.MIN_VALUE is skipped as a value that carries no offset, and a repeat of the last
		// value is skipped so the view is not moved again for nothing.
		if (translateY!=Integer.MIN_VALUE && translateY != lastProcessStickyTranslateY) {
			lastProcessStickyTranslateY = translateY;
			stickyView.setTranslationY(translateY);
		}
	}

	private void initEvent() {
		time_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap selects the entry, animates the pager to the same index, then lines the
				// other pages up with the current page's sticky offset.
				timeAdapter.setSelect(position);
				new_content_vPager.setCurrentItem(position,true);
				updateScroll();
			}
		});
		txt_more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_more:
			Intent i = new Intent(getActivity(),NewsListActivity.class);
			getActivity().startActivity(i);
			break;
		}
	}
	
	/**
	 * Index of the current page as of the last updateScroll call.
	 */
	private int downSelect = 0;
	protected int sy;
	private List<Channel_News_Content> mFragments = new ArrayList<Channel_News_Content>();
	/**
	 * Attached in initView only after the adapter exists; a page change marks the matching strip
	 * item, and the start of a drag runs updateScroll so the neighbouring pages match before they
	 * slide into view.
	 */
	private ViewPager.OnPageChangeListener news_OnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			timeAdapter.setSelect(position);
			timeAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1,
				int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				updateScroll();
			}
		}
	};

	private void initFragmentPager() {
		// After a recreation the activity restores the old screen's pages under the tags that the
		// adapter looks up, and it would show those in place of mFragments; so they go first.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		for (int i = 0; i < mFragments.size(); i++) {
			// FragmentPagerAdapter tags each page as "android:switcher:<pager id>:<position>", so
			// this finds the copy left by an earlier instance.
			Fragment old = fm.findFragmentByTag("android:switcher:" + R.id.new_content_vPager + ":" + i);
			if (old != null)
				fm.beginTransaction().remove(old).commitAllowingStateLoss();
		}
		// Runs the removals now, so the adapter below cannot find the old pages when it creates
		// its items.
		fm.executePendingTransactions();
		contentAdapter = new FragmentPagerAdapter(
				getActivity().getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		new_content_vPager.setAdapter(contentAdapter);
	}

	/**
	 * Needs a non-empty mFragments. Every page whose scroll view exists is invalidated, and each
	 * page but the current one is snapped to 0 or to STICKY_HEIGHT1, depending on the current
	 * page's sticky height. For example, with STICKY_HEIGHT1 of 120, a current height of 70 (more
	 * than 60) snaps the others to 120, while 50 snaps them to 0.
	 */
	private void updateScroll() {
		downSelect = new_content_vPager.getCurrentItem();
		int tempH1 = mFragments.get(downSelect).getStickyHeight();
		for (int i = 0; i < mFragments.size(); i++) {
			if (mFragments.get(i).scrollView != null) {
				mFragments.get(i).invalidScroll();
				if (downSelect != i) {
					int stickyH2 = 0;
					if (tempH1 > Channel_News.STICKY_HEIGHT1 / 2) {
						stickyH2 = Channel_News.STICKY_HEIGHT1;
					}
					mFragments.get(i).setStickyH(stickyH2);
				}
			}
		}
	}

	protected GetTimelineResponseVo vo;
	private TopicManager topicManager;
	/**
	 * Topic data is stored even when the timeline is null or empty; in that case no pages are
	 * built.
	 */
	private void initView(GetTimelineResponseVo vo){
		topicManager.setData(vo.topicArr);
		if(vo.dateTimelineArr==null || vo.dateTimelineArr.size() <= 0){
			return ;
		}
		// The first entry is marked chosen and then reversed to the end. For example, [A,B,C]
		// becomes [C,B,A] with A chosen, and first = 2 points at A.
		vo.dateTimelineArr.get(0).isChoose = true;
		Collections.reverse(vo.dateTimelineArr);
		timeAdapter.setObjs(vo.dateTimelineArr);
		for(int i= 0;i<vo.dateTimelineArr.size();i++){
			Channel_News_Content content = new Channel_News_Content();
			content.setType(2);
			// Page callbacks only forward the scroll value to the sticky header; their
			// getCurrentViewpagerItem always returns 0.
			content.setScrollCallBack(new StickyScrollCallBack() {
				
				@Override
				public int getCurrentViewpagerItem() {
					return 0;
				}

				@Override
				public void onScrollChanged(int scrollY) {
					processStickyTranslateY(scrollY);
				}

				@Override
				public void onFullScrollChanged(int scrollY) {
				}
			});
			content.setInformationId(vo.dateTimelineArr.get(i).informationId);
			mFragments.add(content);
		}
		int first = mFragments.size()-1;
		
		// Only the last page gets the preloaded informationData; the other pages have only their
		// informationId.
		mFragments.get(first).setVo(vo.informationData);
		// The adapter's getCount reads mFragments, so it is created only after the list is filled.
		initFragmentPager();
		new_content_vPager.setCurrentItem(first);
		new_content_vPager.setOnPageChangeListener(news_OnPageChangeListener);
		time_list.setSelection(first);
	}
	
	/**
	 * Sends an empty JSON request with the token. On success, operationStatus and msg are read
	 * with org.json, and the whole body is then parsed again with fastjson into vo. A missing key
	 * throws, the exception is printed and no pages appear; a failed request does nothing.
	 */
	private void getTimeline(final Activity context){
		JsonObject request = new JsonObject();
		ApiClient.getWithToken(context,"social/getTimeline", request, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					Boolean operationStatus = response.getBoolean("operationStatus");
					String msg = response.getString("msg");
					if (operationStatus) {
						vo = JSON.parseObject(responseString,GetTimelineResponseVo.class);
						initView(vo);
					} else {
						Utils.ToastError(context, msg);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				
			}
		});
	}
	
	/**
	 * onScrollChanged carries the translation applied to the sticky view; both implementations
	 * here leave onFullScrollChanged empty.
	 */
	public interface StickyScrollCallBack {
		void onScrollChanged(int scrollY);
		void onFullScrollChanged(int scrollY);
		int getCurrentViewpagerItem();
	}


}
