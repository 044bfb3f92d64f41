/*
 * Receives the outcome of one AI request and hands it to the UI thread. A failure becomes an
 * AiRequestFailureRunnable and each successful chunk a StreamAnswerRunnable; both read the shared
 * builder, counter and result field held here.
 */
package com.sd.quantum.email.activity;

import android.widget.EditText;

import com.sd.quantum.email.auth.CodeLogin;

public class AiAnswerCallback implements CodeLogin.AIRequestCallBack {
    public final AiRequestRunnable runnable;
    public final StringBuilder builder;
    /**
     * One-element array so that the chunk runnables can change the count they share.
     */
    public final int[] loadCount;
    public final EditText editText;

    public AiAnswerCallback(AiRequestRunnable runnable, StringBuilder builder, int[] loadCount, EditText editText) {
        this.runnable = runnable;
        this.builder = builder;
        this.loadCount = loadCount;
        this.editText = editText;
    }

    @Override
    public void failed(String data, String errorCode) {
        runnable.task.activity.runOnUiThread(new AiRequestFailureRunnable(this, data, errorCode));
    }

    @Override
    public void success(String data) {
        runnable.task.activity.runOnUiThread(new StreamAnswerRunnable(this, data));
    }
}
