/*
 * Loads all pages of one practice by id, shows each as a swipeable page with text and an image,
 * and can read the current page aloud. loadALLPracticeData fetches the pages into list, and
 * initPage inflates one view per entry into pageViews. GuidePageAdapter serves those views, so
 * list and pageViews share indexes. The page listener keeps mIndex and the play state (bIsPlaying,
 * bIsPause) in step with the visible page, and onClick and the speech callbacks read and change
 * that state. OnGuideImageShow separately lays a three-image guide pager over the content.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.common.BaiduSpeak;
import cn.dorreza.library.common.GuideHelper;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.Practice;
import cn.dorreza.library.net.bean.PracticePage;

import com.alibaba.fastjson.JSON;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TipActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton btn_back;
	private Button btn_play;
	private ProgressBar progressBar;
	private TextView tv_main_title;
	private ViewPager viewPager;
	private GuidePageAdapter mPageAdapter;
	private TextView tv_page;
	/**
	 * Replaced as a whole on each successful load; index i here is the page view at pageViews
	 * index i, and it is the text spoken for page i.
	 */
	private ArrayList<PracticePage> list = new ArrayList<PracticePage>();
	private RelativeLayout layout_loading;
	private TextView txt_title;	
	private LinearLayout mContainer=null;
	private ImageView iv_break,layout_load_error;
	private LinearLayout layout_load_total;
	/**
	 * Backing store of GuidePageAdapter, which counts, adds and removes pages straight from this
	 * list.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * bIsPlaying is true from a start tap until speech finishes or the page changes; bIsPause only
	 * has meaning while bIsPlaying is true.
	 */
	private boolean bIsPlaying=false;
	private boolean bIsPause = false;
	private int mIndex=0;//页面标号，表示当前页面
	private Practice info;
	
	
	BaiduSpeak speaker;
	
	private final String mPageName = "攻略详细页面";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void OnGuideImageShow() {
		// The guide pager is added to the FrameLayout parent of my_content_view, so it fills the
		// frame on top of the content; if the view is missing or its parent is not a FrameLayout,
		// no guide is shown.
		View content = getWindow().getDecorView().findViewById(R.id.my_content_view);
		if(content!=null)
		{
			ViewParent parent = content.getParent();
			
			if(parent instanceof FrameLayout)
			{
				final FrameLayout frameLayout = (FrameLayout)parent;
				
		        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		        final ViewPager viewPager = new ViewPager(this); 
		        viewPager.setLayoutParams(params);
		        frameLayout.addView(viewPager);
				final ArrayList<View> ImageList = new ArrayList<View>();
				
				int[] pics = {R.drawable.book_guide_1,R.drawable.book_guide_2,R.drawable.book_guide_3};
				for(int i = 0;i<pics.length;i++)
				{
					final ImageView img = new ImageView(this);
			        ViewGroup.LayoutParams iparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					img.setLayoutParams(iparams);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setImageResource(pics[i]);
					// Only the last image (index 2) closes the guide: it removes the overlay pager
					// and records this class name with GuideHelper.setIsGuided.
					if(i==2)
					{
						img.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								frameLayout.removeView(viewPager);
								GuideHelper.setIsGuided(getApplicationContext(), TipActivity.this.getClass().getName());
							}});
					}
					ImageList.add(img);
				}
				// The prebuilt ImageViews serve as their own key objects, so isViewFromObject
				// compares by identity.
				PagerAdapter adapter = new PagerAdapter() {

					@Override
					public boolean isViewFromObject(View arg0, Object arg1) {
						return arg0 == arg1;
					}
					
					@Override
					public void destroyItem(View arg0, int arg1, Object arg2) {
						((ViewPager) arg0).removeView(ImageList.get(arg1));
					}
					
					@Override
					public Object instantiateItem(View arg0, int arg1) {
						((ViewPager) arg0).addView(ImageList.get(arg1));
						return ImageList.get(arg1);
					}

					@Override
					public int getCount() {
						return ImageList.size();
					}
				};
				
				viewPager.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when content
		// has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_tip);
		
		initRes();
		initEvent();
		
		// The serialized Practice extra takes priority; only without it is the practiceId string
		// extra used, and with neither, no request is made.
		info= (Practice) getIntent().getSerializableExtra("Practice");//从上一页面传过来的数据
		String title = getIntent().getStringExtra("title");//从上一页面传过来的数据
		if(title!=null&&!title.equals(""))
		{
			txt_title.setText(title);
		}
		if(info!=null)
		{
			loadALLPracticeData(this,info.practiceId);
		}
		else
		{
			String id = getIntent().getStringExtra("practiceId");//从上一页面传过来的数据
			if(id!=null && !id.equals(""))
				loadALLPracticeData(this,id);
		}
	}

	@Override
	protected void initRes() {
		layout_load_total = (LinearLayout) findViewById(R.id.layout_load_total);
		layout_load_error = (ImageView) findViewById(R.id.layout_load_error);
		layout_load_error.setOnClickListener(this);
		
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		progressBar = (ProgressBar)findViewById(R.id.btn_p_bar);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		tv_page = (TextView) findViewById(R.id.tv_page);
		btn_play = (Button) findViewById(R.id.btn_play);
		
		mPageAdapter = new GuidePageAdapter();
		// The adapter starts with an empty pageViews; initPage fills it later and calls
		// notifyDataSetChanged.
		viewPager.setAdapter(mPageAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		speaker = new BaiduSpeak(this,new SpeechSynthesizerListener(){

			@Override
			public void onBufferProgressChanged(SpeechSynthesizer arg0,
					int arg1) {
				
			}

			@Override
			public void onCancel(SpeechSynthesizer arg0) {
				
			}

			@Override
			public void onError(SpeechSynthesizer arg0, SpeechError arg1) {
				// The progress bar shown on a start tap is hidden either on a synthesis error or
				// once the first audio data arrives.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onNewDataArrive(SpeechSynthesizer arg0, byte[] arg1,
					boolean arg2) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onSpeechFinish(SpeechSynthesizer arg0) {
				// Clears the playing flag so the next tap starts speech again; the icon change is
				// posted to the UI thread.
				bIsPlaying = false;
				runOnUiThread(new Runnable() {
					public void run() {
						btn_play.setBackgroundResource(R.drawable.ff_play);
					}
				});
			}

			@Override
			public void onSpeechPause(SpeechSynthesizer arg0) {
				
			}

			@Override
			public void onSpeechProgressChanged(SpeechSynthesizer arg0,
					int arg1) {
				
			}

			@Override
			public void onSpeechResume(SpeechSynthesizer arg0) {
				
			}

			@Override
			public void onSpeechStart(SpeechSynthesizer arg0) {
				
			}

			@Override
			public void onStartWorking(SpeechSynthesizer arg0) {
				
			}});
	}
	
	
	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_play.setOnClickListener(this);
	}

	/**
	 * Inflates one tips_book_info view per page, sets its text and loads its picture, then sets
	 * the counter; for 3 pages it reads "1/3  ".
	 */
	private void initPage(ArrayList<PracticePage> list) {
		for (int i = 0; i < list.size(); i++)
		{
			
			View curView = LayoutInflater.from(this).inflate(R.layout.tips_book_info, null);
			TextView tv_tip = (TextView) curView.findViewById(R.id.iv_tip);
			ImageView iv_book = (ImageView) curView.findViewById(R.id.iv_book);
			String strDesc = list.get(i).text;
			
			tv_tip.setText(strDesc);
			Utils.loadImage(this, iv_book, list.get(i).pictureUrl);
			pageViews.add(curView);
		}
		tv_page.setText("1/"+pageViews.size()+"  ");
		mPageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int curId = v.getId();
		if (curId == R.id.btn_back) {
			finish();
			
		} else if (curId == R.id.btn_play) {
			// Play button states: not playing starts speech for the current page, if there is one;
			// while playing, each tap toggles between pause and resume.
			if(bIsPlaying){
				// After either toggle branch the progress bar is hidden.
				if(bIsPause){
					bIsPause = false;
					btn_play.setBackgroundResource(R.drawable.ff_pause);
					speaker.resumeSpeak();
				}
				else
				{
					bIsPause = true;
					btn_play.setBackgroundResource(R.drawable.ff_play);
					speaker.pauseSpeak();
				}
				 progressBar.setVisibility(View.GONE);
			}else if(mIndex<list.size()){
				bIsPlaying=true;
				btn_play.setBackgroundResource(R.drawable.ff_pause);
				progressBar.setVisibility(View.VISIBLE);
				// Speaks the visible page's text; the progress bar stays visible until
				// onNewDataArrive or onError.
				speaker.startSpeak(list.get(mIndex).text);
			}
		}else if (curId == R.id.layout_load_error) {
			// Retry reloads only when the Practice extra was given; a screen opened with just a
			// practiceId string does not reload here.
			if(info!=null)
				loadALLPracticeData(this,info.practiceId);
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageSelected(int arg0) {
			// arg0 is zero-based, so the first page shows "1/N".
			tv_page.setText((arg0+1) + "/" + pageViews.size() + "  ");

			mIndex=arg0;
			
			// Any page change stops current speech and resets both flags, so the next play tap
			// starts the new page from the beginning.
			speaker.cancelSpeak();
			bIsPlaying = false;
			bIsPause = false;
			btn_play.setBackgroundResource(R.drawable.ff_play);
			progressBar.setVisibility(View.GONE);
		}
	}

	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default PagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged only
			// picks up a changed count and never rebuilds existing pages.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any ongoing speech once the screen is destroyed.
		speaker.cancelSpeak();
	}
	
	
	/*************获取攻略的全部页面内容**********/
	private void loadALLPracticeData(final Activity context,String id) {
		// Shows the loading overlay with its spinner and hides the error image before each
		// request, including retries.
		layout_load_total.setVisibility(View.VISIBLE);
		layout_loading.setVisibility(View.VISIBLE);
		layout_load_error.setVisibility(View.GONE);
		JsonObject request = new JsonObject();
		request.addProperty("practiceId", id);
		ApiClient.getWithToken(context,"interaction/getAllPracticeContent", request,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Utils.Tlog("getAllPracticeContent", responseString);
						try {
							JSONObject response = new JSONObject(responseString);
							Boolean operationStatus = response
									.getBoolean("operationStatus");
							String msg = response.getString("msg");
							if (operationStatus) {
								// practiceArr is read as a raw JSON string and parsed by fastjson
								// into PracticePage beans.
								String data =  response.getString("practiceArr");
								list = (ArrayList<PracticePage>) JSON.parseArray(data,PracticePage.class);
								
								initPage(list);
								layout_load_total.setVisibility(View.GONE);
								// Returning here skips the error display below; a false status or
								// a JSONException falls through to it.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						layout_loading.setVisibility(View.GONE);
						layout_load_error.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Utils.Tlog("getAllPracticeContent onFailure", responseString);
						
						// On a network failure the spinner is replaced by the error image, whose
						// tap handler retries the load.
						layout_loading.setVisibility(View.GONE);
						layout_load_error.setVisibility(View.VISIBLE);
					}
					
				}, true);

	}

	@Override
	protected String getTag() {
		return null;
	}
	
	
	
}
