/*
 * Shows one contact, either a saved LocalContact looked up by uuid or a bare address, together
 * with the mail exchanged with that address. onIdlePrepare binds the views and listeners that
 * onIdleFinish later fills, so onIdleFinish depends on it having run. onIdleFinish reads the
 * intent extras, fills the header and sets queryAddress, then loads the message list.
 * loadAllMessage merges received rows (matched on sender) and sent rows (matched on recipient, To
 * or Cc) and filters them by the selected tab. The bottom sheet routes to add, edit or delete, and
 * a ContactSaveEvent refreshes the header in place.
 */
package com.sd.quantum.email.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.ToFromMsgAdapter;
import com.sd.quantum.email.contact.ContactUtil;
import com.sd.quantum.email.event.ContactSaveEvent;
import com.sd.quantum.email.event.MsgSentEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.model.MsgItem;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalContact;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.utils.EmailConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import unnamed.AddressNameUtil;
import unnamed.FolderUtils;
import unnamed.LocalDataHelper;
import unnamed.ScreenUtil2;
import unnamed.TipPopupUtil;
import unnamed.ToastUtil2;
import unnamed.UuidUtil;

public class ContactDetailActivity extends BaseActivity {

    private static final String TAG = "ContactDetail";
    private TextView tvContactHead;
    private TextView tvContactWhole;

    private TextView tv_email_all;
    private TextView tv_email_received;
    private TextView tv_email_sent;

    private ImageView ivBack;
    private ImageView ivMore;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvWriteMessage;
    private LinearLayout llPhoneWrapper;
    private RelativeLayout rlEmpty;
    private ListView lvMessage;
    private LinearLayout ll_contact;

    /**
     * intentUUID and intentAddress hold the raw extras and may become null, because getStringExtra
     * returns null for a missing key. Every check goes through TextUtils.isEmpty, which treats
     * null and "" alike. queryAddress is the address string that is actually queried and shown,
     * and it may hold several addresses joined by two spaces.
     */
    private String intentUUID = "";
    private String intentAddress = "";
    private String queryAddress = "";

    /**
     * Replaced only when a load finds rows. On an empty result the previous list stays in the
     * adapter and the list view is just hidden.
     */
    public List<MsgItem> messageList = new ArrayList<>();
    private ToFromMsgAdapter toFromMsgAdapter;

    private LinearLayout llContactAdd;
    private LinearLayout llContactAddToExsit;
    private LinearLayout llContactEdit;
    private LinearLayout llContactShare;
    private LinearLayout llContactDelete;
    private TextView tvContactOperateCancel;
    private BottomSheetDialog operateDialog;

    /**
     * Deleting needs a stored contact. For a bare address the uuid is empty, so a tip is shown and
     * no dialog opens.
     */
    private void delete() {
        if (TextUtils.isEmpty(intentUUID)) {
            showMessage(getResources().getString(R.string.contact_detail_tip_two), false);
            return;
        }
        showLogoutDialog();
    }

    /**
     * Every row in the sheet shares operateClick, which tells them apart by view id. Called from
     * onIdlePrepare, and again lazily from showOperateDialog if the dialog is still null.
     */
    private void initBottomSheetDialog() {

        operateDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);

        View view = LayoutInflater.from(this).inflate(R.layout.contact_bottom_operate_dialog, null);

        llContactEdit = view.findViewById(R.id.ll_contact_edit);
        llContactAdd = view.findViewById(R.id.ll_contact_add);
        llContactAddToExsit = view.findViewById(R.id.ll_contact_add_to_exsit);
        llContactShare = view.findViewById(R.id.ll_contact_share);
        llContactDelete = view.findViewById(R.id.ll_contact_delete);
        tvContactOperateCancel = view.findViewById(R.id.tv_contact_bottom_operate_cancel);

