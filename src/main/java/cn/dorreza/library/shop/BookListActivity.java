/*
 * Hosts the order list and the shopping cart as two pages of a ViewPager, with a two-button
 * RadioGroup kept in step with the pager. Page 0 is Channel_Order_List and page 1 is
 * Channel_Shopping_Cart; the intent extra "page" picks the start page and defaults to 1. The
 * header's right button carries an Integer tag, 0 on the order page and 1 on the cart page, and
 * onClick routes by it to cate or edit. A RESULT_OK activity result is passed to both fragments
 * and switches the view to the order page.
 */
package cn.dorreza.library.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dorreza.library.BaseActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.views.Channel_Order_List;
import cn.dorreza.library.views.Channel_Shopping_Cart;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 购书列表
 */
public class BookListActivity extends BaseActivity implements View.OnClickListener{

	private RadioGroup buy_topRg;

	private RadioButton buy_done;
	private RadioButton buy_todo;


	private ViewPager query_vPager;


	/**
	 * Insertion order fixes pager positions: index 0 is the order list and index 1 the cart,
	 * matching onPageSelected and onCheckedChanged.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Kept in fields so onActivityResult, onCheckedChanged and onClick can call the fragments
	 * directly.
	 */
	private Channel_Shopping_Cart channel_todo_buy;


    private Channel_Order_List channel_done_buy;

	private FragmentPagerAdapter mAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buylist);
		// initRes must run before initEvent: the listeners use views and fragments assigned there,
		// and the start state set in initFragmentPager depends on the listeners not yet being
		// attached.
		initRes();
		initEvent();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			// Both fragments get the result. Checking buy_done here does fire onCheckedChanged,
			// since the listeners are attached by now, so the right button switches to the filter
			// with tag 0.
			channel_todo_buy.onActivityResult( requestCode, resultCode,  data);
			query_vPager.setCurrentItem(0);
			buy_done.setChecked(true);
			channel_done_buy.onActivityResult( requestCode, resultCode,  data);

		}

	}

	/**
	 * 初始化FragmentPager
	 */
	private void initFragmentPager() {

		query_vPager = (ViewPager) findViewById(R.id.query_vPager);
		channel_todo_buy = new Channel_Shopping_Cart();
		channel_done_buy = new Channel_Order_List();


		mFragments.add(channel_done_buy);
		mFragments.add(channel_todo_buy);


		// getItem hands back the instances created above, so the pager shows the fragments held in
		// fields.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return mFragments.get(pos);
			}
		};
		query_vPager.setAdapter(mAdapter);
		// With the default 1 the cart opens. Any other value, for example 0, opens the order list
		// with the button set to "筛选" and tag 0.
		int page = getIntent().getIntExtra("page", 1);
		query_vPager.setCurrentItem(page);
		// Listeners are registered later in initEvent, so this check does not run onCheckedChanged;
		// the order list's button text and tag are set here instead.
		if (page == 1)
		{
			buy_todo.setChecked(true);
		}
		else
		{
			buy_done.setChecked(true);
			right_btn.setText("筛选");
			right_btn.setTag(0);
		}

	}

	/**
	 * 初始化的控件
	 */
	@Override
	protected void initRes() {
		super.initRes();
		buy_topRg =  (RadioGroup) findViewById(R.id.buy_topRg);
		buy_done =  (RadioButton) findViewById(R.id.buy_done);
		buy_todo =  (RadioButton) findViewById(R.id.buy_todo);

		query_vPager = (ViewPager) findViewById(R.id.query_vPager);
		// The starting text and tag assume the cart page; initFragmentPager, called next,
		// overwrites them when the order page is opened.
		right_btn.setText("编辑");
        right_btn.setTag(1);


		initFragmentPager();

	}

	/**
	 * 初始化控件事件
	 */
	@Override
	protected void initEvent() {
		super.initEvent();

		right_btn.setOnClickListener(this);

		buy_topRg.setOnCheckedChangeListener(news_onCheckedChangeListener);
		query_vPager.setOnPageChangeListener(news_OnPageChangeListener);
	}

	/*
	 * title头部标签名称
	 */
	@Override
	protected String getTag() {
		return "订单";
	}

	//ViewPager滑动状态事件
	private ViewPager.OnPageChangeListener news_OnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}


		@Override
		public void onPageSelected(int position) {
            // A swipe checks the matching radio button, which runs onCheckedChanged to update the
            // right button; its setCurrentItem then targets the page already shown.
            if (position == 0)
            {
                buy_done.setChecked(true);
            }
            else if (position == 1)
            {
                buy_todo.setChecked(true);
            }

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 标题切换监听
	 */
	private RadioGroup.OnCheckedChangeListener news_onCheckedChangeListener
			= new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.buy_done) {
				// On the order page, tag 0 makes the right button run the filter.
				query_vPager.setCurrentItem(0,true);

                right_btn.setText("筛选");
                right_btn.setTag(0);
			} else if (checkedId == R.id.buy_todo) {
                query_vPager.setCurrentItem(1,true);
                // On the cart page the button text comes from the fragment rather than a fixed
                // string.
                right_btn.setText(channel_todo_buy.getEdit());
                right_btn.setTag(1);
			}

		}
	};

	@Override
	public void onClick(View v) {
        int id = v.getId();
              switch (id) {
                  case R.id.right_btn:
                      // The tag is always set, in initRes and again when the page changes, so
                      // unboxing here finds a value. Tag 0 (order page) passes the clicked view to
                      // cate; tag 1 (cart page) passes right_btn to edit.
                      Integer tag = (Integer) right_btn.getTag();
                      if (tag == 0)
                      {
                          channel_done_buy.cate(v);
                      }
                      else
                      {
                          channel_todo_buy.edit(right_btn);
                      }

                      break;
              }
          }
}
