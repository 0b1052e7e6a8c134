/*
 * Shows a looping banner of ads inside a fragment, using a ViewPager of exactly three pages that
 * hold the previous, current and next ad. When a swipe or timed advance lands on an edge page,
 * setindex steps the ad counter, reloads the three pictures around the new ad and jumps back to
 * the middle page without animation, so the pager never runs out of pages. A Handler drives the
 * timed advance while isRunning is set, and touches, pause and an empty list clear that flag.
 * initandStart supplies the ads but only draws them once onActivityCreated has found the views;
 * otherwise onResume draws them.
 */
package cn.dorreza.library.views.controls;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;

import java.util.ArrayList;

public class AdverPager extends Fragment {
    /**
     * Delay in milliseconds between automatic advances. It is static, so every instance shares it.
     */
    public static int INTERVEL = 3000; // 间隔
    /**
     * Number of ads as of the last initandStart. While it is zero, initView, setindex and
     * startRunLoop do nothing.
     */
    private int count; // 广告条数量
    private ViewPager viewPager;
    private TextView imageDesc;
    private LinearLayout pointGroup;
    /**
     * The three reused page views. Slot 0 shows the ad before the current one, slot 1 the current
     * ad and slot 2 the one after.
     */
    private ArrayList<ImageView> imageList;
    protected int lastPosition;// 最后位置
    public static class AdverBean{
        public  String url="";//图片路径
        public  String Descriptions="";//描述
    }
    /**
     * Receives the index into lists of the ad on the middle page when a picture is tapped. It may
     * stay null.
     */
    OnAdverItemClickListener listener;
    public interface OnAdverItemClickListener{
        void onClick(int lastPosition);
    }
    /**
     * Index into lists of the ad on the middle page, in 0..count-1 after setindex.
     */
    private int currentIndex;
    /**
     * Becomes true once the views are looked up. Before that, initandStart only stores the list.
     */
    private boolean isinit=false;
    private ArrayList<AdverBean> lists=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("AdverPager", "onCreateView");
        return inflater.inflate(R.layout.adverfragment,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("AdverPager","onActivityCreated");
        init();
        isinit=true;
    }

