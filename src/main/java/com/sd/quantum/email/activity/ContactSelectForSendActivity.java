/*
 * Lets the user pick mail recipients from the stored contacts. onIdlePrepare binds the views.
 * onIdleFinish then reads the contacts already chosen and a send type from the intent, builds the
 * selection adapter and starts an unfiltered load. Each keyword change and each ContactSaveEvent
 * calls loadSortList, which queues a SortLoadTask; that chain ends in SortResultTask pushing a
 * list into this activity's adapter through getContactAdapter. Confirm returns the selected
 * contacts and the send type as the activity result.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.ContactSelectForSendAdapter;
import com.sd.quantum.email.contact.ContactLoader;
import com.sd.quantum.email.contact.ContactUtil;
import com.sd.quantum.email.contact.LocalContactSort;
import com.sd.quantum.email.event.ContactSaveEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.table.LocalContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.SimpleTextWatcher;

public class ContactSelectForSendActivity extends BaseActivity {

    private ListView accountListView;
    private EditText searchInput;
    private TextView tvSelectCancel;
    private TextView tvSelectConfirm;

    public ContactLoader contactLoader;
    private ContactSelectForSendAdapter contactAdapter;
    private List<LocalContactSort> sortList;

    private List<LocalContact> dbList;
    /**
     * Send type echoed back to the caller; only 1, 2 or 3 make confirm set a result.
     */
    private int sendType = 1;

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        Intent intent = getIntent();
        // When the SEND_TYPE extra is absent, sortType 0 becomes the send type, and confirm then
        // finishes without setting a result.
        int sortType = 0;
        List<ContactItem> contactList = (List<ContactItem>) intent.getSerializableExtra("CONTACT_ADDRESS_LIST");
        sendType = intent.getIntExtra("SEND_TYPE", sortType);

        // The adapter starts empty and receives the caller's already-chosen contacts, so they can
        // show as selected; the rows themselves arrive later from the asynchronous load.
        contactAdapter = new ContactSelectForSendAdapter(ContactSelectForSendActivity.this, new ArrayList<>(),true,contactList);
        accountListView.setAdapter(contactAdapter);
        contactLoader = ContactLoader.getInstance();
        // Initial load with an empty keyword, before anything is typed.
        loadSortList("");

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable searches with an empty keyword; otherwise surrounding spaces are
                // trimmed, so "  li " searches for "li".
                if (s == null) {
                    String keyword = "";
                    loadSortList(keyword);
                } else {
                    String keyword = s.toString().trim();
                    loadSortList(keyword);
                }
            }
        });

    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        // Binds the views that onIdleFinish and onMessageEvent use, so this has to run before
        // either of them.
        setContentView(R.layout.activity_contact_select_for_send);
        accountListView = findViewById(R.id.contact_list);
        tvSelectCancel = findViewById(R.id.tv_select_cancel);
        tvSelectConfirm = findViewById(R.id.tv_select_confirm);
        searchInput = findViewById(R.id.et_contact_keyword);

        tvSelectCancel.setOnClickListener(clickListener);
        tvSelectConfirm.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_select_cancel:
                    finish();
                    try {
                        // A failure of the exit animation is swallowed so the close still goes
                        // through.
                        overridePendingTransition(R.anim.activity_bottom_no,R.anim.activity_bottom_out);
                    } catch (Exception e) {

                    }
                    break;
                case R.id.tv_select_confirm:
                    // Only send types 1, 2 and 3 produce a result; the selection is read from the
                    // adapter at the moment confirm is tapped.
                    if (sendType == 1 || sendType == 2 || sendType == 3) {
                        List<ContactItem> selectList = contactAdapter.getSelectedContacts();
                        if (selectList != null && selectList.size() > 0) {
                            for (ContactItem contactItem : selectList) {
                                if (TextUtils.isEmpty(contactItem.nickname)) {
                                    contactItem.nickname = contactItem.address;
                                }
                            }
                        }
                        Intent intent = new Intent();
                        // The list is cast to Serializable for the extra; the caller reads it
                        // under SELECT_CONTACT_LIST together with SEND_TYPE.
                        intent.putExtra("SELECT_CONTACT_LIST", (Serializable) selectList);
                        intent.putExtra("SEND_TYPE", sendType);
                        setResult(RESULT_OK, intent);
                    }
                    // For any other send type the activity finishes with no result set, so the
                    // caller sees RESULT_CANCELED.
                    finish();
                    try {
                        overridePendingTransition(R.anim.activity_bottom_out,R.anim.activity_bottom_no);
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };


    /**
     * Moves the search off the UI thread by queuing a SortLoadTask on the shared executor; each
     * call starts its own chain.
     */
    private void loadSortList(final String keyword) {
        BaseActivity.obtainExecutor().execute(new SortLoadTask(this, keyword));
    }

    private void syncQueryList() {
        // Replaces dbList and sortList with every stored contact, each wrapped in a
        // LocalContactSort.
        dbList = ContactUtil.queryAll();
        sortList = new ArrayList<>();
        for (LocalContact contact : dbList) {
            LocalContactSort contactSort = new LocalContactSort(contact);
            sortList.add(contactSort);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 更新数据
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ContactSaveEvent event) {
        // Sticky main-thread subscription, so the last ContactSaveEvent can also arrive on
        // registration; it needs searchInput already bound.
        syncQueryList();
        // Clearing the text also fires the search watcher, which starts an empty-keyword load of
        // its own next to the explicit one below.
        searchInput.setText("");
        loadSortList("");
    }

    /**
     * Static accessors let the task classes reach private state; SortResultTask uses this one to
     * deliver its list.
     */
    public static ContactSelectForSendAdapter getContactAdapter(ContactSelectForSendActivity activity) {
        return activity.contactAdapter;
    }

    public static int getSendType(ContactSelectForSendActivity activity) {
        return activity.sendType;
    }

    /**
     * Starts a search from outside exactly as typing a keyword would.
     */
    public static void searchContacts(ContactSelectForSendActivity activity, String keyword) {
        activity.loadSortList(keyword);
    }
}
