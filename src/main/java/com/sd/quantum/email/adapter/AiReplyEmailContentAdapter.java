package com.sd.quantum.email.adapter;

import android.content.Context;

import com.sd.quantum.email.bean.AIChatListBean;

import java.util.List;

/**
 * The AI reply writer's conversation, as AiEmailContentAdapter; its apply callback also gets what the answer
 * becomes: a reply (1) from the reader's sheet (mode 0), the reply body (2) from the writer's (mode 1).
 */
public class AiReplyEmailContentAdapter extends AiEmailContentAdapter {

    public interface ApplyCallback {
        void onApply(String content, AIChatListBean item, int position);
    }

    private ApplyCallback replyApplyCallback;
    private int mode;

    public AiReplyEmailContentAdapter(Context context, List<AIChatListBean> chatList) {
        super(context, chatList);
    }

    public void setApplyCallback(ApplyCallback callback) {
        replyApplyCallback = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Same as refreshItem.
     */
    public void refreshReplyItem(List<AIChatListBean> list, int position) {
        refreshItem(list, position);
    }

    @Override
    protected void apply(String content, AIChatListBean item, int position) {
        if (replyApplyCallback != null) {
            replyApplyCallback.onApply(content, item, mode + 1);
        }
    }
}
