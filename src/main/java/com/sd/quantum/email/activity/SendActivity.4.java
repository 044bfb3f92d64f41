package com.sd.quantum.email.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.CloudFileHeadBean;
import com.sd.quantum.email.event.DraftMailDeleteEvent;
import com.sd.quantum.email.filepicker.PickerManager;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.DraftBox;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.richeditor.RichEditor;
import com.sd.quantum.email.table.LocalDraft;
import com.sd.quantum.email.widget.ScrollEditText;
import com.sd.quantum.email.widget.TagsEditText;
import com.smailnet.microkv.MicroKV;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.SaveDialog;
import unnamed.UuidUtil;
import unnamed.HtmlTextHelper;

/**
 * @desc 撰写邮件的页面
 */
public class SendActivity extends BaseActivity {
    public static Logger logger4 = LoggerFactory.getLogger(SendActivity.class);

    private TextView tv_ai_write_send, tv_ai_stop_generation;
    private ImageView iv_ai_optimize_copy;
    private ImageView iv_ai_optimize_regenerate;
    private TextView tv_ai_optimize_generate;
    private TextView tv_ai_optimize_stop_generation;

    private RelativeLayout rl_ai_optimize_result_tool;

    private TextView tv_ai_reply_send, tv_ai_reply_stop_generation;
    private EditText et_ai_reply_keyword;

    private ScrollEditText et_ai_keyword;
    private ScrollEditText et_ai_email_sub;

    private AiEmailContentAdapter aiWriteAdapter;
    private AiReplyEmailContentAdapter aiReplyAdapter;
    /**
     * 标签
     */
    private TagsEditText tetToEdit;
    /**
     * 正文编辑
     */
    private RichEditor mEditor;

    private Draft draft;

    public List<FileEntity> attachmentList = new ArrayList<>();
    /**
     * 收件人列表
     */
    public List<ContactItem> toContacts = new ArrayList<>();
    public List<ContactItem> ccContacts = new ArrayList<>();
    public List<ContactItem> bccContacts = new ArrayList<>();
    private boolean readFired = false;
    /**
     * 是否加密模式
     */
    private boolean sendEncrypted = true;
    private boolean mailSent = false;
    private ImageView ivForward;
    private TextView saveDraft;

    private List<AIChatListBean> chatList = new ArrayList<>();
    private List<AIChatListBean> replyChatList = new ArrayList<>();

    private Object mLock = new Object();

