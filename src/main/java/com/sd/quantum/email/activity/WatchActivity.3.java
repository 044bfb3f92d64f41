package com.sd.quantum.email.activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quantumctek.qct_sdk.ISDK;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.bean.UpdateGroupMembersBean;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.contact.ContactUtil;
import com.sd.quantum.email.decoder.TextDecoder;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.AttachmentNormalLoader;
import com.sd.quantum.email.kit.BatchMessageTask;
import com.sd.quantum.email.kit.MessageHeaderResult;
import com.sd.quantum.email.kit.MessageOperator;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.kit.TextContentResult;
import com.sd.quantum.email.table.LocalBc;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalContact;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.BaseDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import javax.mail.Message;
import javax.mail.MessagingException;

import org.apache.commons.lang3.StringUtils;
import org.litepal.LitePal;
import unnamed.AddressNameUtil;
import unnamed.AppConfig;
import unnamed.AttachmentLoadCallback;
import unnamed.CloudFileKeyInfo;
import unnamed.ErrorTexts;
import unnamed.MessageOperationCallback;
import unnamed.SummaryUtil;
import unnamed.ToastUtil;
import unnamed.UuidUtil;

public class WatchActivity extends BaseActivity {

    public View contentView;

    public BaseDialog progressDialog;

    public androidx.appcompat.app.b alertDialog;

    public ImageView bannerImage;

    private long uid;

    private String folderName = "INBOX";

    private String account = "";

    private LinearLayout toWrapper;

    private LinearLayout toContainer;

    private LinearLayout ccWrapper;

    private LinearLayout ccContainer;

    private LinearLayout bcWrapper;

    private LinearLayout bcContainer;

    private TextView senderInfo;

    private BottomSheetDialog moreDialog;

    private LocalMsg localMsg;

    private List<LocalTo> toList = new ArrayList<>();

    private List<LocalCc> ccList = new ArrayList<>();

    private List<LocalBc> bcList = new ArrayList<>();

    private String groupKeyId;

    private ArrayList<UpdateGroupMembersBean> currentGroupMemberList;

    private String downloadPath;

    private String path;

    private String richPath;

    private String linksImgPath;

    public List<LocalFile> localFiles = new LinkedList<>();

    public List<LocalFile> attachmentFiles = new LinkedList<>();

    public List<LocalCloudFile> cloudFileList = new ArrayList<>();

    public View.OnClickListener clickListener;

    public boolean autoLoad = true;

    private String sendToText = "";

    private String revocationKeyText = "";

    private byte[] decryptFileKey;

    private String commandSessionHandle;

    private String commandText;

    private boolean isCommandMail = false;

    public boolean encryptEnabled;

