/*
 * Shows a dialog that loads delivery options from the server and lets the user pick one. On
 * construction it wires the buttons and starts an async request; only a successful response
 * creates the adapter and attaches it to the list. Tapping a row moves the adapter's highlighted
 * index, and OK passes the entry at that index to the registered OnChooseResult before the dialog
 * closes. The adapter and the dialog share one list object, so the index chosen in the adapter
 * also indexes deliverList.
 */
package cn.dorreza.library.views.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.DeliverVo;
import cn.dorreza.library.net.bean.shop.GetDeliverListResponseVo;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogChooseDeliver extends Dialog implements View.OnClickListener {
    private Button btn_ok, btn_cancel;
    /**
     * Replaced by the server's list on a successful load; until then it is empty, and afterwards
     * it is the same object the adapter reads.
     */
    ArrayList<DeliverVo> deliverList = new ArrayList<DeliverVo>();

    /**
     * Listener to return the selected item
     */
    private OnChooseResult onChooseResult;

    ListView deliverView;

    /**
     * Adapter 适配器
     */
    SlotMachineAdapter pAdapter;

    Activity mContext;

    /**
     * 设置监听事件
     */
    public void setOnChooseResultListener(OnChooseResult listener) {
        this.onChooseResult = listener;
    }

    /**
     * 回调接口
     */
    public interface OnChooseResult {
        void onClick(DeliverVo deliver);
    }

    public DialogChooseDeliver(Activity context) {
        super(context, R.style.ImageDialog);
        mContext = context;
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.x = 0; //设置对话框的位置
        windowParams.y =  Utils.getScreenHeight(context);
        // setAttributes gets a new params object here, and setLayout runs later so that its full
        // width and wrapped height are not replaced by the defaults of that object.
        window.setAttributes(windowParams);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.pop_choose_deliver);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initRes();
        initWheel();


    }

    private void initRes() {
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    private void initWheel() {

        deliverView = (ListView) findViewById(R.id.slot_1);
        // The request is asynchronous, so the item listener below is attached before any rows
        // exist, and the dialog may be shown with an empty list.
        getDeliverList(mContext);
        deliverView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection is kept in the adapter, and that index is what OK uses, not this
                // field.
                vo = (DeliverVo) pAdapter.getItem(i);
                pAdapter.setSelectItem(i);
                pAdapter.notifyDataSetChanged();
            }
        });
    }


    DeliverVo vo;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                callBack();
                break;
        }
        // Cancel skips the callback, but both buttons close the dialog.
        dismiss();
    }

    /**
     * Callback to return the selection
     */
    public void callBack() {
        // 列表尚未加载或为空时没有可返回的选项
        if (onChooseResult != null && pAdapter != null && pAdapter.getCount() > 0) {
            // The highlighted index starts at 0, so pressing OK without tapping a row returns the
            // first entry. The count check also keeps a null deliverList from being indexed when
            // the response had no list.
            onChooseResult.onClick(deliverList.get(pAdapter.getSelectItem()));
        }
    }

    private class SlotMachineAdapter extends BaseAdapter {
        private ArrayList<DeliverVo> objects = new ArrayList<DeliverVo>();

        private Context context;


        public SlotMachineAdapter(Context context, ArrayList<DeliverVo> objects) {
            this.context = context;
            // A null list leaves the empty default in place, so getCount returns 0.
            if (objects != null) {
                this.objects = objects;
            }
        }

        public SlotMachineAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Index of the highlighted row. It is not checked against the list size.
         */
        int selectItem = 0;

        public int getSelectItem() {
            return selectItem;
        }

        public void setSelectItem(int select) {
            selectItem = select;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs once per
            // inflated row and not once per bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_pop_addr, null);
                holder = new ViewHolder();
                holder.addr_name = (TextView) convertView.findViewById(R.id.addr_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.addr_name.setText(objects.get(position).deliverName);
            if (selectItem == position) {
                convertView.setBackgroundResource(R.drawable.navigation_list_pressed_color);
            } else {
                // The highlight is cleared on every row that is not selected, because a recycled
                // view may still carry the background from the row it showed before.
                convertView.setBackgroundResource(0);
            }
            return convertView;
        }


        class ViewHolder {
            TextView addr_name;

        }
    }

    private void getDeliverList(final Activity context) {

        JsonObject requestBody = new JsonObject();
        ApiClient.postWithToken(context, "biz/getDeliverList", requestBody, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseContent) {
                Utils.Tlog("getDeliverList", responseContent);

                try {
                    JSONObject reader = new JSONObject(responseContent);
                    // getBoolean throws JSONException when the key is missing, and the catch below
                    // then only prints it, so the list stays without an adapter.
                    Boolean operationStatus = reader.getBoolean("operationStatus");
                    reader.getString("msg");
                    if (operationStatus) {

                        // The first parse only reads the status. The full body is then mapped to
                        // the response bean with fastjson.
                        GetDeliverListResponseVo list=JSON.parseObject(responseContent, GetDeliverListResponseVo.class);

                        deliverList= (ArrayList<DeliverVo>) list.deliverList;
                        pAdapter=new SlotMachineAdapter(context,deliverList);
                        // The dialog field and the adapter now point to the same list, which
                        // callBack depends on when it indexes by the adapter's selection.
                        deliverView.setAdapter(pAdapter);


                    } else {
                        Utils.ToastError(context);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }


}
