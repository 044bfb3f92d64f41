/*
 * Searches the current account's locally stored messages as the user types and shows the matches
 * in a ListView through MsgAdapter. onIdleFinish loads the INBOX messages on a background thread
 * as the unfiltered list. Each text change then runs searchContent on the UI thread with a SQL
 * LIKE match on sender address, subject and summary. searchMask is shown when the query is blank
 * or nothing matches, and an empty query restores the loaded folder list.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.MsgAdapter;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.EmailConverter;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.LocalDataHelper;

public class SearchActivity extends BaseActivity {
    private static String TAG = "SearchActivity";
    private ListView searchListView;
    private MsgAdapter adapter;
    private List<MsgItem> msgItemList;
    private EditText etSearch;
    private View searchMask;
    /**
     * Set while a search runs. A call that arrives before the flag is cleared is dropped rather
     * than queued.
     */
    private boolean inLoading = false;
    private TextView tvCancel;

    private void searchContent(String content){
        if(inLoading){
            return;
        }
        inLoading = true;
        List<MsgItem> searchResult = new ArrayList<>();

        // An empty query shows the folder list loaded in onIdleFinish and keeps the mask visible.
        if(TextUtils.isEmpty(content)){
            adapter.setMsgList(msgItemList);
            searchMask.setVisibility(View.VISIBLE);
            inLoading = false;
            return;
        }

        // search text is bound as arguments instead of being spliced into the SQL
        String likeContent = "%" + content + "%";
        // The four arguments fill the four placeholders in order: account, then the same pattern
        // three times. For example, typing "abc" gives "%abc%", which matches any of the account's
        // messages whose sender, subject or summary contains abc.
        String stringBuilder = "account = ?" +
                " and (" +
                "senderAddress like ?" +
                " or subject like ?" +
                " or summary like ?)";

        searchResult = EmailConverter.toMsgItems(LitePal.where(stringBuilder,
                String.valueOf(EmailApplication.getConfig().getAccount()),
                likeContent, likeContent, likeContent).find(LocalMsg.class));

        adapter.setMsgList(searchResult);
        // The mask is hidden only when at least one message matches. A null or empty result shows
        // it.
        if(searchResult != null && searchResult.size() != 0){
            searchMask.setVisibility(View.GONE);
        }else {
            searchMask.setVisibility(View.VISIBLE);
        }
        inLoading = false;
    }

    public static String defaultFolder = "INBOX";

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();

        // The folder query runs off the UI thread. Only the adapter update is posted back to it.
        new Thread(){
            @Override
            public void run() {
                List<LocalMsg> localMsgs = LocalDataHelper.queryByFolder(defaultFolder);
                msgItemList = EmailConverter.toMsgItems(localMsgs);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setMsgList(msgItemList);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_search);
        searchListView = findViewById(R.id.search_lv);
        searchMask = findViewById(R.id.search_mask);
        etSearch = findViewById(R.id.et_search_content);
        tvCancel = findViewById(R.id.tv_search_cancel);

        // The adapter starts empty until the background folder load or a search fills it.
        adapter = new MsgAdapter(this,new ArrayList<>());
        adapter.setFolderName(defaultFolder);
        // Records the current folder name in preferences before the list is bound.
        SharePreferenceUtil.setCurrentMailFolderName(getApplicationContext(),"\u6536\u4ef6\u7bb1");
        searchListView.setAdapter(adapter);
        tvCancel.setOnClickListener(cancelClickListener);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every text change runs a search with the trimmed text. Any exception from the query
            // is printed and does not reach the watcher.
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                try{
                    searchContent(content);
                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        });
    }

    public View.OnClickListener cancelClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.tv_search_cancel){
                // overridePendingTransition(0,0) right after going back suppresses the exit
                // animation.
                onBackPressed();
                SearchActivity.this.overridePendingTransition(0,0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
