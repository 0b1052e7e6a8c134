/*
 * Shows the user's reply notifications from the getReplyDynamic endpoint in a pull-to-refresh list
 * with paging. After the activity is created, initView wires the list, its refresh and click
 * listeners and the adapter, then loads page 0. Pull-down reloads from page 0 and pull-up requests
 * the next page. pageNo and list are shared between requests and callbacks: each successful
 * response advances pageNo by one and either replaces or extends list before handing it to the
 * adapter. Tapping a row opens the comment screen for that entry.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.dorreza.library.CommentActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.GetReplyDynamicResponseVo;
import cn.dorreza.library.net.bean.GetReplyDynamicVo;
import cn.dorreza.library.views.adapter.ReplyDynamicAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel_Replys extends Fragment {

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Inner ListView of the pull-to-refresh wrapper; the adapter and click listener are attached
     * to it directly.
     */
    private ListView mListView;
    /**
     * The list stays null until the first successful response. A refresh, or a pull-up while it is
     * still null, replaces it; a later pull-up appends to it.
     */
    protected List<GetReplyDynamicVo> list;
    private ReplyDynamicAdapter mAdapter;
    /**
     * One listener instance, set in both initRes and initEvent; the second call just sets the same
     * listener again.
     */
    private myOnItemClickListener ilistener = new myOnItemClickListener();
    /**
     * Next page to request; it starts at 0 and every non-append load resets it to 0.
     */
    private int pageNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.layout_refresh_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    public void initView() {
        initRes();
        initEvent();
        // false starts from page 0 and replaces the list.
        refreshData(getActivity(), false);
    }

    protected void initRes() {
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setMode(Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                refreshData(getActivity(), true);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshData(getActivity(), false);
            }
        });
        mAdapter = new ReplyDynamicAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(ilistener);
    }

    protected void initEvent() {
        mListView.setOnItemClickListener(ilistener);
    }

    protected void refreshData(final Activity context, final boolean isMore) {

        // Only a fresh load resets the counter; a pull-up sends whatever the last success left,
        // e.g. 2 after two successful loads since the reset.
        if (!isMore) {
            pageNo = 0;
        }

        JsonObject params = new JsonObject();
        params.addProperty("pageNo", pageNo);
        ApiClient.getWithToken(context, "account/getReplyDynamic", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The indicator stops before parsing, so it also stops on a malformed
                        // body.
                        mPullToRefreshListView.onRefreshComplete();
                        try {
                            JSONObject response = new JSONObject(responseString);
                            Boolean operationStatus = response.getBoolean("operationStatus");
                            String msg = response.getString("msg");
                            if (operationStatus)
                            {
                                // The counter moves on locally rather than from the server's
                                // reply, and does so even when the page is empty, so repeated
                                // pull-ups past the end keep asking for higher page numbers.
                                pageNo++;
                                GetReplyDynamicResponseVo vo = JSON.parseObject(responseString, GetReplyDynamicResponseVo.class);
                                if (isMore && list != null) {
                                    list.addAll(vo.commentDynamicArr);
                                }
                                else{
                                    list = vo.commentDynamicArr;
                                }

                                // The adapter is given the same list object each time, including
                                // after an append.
                                mAdapter.setObjs(list);
                            }
                            else {
                                // A refused request shows the server's message and leaves pageNo
                                // and the list unchanged.
                                Utils.ToastError(context, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.ToastError(context);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // Failure only stops the indicator; pageNo is untouched, so the next
                        // pull-up asks for the same page again.
                        mPullToRefreshListView.onRefreshComplete();

                    }
                });


    }

    private class myOnItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // positions are offset by the pull-to-refresh header
            GetReplyDynamicVo vo = list.get(arg2 - 1);
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            // The whole entry is attached only for replyNoticeType 1; every row still passes
            // commentType as type and the comment id converted to a String, so the comment screen
            // must read commentId as a String extra.
            if (vo.replyNoticeType == 1) {
                intent.putExtra(GetReplyDynamicVo.class.getSimpleName(), vo);
            }
            intent.putExtra("type", vo.commentType);
            intent.putExtra("commentId", "" + vo.commentId);
            getActivity().startActivity(intent);
        }

    }

}
