/*
 * Timer-thread task that posts MarkSecondListLoadingRunnable to the UI thread, where the reply
 * chat list and its adapter may be changed.
 */
package com.sd.quantum.email.activity;

import java.util.TimerTask;

public class ScheduleSecondListLoadingTask extends TimerTask {
    public final StreamAnswerRunnable streamRunnable;

    public ScheduleSecondListLoadingTask(StreamAnswerRunnable streamRunnable) {
        this.streamRunnable = streamRunnable;
    }

    @Override
    public void run() {
        streamRunnable.callback.runnable.task.activity.runOnUiThread(new MarkSecondListLoadingRunnable(this));
    }
}
