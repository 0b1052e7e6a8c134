package cn.dorreza.library.common.myexception;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import cn.dorreza.library.common.FileCache;
import cn.dorreza.library.common.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局捕获异常：把崩溃日志存入FileCache的"CrashHandler"，下次启动由UpdateExceptionManager上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		writer.append("version=").append(Utils.getVersion(mContext))
				.append(" model=").append(Build.MODEL)
				.append(" sdk=").append(String.valueOf(Build.VERSION.SDK_INT)).append('\n');
		ex.printStackTrace(new PrintWriter(writer));
		new FileCache(mContext).writeJsonFile("CrashHandler", writer.toString());
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			Process.killProcess(Process.myPid());
		}
	}
}
