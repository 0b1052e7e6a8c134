/*
 * Shows the user's orders in a pull-to-refresh list, paged from the getHasShoppingList endpoint
 * and filtered by a category picked in a popup. Once the activity is created, initView wires the
 * list and its listeners and then loads the first page. Pull-down, the adapter's refresh callback,
 * a category pick and an OK activity result all reload page one, while pull-up appends the next
 * page. The fields pageNo and cateIndex are shared state: each request reads them when it is
 * built, and the response callbacks and the popup update them. Successful first pages are cached
 * per category and replayed if reloading that category fails.
 */
package cn.dorreza.library.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.dorreza.library.R;
import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import cn.dorreza.library.lib.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.GetHasShoppingListResponseVo;
import cn.dorreza.library.net.bean.shop.OrderVo;
import cn.dorreza.library.shop.OrderDetailActivity;
import cn.dorreza.library.views.adapter.OrderAdapter;
import cn.dorreza.library.views.adapter.OrderAdapter.OnRefreshListenser;
import cn.dorreza.library.views.adapter.OrderCateAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel_Order_List extends Fragment
{
    /**
     * Page name reported to MobclickAgent; onResume starts the page and onPause ends it with the
     * same string so the two calls pair up.
     */
    private final String mPageName = "已购书单";
    private PullToRefreshListView buy_list;
    /**
     * Backing list handed to the adapter when it is built in initEvent; later rows reach the
     * adapter through setObjects and addObjects, and this field is not touched again.
     */
    private ArrayList<OrderVo> clist = new ArrayList<OrderVo>();
    private RelativeLayout layout_loading;
    private LinearLayout layout_load_error;
    private LinearLayout layout_load_total;
    private OrderAdapter mAdapter;
    /**
     * Category popup, built on the first showCateWindow call and reused afterwards, so its list
     * and selected-item state persist between openings.
     */
    private PopupWindow dlgWarnList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.channel_order_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initView looks views up through getView(), which is only non-null after onCreateView has
        // returned, so the setup waits until here.
        initView();
    }

    /**
     * Looks up the three load-state layouts; it must run before the first loadHasShoppingList,
     * which hides all three as its first step.
     */
    private void initload(View v)
    {
        layout_load_error = (LinearLayout) v.findViewById(R.id.layout_load_error);
        layout_loading = (RelativeLayout) v.findViewById(R.id.layout_loading);
        layout_load_total = (LinearLayout) v.findViewById(R.id.layout_load_total);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK, whatever the request code, leaves the list as it
        // was; OK reloads the first page of the current category.
        if (resultCode == Activity.RESULT_OK) {
            loadHasShoppingList(getActivity(), 1);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    public void initView()
    {
        // Order matters: initRes finds the list that initEvent attaches listeners and the adapter
        // to, and the adapter must exist before the first load's callback calls setObjects on it.
        initRes();
        initEvent();
        loadHasShoppingList(getActivity(), 1);
    }

    private void initRes()
    {
        buy_list = (PullToRefreshListView) getView()
                .findViewById(R.id.buy_list);
        // BOTH enables pull-down and pull-up; the load callbacks narrow it to PULL_FROM_START once
        // an empty later page shows there is nothing more, and restore it when a page has items.
        buy_list.setMode(Mode.BOTH);
        initload(getView());
    }

    private void initEvent()
    {
        buy_list.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                OrderVo vo = (OrderVo) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The extra is keyed by the simple class name, so the detail activity has to read
                // it with that same key.
                intent.putExtra(OrderVo.class.getSimpleName(), vo);
                getActivity().startActivity(intent);
            }
        });

        buy_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHasShoppingList(getActivity(), 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up passes 0 so the current pageNo, already advanced past the last received
                // page, is requested and appended.
                loadHasShoppingList(getActivity(), 0);
            }
        });
        mAdapter = new OrderAdapter(getActivity(), clist);
        mAdapter.setListenser(new OnRefreshListenser() {
            @Override
            public void isRefresh(Boolean isRefresh) {
                // When the adapter reports true, the first page of the current category is
                // reloaded; false is ignored.
                if (isRefresh)
                    loadHasShoppingList(getActivity(), 1);
            }
        });
        buy_list.setAdapter(mAdapter);
    }

    /**
     * Opens the category popup anchored below the given view.
     */
    public void cate(View v){
        showCateWindow(v);
    }

    /**
     * cateIndex is a position in the popup list and is sent as orderStatusKey. pageNo is the
     * next page to request.
     */
    int cateIndex = 0;
    int pageNo = 0;

    // reload: 1 reloads from the first page, 0 appends the next page
    private void loadHasShoppingList(final Activity context, int reload)
    {
        // All load-state layouts are hidden before each request; only an empty result with pageNo
        // still 0 makes any of them visible again, in the callbacks.
        layout_load_total.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        layout_load_error.setVisibility(View.GONE);
        switch (reload)
        {
            // Appending leaves pageNo as is, so the request asks for the page after the last
            // one received. Values other than 0 or 1 are neither reset here nor applied to the
            // adapter later.
            case 0: {
            }
            break;
            case 1: {
                pageNo = 0;

            }
            break;
        }

        JsonObject request = new JsonObject();
        request.addProperty("pageNo", pageNo);
        // With the fourth popup entry chosen, for example, the request carries orderStatusKey 3
        // alongside the page number.
        request.addProperty("orderStatusKey", cateIndex);

        // One cache entry per category, holding the last successful first page of it.
        final FileCache fileCache = new FileCache(context);
        // cateIndex is copied because the popup can change it before the response arrives; the
        // callbacks must write and read the cache under the category the request was made for,
        // e.g. key getHasShoppingList2 for index 2.
        final int cate = cateIndex;

        ApiClient.getWithToken(context, "biz/getHasShoppingList", request,
                new TextHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString)
                    {
                        // The refresh indicator is stopped before parsing, so it also stops when
                        // the body is not valid JSON.
                        buy_list.onRefreshComplete();

                        Utils.Tlog("getHasShoppingList", responseString);
                        try
                        {
                            JSONObject response = new JSONObject(responseString);
                            Boolean operationStatus = response.getBoolean("operationStatus");
                            String msg = response.getString("msg");
                            // When operationStatus is false nothing changes besides stopping the
                            // refresh; the list keeps its rows and pageNo its value.
                            if (operationStatus)
                            {
                                // The raw first page is stored before parsing; onFailure replays it
                                // when reloading the same category fails.
                                if (reload == 1)
                                    fileCache.writeJsonFile("getHasShoppingList" + cate, responseString);
                                GetHasShoppingListResponseVo vo = JSON.parseObject(responseString,
                                        GetHasShoppingListResponseVo.class);

                                if (vo.orderList.size() > 0) {
                                    // The next page number comes from the page the server reports,
                                    // not a local counter: a response with pageNo 3 and at least
                                    // one order makes the next pull-up request page 4.
                                    pageNo = vo.pageNo;
                                    pageNo = pageNo + 1;

                                    buy_list.setMode(Mode.BOTH);
                                } else {
                                    // pageNo is still 0 only when no non-empty page has arrived
                                    // since the last reset, so the empty state is shown; otherwise
                                    // pull-up is disabled and a last-page toast appears.
                                    if (pageNo == 0) {
                                        layout_load_total.setVisibility(View.VISIBLE);
                                        layout_loading.setVisibility(View.GONE);
                                        layout_load_error.setVisibility(View.VISIBLE);
                                    } else {
                                        buy_list.setMode(Mode.PULL_FROM_START);
                                        Utils.ToastSuccess(context, "已是最后一页");
                                    }
                                }

                                // Rows are applied after the paging checks; a reload replaces the
                                // adapter's items, so an empty first page also clears rows left
                                // from the previous category.
                                switch (reload)
                                {
                                    case 0:
                                    {
                                        mAdapter.addObjects(vo.orderList);
                                    }
                                    break;
                                    case 1:
                                    {
                                        mAdapter.setObjects(vo.orderList);
                                    }
                                    break;
                                }



                            }

                        } catch (JSONException e) {
                            // A malformed body is only logged; the list and pageNo stay as they
                            // were.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        // Stopping the indicator first means a failed request does not leave the
                        // list in its refreshing state.
                        buy_list.onRefreshComplete();
                        Utils.Tlog("getHasShoppingList" + " onFailure", responseString);

                        // fall back to the cached first page of the category; a failed next page
                        // is not replaced by it
                        String data = reload == 1 ? fileCache.readJsonFile("getHasShoppingList" + cate) : "";
                        if (!data.equals("")) {
                            // The cached response goes through the same paging rules.
                            GetHasShoppingListResponseVo vo = JSON.parseObject(data,
                                    GetHasShoppingListResponseVo.class);
                            if (vo.orderList.size() > 0) {
                                pageNo = vo.pageNo;
                                pageNo = pageNo + 1;

                                buy_list.setMode(Mode.BOTH);
                            } else {
                                if (pageNo == 0) {
                                    layout_load_total.setVisibility(View.VISIBLE);
                                    layout_loading.setVisibility(View.GONE);
                                    layout_load_error.setVisibility(View.VISIBLE);
                                } else {
                                    buy_list.setMode(Mode.PULL_FROM_START);
                                    Utils.ToastSuccess(context, "已是最后一页");
                                }
                            }

                            switch (reload)
                            {
                                case 0:
                                {
                                    mAdapter.addObjects(vo.orderList);
                                }
                                break;
                                case 1:
                                {
                                    mAdapter.setObjects(vo.orderList);
                                }
                                break;
                            }

                        }
                    }
                });
    }



    private void showCateWindow(View parent)
    {
        // The popup and its adapter are built once; later calls only reapply the window settings
        // and show it again.
        if (dlgWarnList == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = layoutInflater.inflate(
                    R.layout.play_warn_list, null, false);
            ListView warn_list = (ListView) view.findViewById(R.id.warn_list);
            // Entry order matters: each entry's position becomes cateIndex and is sent as
            // orderStatusKey, so reordering or inserting entries changes which status the server
            // is asked for.
            ArrayList<String> objects = new ArrayList<String>();
            objects.add("全部");
            objects.add("待付款");
            objects.add("待发货");
            objects.add("待收货");
            objects.add("已完成");
            objects.add("等待退订确认");
            objects.add("已取消");
            final OrderCateAdapter cateAdapter = new OrderCateAdapter(getActivity(), objects);
            warn_list.setAdapter(cateAdapter);
            warn_list.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3)
                {
                    // cateIndex is set before loading because the request reads it when built; the
                    // reload resets pageNo to 0 for the new category.
                    cateIndex =  position;
                    loadHasShoppingList(getActivity(), 1);
                    cateAdapter.setSelectItem(position);
                    // Dismissing triggers the dismiss listener, which restores the window alpha
                    // that was lowered when the popup opened.
                    dlgWarnList.dismiss();
                }
            });
            dlgWarnList = new PopupWindow(view);
            // Width is 150 scaled by Utils.getScreenDensity, e.g. 300 px when it returns 2.0.
            dlgWarnList.setWidth((int) (150 * Utils
                    .getScreenDensity(getActivity())));
            dlgWarnList.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focusable, outside-touchable and a non-null background together let a touch outside
        // dismiss the popup.
        dlgWarnList.setFocusable(true);
        dlgWarnList.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        dlgWarnList.setBackgroundDrawable(cd);
        // Shown below the anchor, shifted left by 30 and down by 2, both scaled by the same
        // density factor as the width.
        dlgWarnList.showAsDropDown(parent,
                -(int) (30 * Utils.getScreenDensity(getActivity())),
                (int) (2 * Utils.getScreenDensity(getActivity())));
        backgroundAlpha(0.5f);
        // The listener is set on every show, replacing the previous instance; it undoes the
        // dimming however the popup closes, by selection or by an outside touch.
        dlgWarnList.setOnDismissListener(new poponDismissListener());
    }


    /**
     * Sets the alpha of the whole activity window, not the popup; 0.5 dims it while the popup is
     * open and 1 restores full opacity.
     */
    public void backgroundAlpha(float bgAlpha) {
        LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }


}
