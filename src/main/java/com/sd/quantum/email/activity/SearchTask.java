/*
 * Run by the executor from search(): for type 0 it loads contacts first, then loads messages, then
 * posts a SearchResultUpdater to the UI thread.
 */
package com.sd.quantum.email.activity;

public class SearchTask implements Runnable {
    public final SearchAllActivity activity;
    public final int type;
    public final String keyword;

    public SearchTask(SearchAllActivity activity, int type, String keyword) {
        this.activity = activity;
        this.type = type;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        try {
            if (type == 0) {
                SearchAllActivity.invokeLoadSortList(activity, keyword);
            }


            SearchAllActivity.invokeLoadMessage(activity, keyword);
            activity.runOnUiThread(new SearchResultUpdater(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