        llContactEdit.setOnClickListener(operateClick);
        llContactAdd.setOnClickListener(operateClick);
        llContactAddToExsit.setOnClickListener(operateClick);
        llContactShare.setOnClickListener(operateClick);
        llContactDelete.setOnClickListener(operateClick);
        tvContactOperateCancel.setOnClickListener(operateClick);

        operateDialog.setContentView(view);
    }

    /**
     * type 1 keeps only received mail, type 2 only sent mail, and any other value (the callers
     * pass 0) merges both. Both queries always run, whatever the type.
     */
    private void loadAllMessage(String emailAddress, int type) {

        List<LocalMsg> receiveList = loadReceiveMessage(emailAddress);

        List<LocalMsg> sendList = loadSendMessage(emailAddress);

        List<LocalMsg> resultList = new ArrayList<>();

        if (type == 1) {
            if (receiveList != null && receiveList.size() > 0) {
                resultList.addAll(receiveList);
            }
        } else if (type == 2) {
            // No null check is needed here, because loadSendMessage always returns a list,
            // possibly empty.
            if (sendList.size() > 0) {
                resultList.addAll(sendList);
            }
        } else {
            List<LocalMsg> allList = new ArrayList<>();

            if (receiveList != null && receiveList.size() > 0) {
                allList.addAll(receiveList);
            }
            if (sendList.size() > 0) {
                allList.addAll(sendList);
            }

            // The set drops a message found by both queries, for example mail sent to one's own
            // address, provided LocalMsg defines equality that way. The set loses order, so the
            // sort below is what orders the rows, using LocalMsg's own comparison.
            Set<LocalMsg> msgSet = new HashSet<LocalMsg>(allList);
            resultList.addAll(new ArrayList<>(msgSet));
        }

        // The empty case only swaps which view is visible. The adapter keeps whatever it last
        // showed.
        if (resultList.size() == 0) {
            rlEmpty.setVisibility(View.VISIBLE);
            lvMessage.setVisibility(View.GONE);
        } else {
            Collections.sort(resultList);
            rlEmpty.setVisibility(View.GONE);
            lvMessage.setVisibility(View.VISIBLE);
            messageList = EmailConverter.toMsgItems(resultList);
            toFromMsgAdapter.setMsgList(messageList);
        }
    }

    /**
     * Matches the sender against every address in the two-space-separated string, ignoring case,
     * within the current account and outside the drafts folder. The SQL text goes first in the
     * argument array and the bound values follow in placeholder order.
     */
    private List<LocalMsg> loadReceiveMessage(String email) {

        List<LocalMsg> receiveMsg = new ArrayList<>();

        // several addresses are separated by two spaces
        List<String> emailList = Arrays.asList(email.split("  "));

        String placeholders = TextUtils.join(",", Collections.nCopies(emailList.size(), "?"));

        String self = EmailApplication.getConfig().getAccount();

        String draftsFolderName = FolderUtils.getDraftsFolderName();
        List<String> conditions = new ArrayList<>();
        // When the whole string equals the account, the contact is the user, so sent mail is
        // excluded too and is not counted as received. This branch applies only when the entire
        // string matches. A multi-address string that merely contains the account takes the else
        // branch.
        if (self.compareToIgnoreCase(email) == 0) {
            String sentFolderName = FolderUtils.getSentFolderName();
            conditions.add(String.format("senderAddress COLLATE NOCASE in (%s) " +
                            " and account =? and folderName NOT IN (?,?)",
                    placeholders));
            conditions.addAll(emailList);
            conditions.add(self);
            conditions.add(sentFolderName);
            conditions.add(draftsFolderName);
            receiveMsg = LitePal.where(conditions.toArray(new String[0])).find(LocalMsg.class);
        } else {
            conditions.add(String.format("senderAddress COLLATE NOCASE " +
                            "in (%s) " +
                            " and account =? and folderName <> ?",
                    placeholders));
            conditions.addAll(emailList);
            conditions.add(self);
            conditions.add(draftsFolderName);
            receiveMsg = LitePal.where(conditions.toArray(new String[0])).find(LocalMsg.class);
        }

        return receiveMsg;
    }

    /**
     * Loads every message in the account's sent folder, then keeps those addressed to any of the
     * given addresses. The recipientAddress field is checked first, then the To list, then the Cc
     * list. The true flag makes LitePal load associated rows eagerly, so getToList and getCcList
     * are populated. The cost grows with the size of the whole sent folder, not with the number of
     * matches.
     */
    private List<LocalMsg> loadSendMessage(String email) {

        List<LocalMsg> sendMsgList = new ArrayList<>();

        if (email == null) {
            return sendMsgList;
        }

        String self = EmailApplication.getConfig().getAccount();

        List<String> popsList = new ArrayList<>();
        popsList.add(self);

        List<LocalMsg> localSendList = new ArrayList<>();

        localSendList.addAll(LitePal.where("folderName = ? and account = ? COLLATE " +
                "NOCASE", FolderUtils.getSentFolderName(), self).find(LocalMsg.class, true));

        // Splitting on exactly two spaces means a single space or three spaces will not separate
        // addresses the same way.
        String[] emailArry = email.split("  ");

        if (localSendList.size() == 0) {
            return sendMsgList;
        }

        for (int i = 0; i < localSendList.size(); i++) {
            LocalMsg localMsg = localSendList.get(i);

            List<LocalTo> toList = localMsg.getToList();

            List<LocalCc> ccList = localMsg.getCcList();

            boolean selfEquals = false;

            String realRecipientAddress = localMsg.getRecipientAddress();

            if (!TextUtils.isEmpty(realRecipientAddress)) {
                for (int l = 0; l < emailArry.length; l++) {
                    if (realRecipientAddress.toLowerCase(Locale.ROOT).equals(emailArry[l].toLowerCase(Locale.ROOT))) {
                        selfEquals = true;
                    }
                }
            }

            // A match on recipientAddress short-circuits the To and Cc scans.
            if (selfEquals) {
                sendMsgList.add(localMsg);
                continue;
            }

            if (toList != null) {
                if (toList.size() > 0) {
                    for (LocalTo to :
                            toList) {
                        // To and Cc addresses must equal one of the split addresses, ignoring
                        // case. Each message is added at
                        // most once, because later checks run only while selfEquals is still
                        // false.
                        if (Arrays.asList(email.toLowerCase(Locale.ROOT).split("  ")).contains(to.getAddress().toLowerCase(Locale.ROOT))) {
                            selfEquals = true;
                        }
                    }
                }
            }

            if (selfEquals) {
                sendMsgList.add(localMsg);
            } else {

                // Cc is consulted only if neither recipientAddress nor To matched, so each message
                // is added at most once.
                if (ccList != null) {
                    if (ccList.size() > 0) {
                        for (LocalCc cc :
                                ccList) {
                            if (Arrays.asList(email.toLowerCase(Locale.ROOT).split("  ")).contains(cc.getAddress().toLowerCase(Locale.ROOT))) {
                                selfEquals = true;
                            }
                        }
                    }
                }

                if (selfEquals) {
                    sendMsgList.add(localMsg);
                }
            }
        }

        return sendMsgList;
    }

    public AlertDialog deleteConfirmDialog;

    /**
     * Confirmation dialog for deleting the stored contact. A new dialog is built only when none is
     * showing, which keeps taps from stacking duplicates.
     */
    private void showLogoutDialog() {

        if (deleteConfirmDialog == null || !deleteConfirmDialog.isShowing()) {
            LinearLayout layout =
                    (LinearLayout) View.inflate(this, R.layout.delete_confirm_dialog, null);
            deleteConfirmDialog = new AlertDialog.Builder(this).create();
            deleteConfirmDialog.setView(layout);
            Window window = deleteConfirmDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
            // The window attributes are changed after show(), and the height and offset are set
            // from there. With a screen height of 1920, the height becomes 1920/4*3 = 1440 and y
            // becomes 1920/9 = 213, using integer division.
            deleteConfirmDialog.show();
            WindowManager.LayoutParams wmlp = window.getAttributes();
            wmlp.height = ScreenUtil2.getScreenHeight(ContactDetailActivity.this) / 4 * 3;
            wmlp.y = ScreenUtil2.getScreenHeight(ContactDetailActivity.this) / 9;
            window.setAttributes(wmlp);

            deleteConfirmDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteConfirmDialog.dismiss();
                }
            });
            deleteConfirmDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ContactUtil.delete returns a row count. Any positive count counts as
                    // success: the dialog closes and the screen is left. On failure the dialog
                    // stays open so the user can retry or cancel.
                    int deleteRows = ContactUtil.delete(intentUUID);
                    if (deleteRows > 0) {
                        showMessage(getResources().getString(R.string.common_successfully_deleted), false);
                        deleteConfirmDialog.dismiss();
                        onBackPressed();
                    } else {
                        showMessage(getResources().getString(R.string.common_deletion_failure), false);
                    }
                }
            });
        }
    }

    /**
     * Shows "edit" for a stored contact and "add" for a bare address, and never both. The toggle
     * runs on every show because intentUUID can differ from when the sheet was built.
     */
    private void showOperateDialog() {

        if (operateDialog == null) {
            initBottomSheetDialog();
        }

        if (TextUtils.isEmpty(intentUUID)) {
            llContactEdit.setVisibility(View.GONE);
            llContactAdd.setVisibility(View.VISIBLE);
        } else {
            llContactEdit.setVisibility(View.VISIBLE);
            llContactAdd.setVisibility(View.GONE);
        }

        operateDialog.show();
    }

    /**
     * Opens AddContactActivity in one of two modes. Create mode prefills from queryAddress. Update
     * mode passes the uuid so the existing record is edited.
     */
    private void toEdit() {
        Intent intent = new Intent(this, AddContactActivity.class);
        if (TextUtils.isEmpty(intentUUID)) {
            intent.putExtra("CONTACT_OPERATE_TYPE",
                    "CONTACT_TYPE_ADDRESS");
            intent.putExtra("ADDRESS_KEY", queryAddress);
        } else {

            intent.putExtra("CONTACT_OPERATE_TYPE",
                    "CONTACT_TYPE_UPDATE");
            intent.putExtra("CONTACT_UUID_KEY", intentUUID);
        }
        startActivity(intent);
    }

    /**
     * Opens the compose screen addressed to this contact. Each two-space-separated part of
     * queryAddress becomes a To entry, and the HashSet drops repeated parts. Cc and subject start
     * empty.
     */
    private void toSendPage() {
        Set<String> toAddress = new HashSet<>();
        Set<String> ccAddress = new HashSet<>();

        String resultCc = "";
        String resultSubject = "";

        if (!TextUtils.isEmpty(queryAddress)) {
            // The trim affects only the test, so a string whose double space appears only at its
            // ends goes to the else branch and is added whole. The array itself comes from the
            // untrimmed string.
            if (queryAddress.trim().contains("  ")) {
                String[] array = queryAddress.split("  ");
                if (array.length > 1) {
                    for (int i = 0; i < array.length; i++) {
                        toAddress.add(array[i]);
                    }
                }
            } else {
                toAddress.add(queryAddress);
            }
        }

        Draft draft = new Draft()
                .setTo(toAddress)
                .setCc(ccAddress)
                .setSubject(resultSubject)
                .setText("<br><br><br><br><br><br><br>" + LocalDataHelper.buildMailBody(resultCc));
        Intent intent = new Intent(ContactDetailActivity.this, SendActivity.class);
        intent.putExtra("draft", draft);
        startActivity(intent);
    }

    /**
     * Three checks send the user back with a data-error tip: no intent, no uuid and no address, or
     * a uuid with no matching contact. Each check returns right after onBackPressed so nothing
     * below touches missing data.
     */
    @Override
    public void onIdleFinish() {
        super.onIdleFinish();

        Intent intent = getIntent();

        if (intent == null) {
            TipPopupUtil.show(ContactDetailActivity.this, tvContactHead, getResources().getString(R.string.common_data_exception), 2000);
            onBackPressed();
            return;
        }

        intentUUID = intent.getStringExtra("CONTACT_UUID_KEY");
        intentAddress = intent.getStringExtra("ADDRESS_KEY");

        if (TextUtils.isEmpty(intentUUID) && TextUtils.isEmpty(intentAddress)) {
            TipPopupUtil.show(ContactDetailActivity.this, tvContactHead, getResources().getString(R.string.common_data_exception), 2000);
            onBackPressed();
            return;
        }

        // The adapter is attached before any load, because loadAllMessage calls setMsgList on it.
        toFromMsgAdapter = new ToFromMsgAdapter(this, new ArrayList<MsgItem>());
        lvMessage.setAdapter(toFromMsgAdapter);

        if (!TextUtils.isEmpty(intentUUID)) {
            LocalContact localContact = LitePal.where("uuid=?", intentUUID).findFirst(LocalContact.class);
            if (localContact == null) {
                TipPopupUtil.show(ContactDetailActivity.this, tvContactHead, getResources().getString(R.string.common_data_exception), 2000);
                onBackPressed();
                return;
            } else {
                // With no nickname, the name is derived from the address. The head text is then
                // built from that name.
                String whole = localContact.getNickname();
                if (TextUtils.isEmpty(whole)) {
                    whole = AddressNameUtil.getNameFromAddress(localContact.getAddress());
                }
                String head = AddressNameUtil.getHeadText(whole);
                tvContactHead.setText(head);
                tvContactWhole.setText(whole);
                String phone = localContact.getPhone();

                // An address passed in the intent takes priority over the stored one. The header
                // then shows the contact's name while the query and the address line use the
                // passed address.
                if (TextUtils.isEmpty(intentAddress)) {
                    queryAddress = localContact.getAddress();
                } else {
                    queryAddress = intentAddress;
                }

                tvAddress.setText(queryAddress);
                tvPhone.setText(phone);
                if (TextUtils.isEmpty(phone)) {
                    llPhoneWrapper.setVisibility(View.GONE);
                } else {
                    llPhoneWrapper.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // For a bare address the address doubles as the display name. Only the phone TextView
            // is hidden here, not its wrapper.
            queryAddress = intentAddress;
            tvPhone.setVisibility(View.GONE);
            tvContactHead.setText(AddressNameUtil.getHeadText(queryAddress));
            tvContactWhole.setText(queryAddress);
            tvAddress.setText(queryAddress);
        }
        // The first load shows all mail, as type 0, for whatever queryAddress was resolved above.
        loadAllMessage(queryAddress, 0);
    }

    /**
     * Inflates the layout and binds views and click handlers, and builds the bottom sheet ahead of
     * time. It sets no contact data, which onIdleFinish supplies.
     */
    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_contact_detail);
        tvContactHead = findViewById(R.id.tv_contact_name_head);
        tvContactWhole = findViewById(R.id.tv_contact_name_whole);

        ivBack = findViewById(R.id.iv_contact_back);
        ivMore = findViewById(R.id.iv_contact_more);
        tvAddress = findViewById(R.id.tv_contact_address);
        tvPhone = findViewById(R.id.tv_contact_phone);
        tvWriteMessage = findViewById(R.id.tv_write_message);

        llPhoneWrapper = findViewById(R.id.ll_phone_wrapper);

        rlEmpty = findViewById(R.id.rl_empty);
        lvMessage = findViewById(R.id.lv_message);


        ll_contact = findViewById(R.id.ll_contact);

        tv_email_all = findViewById(R.id.tv_email_all);
        tv_email_received = findViewById(R.id.tv_email_received);
        tv_email_sent = findViewById(R.id.tv_email_sent);

        tv_email_all.setOnClickListener(onClickListener);
        tv_email_received.setOnClickListener(onClickListener);
        tv_email_sent.setOnClickListener(onClickListener);

        ivBack.setOnClickListener(onClickListener);
        ivMore.setOnClickListener(onClickListener);
        tvWriteMessage.setOnClickListener(onClickListener);
        tvAddress.setOnClickListener(onClickListener);

        // A long press anywhere on the contact block copies the displayed address text. Returning
        // false leaves the long click unconsumed.
        ll_contact.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, tvAddress.getText().toString());
                clipboard.setPrimaryClip(clip);
                ToastUtil2.show(ContactDetailActivity.this, getResources().getString(R.string.contact_detail_tip_one));
                return false;
            }
        });

        initBottomSheetDialog();
    }

    /**
     * The tabs highlight the chosen one, clear the other two, and reload from the database on
     * every tap rather than filtering the cached list. Both the address line and the write button
     * open the compose screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_contact_back:
                    onBackPressed();
                    break;
                case R.id.iv_contact_more:
                    showOperateDialog();
                    break;
                case R.id.tv_contact_address:
                    toSendPage();
                    break;
                case R.id.tv_write_message:
                    toSendPage();
                    break;
                case R.id.tv_email_all:
                    tv_email_all.setBackgroundResource(R.drawable.email_container_left_bg);
                    tv_email_received.setBackground(null);
                    tv_email_sent.setBackground(null);
                    loadAllMessage(queryAddress,0);
                    break;
                case R.id.tv_email_received:
                    tv_email_all.setBackground(null);
                    tv_email_received.setBackgroundResource(R.color.white);
                    tv_email_sent.setBackground(null);
                    loadAllMessage(queryAddress,1);
                    break;
                case R.id.tv_email_sent:
                    tv_email_all.setBackground(null);
                    tv_email_received.setBackground(null);
                    tv_email_sent.setBackgroundResource(R.drawable.email_container_right_bg);
                    loadAllMessage(queryAddress,2);
                    break;
            }
        }
    };

    /**
     * The sheet is dismissed before any action runs. Add and edit share toEdit, which picks its
     * mode from intentUUID. Share, add-to-existing and cancel only close the sheet.
     */
    private View.OnClickListener operateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (operateDialog != null) {
                operateDialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.ll_contact_add:
                case R.id.ll_contact_edit:
                    toEdit();
                    break;
                case R.id.ll_contact_delete:
                    delete();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sticky and delivered on the main thread, so EventBus hands over the last posted save on
     * registration and UI calls here are allowed. Only a save of the same stored contact applies.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ContactSaveEvent event) {
        if (TextUtils.isEmpty(intentUUID)) {
            return;
        }

        LocalContact localContact = event.contact;

        if (localContact == null) {
            return;
        }

        if (intentUUID.equals(localContact.getUuid())) {
            intentUUID = localContact.getUuid();

            String whole = localContact.getNickname();
            if (TextUtils.isEmpty(whole)) {
                whole = AddressNameUtil.getNameFromAddress(localContact.getAddress());
            }
            String head = AddressNameUtil.getHeadText(whole);
            tvContactHead.setText(head);
            tvContactWhole.setText(whole);
            String phone = localContact.getPhone();

            // The header and queryAddress take the saved values. The message list is not reloaded
            // here, so it reflects the old address until a tab is tapped.
            queryAddress = localContact.getAddress();
            tvAddress.setText(queryAddress);

            tvPhone.setText(phone);

            if (TextUtils.isEmpty(phone)) {
                llPhoneWrapper.setVisibility(View.GONE);
            } else {
                llPhoneWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgSentEvent event) {

    }
}
