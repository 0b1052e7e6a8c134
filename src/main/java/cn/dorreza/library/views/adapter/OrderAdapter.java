/*
 * Shows orders, where each row holds a nested goods list and up to two action buttons taken from
 * the order's orderOperatingList. getView reuses rows through a ViewHolder, rebinds the nested
 * OrderItemAdapter to the current OrderVo, and stores the order id and the operation on each
 * button as keyed view tags. One shared MyOnClickListener reads those tags back, asks for
 * confirmation with DialogTip, and then sends one of four token-authenticated POST requests chosen
 * by orderOperatingId. When the server reports operationStatus true, the listener given to
 * setListenser is told to refresh so the owner can reload the orders.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.PayWebActivity;
import cn.dorreza.library.R;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.shop.OrderOperatingVo;
import cn.dorreza.library.net.bean.shop.OrderVo;
import cn.dorreza.library.shop.OrderDetailActivity;
import cn.dorreza.library.views.controls.DialogTip;
import cn.dorreza.library.views.controls.MeasureListView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
    private Activity mContext;
    private FFApp application;
    private ArrayList<OrderVo> objects;

    /**
     * Stays null until setListenser is called, and every request callback checks for null before
     * calling it.
     */
    OnRefreshListenser rlistenser;
    /**
     * Returns the live backing list, so changes to it reach the adapter without
     * notifyDataSetChanged.
     */
    public List<OrderVo> getObjects() {
        return objects;
    }
    /**
     * One instance serves every button in every row, and it keeps no per-row state because it
     * reads everything from the clicked view's tags.
     */
    MyOnClickListener listener =new MyOnClickListener();
    /**
     * A null argument is ignored. Otherwise the list is cleared and refilled through addObjects,
     * which calls notifyDataSetChanged once.
     */
    public void setObjects(List<OrderVo> objects) {
        if (objects != null) {
            this.objects.clear();
            addObjects(objects);
        }
    }

    public void addObjects(List<OrderVo> objects) {
        this.objects.addAll(objects);
        notifyDataSetChanged();
    }

        public OrderAdapter(Activity context) {
        this.mContext = context;
        application = ((FFApp) mContext.getApplicationContext());
        objects = new ArrayList<>();
    }
    /**
     * Keeps the caller's list rather than a copy, so setObjects and addObjects change that same
     * list.
     */
    public OrderAdapter(Activity context,ArrayList<OrderVo> ls)
    {
        mContext=context;
        application = ((FFApp) mContext.getApplicationContext());
        objects=ls;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public OrderVo getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // The nested adapter and all click listeners are created only when a row is inflated. A
        // recycled row keeps them, and only its data is rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_order, null);
             holder = new ViewHolder();
            holder.tv_order=(TextView)convertView.findViewById(R.id.tv_order);
            holder.tv_orderId=(TextView)convertView.findViewById(R.id.tv_orderId);
            holder.tv_order_time=(TextView)convertView.findViewById(R.id.tv_order_time);
            holder.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
            holder.lv_books=(MeasureListView)convertView.findViewById(R.id.lv_books);
            holder.layout_send=(LinearLayout)convertView.findViewById(R.id.layout_send);
            holder.send_btn_1=(Button)convertView.findViewById(R.id.send_btn_1);
            holder.send_btn_2=(Button)convertView.findViewById(R.id.send_btn_2);
            //设置item适配器
            OrderItemAdapter goodAdapter=new OrderItemAdapter(mContext);
            holder.lv_books.setAdapter(goodAdapter);

            // The order is read from the nested adapter's obj field, which getView resets on every
            // bind, so a recycled row opens the order it currently shows.
            holder.lv_books.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent=new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("OrderVo",((OrderItemAdapter)parent.getAdapter()).obj);
                    mContext.startActivity(intent);
                }
            });
            holder.send_btn_1.setOnClickListener(listener);
            holder.send_btn_2.setOnClickListener(listener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderVo obj = objects.get(position);
        // Concatenating with "" turns orderId into text, so setText does not treat it as a
        // resource id.
        holder.tv_orderId.setText(obj.orderId+"");//订单编号
        holder.tv_order_time.setText(Utils.formatMoney(obj.total));
        holder.tv_status.setText(obj.orderStatus);
        ((OrderItemAdapter)  holder.lv_books.getAdapter()).obj=obj;
        ((OrderItemAdapter)  holder.lv_books.getAdapter()).setObjects(obj.goodsList);
        ((OrderItemAdapter)  holder.lv_books.getAdapter()).setVo(obj);
        holder.lv_books.setTag(obj);

        // Two keys are used for the tags. R.id.send_btn_2 holds the order id string and
        // R.id.send_btn_1 holds the OrderOperatingVo, and MyOnClickListener reads them back under
        // the same keys, so the two sides must stay paired.
        holder.send_btn_1.setTag(R.id.send_btn_2,""+obj.orderId);
        holder.send_btn_2.setTag(R.id.send_btn_2,""+obj.orderId);

        List<OrderOperatingVo> orderOperatingList=obj.orderOperatingList;
        // A null or empty list hides both buttons.
        if(orderOperatingList!=null&&orderOperatingList.size()>0)
        {
            // Only a list of exactly two operations shows both buttons. A list of one or of three
            // or more takes the else branch, so with three entries only the first appears on
            // send_btn_1.
            if(orderOperatingList.size()==2)
            {
                holder.send_btn_1.setVisibility(View.VISIBLE);
                holder.send_btn_1.setText(orderOperatingList.get(0).orderOperating);
                holder.send_btn_1.setTag(R.id.send_btn_1,orderOperatingList.get(0));
                holder.send_btn_2.setVisibility(View.VISIBLE);
                holder.send_btn_2.setText(orderOperatingList.get(1).orderOperating);
                holder.send_btn_2.setTag(R.id.send_btn_1,orderOperatingList.get(1));
            }
            else
            {
                holder.send_btn_1.setVisibility(View.VISIBLE);
                holder.send_btn_1.setText(orderOperatingList.get(0).orderOperating);
                holder.send_btn_1.setTag(R.id.send_btn_1,orderOperatingList.get(0));
                holder.send_btn_2.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.send_btn_2.setVisibility(View.GONE);
            holder.send_btn_1.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setListenser(OnRefreshListenser listenser)
    {
        rlistenser=listenser;
    }
    static class ViewHolder {
        TextView tv_orderId;
        TextView tv_order;
        TextView tv_order_time;
        TextView tv_status;
        MeasureListView lv_books;
        LinearLayout layout_send;
        Button send_btn_1;
        Button send_btn_2;

    }
    /**
     * Posts {"orderId": id} to biz/confirmReceiving while a request dialog is shown. A transport
     * failure shows a generic error toast. On a reply, msg is read before operationStatus is
     * tested, so a reply without either key ends in the JSONException catch, where it is only
     * printed and neither a toast nor a refresh happens.
     */
    private void confirmReceiving(final Activity context,String orderId)
    {
        JsonObject request = new JsonObject();
        request.addProperty("orderId",orderId);

        ApiClient.postWithToken(context, "biz/confirmReceiving", request, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.ToastError(context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Utils.Tlog("confirmReceiving", responseString);
                JSONObject response= null;
                try {
                    response = new JSONObject(responseString);
                    Boolean operationStatus = response.getBoolean("operationStatus");
                    String msg = response.getString("msg");
                    // True shows the success text and asks the owner to refresh. False shows the
                    // server's msg instead.
                    if (operationStatus) {
                        Utils.ToastError(context,"收货成功");
                        if(rlistenser!=null)
                        {
                            rlistenser.isRefresh(true);
                        }
                    } else {
                        Utils.ToastError(context, msg);
                    }
                }
                catch(JSONException e)  {
                    e.printStackTrace();
                }

            }
        }, DialogFactory.creatRequestDialog(context, "正在提交……"));
    }

    /**
     * Cancels the order through biz/cancelOrder. The request body, the dialog, the failure
     * handling and the refresh on success follow the same pattern as confirmReceiving.
     */
    private void cancelOrder(final Activity context,String orderId)
    {
        JsonObject request = new JsonObject();
        request.addProperty("orderId",orderId);

        ApiClient.postWithToken(context, "biz/cancelOrder", request, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.ToastError(context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Utils.Tlog("cancelOrder", responseString);
                JSONObject response= null;
                try {
                    response = new JSONObject(responseString);
                    Boolean operationStatus = response.getBoolean("operationStatus");
                    String msg = response.getString("msg");
                    if (operationStatus) {
                        Utils.ToastError(context,"取消成功");
                        if(rlistenser!=null)
                        {
                            rlistenser.isRefresh(true);
                        }
                    } else {
                        Utils.ToastError(context, msg);
                    }
                }
                catch(JSONException e)  {
                    e.printStackTrace();
                }

            }
        }, DialogFactory.creatRequestDialog(context, "正在提交……"));
    }

    /**
     * Deletes the order through biz/deleteOrder. The request body, the dialog, the failure
     * handling and the refresh on success follow the same pattern as confirmReceiving.
     */
    private void deleteOrder(final Activity context,String orderId)
    {
        JsonObject request = new JsonObject();
        request.addProperty("orderId",orderId);

        ApiClient.postWithToken(context, "biz/deleteOrder", request, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.ToastError(context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Utils.Tlog("deleteOrder", responseString);
                JSONObject response= null;
                try {
                    response = new JSONObject(responseString);
                    Boolean operationStatus = response.getBoolean("operationStatus");
                    String msg = response.getString("msg");
                    if (operationStatus) {
                        Utils.ToastError(context,"删除成功");
                        if(rlistenser!=null)
                        {
                            rlistenser.isRefresh(true);
                        }
                    } else {
                        Utils.ToastError(context, msg);
                    }
                }
                catch(JSONException e)  {
                    e.printStackTrace();
                }

            }
        }, DialogFactory.creatRequestDialog(context, "正在提交……"));
    }
    /**
     * Asks biz/payOrder for payment data. On success it reads payUrlList as a single string, opens
     * PayWebActivity with it as the payUrl extra, and then requests a refresh right after starting
     * that screen, not after it closes.
     */
    private void payOrder(final Activity context,String orderId)
    {
        JsonObject request = new JsonObject();
        request.addProperty("orderId",orderId);

        ApiClient.postWithToken(context, "biz/payOrder", request, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.ToastError(context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Utils.Tlog("payOrder", responseString);
                JSONObject response= null;
                try {
                    response = new JSONObject(responseString);
                    Boolean operationStatus = response.getBoolean("operationStatus");
                    String msg = response.getString("msg");
                    if (operationStatus) {
                        String payUrl= response.getString("payUrlList");
                        Intent intent = new Intent(context, PayWebActivity.class);//跳转到支付界面
                        intent.putExtra("payUrl", payUrl);
                        context.startActivity(intent);
                        if(rlistenser!=null)
                        {
                            rlistenser.isRefresh(true);
                        }
                    } else {
                        Utils.ToastError(context, msg);
                    }
                }
                catch(JSONException e)  {
                    e.printStackTrace();
                }

            }
        }, DialogFactory.creatRequestDialog(context, "正在提交……"));
    }
    /**
     * The only calls shown here pass true.
     */
    public interface OnRefreshListenser{
         void isRefresh(Boolean res);
    }

    private class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Buttons are visible only after getView has stored an operation under this key for
            // that row.
            final OrderOperatingVo obj = (OrderOperatingVo) v.getTag(R.id.send_btn_1);
           final String orderId=(String) v.getTag(R.id.send_btn_2);

            // The prompt joins a fixed prefix with the operation's own name, so the dialog always
            // names the action it is about to perform.
            DialogTip dlg = new DialogTip(mContext, "确定" + obj.orderOperating + "?", null);

            dlg.setListenser(new DialogTip.OnChooseDialog() {
                @Override
                public void ChooseResult(Boolean isConfirm) {
                    // Declining the dialog sends nothing.
                    if (isConfirm) {
                        // Ids 1 and 4 both lead to cancelOrder. Any id other than 1 to 5 is
                        // confirmed but then does nothing.
                        switch (obj.orderOperatingId)
                        {
                            case  1://取消订单
                                cancelOrder(mContext,orderId);
                                break;
                            case  2://删除订单
                                deleteOrder(mContext,orderId);
                                break;
                            case  3://去付款
                                payOrder(mContext,orderId);
                                break;
                            case  4:
                                cancelOrder(mContext,orderId);
                                break;
                            case  5://确认收货
                                confirmReceiving(mContext,orderId);
                                break;
                        }
                    }
                }
            });

            dlg.show();
        }
    }
}
