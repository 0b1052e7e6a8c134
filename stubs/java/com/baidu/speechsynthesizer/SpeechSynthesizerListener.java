/*
 * Stand-in for the Baidu speech synthesizer SDK (not served on Maven Central): the callbacks a
 * SpeechSynthesizer reports to while it speaks.
 */
package com.baidu.speechsynthesizer;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public interface SpeechSynthesizerListener {

    void onStartWorking(SpeechSynthesizer synthesizer);

    void onSpeechStart(SpeechSynthesizer synthesizer);

    void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] data, boolean isLastData);

    void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress);

    void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int charIndex);

    void onSpeechPause(SpeechSynthesizer synthesizer);

    void onSpeechResume(SpeechSynthesizer synthesizer);

    void onCancel(SpeechSynthesizer synthesizer);

    void onSpeechFinish(SpeechSynthesizer synthesizer);

    void onError(SpeechSynthesizer synthesizer, SpeechError error);
}
