/*
 * Lists every KeywordList row and uses one text field for both adding and editing. The edit
 * callback stores the row in editing and relabels the button; saveKeyword then updates that row or
 * inserts a new one, and resets the field, the label and editing so the next save adds again. Each
 * add, edit and delete reloads the whole list from LitePal.
 */
package com.sd.quantum.email.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.KeywordListAdapter;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.KeywordList;

import org.litepal.LitePal;

import unnamed.FolderUtils;

/**
 * The subject keywords that mark a mail as risky: add one, edit one in the same field, or delete one.
 */
public class KeywordActivity extends BaseActivity {

    private KeywordListAdapter keywordAdapter;
    private EditText keywordView;
    private TextView addView;
    /**
     * Kept so the button can get back its add text after an edit.
     */
    private CharSequence addLabel;
    /** the keyword being edited, or null while adding */
    private KeywordList editing;

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_keyword);
        findViewById(R.id.iv_keyword_back).setOnClickListener(v -> onBackPressed());
        keywordView = findViewById(R.id.et_keyword);
        addView = findViewById(R.id.tv_keyword_add);
        addLabel = addView.getText();
        addView.setOnClickListener(v -> saveKeyword());
        RecyclerView listView = findViewById(R.id.rv_keyword);
        listView.setLayoutManager(new LinearLayoutManager(this));
        keywordAdapter = new KeywordListAdapter(this, null);
        keywordAdapter.setEditCallback((position, keyword) -> {
            editing = keyword;
            keywordView.setText(keyword.getName());
            keywordView.setSelection(keywordView.getText().length());
            // Until the next save the button confirms the edit instead of adding.
            addView.setText(R.string.common_sure);
        });
        keywordAdapter.setDeleteCallback((position, keyword) -> {
            keyword.delete();
            loadKeywords();
        });
        listView.setAdapter(keywordAdapter);
        loadKeywords();
    }

    private void loadKeywords() {
        // All rows, with no filter or sort.
        keywordAdapter.setKeywords(LitePal.findAll(KeywordList.class));
    }

    /**
     * An edited keyword is the user's own from then on (nameType "0"), so it shows as typed in every language.
     */
    private void saveKeyword() {
        String name = keywordView.getText().toString().trim();
        // An empty field shows a message and keeps any edit in progress.
        if (TextUtils.isEmpty(name)) {
            showMessage(FolderUtils.getStringById(R.string.setting_keyword_cannot_empty), false);
            return;
        }
        // With editing null a new row is inserted; otherwise the picked row is updated in place.
        // Both name and nameEn take the typed text, and the same text may be added twice.
        KeywordList keyword = editing != null ? editing : new KeywordList();
        keyword.setName(name).setNameEn(name).setNameType("0").save();
        editing = null;
        keywordView.setText("");
        addView.setText(addLabel);
        loadKeywords();
    }
}
