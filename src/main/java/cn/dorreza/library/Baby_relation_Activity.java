/*
 * Offers six relationship choices, each an image with a nickname, in a grid and returns the tapped
 * one to the calling activity. The parallel arrays res and nick are indexed by grid position, so
 * the adapter draws res[i] with nick[i], and the click handler returns nick[position] as the
 * "relationship" extra with RESULT_OK before finishing. The back button finishes without setting a
 * result. Page timing uses a fixed page name in onResume and onPause.
 */
package cn.dorreza.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 选择一个宝宝跟你的关系
 */
public class Baby_relation_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private ImageButton btn_back;
    /**
     * 页面标题
     */
    private TextView txt_title;
    /**
     * 宝宝关系列表
     */
    private GridView gridview;
    /**
     * gridview适配器
     */
    private MyGridView_Adapter adapter;
    /**
     * 标题
     */
    private RelativeLayout title_bar;
    /**
     * 页面名称
     */
    private final String mPageName = "选择关系页面";
    /**
     * 图片资源
     */
    private int[] res = {R.drawable.father, R.drawable.mother, R.drawable.grandfatherl, R.drawable.grandma, R.drawable.grandpa, R.drawable.grandmother};
    /**
     * 图片相对应的昵称
     */
    private String[] nick = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_relationship);
        // Only initRes runs here; the back button is wired inside it through this class's onClick,
        // not through BaseActivity.initEvent.
        initRes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initRes() {
        title_bar = (RelativeLayout) findViewById(R.id.title_bar);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        txt_title = (TextView) findViewById(R.id.txt_title);
        gridview = (GridView) findViewById(R.id.gridview);

        adapter = new MyGridView_Adapter();
        gridview.setAdapter(adapter);
        btn_back.setOnClickListener(this);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Storing the position makes getView draw circle_select on the tapped cell and
                // circle_normal on every other one.
                adapter.setSeclection(position);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                // Position indexes nick directly, so tapping the second cell (position 1) returns
                // nick[1].
                intent.putExtra("relationship", nick[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only btn_back is registered with this listener, so the switch has a single case.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 展示宝宝关系的GridView适配器
     */
    private class MyGridView_Adapter extends BaseAdapter {
        /**
         * 上次选中的位置信息
         */
        private int lastPosition = -1;

        /**
         * 设置本次选中项
         */
        public void setSeclection(int position) {
            // Until the first call, lastPosition stays -1, which matches no cell, so nothing is
            // highlighted.
            lastPosition = position;
        }

        @Override
        public int getCount() {
            // Count comes from res; nick must have at least as many entries, or getView would go
            // out of bounds. Both hold six.
            return res.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the drawable resource id boxed as an Integer, not the nickname.
            return res[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A holder is created once per inflated view and kept as its tag; recycled views get
            // theirs back from getTag.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(Baby_relation_Activity.this).inflate(R.layout.item_gridview_relationship, null);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The three child views are looked up again on every call, recycled or not, before the
            // holder's fields are used.
            holder.ll_view = (LinearLayout) convertView.findViewById(R.id.ll_view);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.iv_image.setImageResource(res[position]);
            holder.tv_nick.setText(nick[position]);
            // Both branches set a background because a recycled view may still carry the selected
            // circle from another position.
            if (lastPosition == position) {
                holder.ll_view.setBackgroundResource(R.drawable.circle_select);
            } else {
                holder.ll_view.setBackgroundResource(R.drawable.circle_normal);
            }
            return convertView;
        }

        /**
         * Holds the three child views of one grid cell; its fields are filled in getView.
         */
        private class Holder {
            /**
             * 图片
             */
            private ImageView iv_image;
            /**
             * 昵称
             */
            private TextView tv_nick;
            /**
             * 布局
             */
            private LinearLayout ll_view;
        }
    }

    @Override
    protected String getTag() {
        // Null makes BaseActivity's onResume and onPause skip their analytics calls, leaving page
        // timing to the overrides above.
        return null;
    }

}
