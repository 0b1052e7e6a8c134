/*
 * Stand-in for the Baidu speech synthesizer SDK (not served on Maven Central): the error that
 * SpeechSynthesizerListener.onError receives.
 */
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {

    public int errorCode;

    public String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }
}
