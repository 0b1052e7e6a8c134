/*
 * Shows the recommendation page: an advert carousel, a grid of topic adverts and a list of
 * recommended book packs. Each onResume sends three requests: carousel adverts (type 1), topic
 * adverts (type 2) and recommendation packs. Each response replaces its own list and refreshes the
 * matching view. Taps on a carousel slide or a topic cell resolve to an Advert and go through
 * choose, which opens a screen based on the advert's keyType. Failed requests change nothing, and
 * a false operationStatus shows the server's msg as an error toast.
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

import cn.dorreza.library.BookInfoActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.TipActivity;
import cn.dorreza.library.WebActivity;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Advert;
import cn.dorreza.library.net.bean.RecommendPack;
import cn.dorreza.library.views.adapter.HomeRecAdapter;
import cn.dorreza.library.views.adapter.TopicGridAdapter;
import cn.dorreza.library.views.controls.AdverPager;
import cn.dorreza.library.views.controls.MeasureGridView;
import cn.dorreza.library.views.controls.MeasureListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel_Home_Rec extends Fragment {
    /**
     * Analytics page name; the same value opens the page in onResume and closes it in onPause.
     */
    private final String mPageName = "童书馆推荐";
    // AD_fragment
    private AdverPager ad_fragment;

    // list
    private HomeRecAdapter recAdapter;
    private MeasureListView bottom_ad_list;
    private TopicGridAdapter topic_adapter;
    private MeasureGridView topic_list;



    // data
    private ArrayList<Advert> topicList = new ArrayList<Advert>();
    /**
     * Carousel adverts in the order initAdView hands them to the pager, so a slide index maps
     * straight to an entry here.
     */
    private ArrayList<Advert> adList = new ArrayList<Advert>();
    /**
     * Recommendation packs shared with recAdapter and refilled in place on each successful
     * response.
     */
    private ArrayList<RecommendPack> recList = new ArrayList<RecommendPack>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.channel_home_rec, container, false);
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
        // Type 1 and type 2 adverts are separate requests to the same endpoint. Their responses
        // can arrive in either order, since each one touches only its own list.
        loadADData();
        loadADData(2);
        loadRecommendData(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    private void initRes() {

        // bottom list
        bottom_ad_list = (MeasureListView) getView().findViewById(R.id.bottom_ad_list);
        recAdapter = new HomeRecAdapter(getActivity(), recList);
        bottom_ad_list.setAdapter(recAdapter);

        // topic list
        topic_list = (MeasureGridView) getView().findViewById(R.id.topic_list);
        topic_adapter = new TopicGridAdapter(getActivity(), topicList);
        topic_list.setAdapter(topic_adapter);

        // ad
        ad_fragment = new AdverPager();
        // Embeds the carousel in the ad_fragment container and keeps the instance so initAdView
        // can feed it later.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.ad_fragment, ad_fragment, "myfragment")
                .commit();
        ad_fragment.setListener(new AdverPager.OnAdverItemClickListener() {
            @Override
            public void onClick(int click) {
                Advert adver = adList.get(click);
                choose(adver);
            }
        });
    }

    /**
     * Single routing point for carousel and topic taps. keyType 1 opens book details with keyValue
     * as bookId, 2 opens the tip screen with it as practiceId, and 3 opens a web page with it as
     * url. Other values do nothing.
     */
    private void choose(Advert adver) {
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

    private void initEvent() {
        topic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Advert adver = topicList.get(position);
                choose(adver);

            }
        });
    }


    /**
     * 请求数据 轮播广告
     */
    private void loadADData() {
        loadADData(1);
    }

    /**
     * advertType decides both the request and where the result goes. Type 1 sends no advertType
     * parameter and fills the carousel. Type 2 sends advertType 2 and fills the topic grid. Any
     * other value still sends the request, but the parsed data is not stored.
     */
    private void loadADData(final int advertType) {
        JsonObject request = new JsonObject();
        if(advertType != 1){
            request.addProperty("advertType",advertType);
        }
        ApiClient.getWithToken(getActivity(), "book/getAdvertArr",
                request, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        try {
                            JSONObject response = new JSONObject(responseString);
                            Boolean operationStatus = response.getBoolean("operationStatus");
                            String msg = response.getString("msg");
                            if (operationStatus) {
                                String data = response.getString("advertArr");
                                if (advertType == 1) {
                                    adList.clear();
                                    adList.addAll(JSON.parseArray(
                                            data, Advert.class));
                                    initAdView();
                                }else if(advertType == 2){
                                    topicList.clear();
                                    topicList.addAll(JSON.parseArray(
                                            data, Advert.class));
                                    topic_adapter.notifyDataSetChanged();
                                }
                            } else {
                                // A false status shows msg as an error toast and leaves the
                                // current list unchanged.
                                Utils.ToastError(getActivity(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Network failures are ignored, so the previous content stays on screen.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                    }
                }

        );
    }

    /**
     * Builds one pager entry per carousel advert, copying only pictureUrl, and starts the carousel
     * with them.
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
     * 请求数据 获取推荐图书包
     */
    private void loadRecommendData(final Activity context) {
        JsonObject request = new JsonObject();
        ApiClient.getWithToken(context, "book/getRecommendArr", request,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        try {
                            JSONObject response = new JSONObject(responseString);
                            Boolean operationStatus = response.getBoolean("operationStatus");
                            String msg = response.getString("msg");
                            if (operationStatus) {
                                // Packs read from recommendPackArr replace recList, and the list
                                // adapter is then refreshed.
                                String data = response.getString("recommendPackArr");
                                recList.clear();
                                recList.addAll(JSON.parseArray(
                                        data, RecommendPack.class));
                                recAdapter.notifyDataSetChanged();
                            } else {
                                Utils.ToastError(context, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                    }
                }

        );
    }
}
