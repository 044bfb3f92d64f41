/*
 * Lists every LocalConfig row stored through LitePal and reacts to folder operations that the list
 * adapter reports back. onIdlePrepare inflates the layout and binds lvFolder; onIdleFinish needs
 * that list view, so it must run afterwards: it builds the adapter with an empty list, hands it
 * folderEventListener and fills it from the database. folderEventListener turns each event into a
 * tip popup, a progress dialog or a closing message, and a closing event flagged needRefresh also
 * sends a FolderChangeEvent to EventDispatcher.a and redraws the list.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.FolderManagerAdapter;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.FolderChangeEvent;
import com.sd.quantum.email.event.FolderOperateEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalConfig;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.FolderEventListener;
import unnamed.TipPopupUtil;

public class FolderManageActivity extends BaseActivity {
    private ListView lvFolder;
    public FolderManagerAdapter adapter;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_folder_manage_back) {
                onBackPressed();
            }
        }
    };
    public FolderEventListener folderEventListener = new FolderEventListener() {
        @Override
        public void onFolderOperate(FolderOperateEvent event) {
            new StringBuilder().append("event===").append(event.toString());
            // The three cases exclude one another: a toast event only shows a two-second tip, a
            // dialog event opens a progress dialog with the event text, and any other event is
            // taken as the end of an operation, so the progress dialog is closed.
            if (event.isToast) {
                TipPopupUtil.show(FolderManageActivity.this, lvFolder, event.message, 2000);
            } else if (event.isDialog) {
                showProgressDialog2(FolderManageActivity.this, event.message, false, false);
            } else {
                dismissProgressDialog(true);
                // The tip and the refresh are posted to the UI thread, so the view work runs on
                // the main thread whichever thread delivered the event. notifyDataSetChanged only
                // redraws the adapter's current list; it does not query LitePal again.
                FolderManageActivity.this.runOnUiThread(() -> {
                    TipPopupUtil.show(FolderManageActivity.this, lvFolder, event.message, 2000);
                    if (event.needRefresh) {
                        EventDispatcher.a(new FolderChangeEvent());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_folder_manage);
        findViewById(R.id.iv_folder_manage_back).setOnClickListener(clickListener);
        lvFolder = findViewById(R.id.lv_folder_list);

    }

    @Override
    public void onIdleFinish() {
        // The adapter starts with an empty list so the list view has one at once; loadConfig then
        // replaces its contents with the stored rows.
        adapter = new FolderManagerAdapter(FolderManageActivity.this, new ArrayList<>(),folderEventListener);
        lvFolder.setAdapter(adapter);
        loadConfig();
    }

    private void loadConfig() {
        List<LocalConfig> allLocalConfig = LitePal.findAll(LocalConfig.class);
        adapter.setList(allLocalConfig);
    }
}
