/*
 * Builds the app-wide helpers once at process start: image loader, image file utilities, message
 * database and preferences. It exposes them through a static instance, then sets up crash capture
 * and push messaging.
 */
package cn.dorreza.library;

import android.app.Application;

import cn.dorreza.library.common.ImageFileUtils;
import cn.dorreza.library.common.ImageLoader;
import cn.dorreza.library.common.SharePreferenceUtil;
import cn.dorreza.library.common.myexception.CrashHandler;
import cn.dorreza.library.db.MsgDB;
import cn.jpush.android.api.JPushInterface;

public class FFApp extends Application {
	 private ImageLoader mLoader= null;
	 private ImageFileUtils imgUtils= null;
	 /**
	  * Null until onCreate runs; getInstance returns whatever was assigned here.
	  */
	 private static FFApp mInstance = null;
	 private SharePreferenceUtil sharePreferenceUtil=null;
	 public MsgDB msgdb;
	 @Override
	 public void onCreate() {
		 super.onCreate();
		 mLoader = new ImageLoader(this);
		 imgUtils = new ImageFileUtils(this);
		 msgdb = new MsgDB(this);
		 sharePreferenceUtil=new SharePreferenceUtil(this, "dqc_config");
		 sharePreferenceUtil.getTestUrl();	// 保存的TestUrl替换Constants.URL
		 // Assigned after the helpers exist, so callers reaching them through getInstance find
		 // them built.
		 mInstance = this;				
		 
		//全局捕获异常初始化
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
	 }
	 
	 public static FFApp getInstance() {
		 return mInstance;
	 }

	 public SharePreferenceUtil getSharePreference(){
		 return sharePreferenceUtil;
	 }
	 public ImageLoader getImageLoader() {
		 return mLoader;
	 }
	 public ImageFileUtils getImageFileUtils(){
		 return imgUtils;
	 }
}
