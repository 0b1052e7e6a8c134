/*
 * Shows one baby's borrow code as a QR image, together with the baby's avatar, name, class and
 * kindergarten, all read from the User passed in the "User" intent extra. The QR bitmap is built
 * pixel by pixel from a ZXing BitMatrix sized to the ImageView. That size is only known after
 * layout, so drawing is triggered from a global layout listener. When the user has recommendation
 * links, the first one is shown under the code and opens WebActivity on tap.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.User;
import cn.dorreza.library.views.adapter.MyChildAdapter;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQRActivity extends BaseActivity implements View.OnClickListener{

	

	private ImageButton btn_back;
	private TextView txt_title;
	private TextView qr_txt;
	private RelativeLayout title_bar;

	private ListView notice_list;
	private ImageView qrcode;
	
	
	
	
	MyChildAdapter mAdapter;
	ImageView iv_heard,chooseed_img,edit_baby;
	TextView notice_title,baby_class,notice_time;
	RelativeLayout layout_my_child;

	/**
	 * Set once in initRes and read later by initbaby and onClick, so both depend on initRes having
	 * run first.
	 */
	private User user;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard);

		initRes();
		initEvent();

	}
	 
	
	protected void initRes() {
		Utils.setWindowBrightness(this, 255);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		qrcode = (ImageView) findViewById(R.id.qrcode);
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		
		// user and user.babyVo are used without null checks here and in initbaby, so the starting
		// intent must carry a User whose babyVo is set.
		user=(User)getIntent().getSerializableExtra("User");
		txt_title.setText(user.babyVo.babyName+"的取书码");
		qr_txt=(TextView)findViewById(R.id.qr_txt);
	     ViewTreeObserver vto = qrcode.getViewTreeObserver(); 
	           // Before layout, getWidth and getHeight return 0, so the QR is drawn only once the
	           // view has been measured. The listener is never removed, so the image is rebuilt on
	           // every later global layout pass.
	           vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	               public void onGlobalLayout() { 
	                   int height = qrcode.getMeasuredHeight(); 
	                   int width = qrcode.getMeasuredWidth(); 
	                   // 这里就能拿到高度了 
	                   System.out.println("height:" + height + "  width:" + width); 
	                   
	                   createQRImage(user.babyVo.borrowCode,qrcode);
	               } 
	           }); 
	      
	   	// The click listener is registered only when at least one link exists. This guarantees
	   	// that onClick's get(0) has an element and opens the same link whose name is displayed.
	   	if (user.recommendLinkArray!=null&&user.recommendLinkArray.size()>0) {
	   		qr_txt.setOnClickListener(this);
	   		qr_txt.setText(user.recommendLinkArray.get(0).recommendName);
		}
	   	// Runs after user has been read, because it fills the baby views from user.babyVo.
	   	initbaby();
	}
	
	private void initbaby(){
		iv_heard=(ImageView)findViewById(R.id.iv_heard);
		chooseed_img=(ImageView)findViewById(R.id.chooseed_img);
		notice_title=(TextView)findViewById(R.id.notice_title);
		baby_class=(TextView)findViewById(R.id.baby_class);
		notice_time=(TextView)findViewById(R.id.notice_time);
		edit_baby=(ImageView)findViewById(R.id.edit_baby);
	
		// This screen only displays the baby, so the edit icon and the selected marker are hidden.
		edit_baby.setVisibility(View.GONE);
		chooseed_img.setVisibility(View.GONE);
		Utils.loadImage(this,iv_heard,user.babyVo.headUrl );
		notice_title.setText(user.babyVo.babyName);
		baby_class.setText(user.babyVo. className);
		notice_time.setText(user.babyVo.kindergartenName);
	}
protected void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
    /**
     * The output size comes from the view's current width and height, so a 300x300 view gives a
     * 300x300 bitmap. A null or empty url returns before anything is drawn, leaving the previous
     * image in place.
     */
    public void createQRImage(String url,ImageView imageView)
    {
    	int QR_WIDTH=imageView.getWidth();
    	int QR_HEIGHT=imageView.getHeight();
        try
        {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1)
            {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes any non-ASCII characters in the code encode as UTF-8 bytes.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // The array holds one ARGB int per pixel in row-major order. With QR_WIDTH 300, the
            // pixel at x=5, y=2 is stored at index 2*300+5 = 605.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++)
            {
                for (int x = 0; x < QR_WIDTH; x++)
                {
                    // Set modules become opaque black and all other pixels opaque white.
                    if (bitMatrix.get(x, y))
                    	pixels[y * QR_WIDTH + x] = 0xff000000;
                    else
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH, which matches the y * QR_WIDTH + x layout used when
            // filling the array.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e)
        {
            e.printStackTrace();
        }
        
        
    }
    /**
     * Requests the borrow code for babyId and redraws qrcode with it. Since createQRImage reads
     * the view's current size, the redraw only has real dimensions if the response arrives after
     * layout.
     */
    private void loadQRData(final Activity context,String babyId) {

		JsonObject request = new JsonObject();
		request.addProperty("babyId", babyId);
		ApiClient.getWithToken(context, "account/getBorrowCode", request,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String str) {
						Utils.Tlog("getBorrowCode", str);
						try {
							JSONObject json = new JSONObject(str);

							Boolean operationStatus = json
									.getBoolean("operationStatus");
							String msg = json.getString("msg");
							if (operationStatus) {
								String borrowCode = json.getString("borrowCode");
								createQRImage(borrowCode,qrcode);
								
							} else {
								Utils.ToastError(context);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.ToastError(context);
						}
					}

				});
	}
	
	@Override
	protected String getTag() {
		return null;
	}
	

	@Override
	public void onClick(View v) {
		
		// qr_txt is the only view routed here, because btn_back has its own anonymous listener.
		switch (v.getId()) {
		case R.id.qr_txt:
			Intent i =new Intent(this,WebActivity.class);
			i.putExtra("url", user.recommendLinkArray.get(0).linkUrl);
			startActivity(i);
			break;

		default:
			break;
		}
	}
}
