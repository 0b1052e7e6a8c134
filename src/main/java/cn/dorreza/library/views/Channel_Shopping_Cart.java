/*
 * Displays the signed-in user's shopping cart as a checkable list, keeps a running total and
 * selected count, and lets the user either buy or delete the selected goods. The view is built in
 * onActivityCreated: initRes finds the widgets, attaches the adapter and starts the first cart
 * load, then initEvent wires the listeners. The label of btn_buy doubles as the mode flag, since
 * edit switches it between the buy and delete texts and both updatePrice and the button's click
 * handler read it back. Network calls go through ApiClient, and a successful cart response is
 * cached with FileCache so that a later failed load can fall back to it.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.BookInfoActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.TipActivity;
import cn.dorreza.library.WebActivity;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.GetShoppingCartResponseVo;
import cn.dorreza.library.net.bean.shop.GoodsVo;
import cn.dorreza.library.net.bean.shop.UpdateOrderResponseVo;
import cn.dorreza.library.shop.BuyGoodsActivity;
import cn.dorreza.library.views.adapter.ShoppingCartAdapter;
import cn.dorreza.library.views.controls.DialogTip;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 *
 */
public class Channel_Shopping_Cart extends Fragment {
    /**
     * Page name reported to MobclickAgent; onResume and onPause must pass the same string so the
     * start and end events pair up.
     */
    private final String mPageName = "待购";

