/*
 * Builds the home screen fragment: a carousel of adverts on top, a grid of recommended books
 * below, and a title bar that fades in as the page scrolls. onActivityCreated finds the views and
 * wires the listeners, then each onResume requests both lists from the server. A successful
 * response is written to a file cache and shown; a failed request falls back to the last cached
 * copy. adList and reList are shared by the network callbacks, the adapters and the click
 * handlers, so a click position is resolved against whatever list the latest response or cache
 * read left in place.
 */
package cn.dorreza.library.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dorreza.library.BookInfoActivity;
import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.TipActivity;
import cn.dorreza.library.WebActivity;
import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshScrollView;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Advert;
import cn.dorreza.library.net.bean.Recommend;
import cn.dorreza.library.views.adapter.RecomGridAdapter;
import cn.dorreza.library.views.controls.AdverPager;
import cn.dorreza.library.views.controls.DialogSearch;
import cn.dorreza.library.views.controls.MeasureGridView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel_Home extends Fragment {
    private FFApp application;
    /**
     * Page name reported to the analytics agent; onResume and onPause pass the same value so each
     * page start is paired with its end.
     */
    private final String mPageName = "童书馆页面";
    private FileCache fileCache;

    private AdverPager ad_fragment;

    private ImageButton home_top_search_btn;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private RelativeLayout title_bar_layout;
    private TextView txt_title;


    RecomGridAdapter adapter;
    private MeasureGridView bottom_ad_list;

    /**
     * Adverts in carousel order. initAdView builds the pager entries in this same order, so a
     * carousel click position indexes straight into this list.
     */
    private ArrayList<Advert> adList = new ArrayList<Advert>();
    /**
     * Backing list of the recommendation grid. The adapter holds this same instance, so the
     * callbacks refill it in place and call notifyDataSetChanged instead of swapping in a new
     * list.
     */
    private ArrayList<Recommend> reList = new ArrayList<Recommend>();
    private myOnItemClickListener ilistener = new myOnItemClickListener();// item监听

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.channel_home_body, container, false);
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
        // Data is requested on every resume, not just once, so returning to the page refreshes
        // both the carousel and the grid.
        loadADData();
        loadRecommendData();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }


    /**
     * Sets the title bar's white background and the title text to the same opacity. Values under
     * 30 snap to 0 so a barely scrolled page keeps the bar fully clear. For example, alpha 20
     * gives a transparent bar, while alpha 100 gives background alpha 100 and text alpha 100/255,
     * about 0.39.
     */
    private void setTitleAlpha(int alpha) {
        if (alpha < 30) {
            alpha = 0;
        }
        title_bar_layout.setBackgroundColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
        txt_title.setAlpha((float) alpha / 0xFF);
    }

    private void initRes() {
        // Needs the fragment attached and its view already created, which is why this runs from
        // onActivityCreated rather than earlier in the lifecycle.
        application = (FFApp) getActivity().getApplication();
        fileCache = new FileCache(getActivity());

        // bottom list
        bottom_ad_list = (MeasureGridView) getView().findViewById(
                R.id.bottom_ad_list);
        // TopBtn
        home_top_search_btn = (ImageButton) getView().findViewById(
                R.id.home_top_search_btn);
        pull_refresh_scrollview = (PullToRefreshScrollView) getView().findViewById(
                R.id.pull_refresh_scrollview);
        title_bar_layout = (RelativeLayout) getView().findViewById(R.id.title_bar_layout);
        txt_title = (TextView) getView().findViewById(R.id.txt_title);

        // The pull gesture is switched off, so this view is used here for its scroll callback. The
        // refresh listener below reloads the same two sources as onResume.
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
        pull_refresh_scrollview.setScrollViewListener(new PullToRefreshScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(PullToRefreshScrollView pullToRefreshScrollView, int x, int y, int oldx, int oldy) {
                // The previous offset is divided by 3, and the cap 510 + 255 = 765 keeps the
                // result at most 255, the top of the alpha range. For example, oldy 300 gives
                // alpha 100 and oldy 765 gives 255. Past the cap no further updates happen, so the
                // bar keeps its last value.
                if (oldy <= (510 + 255)) {
                    setTitleAlpha(oldy / 3);
                }
            }
        });
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadADData();
                loadRecommendData();

            }
        });

        // The adapter is bound to reList before any data arrives, so the grid starts empty and
        // fills when a response or a cached copy is applied.
        adapter = new RecomGridAdapter(getActivity(), reList);
        bottom_ad_list.setAdapter(adapter);
        // Starts with a transparent title, matching a page scrolled to the top.
        setTitleAlpha(0);
        // ad
        ad_fragment = new AdverPager();
        // Places the carousel fragment into the ad_fragment container. The instance is kept in
        // ad_fragment so later responses can feed it through initAdView.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.ad_fragment, ad_fragment, "myfragment")
                .commit();
        ad_fragment.setListener(new AdverPager.OnAdverItemClickListener() {
            @Override
            public void onClick(int click) {
                // keyType picks the target. 1 opens book details with keyValue as bookId, 2 opens
                // the tip screen with it as practiceId, and 3 opens a web page with it as url. Any
                // other type does nothing.
                Advert adver = adList.get(click);
                switch (adver.keyType) {
                    case 1:
                        Intent i = new Intent(getActivity(), BookInfoActivity.class);
                        i.putExtra("bookId", adver.keyValue);
                        getActivity().startActivity(i);
                        break;
                    case 2:
                        Intent tip = new Intent(getActivity(), TipActivity.class);
                        tip.putExtra("practiceId", adver.keyValue);
                        getActivity().startActivity(tip);
                        break;
                    case 3:
                        Intent web = new Intent(getActivity(), WebActivity.class);
                        web.putExtra("url", adver.keyValue);
                        getActivity().startActivity(web);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    private void initEvent() {
        // 搜索
        home_top_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogSearch slg = new DialogSearch(getActivity());
                slg.show();
            }
        });


        // bottomList
        bottom_ad_list.setOnItemClickListener(ilistener);
    }

    /**
     * 请求数据 轮播广告
     */
    private void loadADData() {
        JsonObject request = new JsonObject();
        // Sends an empty parameter object. Only when operationStatus is true is advertArr cached
        // and shown; a false status leaves the current carousel unchanged.
        ApiClient.getWithToken(getActivity(), "book/getAdvertArr",
                request, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        Utils.Tlog("getAdvertArr", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            Boolean operationStatus = response.getBoolean("operationStatus");
                            String msg = response.getString("msg");
                            if (operationStatus) {
                                String data = response.getString("advertArr");
                                // The raw array text is cached under the same key the failure path
                                // reads, so a failed request can still show the last good
                                // carousel.
                                fileCache.writeJsonFile("getAdvertArr",data);
                                adList.clear();
                                adList.addAll(JSON.parseArray(
                                        data, Advert.class));
                                initAdView();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.Tlog("getAdvertArr onFailure", responseString);
                        // An empty string from the cache means nothing is stored; in that case the
                        // list is left as it is rather than cleared.
                        String json = fileCache.readJsonFile("getAdvertArr");
                        if(!json.equals("")) {
                            adList.clear();
                            adList.addAll(JSON.parseArray(
                                    json, Advert.class));
                            initAdView();
                        }
                    }
                }

        );
    }

    /**
     * Copies only each advert's pictureUrl into pager entries, keeping their order, and hands them
     * to the carousel, which starts showing them.
     */
    private void initAdView() {
        ArrayList<AdverPager.AdverBean> lists = new ArrayList<AdverPager.AdverBean>();
        for (int i = 0; i < adList.size(); i++) {
            AdverPager.AdverBean bean = new AdverPager.AdverBean();
            bean.url = adList.get(i).pictureUrl;
            lists.add(bean);
        }
        ad_fragment.initandStart(lists);
    }

    /**
     * 请求数据 获取推荐过的书籍
     */
    private void loadRecommendData() {
        JsonObject request = new JsonObject();
        ApiClient.getWithToken(getActivity(), "book/getRecommendList",
                request, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // Ends the refresh state before parsing, so it ends whether or not the
                        // body parses.
                        pull_refresh_scrollview.onRefreshComplete();
                        Utils.Tlog("getRecommendList", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            Boolean operationStatus = response
                                    .getBoolean("operationStatus");
                            String msg = response.getString("msg");
                            if (operationStatus) {
                                String data = response.getString("recommendArr");
                                // Cached under getRecommendList, the same key the failure path
                                // reads back.
                                fileCache.writeJsonFile("getRecommendList", data);
                                reList.clear();
                                reList.addAll(
                                        JSON.parseArray(data, Recommend.class));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // The refresh state ends on failure too. The grid then shows the cached
                        // list if one exists, or otherwise keeps its current contents.
                        pull_refresh_scrollview.onRefreshComplete();
                        String data = fileCache.readJsonFile("getRecommendList");
                        if(!data.equals("")) {
                            reList.clear();
                            reList.addAll(
                                    JSON.parseArray(data, Recommend.class));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

        );
    }

    /**
     * 书单点击
     */
    private class myOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Opens book details for the tapped grid cell. It takes the item by position from the
         * view's own adapter and passes that item's key as bookId.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Intent intent = new Intent(getActivity(), BookInfoActivity.class);
            intent.putExtra("bookId", ((RecomGridAdapter) arg0.getAdapter())
                    .getItem(arg2).key);
            getActivity().startActivity(intent);
        }
    }


}
