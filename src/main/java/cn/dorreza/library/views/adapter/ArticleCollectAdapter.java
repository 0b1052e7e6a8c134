/*
 * Shows the user's collected articles. Each row has a Glide-loaded cover in a rounded image view,
 * the title, the lead, like and comment counts, and the collection time formatted by
 * Utils.getFormatTimeStr. setObjs swaps in a new list reference and refreshes, and getView reads
 * from that list on each bind.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.R;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.ArticleCollectVo;
import cn.dorreza.library.views.controls.RoundAngleImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ArticleCollectAdapter extends BaseAdapter implements View.OnClickListener {

    private FFApp application;
    private Context context;

    /**
     * Starts empty, so the list shows zero rows until setObjs supplies data.
     */
    private List<ArticleCollectVo> objs = new ArrayList<ArticleCollectVo>();

    public ArticleCollectAdapter(Context mContext) {
        application = (FFApp) mContext.getApplicationContext();
        this.context = mContext;
    }

    /**
     * A null argument keeps the current list but still notifies. A non-null list is held by
     * reference, so later changes by the caller appear after the next notify.
     */
    public void setObjs(List<ArticleCollectVo> objs) {
        if (objs != null)
            this.objs = objs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objs.size();
    }

    @Override
    public ArticleCollectVo getItem(int position) {
        return objs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_collect, null);

            ViewHolder holder = new ViewHolder();

            holder.news_img = (RoundAngleImageView) convertView.findViewById(R.id.news_img);
            holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
            holder.news_content = (TextView) convertView.findViewById(R.id.news_content);
            holder.news_time = (TextView) convertView.findViewById(R.id.news_time);
            holder.reply_zan = (Button) convertView.findViewById(R.id.reply_zan);
            holder.reply_reply = (Button) convertView.findViewById(R.id.reply_reply);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ArticleCollectVo obj = objs.get(position);
        
        // Glide loads asynchronously and replaces any earlier request on the same view. That keeps
        // a recycled row from ending up with the previous article's cover.
        Glide.with(context)  
        .load(obj.pictureUrl)  
        .fitCenter()  
        .into(holder.news_img);
        holder.news_title.setText(obj.title);
        holder.news_content.setText(obj.lead);
        // Appending "" makes the counts strings. TextView.setText(int) would treat a bare number
        // as a resource id.
        holder.reply_zan.setText(obj.likeNo + "");
        holder.reply_reply.setText(obj.commentNo + "");
        // collectTime is formatted here instead of being shown raw.
        holder.news_time.setText(Utils.getFormatTimeStr(obj.collectTime));
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    static class ViewHolder {

        RoundAngleImageView news_img;
        TextView news_title;
        TextView news_content;
        TextView news_time;
        Button reply_zan;
        Button reply_reply;
    }

}
