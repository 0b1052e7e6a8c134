/*
 * Shows one book's details for the id passed in the "bookId" intent extra. loadData fetches
 * book/getBookInfo and parses the reply into the shared book field. initBookView then fills the
 * cover, text, labels, recommendation grid and comments from it. The click handlers for reserving,
 * tips and the cart popup read that same field, and a successful reserve updates it in place. A
 * loading/error overlay covers the page until a fetch succeeds, and tapping the error image
 * retries. Returning from any activity started for a result reloads the whole page.
 */
package cn.dorreza.library;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.GuideHelper;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.BookDetail;
import cn.dorreza.library.net.bean.CommentVo;
import cn.dorreza.library.net.bean.CommonLabelVo;
import cn.dorreza.library.net.bean.Practice;
import cn.dorreza.library.net.bean.Recommend;
import cn.dorreza.library.views.adapter.CommonLabelAdapter;
import cn.dorreza.library.views.adapter.HomeAdapter;
import cn.dorreza.library.views.adapter.HomeGridAdapter;
import cn.dorreza.library.views.controls.DialogPopToCart;
import cn.dorreza.library.views.controls.DialogTip;
import cn.dorreza.library.views.controls.MeasureGridView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookInfoActivity extends BaseActivity implements View.OnClickListener{

	private TextView txt_title;
	private ImageButton btn_back;
	private ScrollView book_detail_scorllview;

	/**
	 * Overlay holding the spinner and the error image; only a successful load hides it.
	 */
	private LinearLayout layout_load_total;
	private ImageView layout_load_error;
	private RelativeLayout layout_loading;
	
	private RelativeLayout layout_book_info;
	
	/**
	 * Taken from the intent extra; when it is null, loadData and the two post methods send no
	 * request.
	 */
	private String bookId;
	/**
	 * Assigned only by a successful getBookInfo reply, so it stays null until the first load
	 * succeeds; the click handlers read it directly.
	 */
	private BookDetail book;
	private ImageView book_image;
	private TextView book_info_title;
	private TextView book_info_info;
	private TextView book_info_txt;
	private TextView book_info_a;
	private TextView book_info_p;
	private TextView book_info_count;
	private Button book_info_collection;
	private Button book_info_borrow;
	private Button book_info_detail;
	
	private MeasureGridView book_info_grid;
	private GridView book_item_cates;
	
	/**
	 * Built in initRes with bookId and the decor view; it receives the book's comments from
	 * initBookView.
	 */
	private CommentManager commentManager;

	/**
	 * Reported to MobclickAgent in both onResume and onPause, so the page start and end match.
	 */
	private final String mPageName = "书本详细页面";
	/**
	 * One listener serves both grids and tells them apart by the AdapterView id.
	 */
	private myOnItemClickListener ilistener = new myOnItemClickListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_info);
		// Null when the extra is absent; loadData then leaves the loading spinner showing.
		bookId = getIntent().getStringExtra("bookId");
		
		// Order matters: initEvent registers listeners on the views and the commentManager that
		// initRes creates.
		initRes();
		initEvent();
		loadData();
	}
	
	/**
	 * Runs for any request and result code, from the comment page or the pay page alike; a full
	 * reload picks up new comments or a changed service state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//刷新界面
		loadData();
	}
	
	/**
	 * 友盟数据统计
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 手动统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	protected void initRes(){
		layout_load_total = (LinearLayout) findViewById(R.id.layout_load_total);
		layout_load_error = (ImageView) findViewById(R.id.layout_load_error);
		layout_load_error.setOnClickListener(this);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("图书详情");
		// right_btn is not declared here and comes from BaseActivity; it stays hidden until data
		// has loaded.
		right_btn = (Button) findViewById(R.id.right_btn);
		
		book_detail_scorllview = (ScrollView) findViewById(R.id.book_detail_scorllview);
		book_image = (ImageView) findViewById(R.id.book_image);
		book_info_title = (TextView) findViewById(R.id.book_info_title);
		book_info_txt = (TextView) findViewById(R.id.book_info_txt);
		book_info_a = (TextView) findViewById(R.id.book_info_a);
		book_info_p = (TextView) findViewById(R.id.book_info_p);
		book_info_collection = (Button)findViewById(R.id.book_info_collection);
		book_info_borrow = (Button) findViewById(R.id.book_info_borrow);
		book_info_detail = (Button) findViewById(R.id.book_info_detail);
		layout_book_info = (RelativeLayout) findViewById(R.id.layout_book_info);
		
		book_info_info = (TextView) findViewById(R.id.book_info_info);
		
		book_info_grid = (MeasureGridView) findViewById(R.id.book_info_grid);
		
		book_info_count = (TextView) findViewById(R.id.book_info_count);
		
		book_item_cates = (GridView) findViewById(R.id.book_item_cates);
		// The adapter starts empty and gets its list in initBookView, whose cast depends on this
		// adapter type.
		book_item_cates.setAdapter(new CommonLabelAdapter(this));
		
		book_info_grid.setFocusable(false);
		
		commentManager = new CommentManager(this, getWindow().getDecorView(),bookId,1,false);

	}
	
	@SuppressLint("NewApi") 
	private void initBookView(BookDetail mdetail){
		if(mdetail!=null){
			initView(mdetail);
			ArrayList<Recommend> recommends = mdetail.recommendArr;
			if(recommends!=null){
				HomeGridAdapter gadapter = new HomeGridAdapter(this, recommends);
				book_info_grid.setAdapter(gadapter);
				HomeAdapter.setGridView(this, book_info_grid, recommends);
			}
			Utils.loadImage(this, book_image, mdetail.coverUrl);
			right_btn.setVisibility(View.VISIBLE);
			book_info_count.setText("评论："+mdetail.commentNo);
			((CommonLabelAdapter)book_item_cates.getAdapter()).setList(mdetail.commonLabelArr);
			// Reads the book field rather than the argument; loadData assigns the same object to
			// book just before calling this.
			commentManager.setData(book.commentArr);
		}
	}
	
	@SuppressLint("NewApi") 
	private void initView(BookDetail mdetail){
		book_info_title.setText(mdetail.bookName);
		book_info_info.setText(mdetail.introduction);
		// Example: readNo 12 and canBorrowNo 3 give "阅读12次", a newline, then "可借数量：3本". A
		// canBorrowNo of 0 or less gives the not-reservable text instead.
		String book_txt = "阅读"+mdetail.readNo+"次\n可借数量：";
		if(mdetail.canBorrowNo<=0){
			book_txt += "暂不可预约";
		}else{
			book_txt += mdetail.canBorrowNo+"本";
		}
		book_info_txt.setText(book_txt);
		book_info_a.setText("作者："+mdetail.author);
		book_info_p.setText("出版社："+mdetail.publishing);
		// Uses the same canBorrowNo > 0 test as the text above; postReserve repeats this logic
		// after a reservation.
		if(mdetail.canBorrowNo>0){
			book_info_borrow.setBackgroundResource(R.drawable.book_yuyue);
		}else{
			book_info_borrow.setBackgroundResource(R.drawable.book_yuyue_normal);
		}
		
		// The tips button gets the normal drawable when there is no practice entry; onClick
		// applies the same check before opening TipActivity.
		if(book.practiceArr == null || book.practiceArr.size()<=0){
			book_info_detail.setBackgroundResource(R.drawable.book_tip_normal);
		}else{
			book_info_detail.setBackgroundResource(R.drawable.book_tip);
		}
		
		// A false canCollect is shown as already collected, so the button offers to cancel.
		if(!book.canCollect){
			book_info_collection.setText("取消收藏");
		}else{
			book_info_collection.setText("收藏");
		}
	}
	
	@Override
	protected void initEvent() {
		
		book_info_grid.setOnItemClickListener(ilistener);
		book_item_cates.setOnItemClickListener(ilistener);
		btn_back.setOnClickListener(this);
		book_info_detail.setOnClickListener(this);
		layout_book_info.setOnClickListener(this);
		book_info_borrow.setOnClickListener(this);
		book_info_collection.setOnClickListener(this);
		book_info_count.setOnClickListener(this);
		findViewById(R.id.book_info_comentall).setOnClickListener(this);
		right_btn.setOnClickListener(this);
		
		commentManager.isShowMore=false;
		commentManager.setListener(new CommentManager.CommentManagerListener() {
			
			@Override
			public void onOperate(View v, int type) {
				
			}
			
			// Keeps the count label in step with the total returned after a comment is added on
			// this page.
			@Override
			public void onAddComment(int type,CommentVo vo) {
				book_info_count.setText("评论："+vo.commentNo);
			}
		});
	}
	
	/**
	 * Shows the spinner, hides the error image, then requests book/getBookInfo with the token. A
	 * reply with operationStatus true fills the views and hides the overlay. A false status, a
	 * parse exception or a network failure swaps the spinner for the error image, whose click
	 * calls this method again.
	 */
	private void loadData() {
		layout_load_total.setVisibility(View.VISIBLE);
		layout_loading.setVisibility(View.VISIBLE);
		layout_load_error.setVisibility(View.GONE);
		if (bookId != null) {
			JsonObject request = new JsonObject();
			request.addProperty("bookId", bookId);
			ApiClient.getWithToken(this, "book/getBookInfo", request,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Utils.Tlog("getBookInfo", responseString);
							try {
								JSONObject response = new JSONObject(
										responseString);
								Boolean operationStatus = response
										.getBoolean("operationStatus");
								String msg = response.getString("msg");
								if (operationStatus) {
									// The body is parsed a second time, with fastjson, into
									// BookDetail; the org.json pass above only reads
									// operationStatus.
									book=JSON.parseObject(responseString,BookDetail.class);

									initBookView(book);
									layout_load_total.setVisibility(View.GONE);
									// Returning skips the error display below; a false status or a
									// caught exception falls through to it.
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							layout_loading.setVisibility(View.GONE);
							layout_load_error.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							layout_loading.setVisibility(View.GONE);
							layout_load_error.setVisibility(View.VISIBLE);
						}

					});
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.book_info_collection:
			postCollect();
			break;
		case R.id.book_info_borrow:
			// A reservation goes ahead only when copies are available. If the user already holds
			// some, a dialog asks first; for example, reserveNo 2 shows "您已经预约2本《name》" before
			// confirming.
			if(book.canBorrowNo>0){
				if(book.reserveNo>0){
					DialogTip dlg = new DialogTip(this, "您已经预约"+book.reserveNo+"本《"+book.bookName+"》，是否继续预约？", null);
					dlg.setListenser(new DialogTip.OnChooseDialog() {
						
						@Override
						public void ChooseResult(Boolean isConfirm) {
							if (isConfirm) {
								postReserve();
							}
						}
					});
					dlg.show();
				}else{
					postReserve();
				}
			}else{
				Utils.ToastError(this, "该图书暂不可预约");
			}
			break;
		case R.id.book_info_detail:
			// Only the first practice entry is passed to TipActivity, with the book name as its
			// title.
			if (book.practiceArr != null && book.practiceArr.size() > 0) {
				Practice info = book.practiceArr.get(0);
				i = new Intent(this, TipActivity.class);
				i.putExtra("title", book.bookName);
				i.putExtra("Practice", info);
				startActivity(i);
				return;
			}
			Utils.ToastError(this, "该书暂无攻略");
			break;
		case R.id.layout_book_info:
			// Toggles the introduction between 3 and 100 lines; any value other than 100 counts as
			// collapsed, so the first tap expands it.
			if(book_info_info.getMaxLines()==100){
				book_info_info.setMaxLines(3);
			}else{
				book_info_info.setMaxLines(100);
			}
			break;
		case R.id.book_info_count:
		case R.id.book_info_comentall:
			i = new Intent(this,CommentActivity.class);
			i.putExtra("bookId", bookId);
			// Started for a result so that onActivityResult reloads the page, and the comment
			// count, when the comment screen closes.
			startActivityForResult(i,BookInfoActivity.RESULT_FIRST_USER);
			break;
		case R.id.layout_load_error:
			loadData();
			break;
		case R.id.right_btn:
			new DialogPopToCart(this, book).show();
			break;
		}
	}
	
	
	/**
	 * Posts the book's libRecordId, not bookId, to interaction/reserve behind a progress dialog.
	 * On success, the server's canBorrowNo and reserveNo overwrite the book fields and the text
	 * and button refresh without a reload. Then GuideHelper is called with the borrow_guide image
	 * and the key "reserve". On refusal, readLevel 0 offers the pay page; any other level shows
	 * the server message.
	 */
	private void postReserve(){
		if (bookId != null) {
			JsonObject request = new JsonObject();
			request.addProperty("libRecordId", book.libRecordId);
			ApiClient.postWithToken(this, "interaction/reserve", request,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Utils.Tlog("reserve", responseString);
							try {
								JSONObject response = new JSONObject(
										responseString);
								Boolean operationStatus = response.getBoolean("operationStatus");
								String msg = response.getString("msg");
								if(operationStatus){
									book.canBorrowNo = response.getInt("canBorrowNo");
									book.reserveNo = response.getInt("reserveNo");
									// The same text rule as initView, written inline: a
									// canBorrowNo of 0 or less becomes the not-reservable text.
									book_info_txt.setText("阅读"+book.readNo+"次\n可借数量："+(book.canBorrowNo<=0 ? "暂不可预约" : book.canBorrowNo+"本"));
									if(book.canBorrowNo>0){
										book_info_borrow.setBackgroundResource(R.drawable.book_yuyue);
									}else{
										book_info_borrow.setBackgroundResource(R.drawable.book_yuyue_normal);
									}
									GuideHelper.OnGuideImageShow(BookInfoActivity.this, R.drawable.borrow_guide, "reserve");
								}else{
									int readLevel = response.getInt("readLevel");
									if(readLevel!=0){
										Utils.ToastError(BookInfoActivity.this,msg);
									}else{
										DialogTip dlg = new DialogTip(BookInfoActivity.this, "该宝宝未开通借悦服务，暂时无法预约图书。马上去开通借悦服务？", null);
										dlg.setListenser(new DialogTip.OnChooseDialog() {

											@Override
											public void ChooseResult(
													Boolean isConfirm) {
												if(isConfirm){
													Intent i = new Intent(BookInfoActivity.this,PayWebActivity.class);
													// Closing the pay page triggers onActivityResult,
													// which reloads the book so the user can try to
													// reserve again.
													startActivityForResult(i,1);
												}
											}
										}).show();
									}
								}
							}catch(JSONException e){
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}
					},DialogFactory.creatRequestDialog(this, "正在提交……"));
		}
	}
	
	/**
	 * Toggles the collected state on the server. The reply's hasCollect sets the button text: true
	 * shows cancel, false shows collect. bookId is sent as a number, so Long.parseLong throws
	 * NumberFormatException for a non-numeric id.
	 */
	private void postCollect(){
		if (bookId != null) {
			JsonObject request = new JsonObject();
			request.addProperty("bookId", Long.parseLong(bookId));
			ApiClient.postWithToken(this, "interaction/collect", request,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Utils.Tlog("collect", responseString);
							try {
								JSONObject response = new JSONObject(
										responseString);
								Boolean operationStatus = response.getBoolean("operationStatus");
								String msg = response.getString("msg");
								if(operationStatus){
									boolean hasCollect = response.getBoolean("hasCollect");
									if(hasCollect){
										Utils.ToastSuccess(BookInfoActivity.this, "收藏成功");
										book_info_collection.setText("取消收藏");
									}else{
										Utils.ToastSuccess(BookInfoActivity.this, "取消收藏");
										book_info_collection.setText("收藏");
									}
								}else{
									// On a refused collect request the button text stays as it was
									// and only the server message is shown.
									Utils.ToastError(BookInfoActivity.this, msg);
								}
							}catch(JSONException e){
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
						}
					});
		}
	}
	/**
	 * A recommendation tap opens another BookInfoActivity for that item's key, stacked on this
	 * one. A label tap opens SearchResultActivity with the label id and name.
	 */
	private class myOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> v, View view, int position,
				long id) {
			Intent intent;
			switch(v.getId()){
			case R.id.book_info_grid:
				Recommend info = ((HomeGridAdapter)v.getAdapter()).getItem(position);
				intent = new Intent(BookInfoActivity.this,BookInfoActivity.class);
				intent.putExtra("bookId", info.key);
				startActivity(intent);
				break;
			case R.id.book_item_cates:
				CommonLabelVo infoLabel = ((CommonLabelAdapter)v.getAdapter()).getItem(position);
				intent = new Intent(BookInfoActivity.this,SearchResultActivity.class);
				intent.putExtra("labelId", infoLabel.labelId);
				intent.putExtra("labelName", infoLabel.labelName);
				startActivity(intent);
				break;
			}
		}
	}
	
	/**
	 * 友盟统计
	 */
	public void onPause() {
		super.onPause();
		// Ends the page started in onResume, under the same name.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected String getTag() {
		return null;
	}
}
