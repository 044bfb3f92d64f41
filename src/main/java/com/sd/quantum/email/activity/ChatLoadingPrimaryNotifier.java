/*
 * Runs on the UI thread 100 ms after the first answer chunk. It sets the write-mode chat item at
 * the request's position to loading state 1 and refreshes that row through the write adapter.
 */
package com.sd.quantum.email.activity;

import com.sd.quantum.email.bean.AIChatListBean;

public class ChatLoadingPrimaryNotifier implements Runnable {
    public final ChatLoadingPrimaryTimerTask timerTask;

    public ChatLoadingPrimaryNotifier(ChatLoadingPrimaryTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        AIChatListBean aIChatListBean = WatchActivity.getChatList(timerTask.handler.callback.promptTask.timerTask.activity).get(timerTask.handler.callback.promptTask.timerTask.position);
        aIChatListBean.setLoading(1);
        WatchActivity.getAiWriteAdapter(timerTask.handler.callback.promptTask.timerTask.activity).refreshItem(WatchActivity.getChatList(timerTask.handler.callback.promptTask.timerTask.activity), timerTask.handler.callback.promptTask.timerTask.position);
    }
}