    private ShoppingCartAdapter mAdapter;
    private TextView item_price, txt_choose, txt_tag;
    private CheckBox cb_choose;
    private LinearLayout layout_load_error, layout_load_total;
    private RelativeLayout layout_price, layout_loading;
    private Button btn_buy;
    /**
     * Number of checked goods, recomputed by every updatePrice call and read by edit to relabel
     * btn_buy without recounting.
     */
    int checknum;
    Button editbtn;
    private ListView buy_list;
    /**
     * Mirrors the edit button's current text, so it reads "编辑" in buy mode and "完成" in delete
     * mode; getEdit exposes it to the host.
     */
    String editstr="编辑";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, because the fragment
        // framework attaches the returned view itself.
        View view = inflater.inflate(
                R.layout.channel_shopping_cart, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets are looked up here rather than in onCreateView, because initRes relies on
        // getView() and getActivity(), which are both available by this point.
        initView();
    }
    public String getEdit(){
        return editstr;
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
    /**
     * Toggles between buy mode and delete mode using the text of the button passed in, so the
     * caller's button must start out reading "编辑". Entering delete mode relabels btn_buy to
     * "删除(n)" and hides the price row. Leaving it restores "购买(n)" and shows the price row, where
     * n is the checknum from the last updatePrice.
     */
    public void edit(Button btn) {
        editbtn = btn;
        if (editbtn.getText().toString().equals("编辑")) {
            editbtn.setText("完成");
            btn_buy.setText("删除(" + checknum + ")");
            editstr = "完成";
            layout_price.setVisibility(View.INVISIBLE);
        } else {
            btn_buy.setText("购买(" + checknum + ")");
            editbtn.setText("编辑");
            editstr = "编辑";
            layout_price.setVisibility(View.VISIBLE);
        }
    }
    public void initView() {
        // initRes has to run first, because the listeners that initEvent registers dereference the
        // widgets and the adapter it creates.
        initRes();
        initEvent();
    }

    private void initRes() {

        cb_choose = (CheckBox) getView().findViewById(R.id.cb_choose);
        txt_choose = (TextView) getView().findViewById(R.id.txt_choose);
        item_price = (TextView) getView().findViewById(R.id.item_price);
        layout_price = (RelativeLayout) getView().findViewById(
                R.id.layout_price);
        txt_tag = (TextView) getView().findViewById(R.id.txt_tag);
        btn_buy = (Button) getView().findViewById(R.id.btn_buy);
        buy_list = (ListView) getView().findViewById(R.id.buy_list);
        // The adapter is built over the fragment's goodsList field, which the field initializer
        // has already created by the time this runs.
        mAdapter = new ShoppingCartAdapter(getActivity(), goodsList);
        buy_list.setAdapter(mAdapter);
        // This first call runs before any data has loaded, so the empty list disables btn_buy,
        // shows "购买(0)" and unchecks select-all. It must follow the findViewById calls above,
        // because it writes to btn_buy, cb_choose and item_price.
        updatePrice();
        // The loading and error layouts must be resolved before loadShoppingCart, which changes
        // their visibility immediately.
        initload(getView());
        loadShoppingCart(getActivity());
    }



    private void initload(View v) {
        layout_load_error = (LinearLayout) v
                .findViewById(R.id.layout_load_error);
        layout_loading = (RelativeLayout) v.findViewById(R.id.layout_loading);
        layout_load_total = (LinearLayout) v
                .findViewById(R.id.layout_load_total);
    }

    private void initEvent() {
        cb_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Select-all copies the checkbox's new state onto every item, then recomputes
                // totals and redraws the rows.
                for (int i = 0; i < goodsList.size(); i++) {
                    goodsList.get(i).ischeck = cb_choose.isChecked();
                }
                updatePrice();
                mAdapter.notifyDataSetChanged();
            }
        });
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A label without "删除" means buy mode, where only the checked goods are sent to
                // create an order, and an empty selection shows a toast instead.
                if (!btn_buy.getText().toString().contains("删除")) {
                    List<GoodsVo> temp = new ArrayList<GoodsVo>();
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (goodsList.get(i).ischeck) {
                            temp.add(goodsList.get(i));
                        }
                    }
                    if (temp.size() > 0) {
                        postupdateOrder(getActivity(),temp);
                    } else {
                        Utils.ToastError(getActivity(), "请选择商品");
                    }

                } else {
                    // In delete mode the user must first confirm, and the checked goods are
                    // collected only after confirmation, so the selection is read at that moment.
                    final DialogTip td = new DialogTip(getActivity(),
                            "您确定要删除选定的订单吗？", null);
                    td.setListenser(new DialogTip.OnChooseDialog() {
                        @Override
                        public void ChooseResult(Boolean obj) {
                            if(obj){
                                List<GoodsVo> temp = new ArrayList<GoodsVo>();
                                for (int i = 0; i < goodsList.size(); i++) {
                                    if (goodsList.get(i).ischeck) {
                                        temp.add(goodsList.get(i));
                                    }
                                }
                                postdeleteShoppingCart(getActivity(),temp);
                            }
                        }
                    });
                    td.show();
                }
            }
        });
        buy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                GoodsVo vo = goodsList.get(position);
                // keyType chooses the detail screen: 1 opens book info with keyValue as bookId, 2
                // opens the tip screen with it as practiceId, and 3 opens the web page with it as
                // a url. Any other value does nothing.
                switch (vo.keyType){
                    case 1:
                        Intent i = new Intent(getActivity(),
                                BookInfoActivity.class);
                        i.putExtra("bookId", vo.keyValue);
                        getActivity().startActivity(i);
                        break;
                    case 2:
                        Intent tip = new Intent(getActivity(),
                                TipActivity.class);
                        tip.putExtra("practiceId", vo.keyValue);
                        getActivity().startActivity(tip);
                        break;
                    case 3:
                        Intent web = new Intent(getActivity(),
                                WebActivity.class);
                        web.putExtra("url", vo.keyValue);
                        getActivity().startActivity(web);
                        break;
                    default:
                        break;
                }

            }
        });
        // The adapter reports clicks inside a row, such as toggling one item's check. Recomputing
        // here keeps the total, the count and the select-all box in step with the rows.
        mAdapter.setOnItemClickListener(new ShoppingCartAdapter.MyOnItemClickListener() {
            @Override
            public void onClick(Object obj, View itemView) {
                updatePrice();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sums goodsNo times sell over the checked goods and counts them. For example, a checked item
     * with goodsNo 2 and sell 150, a checked item with goodsNo 1 and sell 300, and one unchecked
     * item give total 600 and checknum 2, and leave select-all unchecked.
     */
    private void updatePrice() {
        int total = 0;
        checknum = 0;
        boolean isAll = true;
        if (goodsList.size() > 0) {
            for (int i = 0; i < goodsList.size(); i++) {
                GoodsVo goods = goodsList.get(i);
                if (goods.ischeck) {
                    total += goods.goodsNo * goods.sell;
                    checknum += 1;
                } else {
                    isAll = false;
                }
            }
        } else {
            // An empty cart never counts as all selected, so the select-all box is cleared.
            isAll = false;
        }
        // The button is enabled only while the checked total is non-zero, and this rule applies in
        // delete mode too.
        btn_buy.setEnabled(total != 0);
        // The current mode is read back from the button's own label, so the count is refreshed
        // without switching between buy and delete.
        if (btn_buy.getText().toString().contains("删除")) {
            btn_buy.setText("删除(" + checknum + ")");
        } else {
            btn_buy.setText("购买(" + checknum + ")");
        }
        cb_choose.setChecked(isAll);

        item_price.setText(Utils.formatMoney(total));
    }
    /**
     * The list that the adapter was constructed with; updatePrice, the select-all handler, the buy
     * and delete handlers and row clicks all read from it.
     */
    public List<GoodsVo> goodsList=new ArrayList<>();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK delivered to this fragment triggers a fresh cart load, whatever the
        // request code.
        if (resultCode == Activity.RESULT_OK) {
            loadShoppingCart(getActivity());
        }
    }
    private void loadShoppingCart(final Activity context) {
        // The overlay container is shown with the spinner visible and the error view hidden. It is
        // hidden again only when a non-empty cart arrives.
        layout_load_total.setVisibility(View.VISIBLE);
        layout_loading.setVisibility(View.VISIBLE);
        layout_load_error.setVisibility(View.GONE);
        JsonObject request = new JsonObject();
        final FileCache fileCache = new FileCache(context);
        ApiClient.getWithToken(context, "biz/getShoppingCart", request,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        layout_loading.setVisibility(View.GONE);
                        Utils.Tlog("getShoppingCart", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            Boolean operationStatus = response
                                    .getBoolean("operationStatus");
                            // The message is read but discarded, so a response without "msg"
                            // throws JSONException and skips the update, leaving the overlay up.
                            response.getString("msg");
                            if (operationStatus) {
                                // The raw response is cached only when operationStatus is true, so
                                // a failed load later falls back to the last good cart.
                                fileCache.writeJsonFile("getShoppingCart", responseString);

                                GetShoppingCartResponseVo cart = JSON.parseObject(responseString, GetShoppingCartResponseVo.class);
                                // An empty cart keeps the overlay showing with the error layout,
                                // while a non-empty one removes the overlay entirely.
                                if(cart.goodsList.size()>0) {
                                    layout_load_total.setVisibility(View.GONE);
                                }else{
                                    layout_load_error.setVisibility(View.VISIBLE);
                                }
                                mAdapter.setObjects(cart.goodsList);
                                updatePrice();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // If the request fails, the spinner is hidden and the cached cart, when
                        // present, is rendered with the same empty and non-empty handling as a
                        // live response.
                        layout_loading.setVisibility(View.GONE);
                        Utils.Tlog("getShoppingCart onFailure", responseString);
                        // fall back to the last cached cart
                        String data = fileCache.readJsonFile("getShoppingCart");
                        // An empty string from the cache is treated as nothing cached, and in that
                        // case the overlay stays visible with neither the spinner nor the error
                        // view.
                        if (!data.equals("")) {
                            GetShoppingCartResponseVo cart = JSON.parseObject(data, GetShoppingCartResponseVo.class);
                            if(cart.goodsList.size()>0) {
                                layout_load_total.setVisibility(View.GONE);
                            }else{
                                layout_load_error.setVisibility(View.VISIBLE);
                            }
                            mAdapter.setObjects(cart.goodsList);
                            updatePrice();
                        }
                    }
                });
    }

    /**
     * Sends only the goodsId values of the chosen goods, as {"deleteGoodsList":[ids]}. On success
     * it shows a toast and reloads the whole cart, and a false operationStatus shows the server's
     * msg instead.
     */
    private void postdeleteShoppingCart(final Activity context,List<GoodsVo> deleteGoodsList) {
        com.alibaba.fastjson.JSONObject request=new com.alibaba.fastjson.JSONObject();
        List<Long> list=new ArrayList<Long>();
        for (int i=0;i<deleteGoodsList.size();i++){
            list.add(deleteGoodsList.get(i).goodsId);
        }
        request.put("deleteGoodsList",list);

        ApiClient.postWithToken(context, "biz/deleteShoppingCart", request,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        Utils.Tlog("deleteShoppingCart", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            Boolean operationStatus = response
                                    .getBoolean("operationStatus");
                            String msg = response.getString("msg");
                            if (operationStatus) {
                                Utils.ToastSuccess(context, "删除成功");
                                loadShoppingCart(context);
                            } else {
                                Utils.ToastError(context, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Utils.ToastError(context);
                    }
                }, DialogFactory.creatRequestDialog(context, "正在提交……"));
    }
    /**
     * Sends the selected GoodsVo objects whole under "goodsList". This parameter shadows the
     * fragment's field, so only the selection is posted.
     */
    private void postupdateOrder(final Activity context, List<GoodsVo> goodsList) {
        com.alibaba.fastjson.JSONObject request=new com.alibaba.fastjson.JSONObject();
        request.put("goodsList",goodsList);

        ApiClient.postWithToken(context, "biz/updateOrder", request,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        Utils.Tlog("updateOrder", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            Boolean operationStatus = response
                                    .getBoolean("operationStatus");
                            String msg = response.getString("msg");
                            if (operationStatus) {
                                // The parsed order travels to BuyGoodsActivity as an intent extra,
                                // and request code 1 is used.
                                UpdateOrderResponseVo vo = JSON.parseObject(responseString, UpdateOrderResponseVo.class);
                                Intent i=new Intent(context,BuyGoodsActivity.class);
                                i.putExtra("UpdateOrderResponseVo",vo);
                                // startActivityForResult is called on the host activity, not on
                                // this fragment, so the activity receives the result first.
                                context.startActivityForResult(i, 1);
                            } else {
                                Utils.ToastError(context, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Transport failures show only a generic error toast, and the cart view is
                        // left unchanged.
                        Utils.ToastError(context);
                    }
                }, DialogFactory.creatRequestDialog(context, "正在提交……"));
    }
}
