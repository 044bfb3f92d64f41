/*
 * Fires on a timer thread and posts MarkFirstListLoadingRunnable to the UI thread, since the chat
 * list and adapter are changed there.
 */
package com.sd.quantum.email.activity;

import java.util.TimerTask;

public class ScheduleFirstListLoadingTask extends TimerTask {
    public final StreamAnswerRunnable streamRunnable;

    public ScheduleFirstListLoadingTask(StreamAnswerRunnable streamRunnable) {
        this.streamRunnable = streamRunnable;
    }

    @Override
    public void run() {
        streamRunnable.callback.runnable.task.activity.runOnUiThread(new MarkFirstListLoadingRunnable(this));
    }
}
