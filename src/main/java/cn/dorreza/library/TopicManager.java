/*
 * Binds five fixed image and text slots in the host activity's layout to recommended topics. The
 * constructor looks up the slots and hides the first four; setData later shows up to four of them
 * with a topic's title and picture. The fifth slot stays visible as an entry to SpecialActivity.
 * onClick reads a slot's index from its tag and opens either the matching topic or the full list.
 * The activity's content view must already be set, because the slots are found at construction.
 */
package cn.dorreza.library;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.TopicVo;

import java.util.ArrayList;
import java.util.List;

public class TopicManager implements View.OnClickListener {

	public List<ImageView> topicView=new ArrayList<ImageView>();
	public List<TextView> txtView = new ArrayList<TextView>();
	public List<TopicVo> topicArr = new ArrayList<TopicVo>();
	private Activity context;

	/**
	 * imgs and txts are parallel: the same index names the image and caption of one slot.
	 */
	private int []imgs = {R.id.topic_00,R.id.topic_01,R.id.topic_02,R.id.topic_03,R.id.topic_04};
	private int []txts = {R.id.topic_txt_00,R.id.topic_txt_01,R.id.topic_txt_02,R.id.topic_txt_03,R.id.topic_txt_04};
	public  TopicManager(Activity context){
		this.context =context;
		initRes();
	}
	
	private void  initRes(){
		
		for (int i=0;i<5;i++){
			ImageView view =(ImageView)context.findViewById(imgs[i]);
			TextView  txt = (TextView)context.findViewById(txts[i]);
			// the last slot is the "more topics" entry and is always shown
			if (i==4){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.INVISIBLE);
			}
			// The slot index is stored as an Integer tag and read back in onClick.
			view.setTag(i);
			view.setOnClickListener(this);
			txtView.add(txt);
			topicView.add(view);
		}
	}

	public void setData(List<TopicVo> topicArr){
		if (topicArr==null)
			return;
		this.topicArr = topicArr;
		// Fills at most four slots: 6 topics fill slots 0 to 3, while 2 topics fill slots 0 and 1
		// and leave 2 and 3 as they were.
		for (int i=0;i<topicView.size()-1 && i<topicArr.size();i++){
			ImageView view = topicView.get(i);
			view.setVisibility(View.VISIBLE);
			TextView txt = txtView.get(i);
			txt.setText(topicArr.get(i).title);
			Utils.loadImage(context, view, topicArr.get(i).pictureUrl);
		}
	}
	@Override
	public void onClick(View v) {
		
		if (v.getTag()==null)
			return;
		Integer i = (Integer) v.getTag();
		System.out.println(i);
		
		// topicView.size()-1 is 4, so only slots 0 to 3 can open a topic; with 3 topics, tapping
		// slot 3 matches neither branch and does nothing.
		if (i<topicView.size()-1 && i<topicArr.size()){
			TopicVo vo = topicArr.get(i);
			Intent s = new Intent(context, NewsDetailActivity.class);
			s.putExtra("type", 3);
			s.putExtra("ID", ""+vo.topicId);			
			context.startActivity(s);
		}else if (i==4){
			Intent s = new Intent(context, SpecialActivity.class);
			context.startActivity(s);
			
		}

		
	}
	
}
