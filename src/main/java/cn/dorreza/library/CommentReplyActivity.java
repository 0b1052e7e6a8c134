/*
 * Shows a two-page swipeable screen and keeps it in step with a two-button tab bar. onCreate runs
 * initRes, which finds the views and builds the pager, and then initEvent, which attaches the
 * listeners. The pager opens on the page given by the intent's "page" extra. A page swipe checks
 * the matching button, and a button check moves the pager to the matching page.
 */
package cn.dorreza.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dorreza.library.views.Channel_Comments;
import cn.dorreza.library.views.Channel_Replys;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup buy_topRg;
	private RadioButton buy_done;
	private RadioButton buy_todo;
	private ViewPager query_vPager;

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private Channel_Replys channel_replys;
	private Channel_Comments channel_comments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_reply);
		initRes();
		initEvent();

	}

	private void initFragmentPager() {

		query_vPager = (ViewPager) findViewById(R.id.query_vPager);
		channel_comments = new Channel_Comments();
		channel_replys = new Channel_Replys();
		// Add order sets the page index. Index 0 is the replies page, tied to buy_done, and index
		// 1 is the comments page, tied to buy_todo.
		mFragments.add(channel_replys);
		mFragments.add(channel_comments);
		mAdapter = new FragmentPagerAdapter(
				CommentReplyActivity.this.getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragments.get(arg0);
			}
		};
		query_vPager.setAdapter(mAdapter);

		// Page 1 selects the second tab, anything else the first
		int page = this.getIntent().getIntExtra("page", 0);
		query_vPager.setCurrentItem(page);
		// The listeners are not attached yet at this point, so checking a button here does not
		// move the pager. The page is set directly above instead.
		if(page==1){
			buy_todo.setChecked(true);
		}else{
			buy_done.setChecked(true);
		}

	}

	@Override
	protected void initRes() {
		super.initRes();

		buy_topRg = (RadioGroup) findViewById(R.id.buy_topRg);
		buy_done = (RadioButton) findViewById(R.id.buy_done);
		buy_todo = (RadioButton) findViewById(R.id.buy_todo);
		query_vPager = (ViewPager) findViewById(R.id.query_vPager);

		txt_title.setText("评论回复");

		// Must run after the radio buttons are found, because initFragmentPager checks one of
		// them.
		initFragmentPager();

	}

	@Override
	protected void initEvent() {
		super.initEvent();

		// When a swipe checks a button, that check calls setCurrentItem on the page already
		// showing, which ends the round trip.
		buy_topRg.setOnCheckedChangeListener(news_onCheckedChangeListener);

		query_vPager.setOnPageChangeListener(news_OnPageChangeListener);
	}

	private ViewPager.OnPageChangeListener news_OnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Indices other than 0 and 1 leave the buttons as they are, since the adapter holds
			// only two pages.
			if (0 == arg0) {
				buy_done.setChecked(true);
			} else if (1 == arg0) {
				buy_todo.setChecked(true);
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener news_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == R.id.buy_done) {
				query_vPager.setCurrentItem(0, true);
			} else if (checkedId == R.id.buy_todo) {
				query_vPager.setCurrentItem(1, true);
			}
		}
	};

	@Override
	protected String getTag() {
		return "评论回复";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}
}
