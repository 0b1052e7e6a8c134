package cn.dorreza.library.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import cn.dorreza.library.NoticeActivity;

/**
 * 接收推送消息的Activity：显示期间，PushManager收到的消息交给getMessage
 */
public abstract class MessageActivity extends FragmentActivity {

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMessage(intent.getStringExtra(PushManager.EXTRA_MESSAGE));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(NoticeActivity.PUSHNOTICE));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
	}

	public abstract void getMessage(String message);
}