    /**
     * Parses the cloud-file JSON and appends one attachment of type 1 for each fidArr entry.
     * Existing entries are kept, so parsing the same JSON twice adds duplicates. Invalid or null
     * JSON is logged and adds nothing.
     */
    private void parseCloudJsonData(String fidJson) {
        CloudFileHeadBean fidHeadData = null;
        try {
            fidHeadData = new Gson().fromJson(fidJson, new TypeToken<CloudFileHeadBean>() {
            }.getType());
        } catch (Exception e) {
            logger4.info("SendActivityFid----parseCloudJsonData()---err===" + e.getMessage());
            e.getMessage();
        }
        if (fidHeadData != null) {
            fidHeadData.getFileKey();
            List<CloudFileHeadBean.FidArrBean> fidArrData = fidHeadData.getFidArr();
            if (null != fidArrData && fidArrData.size() > 0) {
                for (int i = 0; i < fidArrData.size(); i++) {
                    CloudFileHeadBean.FidArrBean fidData = fidArrData.get(i);
                    FileEntity mFile = new FileEntity();
                    mFile.setSize(fidData.getSize());
                    mFile.setFid(fidData.getFid());
                    String filenameTime = "";
                    try {
                        // URL-decoding turns "%20" and "+" into spaces, so "a%20b.txt" becomes "a
                        // b.txt". If decoding fails, the name or time stays "".
                        filenameTime = URLDecoder.decode(fidData.getTime(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String filenameName = "";
                    try {
                        filenameName = URLDecoder.decode(fidData.getFilename(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mFile.setFileName(filenameName);
                    mFile.setTime(filenameTime);
                    mFile.setType(1);
                    if (attachmentList != null) {
                        attachmentList.add(mFile);
                    }
                }
            }
        }
    }

    /**
     * Static helpers that forward to showMessage on the given instance.
     */
    public static void showMessageFirst(SendActivity sendActivity, String i, boolean b) {
        sendActivity.showMessage(i, b);
    }

    public static void showMessageSecond(SendActivity sendActivity, String i, boolean b) {
        sendActivity.showMessage(i, b);
    }

    /**
     * Status 0 means the result is still being generated, so only the stop button is shown. Any
     * other value hides stop and shows the result tools. Each view is null-checked, so this may
     * run before the views are bound.
     */
    private void refreshAiResultStatus(int status) {
        switch (status) {
            case 0:
                if (rl_ai_optimize_result_tool != null)
                    rl_ai_optimize_result_tool.setVisibility(View.GONE);
                if (iv_ai_optimize_copy != null)
                    iv_ai_optimize_copy.setVisibility(View.GONE);
                if (iv_ai_optimize_regenerate != null)
                    iv_ai_optimize_regenerate.setVisibility(View.GONE);
                if (tv_ai_optimize_generate != null)
                    tv_ai_optimize_generate.setVisibility(View.GONE);
                if (tv_ai_optimize_stop_generation != null)
                    tv_ai_optimize_stop_generation.setVisibility(View.VISIBLE);
                break;
            default:
                if (rl_ai_optimize_result_tool != null)
                    rl_ai_optimize_result_tool.setVisibility(View.VISIBLE);
                if (iv_ai_optimize_copy != null)
                    iv_ai_optimize_copy.setVisibility(View.VISIBLE);
                if (iv_ai_optimize_regenerate != null)
                    iv_ai_optimize_regenerate.setVisibility(View.VISIBLE);
                if (tv_ai_optimize_generate != null)
                    tv_ai_optimize_generate.setVisibility(View.VISIBLE);
                if (tv_ai_optimize_stop_generation != null)
                    tv_ai_optimize_stop_generation.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * currentListType 0 updates the write list and any other value updates the reply list. The
     * buttons and inputs are reset even when currentPosition is past the end of the list, in which
     * case no item is changed.
     */
    private void refreshStatus(int s, int currentPosition, StringBuilder fullResult, int currentListType) {
        //write
        if (currentListType == 0) {
            tv_ai_stop_generation.setVisibility(View.GONE);
            tv_ai_write_send.setVisibility(View.VISIBLE);
            if (et_ai_email_sub != null)
                et_ai_email_sub.setText("");
            if (et_ai_keyword != null)
                et_ai_keyword.setText("");
            if (currentPosition < chatList.size()) {
                AIChatListBean writeLastAiChatListBean = chatList.get(currentPosition);
                // Loading 2 marks the item as finished, and the full accumulated text replaces its
                // result.
                writeLastAiChatListBean.setLoading(2);
                writeLastAiChatListBean.setStatus(s);
                writeLastAiChatListBean.setResultContent(fullResult.toString());
                aiWriteAdapter.updateItem(chatList, currentPosition);
            }
        } else {
            tv_ai_reply_stop_generation.setVisibility(View.GONE);
            tv_ai_reply_send.setVisibility(View.VISIBLE);
            if (et_ai_reply_keyword != null)
                et_ai_reply_keyword.setText("");
            if (currentPosition < replyChatList.size()) {
                AIChatListBean replyLastAiChatListBean = replyChatList.get(currentPosition);
                replyLastAiChatListBean.setLoading(2);
                replyLastAiChatListBean.setStatus(s);
                replyLastAiChatListBean.setResultContent(fullResult.toString());
                aiReplyAdapter.updateItem(replyChatList, currentPosition);
            }
        }
    }

    public static void showMessageThird(SendActivity sendActivity, String i, boolean b) {
        sendActivity.showMessage(i, b);
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // Saves to the IMAP draft box. At least one recipient is required, or a message is shown
        // and nothing is saved.
        String subject = ((EditText) findViewById(R.id.activity_send_subject_et)).getText().toString();
        String text = mEditor.getHtml();
        if (text == null)
            text = "";
        toContacts = tetToEdit.getTags();
        if (toContacts == null || toContacts.size() == 0) {
            showMessage(getResources().getString(R.string.edit_mail_enter_recipient), false);
            return;
        }
        MicroKV config = MicroKV.d("config", true);
        // This local list holds File objects and shadows the attachment field, which is reached
        // through this.attachmentList.
        List<File> attachmentList = new ArrayList<>();
        if (null != this.attachmentList && this.attachmentList.size() > 0) {
            for (FileEntity mFile : this.attachmentList) {
                attachmentList.add(new File(mFile.getPath()));
            }
        }
        //TO
        Set<String> to = new HashSet<>();
        for (ContactItem contact : toContacts)
            to.add(contact.address);
        //CC
        Set<String> cc = new HashSet<>();
        for (ContactItem contact : ccContacts)
            cc.add(contact.address);

        //BCC
        Set<String> bcc = new HashSet<>();

        Draft draft = new Draft()
                .setNickname(config.g("nickname"))
                .setTo(to)
                .setCc(cc)
                .setBcc(bcc)
                .setSubject(subject)
                .setText(text)
                .setEncrypt(sendEncrypted)
                .setFired(readFired)
                .setXForward(ivForward.getVisibility() == View.GONE)
                .setAttachmentList(attachmentList);

        DraftBox dbox = EmailKit.useIMAPService(EmailApplication.getConfig()).getDraftBox();
        showProgressDialog2(this, getResources().getString(R.string.edit_mail_saving_draft), false, false);
        dbox.saveMsg(draft, new EmailKit.GetOperateCallback() {
            @Override
            public void onFailure(String errMsg) {
                setSavingProgress(SendActivity.this, true);
                applyTitleText(SendActivity.this, getResources().getString(R.string.common_save_failure) + ":" + errMsg, true);
            }

            @Override
            public void onSuccess() {
                setSendingProgress(SendActivity.this, true);
                applyStatusText(SendActivity.this, getResources().getString(R.string.common_save_successfully), true);
            }
        });
    }

    private void saveLocalDraft() {
        // mailSent is read under mLock. Once a mail has been sent the screen is left at once, with
        // no save dialog.
        synchronized (mLock) {
            if (!mailSent) {
                SaveDialog dialog = new SaveDialog(this);
                dialog.setLeaveCallback(new SaveDialog.LeaveCallback() {
                    @Override
                    public void onLeave() {
                        // Leaving without saving also clears the shared picker selection, so the
                        // next compose starts with no selected files.
                        dialog.dismiss();
                        SendActivity.this.onBackPressed();
                        PickerManager.getInstance().selectedFiles.clear();
                    }
                });
                dialog.setCancelCallback(new SaveDialog.CancelCallback() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.setSaveCallback(new SaveDialog.SaveCallback() {
                    @Override
                    public void SaveOnClick() {
                        String subject = ((EditText) findViewById(R.id.activity_send_subject_et)).getText().toString();
                        String html = getEditor(SendActivity.this).getHtml();
                        if (html == null) {
                            html = "";
                        }
                        // A space is appended to each field before its tags are read. The lists
                        // are then passed through invokeHandleAddress, and the activity's own to,
                        // cc and bcc lists are replaced by the result.
                        getTetToEdit(SendActivity.this).append(" ");
                        toContacts = getTetToEdit(SendActivity.this).getTags();
                        toContacts = invokeHandleAddress(SendActivity.this, toContacts);
                        getTetCcEdit(SendActivity.this).append(" ");
                        ccContacts = getTetCcEdit(SendActivity.this).getTags();
                        ccContacts = invokeHandleAddress(SendActivity.this, ccContacts);
                        getTetBccEdit(SendActivity.this).append(" ");
                        bccContacts = getTetBccEdit(SendActivity.this).getTags();
                        bccContacts = invokeHandleAddress(SendActivity.this, bccContacts);
                        // Addresses are joined with two spaces and the ends trimmed. For example,
                        // a@x and b@y give "a@x  b@y", and an empty list gives "".
                        String DraftToStr = "";
                        if (toContacts != null && toContacts.size() >= 0) {
                            for (ContactItem contact : toContacts) {
                                DraftToStr += contact.address + "  ";
                            }
                            DraftToStr = DraftToStr.trim();
                        }

                        String DraftCcStr = "";
                        if (ccContacts != null && ccContacts.size() >= 0) {
                            for (ContactItem contact : ccContacts) {
                                DraftCcStr += contact.address + "  ";
                            }
                            DraftCcStr = DraftCcStr.trim();
                        }

                        String DraftBccStr = "";
                        if (null != bccContacts && bccContacts.size() >= 0) {
                            for (ContactItem contact : bccContacts) {
                                DraftBccStr += contact.address + "  ";
                            }
                            DraftBccStr = DraftBccStr.trim();
                        }
                        // The body is compared as plain text, so markup alone does not make a
                        // draft count as non-empty.
                        String parseTextstr = HtmlTextHelper.toPlainText(html);
                        EmailKit.Config accountConfig = EmailApplication.getConfig();
                        String kmailContent = "发自示例邮箱APP" + accountConfig.getNickName() + accountConfig.getAccount();
                        // Nothing is saved when no address, no subject and no body text longer
                        // than the signature line exist. For example, with a 24-character
                        // signature line, a plain body of 24 characters still counts as empty and
                        // only the tip is shown.
                        if (DraftToStr.isEmpty() && DraftCcStr.isEmpty() && DraftBccStr.isEmpty() && subject.isEmpty() && parseTextstr.length() <= kmailContent.length()) {
                            applyHintText(SendActivity.this, getResources().getString(R.string.edit_mail_draft_save_tip), false);
                            return;
                        }
                        // The draft is built before the local record is filled in. A LocalDraft is
                        // created only on the first save, with a new uuid and the reply, folder,
                        // type and account values. Later saves reuse it and overwrite only the
                        // addresses, subject, text and group fields.
                        Draft draft = invokeCreateDraft(SendActivity.this);
                        if (getLocalDraft(SendActivity.this) == null) {
                            setLocalDraft(SendActivity.this, new LocalDraft());
                            getLocalDraft(SendActivity.this).setUuid(UuidUtil.generate());
                            getLocalDraft(SendActivity.this).setReplyUid(getSrcUid(SendActivity.this));
                            getLocalDraft(SendActivity.this).setFolderName(getSrcFolder(SendActivity.this));
                            getLocalDraft(SendActivity.this).setDraftType(getDraftType(SendActivity.this));
                            getLocalDraft(SendActivity.this).setAccount(EmailApplication.getConfig().getAccount());
                        }
                        getLocalDraft(SendActivity.this).setAddressCC(DraftCcStr);
                        getLocalDraft(SendActivity.this).setAddressTo(DraftToStr);
                        getLocalDraft(SendActivity.this).setAddressBcc(DraftBccStr);
                        getLocalDraft(SendActivity.this).setSubject(subject);
                        getLocalDraft(SendActivity.this).setText(html);
                        getLocalDraft(SendActivity.this).setSrc_group_key_id(getSrcGroupKeyId(SendActivity.this));/*保存群组的keyId*/
                        getLocalDraft(SendActivity.this).setSrc_forward_enabled(getSrcForwardEnabled(SendActivity.this));/*保存群组是否允许转发*/
                        DraftBox dbox = EmailKit.useIMAPService(EmailApplication.getConfig()).getDraftBox();
                        dbox.saveMsg(draft, new EmailKit.GetOperateCallback() {
                            @Override
                            public void onFailure(String errMsg) {
                                String msg = "";
                                if (errMsg.isEmpty()) {
                                    msg = getResources().getString(R.string.edit_mail_failed_save_draft_box);
                                } else
                                    msg = errMsg;
                                applyNoticeText(SendActivity.this, msg, false);
                            }

                            @Override
                            public void onSuccess() {
                                applyLabelText(SendActivity.this, getResources().getString(R.string.edit_mail_saved_draft_box), false);
                                // The draft deletion runs only after a successful save, and only
                                // when isAiReady returns false.
                                if (!isAiReady(SendActivity.this)) {
                                    invokeDrafMailDelete(SendActivity.this);
                                }
                            }
                        });
                        // The dialog is dismissed, the event is posted and the screen is left
                        // right after saveMsg is started, without waiting for its callback, so
                        // onSuccess or onFailure may run after the activity has been left.
                        dialog.dismiss();
                        EventBus.getDefault().post(DraftMailDeleteEvent.create("1"));
                        SendActivity.this.onBackPressed();
                    }
                });
                dialog.show();
            } else {
                onBackPressed();
            }
        }
    }

}
