/*
 * Shows each recipient of a sent mail with a read status. onIdleFinish takes the recipients and a
 * group key from the intent and fills the RecyclerView. Refresh asks CipherCache for the group's
 * records, and the answer arrives as an ApplyRecordsWithGroupID event on the main thread. A
 * successful answer is parsed into member records. setReadStatusData then marks as read each
 * recipient whose address equals a record's account, ignoring case, and hands the same list back
 * to the adapter.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.ReadEmailStatusAdapter;
import com.sd.quantum.email.bean.UpdateGroupMembersBean;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.event.ApplyRecordsWithGroupID;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalTo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ResponseParser;
import unnamed.ToastUtil2;

public class EnEmailReadStatusActivity extends BaseActivity {

    private ImageView iv_read_status_back;
    private TextView tv_status_refresh;
    private TextView tv_read_status_sure;
    private RecyclerView rv_read_status;
    private ReadEmailStatusAdapter adapter;

    private List<LocalTo> sendList;
    /**
     * Key for the read-record request; without it, refresh only shows a reload hint.
     */
    private String groupKeyId;
    /**
     * Latest records from the server; each entry's app account marks a matching recipient as read.
     */
    private ArrayList<UpdateGroupMembersBean> groupMemberReadStatusList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        setContentView(R.layout.activity_en_email_read_status);
        iv_read_status_back = findViewById(R.id.iv_read_status_back);
        tv_status_refresh = findViewById(R.id.tv_status_refresh);
        tv_read_status_sure = findViewById(R.id.tv_read_status_sure);
        rv_read_status = findViewById(R.id.rv_read_status);

        iv_read_status_back.setOnClickListener(clickListener);
        tv_status_refresh.setOnClickListener(clickListener);
        tv_read_status_sure.setOnClickListener(clickListener);


    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_read_status_back:
                    finish();
                    break;
                case R.id.tv_status_refresh:
                    refreshListView();
                    break;
                case R.id.tv_read_status_sure:
                    finish();
                    break;
            }
        }
    };

    /**
     * 刷新列表
     */
    private void refreshListView() {
        // With a null or empty key, the user is told to reload instead of a request being sent.
        if (TextUtils.isEmpty(groupKeyId)) {
            ToastUtil2.show(this, getResources().getString(R.string.watch_reload_message));
        } else {
            // The answer comes back later as an ApplyRecordsWithGroupID event handled by
            // onMessageEvent.
            CipherCache.getApplyRecordsWithGroupID(groupKeyId, 1);
        }
    }

    private void setAdapter() {
        rv_read_status.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReadEmailStatusAdapter(this);
        // The adapter shows the intent's list itself; later read-status changes mutate these same
        // objects.
        adapter.setRecipients(sendList);
        rv_read_status.setAdapter(adapter);
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        Intent intent = getIntent();
        // Recipients and group key come from the intent; setAdapter runs after, so the adapter
        // starts with this list.
        sendList = intent.getParcelableArrayListExtra("sendList");
        groupKeyId = intent.getStringExtra("groupKeyId");
        setAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 更新群成员已读列表
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApplyRecordsWithGroupID event) {
        String result = event.data;
        Map<String, Object> responseMap = ResponseParser.parse(result);
        // The result code is read as a Double; 0 means success, and records then holds a JSON
        // array string.
        Double resultCode = (Double) responseMap.get("result");
        if (resultCode == 0) {
            String recordsStr = (String) responseMap.get("records");
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the generic list type so Gson can build
            // UpdateGroupMembersBean entries.
            Type type = new TypeToken<ArrayList<UpdateGroupMembersBean>>() {
            }.getType();
            groupMemberReadStatusList = gson.fromJson(recordsStr, type);
            setReadStatusData();
            ToastUtil2.show(this, getResources().getString(R.string.watch_refresh_success));
        } else if (resultCode != 0) {
            ToastUtil2.show(this, getResources().getString(R.string.common_load_network_err));
        }

    }

    private void setReadStatusData() {
        // With either list null or empty there is nothing to merge, and the view keeps its current
        // state.
        if (groupMemberReadStatusList == null || groupMemberReadStatusList.size() <= 0) {
            return;
        }
        if (sendList == null || sendList.size() <= 0) {
            return;
        }

        for (int i = 0; i < sendList.size(); i++) {
            LocalTo item = sendList.get(i);
            for (int j = 0; j < groupMemberReadStatusList.size(); j++) {
                if(item.getAddress().compareToIgnoreCase(groupMemberReadStatusList.get(j).getAppAccount()) == 0){
                    item.setReadStatus(1);
                    break;
                }
            }
        }
        // adapter is null only until setAdapter has run.
        if (adapter != null) {
            adapter.setRecipients(sendList);
        }
    }
}
