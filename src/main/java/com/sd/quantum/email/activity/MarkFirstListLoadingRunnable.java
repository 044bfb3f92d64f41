/*
 * On the UI thread, marks the write-list entry for the request as loading (1) and refreshes that
 * row; the position was checked against the list size only when the task was scheduled, 100 ms
 * earlier.
 */
package com.sd.quantum.email.activity;

public class MarkFirstListLoadingRunnable implements Runnable {
    public final ScheduleFirstListLoadingTask scheduleTask;

    public MarkFirstListLoadingRunnable(ScheduleFirstListLoadingTask scheduleTask) {
        this.scheduleTask = scheduleTask;
    }

    @Override
    public void run() {
        SendActivity.getChatList(scheduleTask.streamRunnable.callback.runnable.task.activity)
                .get(scheduleTask.streamRunnable.callback.runnable.task.position).setLoading(1);
        SendActivity.getAiWriteAdapter(scheduleTask.streamRunnable.callback.runnable.task.activity).refreshData(
                SendActivity.getChatList(scheduleTask.streamRunnable.callback.runnable.task.activity),
                scheduleTask.streamRunnable.callback.runnable.task.position);

    }
}
