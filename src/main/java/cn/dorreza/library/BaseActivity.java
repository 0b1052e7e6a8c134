/*
 * Base for the app's pages that binds shared title-bar views, reports page analytics, logs the app
 * leaving and returning to the foreground, and shows a guide overlay. Subclasses supply getTag,
 * used both as the title text and the analytics page name; a null tag turns off the base analytics
 * calls. The static isActive flag is shared by all pages: onStop clears it and posts an offline
 * status when no app process is in the foreground, and the next onStart on any page sets it and
 * posts an online status. onStart also calls setGuide, which adds a full-screen image when a guide
 * resource is set and GuideHelper reports the page as not yet guided.
 */
package cn.dorreza.library;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorreza.library.common.GuideHelper;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.common.push.MessageActivity;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;

import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类Activity
 *
 */
public abstract class BaseActivity extends MessageActivity {
    /**
     * 页面标题
     */
    protected TextView txt_title;
    /**
     * 返回按钮
     */
    protected ImageButton btn_back;
    /**
     * 标题布局控件
     */
    protected RelativeLayout title_bar_layout;
    /**
     * 没有用
     */
    private Button title_button_left;
    /**
     * 右侧按钮
     */
    protected Button right_btn;

    /**
     * Static, so one flag serves every page in the process. It starts true, so the first onStart
     * after launch posts nothing.
     */
    private static boolean isActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化数据
     */
    protected void initRes() {
        title_bar_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        txt_title = (TextView) findViewById(R.id.txt_title);
        right_btn = (Button) findViewById(R.id.right_btn);
        // The content view set before this call must contain txt_title, since setText is called on
        // it without a null check.
        txt_title.setText(getTag());
    }

    /**
     * 统计页面及时长(回到该页面执行)
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getTag() != null) {
            MobclickAgent.onPageStart(getTag());
            MobclickAgent.onResume(this);
        }
    }

    /**
     * 统计页面及时长(退到后台或锁屏执行)
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (getTag() != null) {
            MobclickAgent.onPageEnd(getTag());
            MobclickAgent.onPause(this);
        }
    }

    /**
     * 返回按钮点击事件
     */
    protected void initEvent() {
        // initRes must run first so btn_back is assigned.
        btn_back.setOnClickListener(new View.OnClickListener() {
            /**
             * 点击触发
             */
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Empty body, so pages ignore incoming messages unless they override it.
     */
    @Override
    public void getMessage(String message) {
    }

    //当activity后台或激活
    @Override
    protected void onStop() {
        super.onStop();
        // If an app process is still in the foreground, for example when moving to another page,
        // nothing is posted; otherwise the app is marked inactive and reported.
        if (!isAppOnForeground()) {
            isActive = false;
            userOnlineLog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start after an offline post reports, because isActive is set back to true
        // here before any later page starts.
        if (!isActive) {
            isActive = true;
            userOnlineLog();
        }
        // The guide check runs on every start, but a page adds its overlay once. The guided flag is
        // set only when the overlay is tapped, so the guide reappears until dismissed.
        setGuide();
    }

    private void userOnlineLog() {
        Log.v("fftime", "userOnlineLog    " + isActive);
        JsonObject request = new JsonObject();
        // Callers update isActive before calling, so the status matches the new state: onStop sets
        // false, giving 2, and onStart sets true, giving 1.
        request.addProperty("onlineStatus", isActive ? 1 : 2);
        request.addProperty("uniqueId", Utils.getIdentity(this));
        request.addProperty("platForm", 1);
        request.addProperty("version", Utils.getVersion(this));
        ApiClient.postWithToken(BaseActivity.this, "system/userOnlineLog", request, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                Utils.Tlog("userOnlineLog", content);
                try {
                    JSONObject object;
                    object = new JSONObject(content);
                    // The parsed status and msg are not used, and any JSONException is ignored, so
                    // the response has no effect on the page.
                    Boolean operationStatus = object.getBoolean("operationStatus");
                    object.getString("msg");
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int error, Header[] headers, String msg, Throwable throwable) {
                // On failure only the status code is printed.
                System.out.println(error);
            }
        });
    }

    //判断程序是否在前台运行
    public boolean isAppOnForeground() {
        // A match needs a process named exactly like the package, so only the app's main process
        // counts. Null from getRunningAppProcesses returns false.
        boolean flag = false;

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Importance must equal IMPORTANCE_FOREGROUND exactly; a visible but lower-importance
            // process does not count.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    public void setGuide() {
        // GuideHelper is keyed by the concrete class name, so each page subclass is guided
        // separately, while guideShown limits each instance to one attempt.
        if (!guideShown && !GuideHelper.activityIsGuided(this, this.getClass().getName())) {
            guideShown = true;
            OnGuideImageShow();
        }
    }

    protected void OnGuideImageShow() {

        // Zero, the field's default, means the page has no guide; nothing is added and guideShown
        // is still set.
        if (guideResourceId != 0) {
            final View decorView = getWindow().getDecorView();
            // The overlay is shown only when the layout has my_content_view and its parent is a
            // FrameLayout. Otherwise nothing is shown or recorded, and the check repeats when the
            // page is opened again.
            final View rootView = decorView.findViewById(R.id.my_content_view);
            if (rootView != null) {
                ViewParent parent = rootView.getParent();
                if (parent instanceof FrameLayout) {
                    final FrameLayout contentView = (FrameLayout) parent;
                    final ImageView maskImageView = new ImageView(this);
                    // The image fills the whole FrameLayout and FIT_XY stretches it to that size
                    // regardless of aspect ratio.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    maskImageView.setLayoutParams(params);
                    maskImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    maskImageView.setImageResource(guideResourceId);
                    maskImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contentView.removeView(maskImageView);
                            GuideHelper.setIsGuided(getApplicationContext(), BaseActivity.this.getClass().getName());
                        }
                    });

                    // Added last, the overlay draws above the existing children of the FrameLayout
                    // and takes the taps.
                    contentView.addView(maskImageView);
                }
            }
        }
    }

    /**
     * Must be called before the first onStart, since setGuide sets guideShown on that first call
     * and never checks again for this instance.
     */
    protected void setGuideResId(int resid) {
        guideResourceId = resid;
    }

    int guideResourceId;
    /**
     * Per instance, so rotating or reopening the page creates a new instance that may show the
     * guide again until it is tapped.
     */
    private boolean guideShown;

    /**
     * 页面名称
     * @return String
     */
    protected abstract String getTag();

}
