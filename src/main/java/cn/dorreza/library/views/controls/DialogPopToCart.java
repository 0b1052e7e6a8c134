/*
 * Shows a bottom-style dialog that previews a book, with its title, cover, original price struck
 * through and discounted price. It offers two actions that post the book's goodsId to the
 * add-to-cart endpoint. The flag passed through addShoppingCart decides what follows a successful
 * add: "buy now" opens BookListActivity, while "add" shows a success toast. In both cases the
 * dialog is then dismissed. If the server reports failure, its message is shown and the dialog
 * stays open.
 */
package cn.dorreza.library.views.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.BookDetail;
import cn.dorreza.library.shop.BookListActivity;

import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogPopToCart extends Dialog implements android.view.View.OnClickListener {

    private TextView pup_book_info_title, pup_old_price, pup_new_price;
    BookDetail info;
    private ImageView pup_book_image;
    private Button btn_add, btn_buy_now;
    Activity mContext;

    public DialogPopToCart(Activity context, BookDetail book) {
        super(context, R.style.ImageDialog);
        info = book;
        mContext = context;
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.x = 0; //设置对话框的位置
        windowParams.y = Utils.getScreenHeight(context);
        window.setAttributes(windowParams);
        // Tapping outside the dialog closes it without sending any request.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.pop_add_shopping_cart);
        // This runs after setAttributes, so the fresh params object cannot replace the full-width,
        // wrap-height size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // With a null book no views are bound and no button listeners are set, so onClick, which
        // reads info.goodsId, can never run on a null book.
        if (info != null) {
            initRes();
        }

    }

    private void initRes() {
        pup_book_image = (ImageView) findViewById(R.id.pup_book_image);
        pup_book_info_title = (TextView) findViewById(R.id.pup_book_info_title);
        pup_old_price = (TextView) findViewById(R.id.pup_old_price);
        pup_new_price = (TextView) findViewById(R.id.pup_new_price);
        btn_buy_now = (Button) findViewById(R.id.btn_buy_now);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        btn_buy_now.setOnClickListener(this);


        pup_book_info_title.setText(info.bookName);
        pup_old_price.setText("原价："+Utils.formatMoney(info.price));
        pup_new_price.setText("优惠价："+Utils.formatMoney(info.sell));
        // The paint flags are set to strike-through, so the original price is drawn crossed out
        // beside the discounted one.
        pup_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        Utils.loadImage(mContext, pup_book_image, info.coverUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // "Add" keeps the user here and only confirms with a toast. "Buy now" goes
                // straight to BookListActivity.
                addShoppingCart(mContext,info.goodsId,false);
                break;
            case R.id.btn_buy_now:
                addShoppingCart(mContext,info.goodsId,true);
                break;

        }
    }

    //加入购物车
    private void addShoppingCart(final Activity context, String goodsId, final Boolean isgo) {

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("goodsId", goodsId);
        ApiClient.postWithToken(context, "biz/addShoppingCart", requestBody, new TextHttpResponseHandler() {

            // On a network failure an error toast shows and the dialog stays open.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.ToastError(context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseContent) {
                Utils.Tlog("addShoppingCart", responseContent);

                try {
                    JSONObject reader = new JSONObject(responseContent);
                    Boolean operationStatus = reader.getBoolean("operationStatus");
                    // getString throws when msg is missing, even on success. The catch below then
                    // only prints the error, and the dialog stays open.
                    String msg = reader.getString("msg");
                    if (operationStatus) {

                        if(isgo){
                            Intent i=new Intent(mContext,BookListActivity.class);
                            mContext.startActivity(i);
                        }else{
                            Utils.ToastError(context,"添加成功");
                        }
                        // The dialog closes only when the server reports success. On every other
                        // outcome it stays up so the user can try again.
                        dismiss();

                    } else {
                        // Shows the server's own failure message, even though the call is made
                        // through the helper named ToastError.
                        Utils.ToastError(context, msg);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
