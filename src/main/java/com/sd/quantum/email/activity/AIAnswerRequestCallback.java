/*
 * Relays the results of the AI answer request to the UI thread. Each success chunk goes to
 * AnswerStreamChunkHandler and each failure goes to AnswerRequestFailureHandler, and both read the
 * shared buffer, counter and field held here.
 */
package com.sd.quantum.email.activity;

import android.widget.EditText;

import com.sd.quantum.email.auth.CodeLogin;

public class AIAnswerRequestCallback implements CodeLogin.AIRequestCallBack {
    public final AIPromptBuildTask promptTask;
    public final StringBuilder answerBuilder;
    /**
     * Mutable one-element array that every chunk handler of one request shares, so they can update
     * it in place; it starts at 0.
     */
    public final int[] chunkCounter;
    public final EditText answerInput;

    public AIAnswerRequestCallback(AIPromptBuildTask promptTask, StringBuilder answerBuilder, int[] answerCount, EditText etAnswer) {
        this.promptTask = promptTask;
        this.answerBuilder = answerBuilder;
        this.chunkCounter = answerCount;
        this.answerInput = etAnswer;
    }

    @Override
    public void failed(String message, String code) {
        promptTask.timerTask.activity.runOnUiThread(new AnswerRequestFailureHandler(this, code, message));
    }

    @Override
    public void success(String s) {
        promptTask.timerTask.activity.runOnUiThread(new AnswerStreamChunkHandler(this, s));
    }
}
