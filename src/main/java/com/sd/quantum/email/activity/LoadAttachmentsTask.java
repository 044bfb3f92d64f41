/*
 * Background job that loads every stored message, filters it into attachment items through the
 * activity using its keyword and the current type, and posts ShowAttachmentsTask to the UI thread
 * to swap the adapter's contents.
 */
package com.sd.quantum.email.activity;

import com.sd.quantum.email.table.LocalMsg;

import java.util.List;

import unnamed.LocalDataHelper;

public class LoadAttachmentsTask implements Runnable {
    private final AttachmentManageActivity activity;
    private final String keyword;

    public LoadAttachmentsTask(AttachmentManageActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        List<LocalMsg> localMsgList = LocalDataHelper.loadAllMessages();
        List attachmentItems = AttachmentManageActivity.collectItems(activity, localMsgList, keyword, AttachmentManageActivity.getFileType());
        activity.runOnUiThread(new ShowAttachmentsTask(attachmentItems));
    }

    class ShowAttachmentsTask implements Runnable {

        private List attachmentItems;

        public ShowAttachmentsTask(List attachmentItems) {
            this.attachmentItems = attachmentItems;
        }

        @Override
        public void run() {
            // Runs through runOnUiThread, so the adapter changes on the main thread before
            // notifyDataSetChanged redraws the list.
            activity.adapter.setValues(attachmentItems);
            activity.adapter.notifyDataSetChanged();
        }
    }

}