    /**
     * Must run after the layout exists, because getView() is used to find the pager, dot row and
     * caption. The three pages are built once and reused for every ad; only their pictures change.
     */
    private void init() {
        viewPager=(ViewPager) getView().findViewById(R.id.viewpager);
        pointGroup=(LinearLayout) getView().findViewById(R.id.point_group);
        imageDesc=(TextView) getView().findViewById(R.id.image_desc);
        imageDesc.setVisibility(View.GONE);
        imageList= new ArrayList<ImageView>();

        for(int i =0;i<3;i++){
            ImageView image =new ImageView(getActivity());
            FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while no ads are loaded.
                    if(listener!=null&& lists.size()>0){
                        listener.onClick(currentIndex);
                    }
                }
            });
            imageList.add(image);
        }
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the edge pages move the counter. Landing on page 0 steps back one ad and
                // landing on page 2 steps forward one; page 1 is the resting page and changes
                // nothing.
                switch (position) {
                    case 0: // 左
                        index--;
                        break;
                    case 2: // 右
                        index++;
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Recentring waits until the scroll has reached an edge page, so the jump back to
                // page 1 is not made in the middle of a swipe.
                if (position == 1 && positionOffset == 1.0) { // 向右
                    setindex(); // 设置数据
                }
                if (position == 0 && positionOffset == 0.0) { // 向左
                    setindex(); // 设置数据
                }
                if (position == 2) { // 切换到中间页
                    setindex(); // 设置数据
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pauses auto play while a finger is down and resumes it on release or cancel.
                // Returning false lets the ViewPager still handle the swipe itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        stopRunLoop();
                        break;
                    case MotionEvent.ACTION_UP:
                        startRunLoop();
                        break;
                    default:
                        startRunLoop();
                        break;
                }

                return false;
            }
        });
    }
    private boolean isRunning = false;
    /**
     * Each message advances one ad by scrolling to page 2, which makes the page listener step the
     * index and recentre, and then posts the next message. Once isRunning is false, the pending
     * message is dropped without a repost, which ends the chain.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(viewPager!=null && isRunning){
                viewPager.setCurrentItem(2);
                handler.sendEmptyMessageDelayed(0, INTERVEL);
            }
            super.handleMessage(msg);
        }
    };
    public ArrayList<AdverBean> getLists() {
        return lists;
    }
    public void setLists(ArrayList<AdverBean> lists) {
        this.lists = lists;
    }
    /**
     * Copies the given ads into the fragment's own list, so later changes to the caller's list do
     * not reach the banner. For example, passing three ads after the view exists builds three
     * dots, shows the ad at index modulo 3 in the middle and starts the timer.
     */
    public void initandStart(ArrayList<AdverBean> lists){
        this.lists.clear();
        this.lists.addAll(lists);
        this.count=lists.size();
        Log.v("AdverPager","initandStart");
        if(isinit){
            // An empty list stops auto play and takes the old ads' pictures, dots and text away.
            if(count==0){
                stopRunLoop();
                pointGroup.removeAllViews();
                imageDesc.setVisibility(View.GONE);
                for(ImageView image:imageList) image.setImageDrawable(null);
            }
            initView();
            setindex();
            startRunLoop();
        }
    }
    public void setListener(OnAdverItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * 开始轮播图切换
     */
    private void startRunLoop() {
        if(count==0)return;
        isRunning = true;
        // Removing pending messages first keeps only one timer chain alive. This matters because
        // the method runs on every finger release as well as on resume and on new data.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, INTERVEL);

    }

    /**
     * 停止轮播图切换
     */
    private void stopRunLoop() {
        isRunning = false;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.v("AdverPager","onResume");
        if (lists.size()>0) {
            initView();
            setindex();
            startRunLoop();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        stopRunLoop();
    }
    @Override
    public void onDestroyView() {
        // Clearing the flag makes the next pending message end the chain instead of moving the old
        // pager.
        isRunning = false;
        super.onDestroyView();
    }
    /**
     * Rebuilds the dot row with one dot per ad, enables the first dot and shows the first ad's
     * caption. setindex then enables the dot of the ad actually shown, so it must run after this,
     * as it does in initandStart and onResume.
     */
    public void initView(){
        if(count==0)return;
        imageDesc.setVisibility(View.VISIBLE);
        imageDesc.setText(lists.get(0).Descriptions);

        pointGroup.removeAllViews();
        for (int i = 0; i <count; i++) {
            ImageView point = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 20;
            point.setLayoutParams(params);
            point.setImageResource(R.drawable.point_bg);
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            pointGroup.addView(point);
        }

    }

    /**
     *  将图片左中右依次赋值更新 index为当前图片下标
     */
    private int index = 0;
    /**
     * Maps the unbounded counter index onto an ad and loads its neighbours with wrap-around. With
     * count 4, index -1 becomes 3, so the slots show ads 2, 3 and 0; index 5 gives currentIndex 1,
     * so the slots show ads 0, 1 and 2.
     */
    private void setindex(){
        if(count==0)return;
        currentIndex=index % count;
        // Java's % keeps the sign of index, so stepping back from 0 gives -1 here. It wraps to the
        // last ad, and index itself is reset so that later steps stay non-negative.
        if (index == -1) {
            currentIndex=index =count - 1;
        }
        // With one ad, all three slots show it, so a swipe in either direction lands on the same
        // picture.
        if(count==1){
            Utils.loadImage(getActivity(), imageList.get(0),lists.get(0).url);
            Utils.loadImage(getActivity(), imageList.get(1),lists.get(0).url);
            Utils.loadImage(getActivity(), imageList.get(2),lists.get(0).url);
        }else{
            if (currentIndex == 0) {
                Utils.loadImage(getActivity(), imageList.get(0),lists.get(count - 1).url);
                Utils.loadImage(getActivity(), imageList.get(1),lists.get( currentIndex).url);
                Utils.loadImage(getActivity(), imageList.get(2),lists.get( currentIndex + 1).url);
            } else if (currentIndex == count - 1) {
                Utils.loadImage(getActivity(), imageList.get(0),lists.get( currentIndex - 1).url);
                Utils.loadImage(getActivity(), imageList.get(1),lists.get( currentIndex).url);
                Utils.loadImage(getActivity(), imageList.get(2),lists.get(0).url);
            } else {
                Utils.loadImage(getActivity(), imageList.get(0),lists.get( currentIndex - 1).url);
                Utils.loadImage(getActivity(), imageList.get(1),lists.get( currentIndex).url);
                Utils.loadImage(getActivity(), imageList.get(2),lists.get(currentIndex + 1).url);
            }
        }


        imageDesc.setText(lists.get(currentIndex).Descriptions);
        for (int i = 0; i < pointGroup.getChildCount(); i++) {
            pointGroup.getChildAt(i).setEnabled(false);
        }
        // Relies on initView having built count dots; the enabled dot marks the ad on the middle
        // page.
        pointGroup.getChildAt(currentIndex).setEnabled(true);
        lastPosition=currentIndex;
        // The jump is made without animation, which hides the recentring, because page 1 now holds
        // the ad that was just scrolled to.
        viewPager.setCurrentItem(1, false); // 保证为第2页
    }

    /**
     * Has a fixed three pages. The same three ImageViews are added to and removed from the pager,
     * and isViewFromObject matches them by object identity.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageList.get(position));
            return imageList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
