/*
 * Runs on the UI thread 100 ms after the first answer chunk in reply mode. It sets the reply chat
 * item at the request's position to loading state 1 and refreshes it through the reply adapter.
 */
package com.sd.quantum.email.activity;

import com.sd.quantum.email.bean.AIChatListBean;

public class ChatLoadingSecondaryNotifier implements Runnable {
    public final ChatLoadingSecondaryTimerTask timerTask;

    public ChatLoadingSecondaryNotifier(ChatLoadingSecondaryTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        AIChatListBean aIChatListBean = WatchActivity.getReplyChatList(timerTask.handler.callback.promptTask.timerTask.activity).get(timerTask.handler.callback.promptTask.timerTask.position);
        aIChatListBean.setLoading(1);
        WatchActivity.getAiReplyAdapter(timerTask.handler.callback.promptTask.timerTask.activity).refreshReplyItem(WatchActivity.getReplyChatList(timerTask.handler.callback.promptTask.timerTask.activity), timerTask.handler.callback.promptTask.timerTask.position);
    }
}
