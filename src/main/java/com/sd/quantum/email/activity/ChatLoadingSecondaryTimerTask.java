/*
 * Reply-mode counterpart of the primary timer task: it fires once after 100 ms and moves off the
 * Timer thread by posting ChatLoadingSecondaryNotifier to the UI thread.
 */
package com.sd.quantum.email.activity;

import java.util.TimerTask;

public class ChatLoadingSecondaryTimerTask extends TimerTask {
    public final AnswerStreamChunkHandler handler;

    public ChatLoadingSecondaryTimerTask(AnswerStreamChunkHandler answerStreamChunkHandler) {
        this.handler = answerStreamChunkHandler;
    }

    @Override
    public void run() {
        this.handler.callback.promptTask.timerTask.activity.runOnUiThread(new ChatLoadingSecondaryNotifier(this));
    }
}
