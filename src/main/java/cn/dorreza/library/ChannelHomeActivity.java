/*
 * Inflates the channel_home layout and returns 童书馆首页 from getTag, adding nothing else to
 * BaseActivity.
 */
package cn.dorreza.library;

import android.os.Bundle;

/**
 * 童书馆首页（旧版，布局 channel_home）：左侧图书类别（Channel_Left），右侧广告与推荐图书（Channel_Home）
 */
public class ChannelHomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_home);
	}

	@Override
	protected String getTag() {
		return "童书馆首页";
	}
}
