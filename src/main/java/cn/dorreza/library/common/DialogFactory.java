package cn.dorreza.library.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.dorreza.library.R;

/**
 * 对话框工厂
 */
public class DialogFactory {

	/** 请求中的等待框 */
	public static Dialog creatRequestDialog(Context context, String tip) {
		Dialog dialog = new Dialog(context, R.style.dlg_request_style);
		dialog.setContentView(R.layout.dlg_request);
		((TextView) dialog.findViewById(R.id.tvLoad)).setText(tip);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