    /**
     * Paths are built from account, folderName and uid, so this must run after they are set. For
     * account a@x, INBOX and uid 42, path ends in "/attachments/a@x/INBOX/42/" under the user's
     * app data folder.
     */
    private void createFilePath() {
        String tempPath = Environment.getDataDirectory().getPath();
        String sharePath = SharePreferenceUtil.getUserAccount(this);
        String appPath = tempPath + "/data/" + getPackageName() + "/" + sharePath;
        downloadPath = appPath + "/attachments/temp/" + account + "/" + folderName + "/" + uid + "/";
        path = appPath + "/attachments/" + account + "/" + folderName + "/" + uid + "/";
        richPath = appPath + "/attachments/rich/" + account + "/" + folderName + "/" + uid + "/";
        linksImgPath = appPath + "/attachments/link/" + account + "/" + folderName + "/" + uid + "/";
        File file = new File(downloadPath);
        File file1 = new File(path);
        File file2 = new File(richPath);
        File file3 = new File(linksImgPath);
        // The mkdirs results are not checked. A directory that cannot be created only shows up
        // later, when a file is written.
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file1.exists()) {
            file1.mkdirs();
        }
        if (!file2.exists()) {
            file2.mkdirs();
        }
        if (!file3.exists()) {
            file3.mkdirs();
        }
    }

    /**
     * On failure, the loading view is shown again and the error is appended to the delete-failed
     * text. On success, the status is refreshed and the screen closes on the UI thread.
     */
    private void delete(boolean isMove) {
        if (null != moreDialog) {
            moreDialog.dismiss();
        }
        showProgressDialog2(this, getResources().getString(R.string.
                common_deleting), false, false);
        MessageOperator.deleteMsg(folderName, isMove, localMsg.getUID(), new MessageOperationCallback() {
            @Override
            public void onFailure(String err) {
                super.onFailure(err);
                setLoadingVisible(WatchActivity.this, true);
                showMailTip(WatchActivity.this, getResources().
                        getString(R.string.common_delete_err) + ":" + err, true);
            }

            @Override
            public void onSuccess() {
                refreshMailStatus(WatchActivity.this, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();

                    }
                });
            }
        });

    }

    /**
     * Builds a fresh LocalMsg marked read and text-loaded but not decoded. Text and encodeText
     * both hold the raw content, and it replaces localMsg before saving.
     */
    private void extracted(Message message, TextContentResult textContentResult,
        MessageHeaderResult messageHeaderResult, int attachmentCount) {
        try {
            com.sd.quantum.email.kit.Message.User user = BatchMessageTask.getSenderInfo(message.getFrom());
            // "hh" is the 12-hour field with no AM/PM marker, so 14:05 is shown as 02:05.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月d日 hh:mm");
            Date date = message.getSentDate();
            // Mails without a sent date fall back to the received date. Only MessagingException is
            // caught below, so other exceptions propagate to the caller.
            if (date == null) {
                date = message.getReceivedDate();
            }
            long sendDate = date.getTime();
            List<com.sd.quantum.email.kit.Message.Recipients.To> toList =
                    BatchMessageTask.getToInfoList(message.getRecipients(Message.RecipientType.TO));
            List<com.sd.quantum.email.kit.Message.Recipients.Cc> ccList =
                    BatchMessageTask.getCcInfoList(message.getRecipients(Message.RecipientType.CC));
            List<com.sd.quantum.email.kit.Message.Recipients.Bc> bcList =
                    BatchMessageTask.getBcInfoList(message.getRecipients(Message.RecipientType.BCC));
            List<LocalTo> localToList = new ArrayList<>();
            List<LocalCc> localCcList = new ArrayList<>();
            List<LocalBc> localBcList = new ArrayList<>();
            if (null != toList && toList.size() > 0) {
                for (int i = 0; i < toList.size(); i++) {
                    String address = toList.get(i).getAddress();
                    String nickname = toList.get(i).getNickname();
                    LocalTo to = new LocalTo();
                    to.setAddress(address);
                    to.setNickname(nickname);
                    localToList.add(to);
                }
            }
            if (null != ccList && ccList.size() > 0) {
                for (int i = 0; i < ccList.size(); i++) {
                    String address = ccList.get(i).getAddress();
                    String nickname = ccList.get(i).getNickname();
                    LocalCc cc = new LocalCc();
                    cc.setAddress(address);
                    cc.setNickname(nickname);
                    localCcList.add(cc);
                }

            }
            if (null != bcList && bcList.size() > 0) {
                for (int i = 0; i < bcList.size(); i++) {
                    String address = bcList.get(i).getAddress();
                    String nickname = bcList.get(i).getNickname();
                    LocalBc bc = new LocalBc();
                    bc.setAddress(address);
                    bc.setNickname(nickname);
                    localBcList.add(bc);
                }
            }
            LocalMsg newMsg = new LocalMsg();
            // The subject is decoded first. An empty result is replaced by the watch_subject_free
            // string.
            newMsg.setUID(uid).setUuid(messageHeaderResult.xUUID).setRead(true)
                    .setSubject(TextUtils.isEmpty(PartUtil.decodeText(message.getSubject())) ? getResources().
                            getString(R.string.watch_subject_free) : PartUtil.decodeText(message.getSubject()))
                    .setSenderNickname(user.getNickname())
                    .setSenderAddress(user.getAddress())
                    .setDate(simpleDateFormat.format(date))
                    .setSendDateMillis(sendDate)
                    .setFolderName(folderName)
                    .setSummary(SummaryUtil.summarize(textContentResult.text_content))
                    .setText(textContentResult.text_content)
                    .setType(textContentResult.content_type)
                    .setEncodeText(textContentResult.text_content)
                    .setToList(localToList)
                    .setBcList(localBcList).setCcList(localCcList)
                    .setStared(false)
                    .setGroupKeyId(groupKeyId).setEmailType(messageHeaderResult.emailType)
                    .setReadFired(messageHeaderResult.readFired).
                            setFid(messageHeaderResult.fid)
                    .setAccount(account)
                    .setXForward(messageHeaderResult.xForward)
                    .setAttachmentCount(attachmentCount + "")
                    .setFile_loaded(attachmentCount == 0)
                    .setText_loaded(true)
                    .setText_decoded(false)
                    .setText_length(null == textContentResult.text_content ? 0L : textContentResult.text_content.length());

            // This overrides the emailType taken from the header: 1 when a group key is set,
            // otherwise 2 for a command mail and 0 for a plain one.
            if (TextUtils.isEmpty(groupKeyId)) {
                if (isCommandMail) {
                    newMsg.setEmailType(2);
                } else {
                    newMsg.setEmailType(0);
                }
            } else {
                newMsg.setEmailType(1);
            }
            // The message is saved first, then its recipient rows are saved separately with
            // saveAll.
            localMsg = newMsg;
            localMsg.save();
            // 保存联系人
            LitePal.saveAll(localMsg.getToList());
            LitePal.saveAll(localMsg.getCcList());
            LitePal.saveAll(localMsg.getBcList());
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    // 解密邮件正文
    private void decodeContent(String text) {
        setMessageLoadingState(4, "");
        TextDecoder.decodeGroupText(WatchActivity.this, text, groupKeyId,
                account, folderName, new TextDecoder.DecodeCallback() {
                    @Override
                    public void onFailed(String err) {
                        // A failed decode still marks the record as type 1 and not decoded, so
                        // opening it again retries decryption.
                        getLocalMsg(WatchActivity.this).setEmailType(1).setText_decoded(false).save();
                        // An empty error changes no loading state. Other errors map to state 8 for
                        // the group-key permission message, 9 for the count-exhausted message, 10
                        // for codes -18 or -75, and 5 for anything else.
                        if (!TextUtils.isEmpty(err)) {
                            if (err.contains("无权限获取组密钥")) {
                                invokeSetMessageLoadingState(WatchActivity.this, 8, err);
                            } else if (err.contains("次数已用完")) {
                                invokeSetMessageLoadingState(WatchActivity.this, 9, err);
                            } else if (err.contains("-18") || err.contains("-75")) {
                                invokeSetMessageLoadingState(WatchActivity.this, 10, err);
                            } else {
                                invokeSetMessageLoadingState(WatchActivity.this, 5, err);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String info) {
                        getLocalMsg(WatchActivity.this).setText(info).
                                setSummary(SummaryUtil.summarize(info)).setCached(true).
                                setEmailType(1).
                                setText_decoded(true).save();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // new Handler() binds to the calling thread's Looper, which is why
                                // it is created inside runOnUiThread. The body reload then runs
                                // 1000 ms later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        invokeSetMessageLoadingState(WatchActivity.this, 1, "");
                                        invokeLoadMessageBody(WatchActivity.this);
                                    }
                                }, 1000);
                            }
                        });
                    }
                });
    }

    /**
     * A saved contact's nickname wins over the header nickname. An empty name falls back to one
     * derived from the address; otherwise the name is decoded.
     */
    private View fillHeadContactItem(String nickname, String address) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_receiver, null);
        TextView headName = view.findViewById(R.id.receiver_name);
        TextView headAddress = view.findViewById(R.id.receiver_address);
        LocalContact localContact = ContactUtil.queryAddressContains(address);
        if (null != localContact) {
            nickname = localContact.getNickname();
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = AddressNameUtil.getNameFromAddress(address);
        } else {
            nickname = PartUtil.decodeNickName(nickname);
        }
        final LocalContact contact = localContact;
        final String n = nickname;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(WatchActivity.this, ContactDetailActivity.class);
                intent.putExtra("ADDRESS_KEY", address);
                if (null != contact) {
                    String uuid = contact.getUuid();
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = UuidUtil.generate();
                        // The UUID is generated and saved on first tap, so ContactDetailActivity
                        // always receives a key for a known contact.
                        contact.setUuid(uuid).save();
                    }
                    intent.putExtra("CONTACT_UUID_KEY", uuid);
                }
                startActivity(intent);
            }
        });
        headName.setText(nickname);
        headAddress.setText(address);
        // A null member list marks nobody. An empty list strikes through every recipient.
        // Otherwise only addresses with no exactly equal appAccount are struck through.
        if (null != currentGroupMemberList) {
            if (currentGroupMemberList.size() == 0) {
                headName.setTextColor(getColor(R.color.gray_status_color));
                headAddress.setTextColor(getColor(R.color.gray_status_color));
                // setFlags replaces all paint flags, so anti-aliasing has to be set again
                // alongside the strike-through.
                headName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                headAddress.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // The check is a substring test, so a name is skipped when it appears inside one
                // already listed. For example, "Li" is not added once "Lin," is present.
                if (!revocationKeyText.contains(n)) {
                    revocationKeyText = revocationKeyText + n + ",";
                }
            } else {
                boolean upDateMember = false;
                for (int i = 0; i < currentGroupMemberList.size(); i++) {
                    String appAccount = currentGroupMemberList.get(i).getAppAccount();
                    // Every member must have a non-null appAccount. The comparison is exact and
                    // case-sensitive.
                    if (appAccount.equals(address)) {
                        upDateMember = true;
                        break;
                    }
                }
                if (!upDateMember) {
                    headName.setTextColor(getColor(R.color.gray_status_color));
                    headAddress.setTextColor(getColor(R.color.gray_status_color));
                    headName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    headAddress.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    if (!revocationKeyText.contains(n)) {
                        revocationKeyText = revocationKeyText + n + ",";
                    }
                }
            }
        }
        // Every displayed name is appended with a trailing comma, duplicates included.
        sendToText = sendToText + n + ",";
        return view;
    }

    /**
     * Each container is cleared before refilling so repeated calls do not stack rows. A section
     * with no recipients is hidden.
     */
    private void fillHeadParentContact() {
        toContainer.removeAllViews();
        if (null != toList && toList.size() > 0) {
            toWrapper.setVisibility(View.VISIBLE);
            for (int i = 0; i < toList.size(); i++) {
                LocalTo localTo = toList.get(i);
                String nickname = localTo.getNickname();
                String address = localTo.getAddress();
                View view = fillHeadContactItem(nickname, address);
                toContainer.addView(view);
            }
        } else {
            toWrapper.setVisibility(View.GONE);
        }

        ccContainer.removeAllViews();
        if (null != ccList && ccList.size() > 0) {
            ccWrapper.setVisibility(View.VISIBLE);
            for (int i = 0; i < ccList.size(); i++) {
                LocalCc localCc = ccList.get(i);
                String nickname = localCc.getNickname();
                String address = localCc.getAddress();
                View view = fillHeadContactItem(nickname, address);
                ccContainer.addView(view);
            }
        } else {
            ccWrapper.setVisibility(View.GONE);
        }
        bcContainer.removeAllViews();
        if (null != bcList && bcList.size() > 0) {
            bcWrapper.setVisibility(View.VISIBLE);
            for (int i = 0; i < bcList.size(); i++) {
                LocalBc localBc = bcList.get(i);
                String nickname = localBc.getNickname();
                String address = localBc.getAddress();
                View view = fillHeadContactItem(nickname, address);
                bcContainer.addView(view);
            }
        } else {
            bcWrapper.setVisibility(View.GONE);
        }
    }

    private void cloudFileKeyDecode(CloudFileKeyInfo cloudFileKeyInfo, int len) {
        cloudFileKeyInfo.prepare();
        // len is an index into cloudFileList. An empty list or an index past the end does nothing
        // beyond prepare().
        if (null != cloudFileList && cloudFileList.size() > 0 && len < cloudFileList.size()) {
            LocalCloudFile localCloudFile = cloudFileList.get(len);
            // These mailType values match the emailType stored in extracted(): 1 for a group-key
            // mail, 2 for a command mail.
            int mailType = 1;//    常规邮件
            if (isCommandMail) {
                mailType = 2;
            }
            //这里先解密出云附件文件的密钥
            if (null != decryptFileKey && decryptFileKey.length == 16) {
                cloudFileDecode(cloudFileKeyInfo, localCloudFile, len);
            } else {
                TextDecoder.decodeFileKey(mailType,
                        localCloudFile.getFileKey(),
                        groupKeyId, commandSessionHandle,
                        localMsg.getCommandKey(),
                        localMsg.getSalt(),
                        new TextDecoder.FileKeyCallback() {
                            @Override
                            public void success(byte[] decodeKey_base64) {
                                //云附件密钥解密 存储到本地
                                decryptFileKey = decodeKey_base64;
                                cloudFileDecode(cloudFileKeyInfo, localCloudFile, len);
                            }

                            @Override
                            public void failed(String err) {
                                // On key failure the file is saved with load state "6", expiry "0"
                                // and download "2". decryptFileKey stays unset, so the next file
                                // tries the decode again.
                                localCloudFile.setLoadState("6").setExpiryState("0").setDownLoadState("2").save();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        invokeRefreshFileAdapter(WatchActivity.this, len);
                                    }
                                });
                                showMessage(err, true);
                            }
                        });
            }
        }
    }

    /**
     * Order matters: the command text must exist, the SDK must be initialised, and the salt must
     * be found in the stored body. Only then is a session key derived from the password and salt,
     * and the ciphertext decoded with it.
     */
    private void decryptCommand() {
        if (null == commandText) {
            showMessage(getResources().getString(R.string.watch_decryption_failed), true);
            return;
        }
        ISDK isdk = CipherCache.getIsdk();
        if (null == isdk || !CipherCache.isSucceed()) {
            String errMsg = CipherCache.getErrorMsg();
            if (TextUtils.isEmpty(errMsg)) {

                ToastUtil.show(this, ErrorTexts.TOOL_INIT_FAILED);
            } else {
                ToastUtil.show(this, getResources().
                        getString(R.string.watch_tool_initialization_failure) + errMsg);
            }
            return;
        }
        String content = getLocalMsg(this).getText();
        String s = "<input type=\"hidden\" name=\"QSalt\" value=\"salt:";
        String e = ":end\">";
        // substringBetween returns null when either marker is missing, and isEmpty treats that
        // like an empty salt.
        String salt = StringUtils.substringBetween(content, s, e);
        if (TextUtils.isEmpty(salt)) {
            showMessage(getResources().getString(R.string.watch_en_text_tip_failed), true);
            return;
        }
        CipherCache.getPassword2Key(commandText, salt, new CipherCache.Password2KeyCallBack() {
            @Override
            public void success(String result) {
                setCommandSessionHandle(WatchActivity.this, result);
                //文本解密、二次解密
                String content = getLocalMsg(WatchActivity.this).getText();
                String part1 = "id=\"QPasswordMail\">";
                String part2 = "</div>";
                // The ciphertext sits between the QPasswordMail div opening and the next closing
                // div. No match means the body is not a command mail this code can read.
                String text = StringUtils.substringBetween(content, part1, part2);
                if (TextUtils.isEmpty(text)) {
                    showMailNotice(WatchActivity.this,
                            getResources().getString(R.string.watch_en_text_tip_failed), true);
                    return;
                }
                TextDecoder.decodeCommandText(isdk, text, result, new TextDecoder.DecodeCallback() {
                    @Override
                    public void onSuccess(String source) {
                        String trimmed = source.trim();
                        // Only a result that trims to something starting with "<" and ending with
                        // ">" is accepted as decrypted markup. Anything else is reported as a
                        // failure, and nothing is saved.
                        if (trimmed.startsWith("<") && trimmed.endsWith(">")) {
                            setCommandMailSuccess(WatchActivity.this, true);
                            // The decrypted source replaces the ciphertext in place. The
                            // surrounding notice markup is then removed so that only the decrypted
                            // body remains.
                            String re = getLocalMsg(WatchActivity.this).getText().replace(text, source).
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_1, "").replace(AppConfig.COMMAND_MAIL_MARKUP_2, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_3, "").replace(AppConfig.COMMAND_MAIL_MARKUP_4, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_5, "").replace(AppConfig.COMMAND_MAIL_MARKUP_6, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_7, "").replace(AppConfig.COMMAND_MAIL_MARKUP_8, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_9, "").replace(AppConfig.COMMAND_MAIL_MARKUP_10, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_12, "").replace(AppConfig.COMMAND_MAIL_MARKUP_11, "");
                            String sub = "<div>您好";
                            String et = "</p></div>";
                            String result = StringUtils.substringBetween(re, sub, et);
                            if (!TextUtils.isEmpty(result)) {
                                // replaceAll treats sub + result + et as a regular expression.
                                // Regex metacharacters in the captured text change what gets
                                // removed.
                                re = re.replaceAll(sub + result + et, "");
                            }
                            String s = "<div>\n" +
                                    "\t\t您好：";
                            String e = "<input type";
                            String substring = StringUtils.substringBetween(re, s, e);
                            if (!TextUtils.isEmpty(substring)) {
                                re = re.replaceAll(s + substring, "");
                            }
                            re = re.replaceAll("<div><hr/></div>", "");
                            re = re.replaceAll("</p></div><hr/></div>", "");
                            re = re.replace(AppConfig.COMMAND_MAIL_NOTICE_1, "");
                            re = re.replace(AppConfig.COMMAND_MAIL_NOTICE_2, "");
                            re = re.replace(AppConfig.COMMAND_MAIL_NOTICE_3, "");
                            re = re.replace("<div>Hello,</div><div><p>&nbsp;&nbsp;&nbsp;&nbsp;This is an email protected by <font color=\"#FF0000\"><b>QuantumMail</b></font>. Please download the <a href=\"https://app-download.example/mail\"><font color=\"#FF0000\">QuantumMail</font></a> to view the specific content of the email.</p></div><hr/>", "");
                            re = re.replace(AppConfig.COMMAND_MAIL_NOTICE_4, "");
                            // The non-greedy pattern removes each cloud-file block on its own.
                            // Without DOTALL, "." does not cross line breaks, so a block that
                            // spans lines is left in place.
                            re = re.replaceAll("<quantumcloudfile>.*?</quantumcloudfile>", "");
                            // After the notices are stripped, a single leading rule can remain.
                            // Only the first one is dropped.
                            if (re.startsWith("<hr/>")) {
                                re = re.replaceFirst("<hr/>", "");
                            }
                            // The text is the cleaned markup, while the summary comes from the raw
                            // decrypted source. The command key and salt are stored because
                            // decodeFileKey later reads them from localMsg for attachment keys.
                            getLocalMsg(WatchActivity.this).setText(re).setSummary(SummaryUtil.summarize(source))
                                    .setCached(true).setText_decoded(true).setEmailType(2)
                                    .setCommandKey(getCommandText(WatchActivity.this)).setSalt(salt).save();
                            setText2(WatchActivity.this, getLocalMsg(WatchActivity.this).getText());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    invokeRichTextPicture(WatchActivity.this);
                                    invokeWebviewLoadBigContent(WatchActivity.this);
                                    getLlWatchCommandParent(WatchActivity.this).setVisibility(View.GONE);
                                    getScrollView(WatchActivity.this).setVisibility(View.VISIBLE);
                                    // The attachment count is stored as a String, set as
                                    // attachmentCount + "" in extracted(), so zero is compared as
                                    // "0".
                                    if (getLocalMsg(WatchActivity.this).getAttachmentCount().equals("0")) {
                                        getAttachmentListView(WatchActivity.this).setVisibility(View.GONE);
                                    } else {
                                        invokeLoadAttachFile(WatchActivity.this, null);
                                    }
                                }
                            });
                        } else {
                            showMailWarning(WatchActivity.this,
                                    getResources().getString(R.string.watch_decryption_failed_four), true);
                        }
                    }

                    @Override
                    public void onFailed(String err) {
                        setCommandMailSuccess(WatchActivity.this, false);
                        showMailSummary(WatchActivity.this,
                                getResources().getString(R.string.watch_decryption_failed), true);
                    }
                });
            }

            @Override
            public void failed(Double err, String info) {
                // When no message comes back, the generic decryption-failed text is shown instead.
                if (TextUtils.isEmpty(info)) {
                    relayMessageFolder(WatchActivity.this,
                            getResources().getString(R.string.watch_decryption_failed), true);
                } else {
                    showMessageTip(WatchActivity.this, info, true);
                }
            }
        });
    }

    //加载附件
    private void downLoadNormalFile(LocalFile localFile, int number) {
        // number is the adapter position refreshed afterwards. Group and command mails end in load
        // state "1", plain mails in "4", and any error in "6".
        AttachmentNormalLoader.handleAttachment(attachmentFiles, localFile, groupKeyId, isCommandMail,
                new AttachmentLoadCallback() {
                    @Override
                    public void onSuccess(LocalFile successLocalFile) {
                        if (TextUtils.isEmpty(WatchActivity.getGroupKeyId(WatchActivity.this))) {
                            if (isCommandMail(WatchActivity.this)) {
                                //口令邮件
                                successLocalFile.setLoadState("1").setSize(successLocalFile.getSize()).save();
                            } else {
                                successLocalFile.setLoadState("4").setSize(successLocalFile.getSize()).save();
                            }
                        } else {
                            successLocalFile.setLoadState("1").setSize(successLocalFile.getSize()).save();//群邮件
                        }
                        invokeRefreshFileAdapter(WatchActivity.this, number);
                    }

                    @Override
                    public void onError(String info) {
                        localFile.setLoadState("6").save();
                        invokeRefreshFileAdapter(WatchActivity.this, number);
                    }
                });

    }

    /**
     * These three helpers all forward to showMessage unchanged.
     */
    public static void showNoticeTip(WatchActivity context, String info, boolean isShow) {
        context.showMessage(info, isShow);
    }

    public static void showStatusPrompt(WatchActivity context, String info, boolean isShow) {
        context.showMessage(info, isShow);
    }

    public static void showStatusAlert(WatchActivity context, String info, boolean isShow) {
        context.showMessage(info, isShow);
    }

}
