/*
 * Shows a search box, a scan button and a list of recommended book label groups. Views are bound
 * once in onActivityCreated. Every onResume reports the page start to analytics and refetches the
 * recommendations into recList, the list the adapter was built on, so only a change notification
 * is needed.
 */
package cn.dorreza.library.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorreza.library.CaptureActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.SearchResultActivity;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.GetRecommendBookLabelArrResponseVo;
import cn.dorreza.library.net.bean.shop.LabelTypeVo;
import cn.dorreza.library.net.bean.shop.LabelVo;
import cn.dorreza.library.views.adapter.HomeSearchAdapter;
import cn.dorreza.library.views.controls.MeasureListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘本分类页面
 */
public class Channel_Home_Search extends Fragment implements View.OnClickListener {
    /**
     * Reported to analytics on both resume and pause, so the start and end calls use the same page
     * name.
     */
    private final String mPageName = "童书馆分类";
    private MeasureListView bottom_ad_list;
    private HomeSearchAdapter searchAdapter;
    /**
     * Shared with the adapter built in initRes; it is refilled in place rather than replaced so
     * the adapter keeps seeing it.
     */
    private ArrayList<LabelTypeVo> recList = new ArrayList<LabelTypeVo>();
    EditText txt_title;
    Button qr_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.channel_home_search, container,
                false);
        return contentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView can find the widgets; onResume, which follows,
        // relies on the adapter set up here.
        initRes();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        // Reloads on every resume, so returning to the page refreshes the labels.
        loadRecommendData(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    private void initRes() {
        txt_title = (EditText) getView().findViewById(R.id.txt_title);
        qr_btn = (Button) getView().findViewById(R.id.qr_btn);
        bottom_ad_list = (MeasureListView) getView().findViewById(R.id.bottom_ad_list);
        searchAdapter = new HomeSearchAdapter(getActivity(), recList);
        bottom_ad_list.setAdapter(searchAdapter);
        txt_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and the text is trimmed so
                // surrounding spaces are not sent as the condition.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent i = new Intent(getActivity(), SearchResultActivity.class);
                    i.putExtra("condition", txt_title.getText().toString().trim());
                    getActivity().startActivity(i);
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    private void initEvent() {
        qr_btn.setOnClickListener(this);
    }

    private void loadRecommendData(final Activity context) {
        JsonObject request = new JsonObject();
        ApiClient.getWithToken(context, "book/getRecommendBookLabelArr", request, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    Boolean operationStatus = response.getBoolean("operationStatus");
                    String msg = response.getString("msg");
                    // A false operationStatus shows the server's msg as an error toast and keeps
                    // the current list.
                    if (operationStatus) {
                        GetRecommendBookLabelArrResponseVo vo = JSON.parseObject(responseString, GetRecommendBookLabelArrResponseVo.class);
                        // Clearing first stops repeated resumes from appending duplicate groups.
                        recList.clear();
                        recList.addAll(vo.labelTypeArr);
                        // Pads each group with placeholder labels flagged isEmpty until its count
                        // is a multiple of three, filling the last row of three columns; 7 labels
                        // leave 7 % 3 = 1, so 3 - 1 = 2 are added for 9, while 6 or 0 labels get
                        // none.
                        for (int i = 0; i < vo.labelTypeArr.size(); i++) {
                            List<LabelVo> labelArr = vo.labelTypeArr.get(i).labelArr;
                            int size = labelArr.size();
                            int col = 3;
                            int shengyu = size % col;
                            if (shengyu != 0) {
                                for (int j = 0; j < col - shengyu; j++) {
                                    LabelVo temp = new LabelVo();
                                    temp.isEmpty = true;
                                    labelArr.add(temp);
                                }
                            }
                        }
                        // One notification after padding, so the adapter draws the final counts.
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        Utils.ToastError(context, msg);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the list keeps what it last showed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Only the scan button is registered with this listener, in initEvent; other ids fall
        // through.
        switch (v.getId()) {
            case R.id.qr_btn:
                Intent i = new Intent(getActivity(), CaptureActivity.class);
                getActivity().startActivity(i);
                break;
            default:
                break;
        }
    }
}
