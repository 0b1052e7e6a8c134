/*
 * Lets the user pick a receiving address, makes it the default on the server, and returns it to
 * the caller. Every onResume refetches the list through biz/getReceivingList, caches the raw reply
 * in FileCache, and falls back to that cache when the request fails. Tapping a row marks it
 * selected in the adapter and posts biz/setDefaultAddress; on success the activity sets RESULT_OK
 * with the ReceivingListVo under the extra "ReceivingListVo" and finishes. The header's right
 * button opens EditAddrGoodsActivity to add an address.
 */
package cn.dorreza.library.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dorreza.library.BaseActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.GetReceivingListResponseVo;
import cn.dorreza.library.net.bean.shop.ReceivingListVo;
import cn.dorreza.library.views.adapter.AddrGoodsAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 选择地址
 */
public class AddrListActivity extends BaseActivity implements View.OnClickListener {
    private ListView addr_list;

    /**
     * Shared by the list view and both network callbacks; setObjects replaces its rows with each
     * parsed list.
     */
    AddrGoodsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addrlist);
        initRes();
        initEvent();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched in onResume rather than onCreate so the list reloads when the user comes back
        // from EditAddrGoodsActivity after adding an address.
        getReceivingList(this);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected void initRes() {
        super.initRes();
        addr_list = (ListView) findViewById(R.id.addr_list);
        // The inherited header button becomes the add entry; its clicks go to onClick below.
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setText("添加");
        mAdapter = new AddrGoodsAdapter(this);
        addr_list.setAdapter(mAdapter);

    }

    @Override
    protected void initEvent() {
        super.initEvent();

        right_btn.setOnClickListener(this);
        addr_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectItem is set before notifyDataSetChanged so the redraw already knows the
                // tapped row, before the server has answered.
                mAdapter.selectItem = position;
                mAdapter.notifyDataSetChanged();
                // The row stays selected whatever the reply; the activity only finishes when the
                // server reports success.
                setDefaultAddress(AddrListActivity.this, mAdapter.getItem(position));
            }
        });

    }

    /*
     * title头部标签名称
     */
    @Override
    protected String getTag() {
        return "选择地址";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                Intent addr = new Intent(this, EditAddrGoodsActivity.class);
                startActivity(addr);
                break;
        }
    }

    /**
     * 获取收货人列表
     *
     * @param context
     */
    private void getReceivingList(final Activity context) {
        // Empty body: the list request sends no parameters of its own.
        final JsonObject jsonOb = new JsonObject();
        // One FileCache per call, used by both callbacks: written on success, read on failure.
        final FileCache  fileCache = new FileCache(context);
        ApiClient.getWithToken(context, "biz/getReceivingList", jsonOb, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Utils.Tlog("getReceivingList", s);
                try {
                    JSONObject json             = new JSONObject(s);
                    // getBoolean and getString throw JSONException when a key is missing, which
                    // lands in the catch below and leaves the list as it was.
                    Boolean    operationStatus = json.getBoolean("operationStatus");
                    String     msg              = json.getString("msg");
                    if (operationStatus) {
                        // The raw reply is cached only after operationStatus is true, so a failed
                        // reply is not written here and the fallback keeps the last good list.
                        fileCache.writeJsonFile("getReceivingList", s);
                        GetReceivingListResponseVo getReceivingListResponseVo = JSON.parseObject(s, GetReceivingListResponseVo.class);
                        mAdapter.setObjects(getReceivingListResponseVo.receivingList);
                    } else {
                        Utils.ToastError(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Utils.Tlog("getReceivingList onFailure", s);
                // Falls back to the last cached reply; when readJsonFile returns an empty string
                // the adapter is left untouched.
                String s1 = fileCache.readJsonFile("getReceivingList");
                if (!s1.equals("")) {
                    GetReceivingListResponseVo getReceivingListResponseVo = JSON.parseObject(s1, GetReceivingListResponseVo.class);
                    mAdapter.setObjects(getReceivingListResponseVo.receivingList);
                }
            }
        });
    }

    /**
     * 设置默认收货人
     *
     * @param context
     */
    private void setDefaultAddress(final Activity context, final ReceivingListVo vo) {
        final JsonObject jsonOb = new JsonObject();
        // The server identifies the chosen address only by its shippingAddressKey.
        jsonOb.addProperty("shippingAddressKey", vo.shippingAddressKey);
        ApiClient.postWithToken(context, "biz/setDefaultAddress", jsonOb, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Utils.Tlog("setDefaultAddress", s);
                try {
                    JSONObject json             = new JSONObject(s);
                    Boolean    operationStatus = json.getBoolean("operationStatus");
                    String     msg              = json.getString("msg");
                    if (operationStatus) {
                        Intent data = new Intent();
                        // ReceivingListVo and its nested ShippingAddressVo implement Serializable,
                        // which this extra relies on.
                        data.putExtra("ReceivingListVo", vo);
                        // The caller reads the chosen address from this RESULT_OK Intent; finish()
                        // closes the picker only after the default has been saved.
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        Utils.ToastError(context, msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A network failure only shows a toast; the activity stays open so the user can
                // tap again.
                Utils.ToastError(context);
            }
        }, DialogFactory.creatRequestDialog(context, "正在提交……"));

    }

}
