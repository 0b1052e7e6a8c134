/*
 * Stand-in for Umeng's feedback kit (com.umeng.fb.FeedbackAgent), which is not served on Maven Central
 * and whose service cannot be had here: the feedback screen is a plain one (ConversationActivity)
 * that keeps what the user sends on the device; there is no server to sync with or push from.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /** Fetches the developers' replies; the stand-in has no server, so there are none. */
    public void sync() {
    }

    /** Lets the user speak feedback; the plain screen takes text only. */
    public void openAudioFeedback() {
    }

    /** Pushes the developers' replies; the stand-in has no push service. */
    public void openFeedbackPush() {
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}
