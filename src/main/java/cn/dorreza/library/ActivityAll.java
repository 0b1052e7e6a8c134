/*
 * Shows a list of recommendation packs from the server's book/getRecommendArr call, full screen
 * with a translucent, orange-tinted status bar. onCreate sets up the window, then initRes binds
 * the list view to an adapter over reList, initEvent wires the back button and loadRecommendData
 * requests the data. A successful response with operationStatus true is cached to a file and
 * loaded into reList. On a failed request, the cached JSON fills the list instead. Page timing is
 * reported under the fixed page name in onResume and onPause.
 */
package cn.dorreza.library;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.lib.http.TextHttpResponseHandler;
import cn.dorreza.library.net.ApiClient;
import cn.dorreza.library.net.bean.RecommendPack;
import cn.dorreza.library.views.SystemBarTintManager;
import cn.dorreza.library.views.adapter.HomeAdapter;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAll extends BaseActivity {


    private FileCache fileCache;
    /**
     * Button返回（上一个页面）
     */
    ImageButton btn_back;
    /**
     * listview适配器
     */
    HomeAdapter adapter;
    /**
     * listview列表
     */
    private ListView bottom_ad_list;
    /**
     * 数据集合
     */
    private ArrayList<RecommendPack> reList = new ArrayList<RecommendPack>();

    private FFApp application;
    /**
     * 页面名称
     */
    private final String mPageName = "全部";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         *状态栏全透明
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_all);

        // create our manager instance after the content view is set
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // 设置状态栏颜色
        tintManager.setStatusBarTintResource(R.color.ff_orange);
        // Order matters: initEvent uses btn_back, and the load callbacks use fileCache, reList and
        // adapter, all of which initRes creates.
        initRes();
        initEvent();
        loadRecommendData();
    }

    /**
     * 初始化
     */
    @Override
    protected void initRes() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        application = (FFApp) getApplication();
        fileCache = new FileCache(this);

        bottom_ad_list = (ListView) findViewById(R.id.bottom_ad_list);

        // The adapter is given reList, and the callbacks below refill that same list and notify
        // the adapter instead of building a new one.
        adapter = new HomeAdapter(this, reList);
        bottom_ad_list.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        /**
         * 点击返回按钮的触发接口
         */
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Null makes BaseActivity's onResume and onPause skip their analytics calls, so the page is
     * counted only by the overrides below.
     */
    @Override
    protected String getTag() {
        return null;
    }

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

    /**
     * 获取推荐数据（失败时读取本地缓存）
     */
    private void loadRecommendData() {
        JsonObject request = new JsonObject();
        ApiClient.getWithToken(ActivityAll.this, "book/getRecommendArr", request, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                Utils.Tlog("getRecommendArr", content);
                try {
                    JSONObject object = new JSONObject(content);
                    // getBoolean throws JSONException if the key is missing or not a boolean,
                    // which lands in the catch and leaves the list as it was.
                    Boolean operationStatus = object.getBoolean("operationStatus");
                    // The value is discarded, but getString still throws if "msg" is absent, so
                    // such a response is treated like a parse error.
                    object.getString("msg");
                    if (operationStatus) {
                        String array = object.getString("recommendPackArr");
                        // The raw array string is written before parsing, so onFailure can later
                        // reload the last successful response.
                        fileCache.writeJsonFile("getRecommendArr", array);
                        // Clearing first makes each load replace the contents rather than append
                        // duplicates.
                        reList.clear();
                        reList.addAll(JSON.parseArray(array, RecommendPack.class));
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                Utils.Tlog("getRecommendArr onFailure", content);
                String json = fileCache.readJsonFile("getRecommendArr");
                // When the read returns an empty string the list is left unchanged; otherwise the
                // cached array replaces its contents.
                if (!json.equals("")) {
                    reList.clear();
                    reList.addAll(JSON.parseArray(json, RecommendPack.class));
                    adapter.notifyDataSetInvalidated();
                }

            }

        });
    }

}
