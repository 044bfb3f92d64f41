/*
 * TimerTask that, when the timer fires, posts an AIPromptBuildTask to the UI thread, carrying the
 * chat mode, item position, prompt type, user text and chat item needed to build and send the
 * prompt.
 */
package com.sd.quantum.email.activity;

import com.sd.quantum.email.bean.AIChatListBean;

import java.util.TimerTask;

/**
 * 说明：AI创作调用接口
 */
public class AIAnswerTimerTask extends TimerTask {
    public final WatchActivity activity;
    public final AIChatListBean chatBean;
    /**
     * 0 selects the write chat list; any other value selects the reply list.
     */
    public final int mode;
    public final int position;
    public final int promptType;
    public final String userText;


    public AIAnswerTimerTask(WatchActivity watchActivity, int mode, int position, int promptType, String userText, AIChatListBean aIChatListBean) {
        this.activity = watchActivity;
        this.mode = mode;
        this.position = position;
        this.promptType = promptType;
        this.userText = userText;
        this.chatBean = aIChatListBean;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new AIPromptBuildTask(this));
    }
}
