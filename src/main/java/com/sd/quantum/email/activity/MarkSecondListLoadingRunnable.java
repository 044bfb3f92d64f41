/*
 * Reply-list counterpart of the write-list marker: on the UI thread it sets the request's reply
 * entry to loading (1) and refreshes that row; the position bound was checked only at scheduling,
 * 100 ms before.
 */
package com.sd.quantum.email.activity;

public class MarkSecondListLoadingRunnable implements Runnable {
    public final ScheduleSecondListLoadingTask scheduleTask;

    public MarkSecondListLoadingRunnable(ScheduleSecondListLoadingTask scheduleTask) {
        this.scheduleTask = scheduleTask;
    }

    @Override
    public void run() {
        SendActivity.getReplyChatList(scheduleTask.streamRunnable.callback.runnable.task.activity)
                .get(scheduleTask.streamRunnable.callback.runnable.task.position).setLoading(1);
        SendActivity.getAiReplyAdapter(scheduleTask.streamRunnable.callback.runnable.task.activity).refreshData(
                SendActivity.getReplyChatList(scheduleTask.streamRunnable.callback.runnable.task.activity),
                scheduleTask.streamRunnable.callback.runnable.task.position);

    }
}
