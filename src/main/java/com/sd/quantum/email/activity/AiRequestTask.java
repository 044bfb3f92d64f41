/*
 * A timer task that carries one AI request's inputs and, when fired, posts AiRequestRunnable to
 * the activity's UI thread, because that runnable reads views and the chat lists.
 */
package com.sd.quantum.email.activity;

import com.sd.quantum.email.bean.AIChatListBean;

import java.util.TimerTask;

public class AiRequestTask extends TimerTask {
    public final SendActivity activity;
    public final int position;
    public final int step;
    public final String keyword;
    /**
     * 0 selects the write list and its views; any other value selects the reply list.
     */
    public final int listType;
    public final AIChatListBean bean;

    public AiRequestTask(SendActivity activity, int listType, int position, int step, String keyword, AIChatListBean bean) {
        this.activity = activity;
        this.listType = listType;
        this.position = position;
        this.step = step;
        this.keyword = keyword;
        this.bean = bean;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new AiRequestRunnable(this));
    }
}
