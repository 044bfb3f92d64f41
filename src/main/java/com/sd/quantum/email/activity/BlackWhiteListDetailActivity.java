/*
 * Shows one address taken from a black or white list: its head label, display name and address,
 * plus every locally stored message received from or sent to it. onIdlePrepare binds views and
 * listeners, then onIdleFinish reads the intent extras, sets the title texts and calls
 * loadAllMessage. loadAllMessage merges the LitePal results of loadReceiveMessage and
 * loadSendMessage, sorts them and hands them to the adapter as MsgItem objects. Removing the entry
 * does not change any list here; it finishes with the contact uuid and SEND_TYPE 1002 as the
 * result for the calling screen to act on. A ContactSaveEvent for the same uuid refreshes the
 * header fields.
 */
package com.sd.quantum.email.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.ToFromMsgAdapter;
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
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import unnamed.AddressNameUtil;
import unnamed.FolderUtils;
import unnamed.LocalDataHelper;
import unnamed.TipPopupUtil;
import unnamed.ToastUtil2;

public class BlackWhiteListDetailActivity extends BaseActivity {
    private static final String TAG = "BlackWhiteListDetailActivity";
    private TextView tvContactHead, tvContactWhole,  tvAddress, tv_black_white_list_title,tv_detail_remove_list_text;
    private ListView lvMessage;
    private RelativeLayout rlEmpty;
    private LinearLayout ll_contact,ll_detail_remove_list, llPhoneWrapper;
    private ImageView ivBack;
    /**
     * queryAddress may hold several addresses joined by two spaces, which both loaders split on;
     * the empty defaults are replaced in onIdleFinish, where getStringExtra gives null for an
     * absent extra.
     */
    private String intentUUID = "", intentAddress = "", queryAddress = "",nickName;
    private ToFromMsgAdapter toFromMsgAdapter;
    /**
     * Replaced as a whole on each load, not appended to.
     */
    public List<MsgItem> msgItems = new ArrayList<>();
    /**
     * 1 selects the blacklist texts and any other value the whitelist texts; the extra defaults to
     * 1 when absent.
     */
    private int activitType;

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_black_white_list_detail);
        tvContactHead = (TextView) findViewById(R.id.tv_contact_name_head);
        tvContactWhole = (TextView) findViewById(R.id.tv_contact_name_whole);
        ivBack = (ImageView) findViewById(R.id.iv_contact_back);
        tvAddress = (TextView) findViewById(R.id.tv_contact_address);
        rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
        lvMessage = (ListView) findViewById(R.id.lv_message);
        ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
        ll_detail_remove_list = (LinearLayout) findViewById(R.id.ll_detail_remove_list);
        tv_black_white_list_title = (TextView) findViewById(R.id.tv_black_white_list_title);
        tv_detail_remove_list_text = (TextView) findViewById(R.id.tv_detail_remove_list_text);
        ivBack.setOnClickListener(onClickListener);
        tvAddress.setOnClickListener(onClickListener);
        ll_detail_remove_list.setOnClickListener(onClickListener);
        // Copies the address text as shown, so a multi-address string is copied whole; returning
        // false leaves the long click unconsumed.
        ll_contact.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(null, tvAddress.getText().toString());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastUtil2.showToastLong(BlackWhiteListDetailActivity.this,"该邮箱地址已复制到剪贴板");
                return false;
            }
        });
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        Intent intent = getIntent();
        // The return stops the rest of setup from reading extras from a null intent.
        if (intent == null) {
            TipPopupUtil.showTipPopup(this, tvContactHead, "数据异常", 2000);
            onBackPressed();
            return;
        }
        intentUUID = intent.getStringExtra("CONTACT_UUID_KEY");
        queryAddress = intent.getStringExtra("ADDRESS_KEY");
        nickName = intent.getStringExtra("NICK_NAME");
        activitType = intent.getIntExtra("ACTIVITY_TYPE",1);
        // Both loaders split this string, and loadReceiveMessage has no null check, so an empty or
        // missing address has to leave the screen before loading.
        if (TextUtils.isEmpty(queryAddress)) {
            TipPopupUtil.showTipPopup(this, tvContactHead, "数据异常", 2000);
            onBackPressed();
            return;
        }
        if (activitType == 1){
            tv_black_white_list_title.setText("黑名单");
            tv_detail_remove_list_text.setText("移出黑名单");
        }else {
            tv_black_white_list_title.setText("白名单");
            tv_detail_remove_list_text.setText("移出白名单");
        }

        // The adapter must exist before loadAllMessage, which calls setMsgList on it; it starts
        // empty so nothing is drawn until the load ends.
        toFromMsgAdapter = new ToFromMsgAdapter(this, new ArrayList<MsgItem>());
        tvContactHead.setText(AddressNameUtil.getContactHead(queryAddress));
        tvContactWhole.setText(nickName);
        tvAddress.setText(queryAddress);
        lvMessage.setAdapter(toFromMsgAdapter);
        loadAllMessage(queryAddress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Being sticky, a ContactSaveEvent posted before this subscriber registered is still delivered
     * on registration. The head is taken from the nickname here, not from the address as in
     * onIdleFinish. queryAddress is updated, so a later compose goes to the new address, but the
     * message list is not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ContactSaveEvent event) {
        if (TextUtils.isEmpty(intentUUID)) {
            return;
        }
        LocalContact contact = event.contact;
        if (contact == null) {
            return;
        }
        if (intentUUID.equals(contact.getUuid())) {
            intentUUID = contact.getUuid();
            String contactWhole = contact.getNickname();
            String contactHead = AddressNameUtil.getContactHead(contactWhole);
            tvContactHead.setText(contactHead);
            tvContactWhole.setText(contactWhole);
            String address = contact.getAddress();
            queryAddress = address;
            tvAddress.setText(address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MsgSentEvent event) {
    }

    /**
     * Null or empty results are skipped; with nothing left the empty view replaces the list.
     * Otherwise the merged list is ordered by LocalMsg's own compareTo before conversion.
     */
    private void loadAllMessage(String address) {
        List<LocalMsg> receivedMsgList = loadReceiveMessage(address);
        List<LocalMsg> sentMsgList = loadSendMessage(address);
        List<LocalMsg> localMsgList = new ArrayList<>();
        if (receivedMsgList != null && receivedMsgList.size() > 0) {
            localMsgList.addAll(receivedMsgList);
        }
        if (sentMsgList != null && sentMsgList.size() > 0) {
            localMsgList.addAll(sentMsgList);
        }
        if (localMsgList.size() == 0) {
            rlEmpty.setVisibility(View.VISIBLE);
            lvMessage.setVisibility(View.GONE);
        } else {
            Collections.sort(localMsgList);
            rlEmpty.setVisibility(View.GONE);
            lvMessage.setVisibility(View.VISIBLE);
            msgItems = EmailConverter.toMsgItems(localMsgList);
            toFromMsgAdapter.setMsgList(msgItems);
        }
    }

    private List<LocalMsg> loadReceiveMessage(String address) {
        String[] addresses = address.split("  ");
        String account = EmailApplication.getConfig().getAccount();
        // 每个地址一个占位符，地址作为参数绑定
        String placeholders = TextUtils.join(",", Collections.nCopies(addresses.length, "?"));
        String whereClause = String.format("senderAddress in (%s)  and account =?",placeholders);
        // Two extra slots: one for the clause and one for the trailing account argument.
        String[] conditions = new String[addresses.length + 2];
        conditions[0] = whereClause;
        System.arraycopy(addresses, 0, conditions, 1, addresses.length);
        conditions[conditions.length - 1] = account;
        List<LocalMsg> receiveMsg = LitePal.where(conditions).find(LocalMsg.class);
        return receiveMsg;
    }

    /**
     * Gathers every candidate sent message of the account, then keeps those whose single
     * recipient, To list or Cc list names the queried address; a null address returns an empty
     * list.
     */
    private List<LocalMsg> loadSendMessage(String address) {
        List<LocalMsg> resultList = new ArrayList<>();
        if (address == null) {
            return resultList;
        }
        String me = EmailApplication.getConfig().getAccount();
        List<String> myAddressList = new ArrayList<>();
        myAddressList.add(me);
        // Three sources: mail whose sender is the account outside both sent folders, the sent
        // folder named by FolderUtils, and the local sent folder.
        List<LocalMsg> localMsgList = LitePal.where("senderAddress = ? and account = ? and folderName != ? and folderName != ?", me, me, "QuantumLocalSent", FolderUtils.getSentFolderName()).find(LocalMsg.class, true);
        List<LocalMsg> list2 = LitePal.where("folderName = ? and account = ?", FolderUtils.getSentFolderName(),me).find(LocalMsg.class, true);
        localMsgList.addAll( list2);
        List<LocalMsg> list3 = LitePal.where("folderName = ? and account = ?", "QuantumLocalSent",me).find(LocalMsg.class, true);
        localMsgList.addAll(list3);

        // Split the same way as in loadReceiveMessage.
        String[] split = address.split("  ");
        if (localMsgList.size() == 0) {
            return resultList;
        }
        for (int i = 0; i < localMsgList.size(); i++) {
            LocalMsg localMsg = localMsgList.get(i);
            List<LocalTo> to = localMsg.getToList();
            List<LocalCc> cc = localMsg.getCcList();
            String recipientAddress = localMsg.getRecipientAddress();
            // Named myAddress, but it marks an exact match of recipientAddress with one of the
            // queried addresses.
            boolean myAddress = false;
            if (!TextUtils.isEmpty(recipientAddress)) {
                for (int j = 0; j < split.length; j++) {
                    if (recipientAddress.equals(split[j])) {
                        myAddress = true;
                    }
                }
            }
            // The checks run in order (recipientAddress, then To, then Cc), and each message is
            // added at most once.
            if (myAddress) {
                resultList.add(localMsg);
            } else {
                boolean toHas = false;
                if (to != null && to.size() > 0) {
                    for (LocalTo localTo : to) {
                        if (address.contains(localTo.getAddress())) {
                            toHas = true;
                        }
                    }
                }
                if (toHas) {
                    resultList.add(localMsg);
                } else {
                    boolean ccHas = false;
                    if (cc != null && cc.size() > 0) {
                        for (LocalCc localCc : cc) {
                            // Cc uses the same substring test as To.
                            if (address.contains(localCc.getAddress())) {
                                ccHas = true;
                            }
                        }
                    }
                    if (ccHas) {
                        resultList.add(localMsg);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Opens compose with queryAddress as the only To recipient, an empty Cc, no subject, and a
     * body of blank lines followed by the signature. LinkedHashSet keeps insertion order and drops
     * repeats.
     */
    private void toSendPage() {
        LinkedHashSet<String> toRecipientList = new LinkedHashSet<>();
        LinkedHashSet<String> ccRecipientList = new LinkedHashSet<>();
        toRecipientList.add(queryAddress);
        Draft draft = new Draft()
                .setTo(toRecipientList)
                .setCc(ccRecipientList)
                .setSubject("")
                .setText("<br><br><br><br><br><br><br>" + LocalDataHelper.getSignText(""));
        Intent intent = new Intent(this, SendActivity.class);
        intent.putExtra("draft", draft);
        startActivity(intent);
    }


    //点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_contact_back:  //返回
                    onBackPressed();
                    break;
                case R.id.ll_detail_remove_list:  //移出黑白名单
                        //传回uuid和类型
                        Intent intent = new Intent();
                        // intentUUID may be null when the extra was absent; the caller gets it
                        // with SEND_TYPE 1002 through its activity result.
                        intent.putExtra("uuid",intentUUID);
                        intent.putExtra("SEND_TYPE",1002);
                        setResult(RESULT_OK, intent);
                        finish();
                    break;
                // Tapping the address opens compose to it.
                case R.id.tv_contact_address:
                    toSendPage();
                    break;
                default:
                    break;
            }
        }
    };
}
