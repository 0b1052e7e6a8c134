/*
 * Stand-in for the Baidu speech synthesizer SDK (not served on Maven Central; a device/renderer
 * that cannot be had here). It renders no voice: speak() walks the listener through start, audio
 * data (silence) and progress over the text, a few characters per step, then finish; pause, resume
 * and cancel act on that walk. Callbacks arrive on the main thread.
 */
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public class SpeechSynthesizer {

    /** Error code for a text that has nothing to speak. */
    public static final int ERROR_TEXT_EMPTY = 1001;

    static final int CHARS_PER_STEP = 4;
    static final long STEP_MILLIS = 250;

    private final SpeechSynthesizerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String text;
    private int spoken;
    private boolean speaking;
    private boolean paused;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            spoken = Math.min(text.length(), spoken + CHARS_PER_STEP);
            boolean last = spoken == text.length();
            listener.onNewDataArrive(SpeechSynthesizer.this, new byte[CHARS_PER_STEP * 320], last);
            listener.onBufferProgressChanged(SpeechSynthesizer.this, spoken * 100 / text.length());
            listener.onSpeechProgressChanged(SpeechSynthesizer.this, spoken);
            if (last) {
                speaking = false;
                listener.onSpeechFinish(SpeechSynthesizer.this);
            } else {
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public SpeechSynthesizer(Context context, String id, SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int speak(final String text) {
        cancel();
        if (text == null || text.trim().length() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(SpeechSynthesizer.this, new SpeechError(ERROR_TEXT_EMPTY, "text is empty"));
                }
            });
            return ERROR_TEXT_EMPTY;
        }
        this.text = text;
        spoken = 0;
        speaking = true;
        paused = false;
        listener.onStartWorking(this);
        listener.onSpeechStart(this);
        handler.postDelayed(step, STEP_MILLIS);
        return 0;
    }

    public int pause() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(step);
            listener.onSpeechPause(this);
        }
        return 0;
    }

    public int resume() {
        if (speaking && paused) {
            paused = false;
            listener.onSpeechResume(this);
            handler.postDelayed(step, STEP_MILLIS);
        }
        return 0;
    }

    public void cancel() {
        if (speaking) {
            speaking = false;
            paused = false;
            handler.removeCallbacks(step);
            listener.onCancel(this);
        }
    }
}
