/*
 * Applies a finished search to the screen on the UI thread, reading the lists that SearchTask left
 * in the activity through SearchAllActivity's static accessors. It swaps between the content panel
 * and the no-results panel, and hands the message list, with the task's keyword and type, to the
 * message adapter.
 */
package com.sd.quantum.email.activity;

import android.view.View;

import com.sd.quantum.email.gdmy.R;

public class SearchResultUpdater implements Runnable {
    /**
     * Supplies the activity plus the type and keyword captured when the search started, which may
     * differ from the activity's current type field.
     */
    public final SearchTask task;

    public SearchResultUpdater(SearchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // With type 0, either contacts or messages are enough to show content; the contact
        // section's own visibility was already set by the runnable that loadSortList posted.
        if (task.type == 0) {
            if ((SearchAllActivity.getShowContactList(task.activity) != null && SearchAllActivity.getShowContactList(task.activity).size() >= 1)
                    || (SearchAllActivity.getMessageList(task.activity) != null && SearchAllActivity.getMessageList(task.activity).size() >= 1) ) {
                SearchAllActivity.getEmptyLayout(task.activity).setVisibility(View.GONE);
                SearchAllActivity.getContentLayout(task.activity).setVisibility(View.VISIBLE);

                // Contacts are pushed to the adapter again here, even though loadSortList already
                // updated it.
                if (SearchAllActivity.getContactAdapter(task.activity) != null) {
                    SearchAllActivity.getContactAdapter(task.activity).updateContacts(SearchAllActivity.getShowContactList(task.activity));
                }

                if (SearchAllActivity.getSimpleMsgAdapter(task.activity) != null) {
                    SearchAllActivity.getSimpleMsgAdapter(task.activity).setMsgListWithKeyword(SearchAllActivity.getMessageList(task.activity),task.keyword,task.type);
                }
            }else {
                SearchAllActivity.getEmptyLayout(task.activity).setVisibility(View.VISIBLE);
                SearchAllActivity.getContentLayout(task.activity).setVisibility(View.GONE);

                SearchAllActivity.getEmptyTextView(task.activity).setText(task.activity.getResources().getString(R.string.search_no_results));
                SearchAllActivity.getSearchResultView(task.activity).setBackgroundResource(R.drawable.main_search_not_result);
            }
        }else {
            // For other types only messages count, and the contacts header and list are hidden
            // even if an earlier type-0 search left them shown.
            if (SearchAllActivity.getMessageList(task.activity) != null && SearchAllActivity.getMessageList(task.activity).size() >= 1) {
                SearchAllActivity.getEmptyLayout(task.activity).setVisibility(View.GONE);
                SearchAllActivity.getContentLayout(task.activity).setVisibility(View.VISIBLE);

                SearchAllActivity.getContactTitleLayout(task.activity).setVisibility(View.GONE);
                SearchAllActivity.getContactListView(task.activity).setVisibility(View.GONE);

                if (SearchAllActivity.getSimpleMsgAdapter(task.activity) != null) {
                    SearchAllActivity.getSimpleMsgAdapter(task.activity).setMsgListWithKeyword(SearchAllActivity.getMessageList(task.activity),task.keyword,task.type);
                }
            }else {
                SearchAllActivity.getEmptyLayout(task.activity).setVisibility(View.VISIBLE);
                SearchAllActivity.getContentLayout(task.activity).setVisibility(View.GONE);

                SearchAllActivity.getEmptyTextView(task.activity).setText(task.activity.getResources().getString(R.string.search_no_results));
                SearchAllActivity.getSearchResultView(task.activity).setBackground(task.activity.getResources().getDrawable(R.drawable.main_search_not_result));
            }
        }
    }
}
