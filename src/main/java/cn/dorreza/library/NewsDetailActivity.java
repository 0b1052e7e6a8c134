/*
 * Hosts a Channel_News_Content fragment showing one information item, identified by the "ID" extra
 * and typed by the "type" extra (default 2). Type 2 and type 3 each set their own title text,
 * while any other type keeps the layout's title. When "ID" is missing, no fragment is attached and
 * no events are set up.
 */
package cn.dorreza.library;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorreza.library.views.Channel_News_Content;

public class NewsDetailActivity extends BaseActivity {

	private Channel_News_Content fragement_new;
	private int type;
	private String id;
	private FragmentManager fm;
	private LinearLayout my_content_view;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detal);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		type = getIntent().getIntExtra("type", 2);
		id = getIntent().getStringExtra("ID");
		// The fragment and its events are created only when an id was passed.
		if (id != null) {
			
			switch (type) {
			case 2:
				txt_title.setText("文章");
				break;
			case 3:
				txt_title.setText("活动");
				break;

			default:
				break;
			}
			my_content_view = (LinearLayout) findViewById(R.id.my_content_view);

			fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			fragement_new = new Channel_News_Content();
			fragement_new.setType(type);
			fragement_new.isSticky = false;
			fragement_new.setInformationId(id);

			// replace swaps out any fragment already in id_content, so only this one is shown.
			transaction.replace(R.id.id_content, fragement_new);
			transaction.commit();
			initEvent();
		}

	}
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	protected String getTag() {
		return null;
	}
}
