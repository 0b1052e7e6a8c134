/*
 * Hands its own row layout to HomeAdapter's protected constructor. That layout must contain every
 * view id HomeAdapter looks up.
 */
package cn.dorreza.library.views.adapter;

import android.content.Context;

import cn.dorreza.library.R;
import cn.dorreza.library.net.bean.RecommendPack;

import java.util.ArrayList;

/**
 * 推荐页的图书包列表，与 HomeAdapter 相同，行布局为 item_list_rechome
 */
public class HomeRecAdapter extends HomeAdapter {

	public HomeRecAdapter(Context context, ArrayList<RecommendPack> ls) {
		super(context, ls, R.layout.item_list_rechome);
	}
}
