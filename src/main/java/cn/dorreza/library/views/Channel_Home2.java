/*
 * Hosts a two-page pager, with a recommendation page at index 0 and a search page at index 1,
 * under a header radio group whose buttons stay in step with the current page. onActivityCreated
 * looks up the views through the activity, builds the pager, and then attaches the listeners; a
 * separate header button opens the category activity. The radio listener moves the pager and the
 * page listener checks the matching button, so either control drives the other.
 */
package cn.dorreza.library.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dorreza.library.ChannelHomeActivity;
import cn.dorreza.library.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Channel_Home2 extends Fragment {
    private final String mPageName = "童书馆页面";

    // head
    private RadioGroup main_topRg;
    private RadioButton mrg_rec, mrg_cate;

    // Fragment
    private ViewPager query_vPager;
    /**
     * List order defines the page indices: 0 is the recommendation fragment and 1 the search
     * fragment, and both listeners below rely on this.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;
    private Channel_Home_Rec channel_home_rec;
    private Channel_Home_Search channel_home_search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.channel_home_body2, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRes();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(mPageName); // 手动统计页面
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(mPageName);
    }

    // //////// FragmentPager
    private void initFragmentPager() {
        // Views are found through the activity rather than this fragment's root, so these IDs must
        // exist in the activity's view hierarchy once this fragment's layout is attached.
        query_vPager = (ViewPager) getActivity().findViewById(
                R.id.main_query_vPager);
        // Frgament 0
        channel_home_rec = new Channel_Home_Rec();
        // Frgament 1
        channel_home_search = new Channel_Home_Search();

        mFragments.add(channel_home_rec);
        mFragments.add(channel_home_search);

        // getItem returns the instances already built and stored in mFragments rather than
        // creating new fragments.
        mAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {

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
        // Checked here, before initEvent registers the radio listener, so this initial selection
        // does not trigger setCurrentItem.
        mrg_rec.setChecked(true);
    }

    protected void initRes() {
        // head
        main_topRg = (RadioGroup) getActivity().findViewById(R.id.main_topRg);
        mrg_rec = (RadioButton) getActivity().findViewById(R.id.mrg_rec);
        mrg_cate = (RadioButton) getActivity().findViewById(R.id.mrg_cate);

        initFragmentPager();
    }

    protected void initEvent() {
        // head Fragment Pager
        main_topRg.setOnCheckedChangeListener(news_onCheckedChangeListener);
        query_vPager.setOnPageChangeListener(news_OnPageChangeListener);
        // 目录：左侧图书类别与旧版首页（channel_home）
        getActivity().findViewById(R.id.category_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChannelHomeActivity.class));
            }
        });
    }

    /**
     * 头部按钮交互
     */
    private ViewPager.OnPageChangeListener news_OnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // Maps the settled page back to its radio button: page 0 checks the recommendation button
        // and page 1 the category button.
        @Override
        public void onPageSelected(int arg0) {
            if (arg0 == 0) {
                mrg_rec.setChecked(true);
            } else if (arg0 == 1) {
                mrg_cate.setChecked(true);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener news_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Switches page with smooth scrolling: the recommendation button goes to page 0 and
            // the category button to page 1.
            if (checkedId == R.id.mrg_rec) {
                query_vPager.setCurrentItem(0, true);
            } else if (checkedId == R.id.mrg_cate) {
                query_vPager.setCurrentItem(1, true);
            }
        }
    };
}
