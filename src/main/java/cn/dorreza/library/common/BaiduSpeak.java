package cn.dorreza.library.common;

import android.app.Activity;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;

/**
 * 朗读：把文字交给百度语音合成，开始、暂停、继续、取消。
 */
public class BaiduSpeak {

	private SpeechSynthesizer speechSynthesizer;

	public BaiduSpeak(Activity context, SpeechSynthesizerListener listener) {
		speechSynthesizer = new SpeechSynthesizer(context.getApplicationContext(), "holder", listener);
	}

	public void startSpeak(String text) {
		speechSynthesizer.speak(text);
	}

	public void pauseSpeak() {
		speechSynthesizer.pause();
	}

	public void resumeSpeak() {
		speechSynthesizer.resume();
	}

	public void cancelSpeak() {
		speechSynthesizer.cancel();
	}
}
