package cn.dorreza.library.common.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.dorreza.library.FFApp;
import cn.dorreza.library.NoticeActivity;
import cn.dorreza.library.common.SharePreferenceUtil;
import cn.dorreza.library.common.Utils;
import cn.dorreza.library.net.bean.RecevieMsg;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;

/**
 * 极光推送：登录后以手机号为别名；收到自定义消息时存入MsgDB、计入新消息数，并交给当前显示的MessageActivity
 */
public class PushManager extends BroadcastReceiver {

	public static final String EXTRA_MESSAGE = "message";

	public void loginInLinkJpush(Activity context) {
		JPushInterface.setAlias(context, FFApp.getInstance().getSharePreference().getPhone(), null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			Utils.Tlog("push", message);
			RecevieMsg msg = JSON.parseObject(message, RecevieMsg.class);
			FFApp.getInstance().msgdb.saveMsg(msg);
			SharePreferenceUtil sp = FFApp.getInstance().getSharePreference();
			sp.setNoticeNo(sp.getNoticeNo() + 1);
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NoticeActivity.PUSHNOTICE).putExtra(EXTRA_MESSAGE, message));
		}
	}
}
