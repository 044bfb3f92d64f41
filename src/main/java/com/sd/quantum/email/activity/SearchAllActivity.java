/*
 * Drives the mail search screen: each keyword edit or filter-tab click calls startSearch, which
 * either clears the results at once for a blank keyword or hands a SearchTask to the executor from
 * BaseActivity.obtainExecutor. That task fills showContactList (only for searchType 0) and
 * messageList through loadSortList and loadMessage, then posts a SearchResultUpdater that reads
 * them back through the public static accessors at the bottom of the class. The type field holds
 * the chosen tab and is shared by the tab listener, the text watcher and loadMessage. Views and
 * adapters are assigned in onIdlePrepare, so those fields stay null until it has run.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.SearchAllTitleAdapter;
import com.sd.quantum.email.adapter.SimpleMsgAdapter;
import com.sd.quantum.email.bean.SearchAllTitleBean;
import com.sd.quantum.email.contact.ContactLoader;
import com.sd.quantum.email.contact.LocalContactSort;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.table.LocalContact;
import com.sd.quantum.email.utils.EmailConverter;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.ConstraintHeightListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactSearchAdapter;
import unnamed.LocalDataHelper;
import unnamed.SimpleTextWatcher;
import unnamed.UuidUtil;

public class SearchAllActivity extends BaseActivity {

    private EditText etSearchKeyword;
    private ConstraintHeightListView lvContact;//联系人搜索结果列表

    private ListView lvMessage;//摘要搜索结果列表

    private ImageView ivOcContact;

    private ImageView ivOcMessage;

    private LinearLayout llEmpty;

    private LinearLayout llContent;

    private TextView tvEmpty;

    private ImageView searchClear,iv_search_result;

    /**
     * Whether the contact result list is shown; toggled by its arrow button and reset to true
     * whenever a filter tab is clicked.
     */
    public boolean contactExpanded = true;

    /**
     * Same rule as contactExpanded, applied to the message result list.
     */
    public boolean messageExpanded = true;

    private LinearLayout ll_contact_title, ll_message_title;

    /**
     * Latest contact matches, written by loadSortList while the search task runs and read on the
     * UI thread by SearchResultUpdater; searches with a non-zero type leave it as it was.
     */
    private List<LocalContactSort> showContactList;

    /**
     * Latest message matches, replaced by loadMessage on every non-blank search.
     */
    private List<MsgItem> messageList;

    private ContactSearchAdapter contactAdapter;

    private SimpleMsgAdapter simpleMsgAdapter;

    private RecyclerView rl_search_title;

    //searchType 0 全部 1 发件人 2 收件人 3 主题 4 全文
    private int type = 0;
    /**
     * Shared loader whose load(keyword) supplies the contact matches for loadSortList.
     */
    public ContactLoader contactLoader = ContactLoader.getInstance();

    /**
     * One listener serves the two expand arrows, the back text and the clear button, told apart by
     * view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.iv_oc_contact:
                    // The flag is flipped first because ocContact reads it to pick the rotation
                    // and visibility.
                    contactExpanded = !contactExpanded;
                    ocContact();
                    break;
                case R.id.iv_oc_message:
                    messageExpanded = !messageExpanded;
                    ocMessage();
                    break;

                case R.id.tv_search_back:
                    onBackPressed();
                    break;

                case R.id.iv_search_clear:
                    // Clearing the text fires the text watcher, which hides this button and runs a
                    // blank search that empties both lists.
                    etSearchKeyword.setText("");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds the screen here rather than in onCreate: binds views, creates both adapters with
     * empty lists, wires the listeners and builds the filter tabs. Each adapter is attached once
     * and later refilled through updateContacts and setMsgList calls rather than replaced.
     */
    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_search_all);

        etSearchKeyword = (EditText) this.findViewById(R.id.et_search_keyword);
        lvContact = (ConstraintHeightListView) this.findViewById(R.id.lv_contact);
        lvMessage = (ListView) this.findViewById(R.id.lv_message);
        ivOcContact = (ImageView) this.findViewById(R.id.iv_oc_contact);
        ivOcMessage = (ImageView) this.findViewById(R.id.iv_oc_message);
        tvEmpty = this.findViewById(R.id.tv_empty);
        iv_search_result = this.findViewById(R.id.iv_search_result);
        llEmpty = this.findViewById(R.id.ll_empty);
        llContent = this.findViewById(R.id.ll_content);
        rl_search_title = this.findViewById(R.id.rl_search_title);
        ll_contact_title = (LinearLayout) this.findViewById(R.id.ll_contact_title);
        ll_message_title = (LinearLayout) this.findViewById(R.id.ll_message_title);

        contactAdapter = new ContactSearchAdapter(this, new ArrayList<LocalContactSort>(), false);

        simpleMsgAdapter = new SimpleMsgAdapter(this, new ArrayList<MsgItem>());

        lvContact.setAdapter(contactAdapter);
        lvMessage.setAdapter(simpleMsgAdapter);

        findViewById(R.id.tv_search_back).setOnClickListener(clickListener);

        searchClear = this.findViewById(R.id.iv_search_clear);
        searchClear.setOnClickListener(clickListener);

        ivOcContact.setOnClickListener(clickListener);

        ivOcMessage.setOnClickListener(clickListener);

        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter, so position indexes the list last passed to
                // updateContacts.
                LocalContact contact = ((LocalContactSort) contactAdapter.getItem(position)).localContact;
                String contactUUID = contact.getUuid();
                // A contact without a UUID gets a fresh one that is saved before the detail screen
                // opens, so the UUID passed under CONTACT_UUID_KEY is also the one stored on the
                // contact.
                if (TextUtils.isEmpty(contactUUID)) {
                    contactUUID = UuidUtil.newUuid();
                    contact.setUuid(contactUUID);
                    contact.save();
                }
                Intent it = new Intent(SearchAllActivity.this, ContactDetailActivity.class);
                it.putExtra("CONTACT_UUID_KEY", contactUUID);
                startActivity(it);
            }
        });

        String currentMailFolder = SharePreferenceUtil.getCurrentMailFolderName(this);
        // The hint reads as the search string, a space, then the current folder name taken from
        // preferences.
        etSearchKeyword.setHint(getResources().getString(R.string.search) + " " + currentMailFolder);
        etSearchKeyword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated as a blank keyword.
                if (s == null) {
                    startSearch(SearchAllActivity.this, "", type);
                    searchClear.setVisibility(View.GONE);
                    return;
                }
                // Leading and trailing spaces are trimmed, so a keyword of only spaces counts as
                // blank and clears the results; every edit starts a new search with the current
                // tab type.
                String keyWord = s.toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    searchClear.setVisibility(View.GONE);
                }else {
                    searchClear.setVisibility(View.VISIBLE);
                }
                startSearch(SearchAllActivity.this, keyWord,type);
            }
        });
        // Builds the five filter tabs; tab 0 starts selected, matching the initial type of 0.
        setSearchTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Chooses the LocalDataHelper query from the activity's type field, not from a parameter, so
     * it follows whichever tab is current when the task runs. Codes 0 to 3 go to searchAll,
     * searchBySender, searchByRecipient and searchBySubject; 4 and any other value fall to
     * searchByContent. The raw result is converted by EmailConverter and stored in messageList for
     * SearchResultUpdater to read.
     */
    private void loadMessage(String keyword) {

        List localList = null;
        if (type == 0) {
            localList = LocalDataHelper.searchAll(keyword);
        }else if (type == 1) {
            localList = LocalDataHelper.searchBySender(keyword);
        }else if (type == 2) {
            localList = LocalDataHelper.searchByRecipient(keyword);
        }else if (type == 3) {
            localList = LocalDataHelper.searchBySubject(keyword);
        }else {
            localList = LocalDataHelper.searchByContent(keyword);
        }


        messageList = EmailConverter.toMsgItems(localList);
    }

    /**
     * Runs the contact query on the calling thread, then posts the visibility and adapter update
     * to the UI thread. A null or empty result hides both the contacts header and the list.
     * SearchTask posts its SearchResultUpdater only after this returns, so this update is queued
     * ahead of it.
     */
    private void loadSortList(String keyword) {

        showContactList = contactLoader.load(keyword);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (showContactList == null || showContactList.size() < 1) {
                    ll_contact_title.setVisibility(View.GONE);
                    lvContact.setVisibility(View.GONE);
                }else {
                    ll_contact_title.setVisibility(View.VISIBLE);
                    lvContact.setVisibility(View.VISIBLE);
                }
                contactAdapter.updateContacts(showContactList);
            }
        });
    }

    /**
     * The type parameter goes to the message adapter and into SearchTask, while loadMessage still
     * reads the field. A blank keyword is handled here on the calling thread: both adapters get
     * empty lists and the empty panel shows the enter-terms prompt, with no task started.
     */
    private void search(String keyword, int type) {
        if (TextUtils.isEmpty(keyword)) {
            contactAdapter.updateContacts(new ArrayList<LocalContactSort>());
            simpleMsgAdapter.setMsgList(new ArrayList<MsgItem>(),type);
            llEmpty.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
            tvEmpty.setText(getResources().getString(R.string.search_enter_terms));
            iv_search_result.setBackgroundResource(R.drawable.main_search_not_text);
            return;
        }
        // Each non-blank keyword starts its own task; nothing here cancels tasks started earlier.
        BaseActivity.obtainExecutor().execute(new SearchTask(this, type,keyword));
    }

    /**
     * Expanded shows the list with the arrow at 0 degrees; collapsed hides it and turns the arrow
     * 180 degrees. The section header's visibility is left alone.
     */
    private void ocContact() {
        if (contactExpanded) {
            this.ivOcContact.setRotation(0);
            this.lvContact.setVisibility(View.VISIBLE);
        } else {
            this.ivOcContact.setRotation(180);
            this.lvContact.setVisibility(View.GONE);
        }
    }

    /**
     * Same arrow and visibility rule as ocContact, applied to the message list.
     */
    private void ocMessage() {
        if (messageExpanded) {
            this.ivOcMessage.setRotation(0);
            this.lvMessage.setVisibility(View.VISIBLE);
        } else {
            this.ivOcMessage.setRotation(180);
            this.lvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Five grid columns put all tabs on one row. Tab index i doubles as its id string and as the
     * searchType code, so this order must match the mapping in loadMessage: 0 all, 1 from, 2 to, 3
     * topic, 4 text.
     */
    private void setSearchTitle() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        rl_search_title.setLayoutManager(gridLayoutManager);

        List<SearchAllTitleBean> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            SearchAllTitleBean searchAllTitleBean = new SearchAllTitleBean();
            searchAllTitleBean.setId(""+i);
            if (i == 0) {
                searchAllTitleBean.setSelect(true);
                searchAllTitleBean.setTitle(getResources().getString(R.string.search_all));
            }else if (i==1){
                searchAllTitleBean.setTitle(getResources().getString(R.string.search_from));
            }else if (i==2){
                searchAllTitleBean.setTitle(getResources().getString(R.string.search_to));
            }else if (i==3){
                searchAllTitleBean.setTitle(getResources().getString(R.string.search_topic));
            }else{
                searchAllTitleBean.setTitle(getResources().getString(R.string.search_text));
            }

            titles.add(searchAllTitleBean);
        }
        SearchAllTitleAdapter adapter = new SearchAllTitleAdapter(this,titles);
        rl_search_title.setAdapter(adapter);

        adapter.setItemClickListener(new SearchAllTitleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int title_id, SearchAllTitleBean searchAllTitleBean) {
                // Marks only the clicked tab as selected; an id at or past the tab count leaves
                // the selection unchanged but still becomes the type below.
                if (title_id < titles.size()) {
                    for (int j = 0; j < titles.size(); j++) {
                        if(title_id == j){
                            titles.get(j).setSelect(true);
                        } else {
                            titles.get(j).setSelect(false);
                        }
                    }
                }
                adapter.setTitles(titles);

                // The tab id becomes the searchType directly.
                type = title_id;
                // Only the all tab shows the contacts section; for the other tabs
                // SearchResultUpdater also keeps it hidden.
                if (title_id == 0) {
                    ll_contact_title.setVisibility(View.VISIBLE);
                    lvContact.setVisibility(View.VISIBLE);
                }else {
                    ll_contact_title.setVisibility(View.GONE);
                    lvContact.setVisibility(View.GONE);
                }


                // Expansion is reset on every tab change, so both arrows return to 0 degrees and
                // the message list becomes visible again even if it was collapsed.
                contactExpanded = true;
                ivOcContact.setRotation(0);

                messageExpanded = true;
                ivOcMessage.setRotation(0);


                lvMessage.setVisibility(View.VISIBLE);

                // Re-runs the search with the current text, so switching tabs refreshes the
                // results without retyping; a blank field returns to the enter-terms prompt.
                String keyWord = etSearchKeyword.getText().toString().trim();
                startSearch(SearchAllActivity.this, keyWord,type);
            }
        });
    }


    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
    }

    /**
     * Static entry point that lets callers outside the class reach the private search.
     */
    public static void startSearch(SearchAllActivity activity, String keyword, int searchType) {
        activity.search(keyword,searchType);
    }

    /**
     * The accessors below expose private views, adapters, lists and methods to SearchTask and
     * SearchResultUpdater. They return the field as it stands: null for views and adapters before
     * onIdlePrepare, and null for each list until a search first loads it.
     */
    public static ContactSearchAdapter getContactAdapter(SearchAllActivity activity) {
        return activity.contactAdapter;
    }

    public static EditText getSearchKeyword(SearchAllActivity activity) {
        return activity.etSearchKeyword;
    }

    public static ImageView getOcContactView(SearchAllActivity activity) {
        return activity.ivOcContact;
    }

    public static ImageView getOcMessageView(SearchAllActivity activity) {
        return activity.ivOcMessage;
    }

    public static ImageView getSearchResultView(SearchAllActivity activity) {
        return activity.iv_search_result;
    }

    public static LinearLayout getContentLayout(SearchAllActivity activity) {
        return activity.llContent;
    }

    public static LinearLayout getEmptyLayout(SearchAllActivity activity) {
        return activity.llEmpty;
    }

    public static LinearLayout getContactTitleLayout(SearchAllActivity activity) {
        return activity.ll_contact_title;
    }

    public static ConstraintHeightListView getContactListView(SearchAllActivity activity) {
        return activity.lvContact;
    }

    public static ListView getMessageListView(SearchAllActivity activity) {
        return activity.lvMessage;
    }

    public static List<MsgItem> getMessageList(SearchAllActivity activity) {
        return activity.messageList;
    }

    public static ImageView getSearchClearView(SearchAllActivity activity) {
        return activity.searchClear;
    }

    public static List<LocalContactSort> getShowContactList(SearchAllActivity activity) {
        return activity.showContactList;
    }

    public static SimpleMsgAdapter getSimpleMsgAdapter(SearchAllActivity activity) {
        return activity.simpleMsgAdapter;
    }

    public static TextView getEmptyTextView(SearchAllActivity activity) {
        return activity.tvEmpty;
    }

    public static int getType(SearchAllActivity activity) {
        return activity.type;
    }

    /**
     * Sets the field only; no search is started.
     */
    public static void setType(SearchAllActivity activity, int type) {
        activity.type = type;
    }

    /**
     * Runs loadMessage on the caller's thread; SearchTask calls it from inside its run method.
     */
    public static void invokeLoadMessage(SearchAllActivity activity, String keyword) {
        activity.loadMessage(keyword);
    }

    public static void invokeLoadSortList(SearchAllActivity activity, String keyword) {
        activity.loadSortList(keyword);
    }

    public static void invokeOcContact(SearchAllActivity activity) {
        activity.ocContact();
    }

    public static void invokeOcMessage(SearchAllActivity activity) {
        activity.ocMessage();
    }
}
