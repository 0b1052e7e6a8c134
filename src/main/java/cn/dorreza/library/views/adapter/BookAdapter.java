/*
 * Lists the user's collected books. Each row has a cover, title, read and borrowable counts, a
 * location tag image, and a label grid backed by a nested CommonLabelAdapter. The cancel button
 * carries its row position, and the adapter itself handles the click. onClick posts that row's
 * bookId to "interaction/collect" through ApiClient.postWithToken, with a progress dialog shown.
 * When the response's operationStatus is true, a toast follows hasCollect and the row is removed.
 * Otherwise the server's msg is shown as an error toast.
 */
package cn.dorreza.library.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.BookCollection;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity mContext;
    private FFApp application;
    private ArrayList<BookCollection> objects;

    public BookAdapter(Activity context, ArrayList<BookCollection> ls) {
        mContext = context;
        application = (FFApp) mContext.getApplicationContext();
        objects = ls;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public BookCollection getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_book, null);

            ViewHolder holder = new ViewHolder();

            holder.book_item_image = (ImageView) convertView.findViewById(R.id.book_item_image);
            holder.book_item_title = (TextView) convertView.findViewById(R.id.book_item_title);
            holder.book_item_info = (TextView) convertView.findViewById(R.id.book_item_info);
            holder.book_item_cancel = (Button) convertView.findViewById(R.id.book_item_cancel);
            holder.book_item_cancel.setOnClickListener(this);
            // Each freshly inflated row gets its own label adapter once. Recycled rows keep it and
            // only receive a new label list below.
            CommonLabelAdapter adapter = new CommonLabelAdapter(mContext);
            holder.book_item_locate = (ImageView) convertView.findViewById(R.id.book_item_locate);
            holder.book_item_cates = (GridView) convertView.findViewById(R.id.book_item_cates);
            holder.book_item_cates.setAdapter(adapter);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        BookCollection obj = objects.get(position);
        holder.book_item_title.setText(obj.bookName);
        // readNo and canBorrowNo are joined into one two-line string, split by the "\n".
        holder.book_item_info.setText("阅读" + obj.readNo + "次\n可预借数量：" + obj.canBorrowNo + "本");
        // The position tag is rebound each time because rows are recycled; onClick reads it to
        // find the book.
        holder.book_item_cancel.setTag(position);
        // Cover and location images both load through Utils.loadImage into the row's own views.
        Utils.loadImage(mContext, holder.book_item_image, obj.coverUrl);
        Utils.loadImage(mContext, holder.book_item_locate, obj.locationTagsUrl);
        ((CommonLabelAdapter) holder.book_item_cates.getAdapter()).setList(obj.commonLabelArr);
        return convertView;
    }

    /**
     * postCollect works by list index, and a successful response removes that same index. bookId
     * must parse as a decimal long, or parseLong throws before any request is sent.
     */
    private void postCollect(final Activity context, final int postion) {
        BookCollection obj = objects.get(postion);

        // A null element at this position sends no request and shows no dialog.
        if (obj != null) {
            JsonObject request = new JsonObject();
            // The id is sent as a JSON number, not a string.
            request.addProperty("bookId", Long.parseLong(obj.bookId));
            ApiClient.postWithToken(context, "interaction/collect", request, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Utils.Tlog("collect", responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        // A missing operationStatus or msg key throws JSONException. That
                        // exception is caught and ignored, so no toast appears and no row is
                        // removed.
                        Boolean operationStatus = response.getBoolean("operationStatus");
                        String msg = response.getString("msg");
                        if (operationStatus) {
                            boolean hasCollect = response.getBoolean("hasCollect");
                            // hasCollect only chooses the toast text. The row is removed in both
                            // cases.
                            if (hasCollect == true) {
                                Utils.ToastSuccess(context, "收藏成功");
                            } else {
                                Utils.ToastSuccess(context, "取消收藏");
                            }
                            // The list shrinks by one, and notifyDataSetChanged then redraws with
                            // positions shifted down.
                            objects.remove(postion);
                            notifyDataSetChanged();
                        } else {
                            Utils.ToastError(context, msg);
                        }
                    } catch (JSONException e) {

                    }

                }

                // A network or HTTP failure leaves the list untouched.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            }, DialogFactory.creatRequestDialog(context, "正在提交……"));
        }
    }

    static class ViewHolder {
        ImageView book_item_image;
        TextView book_item_title;
        TextView book_item_info;
        Button book_item_cancel;
        ImageView book_item_locate;
        GridView book_item_cates;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // 点击“取消”按钮取消书籍收藏
            case R.id.book_item_cancel:
                // The tag holds the Integer position set in getView.
                int po = (Integer) v.getTag();
                postCollect(mContext, po);
                break;
        }

    }

}
