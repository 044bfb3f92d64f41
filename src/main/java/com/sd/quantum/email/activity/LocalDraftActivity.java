/*
 * Lists this device's drafts for the account now in EmailApplication's config and reopens one in
 * SendActivity. onIdlePrepare builds the adapter and tap handler, onIdleFinish does the first
 * load, and each onResume loads again once the adapter exists. loadDrafts reads the rows newest
 * first and shows the empty label when there are none.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalDraft;

import java.util.List;

import org.litepal.LitePal;

import unnamed.HtmlTextHelper;
import unnamed.SimpleListAdapter;

/**
 * The drafts kept on this device for the current mail account; a pick reopens it in SendActivity.
 */
public class LocalDraftActivity extends BaseActivity {

    private ListView draftListView;
    private TextView emptyView;
    private SimpleListAdapter<LocalDraft> draftAdapter;

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_local_draft);
        findViewById(R.id.iv_local_draft_back).setOnClickListener(v -> onBackPressed());
        draftListView = findViewById(R.id.lv_local_draft);
        emptyView = findViewById(R.id.tv_local_draft_empty);
        draftAdapter = new SimpleListAdapter<LocalDraft>(this, null) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LocalDraft draft = items.get(position);
                // Each row shows the subject and the draft body turned from HTML into plain text.
                return row(convertView, null, null, draft.getSubject(), HtmlTextHelper.htmlToText(draft.getText()));
            }
        };
        draftListView.setAdapter(draftAdapter);
        draftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDraft((LocalDraft) draftAdapter.getItem(position));
            }
        });
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        loadDrafts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so a draft sent or saved again in SendActivity shows as it is now.
        if (draftAdapter != null) {
            loadDrafts();
        }
    }

    private void loadDrafts() {
        // Drafts of other accounts are left out; the account is read at every load, so a different
        // current account changes the list on the next resume.
        List<LocalDraft> drafts = LitePal.where("account = ?", EmailApplication.getConfig().getAccount())
                .order("id desc").find(LocalDraft.class);
        draftAdapter.setData(drafts);
        // No drafts shows the empty label in place of the list.
        emptyView.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The draft goes back with the extras it was saved from, so a reply or forward stays one.
     */
    private void openDraft(LocalDraft draft) {
        Intent intent = new Intent(this, SendActivity.class);
        intent.putExtra("local_draft", draft);
        // The draft type goes out under both MAIL_TYPE and DRAFT_TYPE.
        intent.putExtra("MAIL_TYPE", draft.getDraftType());
        intent.putExtra("DRAFT_TYPE", draft.getDraftType());
        intent.putExtra("MAIL_SRC_UID", draft.getReplyUid());
        intent.putExtra("MAIL_SRC_FOLDER", draft.getFolderName());
        intent.putExtra("MAIL_SRC_GROUP_KEY", draft.getSrc_group_key_id());
        intent.putExtra("MAIL_SRC_CAN_FORWARD", draft.getSrc_forward_enabled());
        startActivity(intent);
    }
}
