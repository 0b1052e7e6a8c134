/*
 * Shows one news item (when type is 2) or one topic (any other type) in a WebView, with buttons to
 * collect, share, like and comment on it. onActivityCreated finds the views in initRes and then
 * attaches click handlers in initEvent. Each onResume calls getInformation, which stores the
 * parsed response in vo and passes it to initView. Collect and commentLike post the current status
 * and repaint the bottom bar and, if it has been opened, the popup. When sticky, scrolling is
 * shared with the parent through StickyScrollCallBack, getStickyHeight and setStickyH.
 */
package cn.dorreza.library.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.dorreza.library.CommentActivity;
import cn.dorreza.library.CommentManager;
import cn.dorreza.library.R;
import cn.dorreza.library.common.DialogFactory;
import cn.dorreza.library.common.ShareManager;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.CommentVo;
import cn.dorreza.library.net.bean.GetTopicResponseVo;
import cn.dorreza.library.net.bean.InformationVo;
import cn.dorreza.library.views.adapter.CommonLabelAdapter;
import cn.dorreza.library.views.controls.StickyScrollView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel_News_Content extends Fragment implements OnClickListener {
	private WebView new_web;
	
	private LinearLayout content_scroll;
	private ShareManager shareManager;
	private Button news_collect,new_share,new_comment,new_zan;
	private String informationId;
	protected InformationVo vo;

	private CommentManager commentManager;
	private Channel_News.StickyScrollCallBack scrollListener;
	public StickyScrollView scrollView;
	private LinearLayout cate_layout;
	private GridView book_item_cates;

	/**
	 * 2 selects the information endpoints and hides the label grid; any other value selects the
	 * topic endpoints, and commentLike also treats 1 as no-op and 3 as topic.
	 */
	private int type=2;
	
	/**
	 * Must be called before onActivityCreated, because initRes reads type when it builds
	 * CommentManager and chooses the layout.
	 */
	public void setType(int type){
		this.type=type;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.channel_news_content, container,
				false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initRes();
		initEvent();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from CommentActivity, so counts and statuses
		// are always reloaded from the server.
		getInformation(this.getActivity());
	}
	
	public void setVo(InformationVo vo) {
		this.vo = vo;
	}
	
	public void setInformationId(String informationId) {
		this.informationId = informationId;
	}

	private void initRes(){
		// CommentManager receives informationId and type at construction, so setInformationId must
		// be called before the activity is created.
		commentManager = new CommentManager(this.getActivity(),this.getView(),informationId,type,false); 
		commentManager.setListener(new CommentManager.CommentManagerListener() {
			
			@Override
			public void onAddComment(int index, CommentVo comment) {
				// The comment counter is taken from the comment just added rather than counted
				// locally.
				new_comment.setText(comment.commentNo+"");
			}

			@Override
			public void onOperate(View v,int type) {
				// Only type 2 with loaded content opens the popup, since showPop reads
				// vo.collectStatus and vo.likeStatus.
				if(type==2&&vo!=null){
					showPop(Channel_News_Content.this.getActivity(),v);
				}
			}
		});
		content_scroll=(LinearLayout)this.getView().findViewById(R.id.content_scroll);
		shareManager=new ShareManager(this.getActivity());
		news_collect=(Button)this.getView().findViewById(R.id.news_collect);
		// Stays disabled until initView enables it, because Collect reads vo.collectStatus and
		// needs loaded content.
		news_collect.setEnabled(false);
		new_share=(Button)this.getView().findViewById(R.id.new_share);
		new_zan=(Button)this.getView().findViewById(R.id.new_zan);
		new_comment=(Button)this.getView().findViewById(R.id.new_comment);
		cate_layout = (LinearLayout)this.getView().findViewById(R.id.cate_layout);
		new_web=(WebView) this.getView().findViewById(R.id.new_web);
		
		Utils.setWebView(this.getActivity(), new_web);
		// book_item_cates is looked up only in the else branch, so it stays null for type 2;
		// getInformation touches its adapter only when type is not 2.
		if(type==2){
			cate_layout.setVisibility(View.GONE);
		}else{
			cate_layout.setVisibility(View.VISIBLE);
			book_item_cates = (GridView)this.getView().findViewById(R.id.book_item_cates);
			book_item_cates.setAdapter(new CommonLabelAdapter(this.getActivity()));
			book_item_cates.setFocusable(false);
		}
		
		scrollView = (StickyScrollView)this.getView().findViewById(R.id.stickyscrollview);
		// isSticky is read here once, so it must be set before onActivityCreated. When not sticky,
		// the placeholder is removed and the comment bar is always visible.
		if(!isSticky){
			View placeHolder = this.getView().findViewById(R.id.placeHolder);
			placeHolder.setVisibility(View.GONE);
			commentManager.setHidden(View.VISIBLE);
		}else{
			scrollView.setScrollCallBack(new Channel_News.StickyScrollCallBack() {
				
				@Override
				public void onScrollChanged(int scrollY) {
					// scrollListener must be supplied through setScrollCallBack before the first
					// scroll, since it is called without a check.
					scrollListener.onScrollChanged(scrollY);
				}
				
				@Override
				public int getCurrentViewpagerItem() {
					return 0;
				}

				@Override
				public void onFullScrollChanged(int scrollY) {
					View contentView = scrollView.getChildAt(0);
					
					// Scrolling down hides the comment bar and scrolling up shows it. For example,
					// last_y 100 then scrollY 150 hides it, and scrollY 80 shows it. last_y>0
					// keeps the first event from hiding the bar.
					if(last_y>0&&scrollY>last_y){
						commentManager.setHidden(View.INVISIBLE);
					}else if(scrollY<last_y){
						commentManager.setHidden(View.VISIBLE);
					}
					// Near the bottom the bar is shown again, overriding the hide above. For
					// example, content 2000, viewport 800 and scrollY 1195 give |2000-1995| = 5 ≤
					// 10.
					if (Math.abs(contentView.getMeasuredHeight()-(scrollView.getScrollY()+scrollView.getHeight()))<=10) {
						commentManager.setHidden(View.VISIBLE);
					}
					last_y = scrollY;
				}
			
				
			});
		}
		
	}
	
	
	public void setScrollCallBack(Channel_News.StickyScrollCallBack scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	/**
	 * Returns the current scroll offset, capped at Channel_News.STICKY_HEIGHT1, so a scroll past
	 * the sticky area reports only that limit.
	 */
	public int getStickyHeight(){
		int scrollHeight = scrollView.getScrollY();
		if(scrollHeight>Channel_News.STICKY_HEIGHT1){
			scrollHeight = Channel_News.STICKY_HEIGHT1;
		}
		return scrollHeight;
		
		
	}
	
	public void invalidScroll() {
		scrollView.invalidScroll();
	}
	
	public void setStickyH(int stickyH) {
		
		// Differences under 10 px are ignored. If the current sticky height is 115, a target of
		// 120 does nothing and a target of 130 scrolls.
		if (Math.abs(stickyH - getStickyHeight()) >= 10) {
			scrollView.scrollTo(0, stickyH);
		}
	}
	
	private void initEvent(){
		news_collect.setOnClickListener(this);
		new_share.setOnClickListener(this);
		new_comment.setOnClickListener(this);
		new_zan.setOnClickListener(this);
	}
	
	/**
	 * Null until showPop first runs; kept so that the Collect and commentLike responses can
	 * repaint the open popup too.
	 */
	private ImageButton pop_zan,pop_collection;
	
	
	private void getInformation(final Activity context) {

		// The id goes under informationId or topicId and is sent with GET to social/getInformation
		// or social/getTopic.
		JsonObject prodInfo = new JsonObject();
		String method="";
		if(type==2){
			method="getInformation";
			prodInfo.addProperty("informationId", informationId);
		}else{
			method="getTopic";
			prodInfo.addProperty("topicId", informationId);
		}
		ApiClient.getWithToken(context,
				"social/"+method, prodInfo,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject rtn = new JSONObject(responseString);
							// getBoolean and getString throw JSONException when a key is missing;
							// that is caught below and the view is left unchanged.
							Boolean res = rtn.getBoolean("operationStatus");
							String msg = rtn.getString("msg");
							if (res) {
								if(type==2){
									// fastjson maps the whole response onto the value object. For
									// topics this is GetTopicResponseVo, a subtype of
									// InformationVo as the assignment shows, so initView serves
									// both.
									vo=JSON.parseObject(responseString, InformationVo.class);
									initView(vo);
								}else{
									vo=JSON.parseObject(responseString, GetTopicResponseVo.class);
									initView(vo);
									((CommonLabelAdapter)book_item_cates.getAdapter()).setList(((GetTopicResponseVo)vo).commonLabelArr);
								}
								
								
								
							} else {

								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {

							e.printStackTrace();

						}

					}

					// HTTP failures are ignored; the view keeps its previous state.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

				});

	}
	
	/**
	 * Relies on vo being loaded, which the disabled button and the vo check before the popup
	 * ensure. The current collectStatus is sent as collectType, and the server returns the new
	 * status.
	 */
	private void Collect(final Activity context) {

		JsonObject prodInfo = new JsonObject();
		
		String method="";
		if(type==2){
			method="informationCollect";
			prodInfo.addProperty("informationId", informationId);
		}else{
			method="topicCollect";
			prodInfo.addProperty("topicId", informationId);
		}
		prodInfo.addProperty("collectType", vo.collectStatus);

		ApiClient.postWithToken(context,
				"social/"+method, prodInfo,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						
						try {
							JSONObject rtn = new JSONObject(responseString);
							Boolean res = rtn.getBoolean("operationStatus");
							String msg = rtn.getString("msg");
							if (res) {
									vo.collectStatus=rtn.getInt("collectStatus");
									// collectStatus 1 maps to the news_collect and pop_collection
									// drawables, and any other value maps to news_collected and
									// pop_collection_pre; initView and showPop use the same
									// mapping.
									if(vo.collectStatus==1){
										news_collect.setBackgroundResource(R.drawable.news_collect);
										if(pop_collection!=null) pop_collection.setBackgroundResource(R.drawable.pop_collection);
									}else{
										news_collect.setBackgroundResource(R.drawable.news_collected);
										if(pop_collection!=null) pop_collection.setBackgroundResource(R.drawable.pop_collection_pre);
									}
							

							} else {

								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {

							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

				},DialogFactory.creatRequestDialog(context, "正在发送……"));

	}

	public boolean isSticky=true;

	/**
	 * scrollY from the previous onFullScrollChanged call, used to tell the scroll direction.
	 */
	int last_y;

	int s_height;

	/**
	 * Does nothing for null. Otherwise it loads pageUrl, fills the counts, hands commentArr to
	 * CommentManager and enables the collect button.
	 */
	private void initView(InformationVo vo) {
		if (vo != null) {
			new_web.loadUrl(vo.pageUrl);
			new_comment.setText(vo.commentNo+"");
			news_collect.setEnabled(true);
			if (vo.collectStatus == 1) {
				news_collect.setBackgroundResource(R.drawable.news_collect);
			} else {
				news_collect.setBackgroundResource(R.drawable.news_collected);
			}
			commentManager.setData(vo.commentArr);
			if(vo.likeStatus==1){
				new_zan.setBackgroundResource(R.drawable.news_zaned);
			}else{
				new_zan.setBackgroundResource(R.drawable.news_zan);
			}
			new_zan.setText(vo.likeNo+"");
		
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.news_collect:
			Collect(this.getActivity());
			break;
		case R.id.new_share:
			share();
			break;
		case R.id.new_zan:
			commentLike(this.getActivity(), vo);
			break;
		case R.id.new_comment:
			
			// The id is sent under the key "bookId" with request code 1; the new comment count
			// comes back through the reload in onResume.
			Intent intent=new Intent(this.getActivity(),CommentActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("bookId",informationId);
			startActivityForResult(intent, 1);
			break;
		}
		
	}
	
	
	private void share(){
		// content not loaded yet
		if(vo==null){
			return;
		}

		shareManager.Share(vo.title, vo.shareLead, vo.pictureUrl, vo.pageUrl);
		
	}
	
	/**
	 * The vo parameter shadows the field. Type 1 returns before any request, type 2 likes by
	 * vo.informationId and type 3 by vo.topicId.
	 */
	private void commentLike(final Activity context,final InformationVo vo) {
		// content not loaded yet
		if(vo==null){
			return;
		}
		
		JsonObject prodInfo = new JsonObject();
		
		String method="";
		switch(type){
		case 1:
			return;
		case 2:
			method = "social/informationLike";
			prodInfo.addProperty("informationId", vo.informationId);
			break;
		case 3:
			method = "social/topicLike";
			prodInfo.addProperty("topicId", vo.topicId);
			break;
		}
		
		
		
		// The current likeStatus is sent; the server performs the toggle and returns the new
		// likeNo.
		prodInfo.addProperty("likeType", vo.likeStatus);

		ApiClient.postWithToken(context,
				method, prodInfo,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						
						try {
							JSONObject rtn = new JSONObject(responseString);
							Boolean res = rtn.getBoolean("operationStatus");
							String msg = rtn.getString("msg");
							if (res) {
								// The status is flipped locally: 1 becomes 2 with the news_zan
								// drawable, and any other value becomes 1 with news_zaned.
								if(vo.likeStatus==1){
									vo.likeStatus=2;
									new_zan.setBackgroundResource(R.drawable.news_zan);
									if(pop_zan!=null) pop_zan.setBackgroundResource(R.drawable.pop_zan);
								}else{
									vo.likeStatus=1;
									new_zan.setBackgroundResource(R.drawable.news_zaned);
									if(pop_zan!=null) pop_zan.setBackgroundResource(R.drawable.pop_zan_pre);
								}
								vo.likeNo=rtn.getInt("likeNo");
								new_zan.setText(vo.likeNo+"");
							} else {

								Utils.ToastError(context, msg);
							}
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

				},DialogFactory.creatRequestDialog(context, "正在提交……"));

	}
	
	
	

	/**
	 * Builds a popup of like, collect and share buttons whose icons follow vo. Each button runs
	 * the same action as the bottom bar and then dismisses the popup.
	 */
	private void showPop(Activity mContext,View view) {

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pup_more, null);
		pop_zan = (ImageButton)contentView.findViewById(R.id.pop_zan);
		pop_collection = (ImageButton)contentView.findViewById(R.id.pop_collection);
		ImageButton pop_share=(ImageButton)contentView.findViewById(R.id.pop_share);
		if(vo.collectStatus==1){
			pop_collection.setBackgroundResource(R.drawable.pop_collection);
		}else{
			pop_collection.setBackgroundResource(R.drawable.pop_collection_pre);
		}
		
		if(vo.likeStatus==1){
			pop_zan.setBackgroundResource(R.drawable.pop_zan_pre);
		}else{
			pop_zan.setBackgroundResource(R.drawable.pop_zan);
		}
		
		// The true argument makes the window focusable, so it can take touches and be dismissed.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		OnClickListener lis=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.pop_zan:
					commentLike(Channel_News_Content.this.getActivity(), vo);
					break;
				case R.id.pop_collection:
					Collect(Channel_News_Content.this.getActivity());
					break;
				case R.id.pop_share:
					share();
					break;
				}
				popupWindow.dismiss();
			}
		};
		pop_zan.setOnClickListener(lis);
		pop_collection.setOnClickListener(lis);
		pop_share.setOnClickListener(lis);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// The content is measured with UNSPECIFIED specs to get its natural height, and the popup
		// is placed above the anchor. With density 2, oy is 20; an anchor top at 600 and a popup
		// height of 100 give y = 480.
		int[] location = new int[2];
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// 测量contentView的大小
		contentView.measure(w, h);
		view.getLocationOnScreen(location);
		
		// The horizontal offset is 0 dp, so the popup's left edge lines up with the anchor.
		int ox=(int) (0*Utils.getScreenDensity(mContext));
		int oy=(int) (10*Utils.getScreenDensity(mContext));

		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]-ox,
				location[1]-oy-contentView.getMeasuredHeight());
	}
}
