/*
 * A list of black or white list rows chosen by the "type" extra, with adding, select-and-delete
 * and removal through the detail page. Every change writes to LitePal first and then calls
 * loadList, which reads all rows of this type again, newest first, and leaves select mode. A tap
 * flips an entry's selection while select mode is on and otherwise opens its detail page through
 * the launcher registered in onCreate, whose result may delete that entry.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.BlackOrWhiteListAdapter;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalBlackAndWhiteList;

import java.util.List;

import org.litepal.LitePal;

import unnamed.AddressNameUtil;
import unnamed.ResultContract;
import unnamed.UuidUtil;

/**
 * The black ("type" 1) or white (2) list: add an address or domain, open an entry's detail (which may hand back its
 * removal), or long-press to pick entries and delete them.
 */
public class AddBlackListActivity extends BaseActivity {

    /**
     * The "type" extra as text, used both as the query argument and as the type stored on new
     * rows; a missing extra gives "1".
     */
    private String listType;
    private BlackOrWhiteListAdapter listAdapter;
    private EditText addressView;
    private TextView deleteView;
    private ActivityResultLauncher<Intent> detailLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detail screen answers SEND_TYPE 1002 with the entry's uuid when it is to leave the list.
        detailLauncher = registerForActivityResult(new ResultContract(), result -> {
            Intent data = result.getData();
            if (result.getResultCode() == RESULT_OK && data != null && data.getIntExtra("SEND_TYPE", 0) == 1002) {
                LitePal.deleteAll(LocalBlackAndWhiteList.class, "uuid = ?", String.valueOf(data.getStringExtra("uuid")));
                // Reloading also turns select mode off and hides the delete button.
                loadList(false);
            }
        });
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_add_black_list);
        listType = String.valueOf(getIntent().getIntExtra("type", 1));
        ((TextView) findViewById(R.id.tv_black_list_title)).setText("1".equals(listType) ? R.string.setting_black_list : R.string.setting_white_list);
        findViewById(R.id.iv_black_list_back).setOnClickListener(v -> onBackPressed());
        addressView = findViewById(R.id.et_black_list_address);
        deleteView = findViewById(R.id.tv_black_list_delete);
        findViewById(R.id.tv_black_list_add).setOnClickListener(v -> addEntry());
        deleteView.setOnClickListener(v -> deleteSelected());
        RecyclerView listView = findViewById(R.id.rv_black_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new BlackOrWhiteListAdapter(this, null);
        listAdapter.setOnItemClickListener((position, entry) -> {
            // In select mode a tap only flips that entry and redraws its row; no detail page
            // opens.
            if (listAdapter.selectMode) {
                entry.setSelect(!entry.isSelect());
                listAdapter.updateItemAt(listAdapter.items, position);
                return;
            }
            Intent intent = new Intent(this, BlackWhiteListDetailActivity.class);
            intent.putExtra("CONTACT_UUID_KEY", entry.getUuid());
            intent.putExtra("ADDRESS_KEY", entry.getAddress());
            intent.putExtra("NICK_NAME", entry.getNickName());
            intent.putExtra("ACTIVITY_TYPE", Integer.parseInt(listType));
            detailLauncher.launch(intent);
        });
        // The adapter turns select mode on itself; the pressed entry starts the selection.
        listAdapter.setOnItemLongClickListener((position, entry) -> {
            entry.setSelect(true);
            deleteView.setVisibility(View.VISIBLE);
            // Passing the same items back redraws every row in select mode, keeping the pressed
            // entry's flag.
            listAdapter.setItemsWithSelectMode(listAdapter.items, true);
        });
        listView.setAdapter(listAdapter);
        loadList(false);
    }

    private void loadList(boolean selectMode) {
        // Newest first, since rows are ordered by id descending.
        List<LocalBlackAndWhiteList> entries = LitePal.where("type = ?", listType).order("id desc").find(LocalBlackAndWhiteList.class);
        deleteView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        listAdapter.setItemsWithSelectMode(entries, selectMode);
    }

    private void addEntry() {
        String address = addressView.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            // An empty field saves nothing; an address already on the list is saved again as a
            // second row.
            return;
        }
        // dataType "1" is an entry the user added; the seeded domains are "2".
        new LocalBlackAndWhiteList().setUuid(UuidUtil.generateUuid()).setNickName(AddressNameUtil.getNameFromAddress(address))
                .setAddress(address).setDataType("1").setType(listType).save();
        addressView.setText("");
        loadList(false);
    }

    private void deleteSelected() {
        // If nothing is selected nothing is deleted, but the reload still ends select mode.
        for (LocalBlackAndWhiteList entry : listAdapter.items) {
            if (entry.isSelect()) {
                entry.delete();
            }
        }
        loadList(false);
    }
}
