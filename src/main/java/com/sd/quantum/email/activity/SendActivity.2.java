package com.sd.quantum.email.activity;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.event.DraftSaveDeleteEvent;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.filepicker.PickerManager;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.EmailUtils;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.richeditor.RichEditor;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.EmailWidgetHelper;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.AiInstructionDialog;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.AddressNameUtil;
import unnamed.AnimationEndListener;
import unnamed.BadgeUtil;
import unnamed.ErrorCodes;
import unnamed.ErrorTexts;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.ResponseParser;
import unnamed.ScreenUtil2;
import unnamed.UuidUtil;

public class SendActivity extends BaseActivity {

    /**
     * Static flags are shared by every instance of this screen, not kept per activity.
     */
    public static class EditorStateFlags {
        public static boolean boldOn;
        public static boolean italicOn;
        public static boolean underlineOn;
        public static boolean editorActive;
        public static boolean editorFocused;
        public static boolean alignCenterOn;
        public static boolean strikeThroughOn;
    }
    private TextView send;
    private boolean readFired = false;
    /**
     * Mail is encrypted unless this is turned off.
     */
    private boolean sendEncrypted = true;
    private boolean forwardEnabled = true;
    private boolean isCommandMail = false;
    private String commandText = "";

    private LinearLayout llConfig;
    private RichEditor mEditor;
    private HorizontalScrollView hzRichText;
    private ImageView ivOpenRich;
    public ActivityResultLauncher<Intent> attachmentSheet;
    private boolean openConfig = true;
    private byte[] fileKey;
    public static Logger logger = LoggerFactory.getLogger(SendActivity.class);
    public List<FileEntity> attachmentList = new ArrayList<>();
    public List<ContactItem> toContacts = new ArrayList<>();
    public List<ContactItem> ccContacts = new ArrayList<>();
    public List<ContactItem> bccContacts = new ArrayList<>();
    public ListView contactListView;
    private EditText et_ai_optimize_result;
    private BottomSheetDialog aiResultDialog;
    private BottomSheetDialog aiWriteDialog;
    private BottomSheetDialog aiReplyEmailDialog;
    private BottomSheetDialog aiWriteAssistantDialog;

    private List<AIChatListBean> chatList = new ArrayList<>();
    private List<AIChatListBean> replyChatList = new ArrayList<>();

    /**
     * Counts as finished only once every per-attachment thread has run; each thread downloads one
     * attachment part to local storage.
     */
    private void analyzeMailFile(Message message) {
        new ArrayList<>();
        try {
            List attachmentParts = PartUtil.getAttachmentPart(message, new ArrayList<>());
            if (attachmentParts.size() > 0) {
                // Each thread is named after the index of the attachment it loads
                Runnable loadTask = new Runnable() {
                    @Override
                    public void run() {
                        // The thread name is the attachment index set at thread start, e.g. "0",
                        // "1", "2" for three parts. Running this task on a thread with any other
                        // name throws NumberFormatException here.
                        int index = Integer.parseInt(Thread.currentThread().getName());
                        // An index past the end of the part list skips the download, but the
                        // counter below still advances for it.
                        if (index < attachmentParts.size()) {
                            Part part = (BodyPart) attachmentParts.get(index);
                            if (part != null) {
                                try {
                                    EmailKit.Config config = EmailApplication.getConfig();
                                    IMAPStore store = EmailUtils.getStore(config);
                                    IMAPFolder folder = EmailUtils.getFolder(getFolderName(SendActivity.this), store, config);
                                    if (folder != null && !folder.isOpen()) {
                                        folder.open(Folder.READ_WRITE);
                                    }
                                    InputStream inputStream = part.getInputStream();
                                    if (inputStream != null) {
                                        LocalFile file = new LocalFile();
                                        int available = inputStream.available();
                                        String fileName = PartUtil.decodeText(part.getFileName());
                                        file.setSize(available);
                                        file.setFileStream(inputStream);
                                        file.setName(fileName);
                                        // Only the last segment of the attachment's own file name
                                        // is appended to the local directory.
                                        file.setPath(getPath2(SendActivity.this) + localFileName(fileName));
                                        invokeDownLoadNormalFile(SendActivity.this, file, index);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached after a caught load failure too, so one failed attachment does
                        // not stop the list from being shown.
                        setNumR(SendActivity.this, getNumR(SendActivity.this) + 1);
                        // The last finished thread shows the attachment list
                        if (getNumR(SendActivity.this) == attachmentParts.size()) {
                            if (getFileListView(SendActivity.this) != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Handler is created inside runOnUiThread, so it binds
                                        // to the main looper. The list is shown 500 ms later.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getFileListView(SendActivity.this).getVisibility() == View.GONE) {
                                                    getFileListView(SendActivity.this).setVisibility(View.VISIBLE);
                                                }
                                                if (getFileAdapter(SendActivity.this) != null) {
                                                    getFileAdapter(SendActivity.this).refresh();
                                                }
                                            }
                                        }, 500L);
                                    }
                                });
                            }
                            // Resets the count so a later call starts again from zero. Otherwise a
                            // second message with, say, 2 parts would never match after an earlier
                            // count of 3.
                            setNumR(SendActivity.this, 0);
                        }
                    }
                };
                for (int i = 0; i < attachmentParts.size(); i++) {
                    // Thread names carry the index read back at the start of the task.
                    new Thread(loadTask, "" + i).start();
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reduces a name to its last path segment, treating backslashes as separators too. For
     * example, "a\\b/c.pdf" gives "c.pdf". "." and ".." become "_" and "__", so a result never
     * names the directory itself or its parent. A null name gives null.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name.replace('\\', '/')).getName();
        if (base.equals(".") || base.equals("..")) {
            return base.replace('.', '_');
        }
        return base;
    }

    public static void forwardStatusTip(SendActivity activity, String str, boolean flag) {
        activity.showMessage(str, flag);
    }

    public static void forwardErrorTip(SendActivity activity, String str, boolean flag) {
        activity.showMessage(str, flag);
    }

    /**
     * Each child must be a RelativeLayout whose first child is an ImageView, or the casts throw.
     * Color.alpha(0) is 0, so every swatch background becomes transparent.
     */
    private void clearColorPosition(LinearLayout linearLayout) {
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((ImageView) ((RelativeLayout) linearLayout.getChildAt(i)).getChildAt(0)).setBackgroundColor(Color.alpha(0));
        }
    }

    /**
     * Type 0 asks for confirmation when the result field holds text and closes at once when it is
     * empty. Any other type closes the result dialog and the assistant dialog without asking.
     */
    private void closeAiResultDialog(int type) {
        if (aiResultDialog != null) {
            if (type == 0) {
                String trim = "";
                if (et_ai_optimize_result != null) {
                    trim = et_ai_optimize_result.getText().toString().trim();
                }
                if (TextUtils.isEmpty(trim)) {
                    aiResultDialog.dismiss();
                } else {
                    AiInstructionDialog dialogTwo = new AiInstructionDialog(SendActivity.this);
                    dialogTwo.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                        @Override
                        public void SaveOnClick() {
                            dialogTwo.dismiss();
                            getAiResultDialog(SendActivity.this).dismiss();
                        }
                    });
                    dialogTwo.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                        @Override
                        public void onCancel() {
                            dialogTwo.dismiss();
                        }
                    });
                    dialogTwo.show();
                    dialogTwo.setTitle(FolderUtils.getStringById(R.string.ai_write_dialog_title));
                    dialogTwo.setTip(FolderUtils.getStringById(R.string.ai_write_dialog_tip));
                }
            } else {
                aiResultDialog.dismiss();
                if (aiWriteAssistantDialog != null) {
                    aiWriteAssistantDialog.dismiss();
                }
            }
        }
    }

    private void closeOpenText() {
        // The open state slides llConfig back to a 10 dp offset and hides the rich-text bar at
        // once. The other state shrinks llConfig to zero width and shifts it left by half its
        // width. The bar is shown only after that 200 ms animation ends.
        if (openConfig) {
            hzRichText.setVisibility(View.GONE);
            ivOpenRich.setImageDrawable(getResources().getDrawable(R.drawable.ic_rich_text));
            ivOpenRich.setColorFilter(Color.BLACK);
            llConfig.animate().scaleXBy(0).scaleX(1).x(ScreenUtil2.dpToPx(this, 10)).scaleY(1).setDuration(200).setListener(new AnimationEndListener()).start();

        } else {
            llConfig.animate().scaleXBy(0).scaleX(0).x(-llConfig.getWidth() / 2).scaleY(1).setDuration(200).setListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    getHzRichText(SendActivity.this).setVisibility(View.VISIBLE);
                    getIvOpenRich(SendActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.done));
                    getIvOpenRich(SendActivity.this).setColorFilter(getStateCode(SendActivity.this));
                }
            }).start();
        }
    }

    /**
     * Type 2 drops the reply history and closes without asking. Types 0 and 1 ask first when
     * history exists. Type 1 then reopens an empty reply dialog. Type 0 and type 1 use different
     * confirmation texts.
     */
    private void closeReplyDialog(int type) {
        if (type == 2) {
            replyChatList = new ArrayList<>();
            if (aiReplyEmailDialog != null) {
                aiReplyEmailDialog.dismiss();
                stopPlay(2);
            }
        } else {
            if (replyChatList != null && replyChatList.size() > 0) {
                AiInstructionDialog dialogTwo = new AiInstructionDialog(SendActivity.this);
                dialogTwo.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                    @Override
                    public void SaveOnClick() {
                        // History is cleared before the dialog closes, so a reopened dialog starts
                        // empty.
                        setReplyChatList(SendActivity.this, new ArrayList<>());
                        dialogTwo.dismiss();
                        if (getAiReplyEmailDialog(SendActivity.this) != null) {
                            getAiReplyEmailDialog(SendActivity.this).dismiss();
                            stopPlayback(SendActivity.this, 2);
                            if (type == 1) {
                                invokeShowAiReplyEmailDialog(SendActivity.this);
                            }
                        }
                    }
                });
                dialogTwo.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                    @Override
                    public void onCancel() {
                        dialogTwo.dismiss();
                    }
                });
                dialogTwo.show();
                if (type == 0) {
                    dialogTwo.setTitle(FolderUtils.getStringById(R.string.ai_write_dialog_title));
                    dialogTwo.setTip(FolderUtils.getStringById(R.string.ai_write_dialog_tip));
                } else {
                    dialogTwo.setTitle(FolderUtils.getStringById(R.string.ai_write_dialog_title_two));
                    dialogTwo.setTip(FolderUtils.getStringById(R.string.ai_write_dialog_tip_two));
                }
            } else {
                if (aiReplyEmailDialog != null) {
                    aiReplyEmailDialog.dismiss();
                    stopPlay(2);
                    if (type == 1) {
                        showAiReplyEmailDialog();
                    }
                }
            }
        }
    }

    /**
     * Same rules as the reply dialog: confirm only when chat history exists, and reopen a fresh
     * dialog for type 1.
     */
    private void closeWriteDialog(int type) {
        if (chatList != null && chatList.size() > 0) {
            AiInstructionDialog dialogTwo = new AiInstructionDialog(SendActivity.this);
            dialogTwo.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                @Override
                public void SaveOnClick() {
                    setChatList(SendActivity.this, new ArrayList<>());
                    dialogTwo.dismiss();
                    if (getAiWriteDialog(SendActivity.this) != null) {
                        getAiWriteDialog(SendActivity.this).dismiss();
                        stopPlayback(SendActivity.this, 2);
                        if (type == 1) {
                            invokeShowAiWriteEmailDialog(SendActivity.this);
                        }
                    }
                }
            });
            dialogTwo.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                @Override
                public void onCancel() {
                    dialogTwo.dismiss();
                }
            });
            dialogTwo.show();
            if (type == 0) {
                dialogTwo.setTitle(FolderUtils.getStringById(R.string.ai_write_dialog_title));
                dialogTwo.setTip(FolderUtils.getStringById(R.string.ai_write_dialog_tip));
            } else {
                dialogTwo.setTitle(FolderUtils.getStringById(R.string.ai_write_dialog_title_two));
                dialogTwo.setTip(FolderUtils.getStringById(R.string.ai_write_dialog_tip_two));
            }
        } else {
            if (aiWriteDialog != null) {
                aiWriteDialog.dismiss();
                stopPlay(2);
                if (type == 1) {
                    showAiWriteEmailDialog();
                }
            }
        }
    }

    /**
     * The argument is the subject. Recipients are checked in the order to, cc, then bcc. The first
     * invalid address shows its own toast and stops before any progress dialog or send.
     */
    private void continueSendMsg(String str) {
        String cvhtml = mEditor.getHtml();
        // A null body is sent as an empty one.
        if (cvhtml == null) {
            cvhtml = "";
        }
        for (int i = 0; i < toContacts.size(); i++) {
            if (!AddressNameUtil.isValidAddress(toContacts.get(i).address)) {
                Toast.makeText(SendActivity.this, getResources().getString(R.string.edit_mail_recipient_format_tip), Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (ccContacts != null && ccContacts.size() > 0) {
            for (int i = 0; i < ccContacts.size(); i++) {
                if (!AddressNameUtil.isValidAddress(ccContacts.get(i).address)) {
                    Toast.makeText(SendActivity.this, getResources().getString(R.string.edit_mail_cc_format_tip), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        if (bccContacts != null && bccContacts.size() > 0) {
            for (int i = 0; i < bccContacts.size(); i++) {
                if (!AddressNameUtil.isValidAddress(bccContacts.get(i).address)) {
                    Toast.makeText(SendActivity.this, getResources().getString(R.string.edit_mail_bcc_format_tip), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        List<File> list = new ArrayList<>();
        //Cloud Link List
        List<FileEntity> list2 = new ArrayList<>();
        if (attachmentList != null && attachmentList.size() > 0) {
            for (FileEntity fileEntity : attachmentList) {
                //Cloud Link File Collection
                if (fileEntity.getType() == 1) {
                    list2.add(fileEntity);
                } else {
                    list.add(new File(fileEntity.getPath()));
                }
            }
        }
        // A LinkedHashSet drops repeated addresses within one field and keeps first-entry order,
        // e.g. [a, b, a] becomes [a, b]. An address in both To and Cc stays in both.
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
        for (ContactItem contacts : toContacts) {
            linkedHashSet.add(contacts.address);
        }
        LinkedHashSet<String> linkedHashSet2 = new LinkedHashSet<>();
        for (ContactItem contacts2 : ccContacts) {
            linkedHashSet2.add(contacts2.address);
        }
        LinkedHashSet<String> linkedHashSet3 = new LinkedHashSet<>();
        for (ContactItem contacts3 : bccContacts) {
            linkedHashSet3.add(contacts3.address);
        }


        String nickname = "";
        // The sender nickname comes from the local config row for the current account. It stays
        // empty when there is no row or the stored nickname is empty.
        LocalConfig config = LitePal.where("account = ?", EmailApplication.getConfig().getAccount())
                .findFirst(LocalConfig.class);
        if (config != null) {
            String nickName = config.getNickName();
            if (!TextUtils.isEmpty(nickName)) {
                nickname = nickName;
            }
        }
        Draft draft = new Draft()
                .setNickname(nickname)
                .setTo(linkedHashSet)
                .setCc(linkedHashSet2)
                .setBcc(linkedHashSet3)
                .setSubject(str)
                .setText(cvhtml)
                .setEncrypt(sendEncrypted)
                .setCommandMail(isCommandMail)
                //Read marker
                .setFired(readFired)
                //Forward/Reply/Forward Header Marks
                .setXForward(forwardEnabled)
                //ID of this mail
                .setxQuantumUUID(UuidUtil.generate())
                //Normal attachment files to be sent
                .setAttachmentList(list)
                //Cloud sync file
                .setCloudList(list2);

        if (isCommandMail) {
            draft.setCommandText(commandText);
        }
        //Command mails count as encrypted mails
        boolean isEn = (isCommandMail || sendEncrypted) ? true : false;
        //Whether cloud attachments are included
        boolean hasCloud = hasCloudFile();
        //Encrypted mails with cloud attachments carry the 16-byte file key
        if (isEn && hasCloud && fileKey != null && fileKey.length == 16) {
            // The key is attached only when all four conditions hold. A key of any other length,
            // or a null key, is left off even for encrypted mail with cloud files.
            draft.setFileKey(fileKey);
        }
        // The progress dialog opens only after validation passes. Sending runs off the main thread
        // because SMTP is network I/O, which Android rejects on the main thread.
        showProgressDialog2(this, getResources().getString(R.string.common_email_being_sent), false, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                EmailKit.useSMTPService(EmailApplication.getConfig()).send(draft, new EmailKit.GetSendCallback() {
                    @Override
                    public void onFailure(String code) {

                        // Temporary files are removed and the upload flag is set before any
                        // message branch, so every failure path below gets this cleanup.
                        invokeDeleteTemporaryFile(SendActivity.this);
                        setUploadProgress(SendActivity.this, true);

                        if (!TextUtils.isEmpty(code)) {
                            // Substring checks for errorCodeA and errorCodeB come before JSON
                            // parsing. A JSON body containing either code is therefore handled
                            // here. Chinese-language devices see the raw code, and others see the
                            // mapped message.
                            if (code.contains(ErrorCodes.errorCodeA)) {
                                if (LanguageUtil.isChineseLanguage(SendActivity.this)) {
                                    showTipCloud(SendActivity.this, code, true);
                                } else {
                                    relayShowError(SendActivity.this, ErrorCodes.getMessage(ErrorCodes.errorCodeA), true);
                                }
                                return;
                            }
                            // Both exact texts are reported as the same default error.
                            if (ErrorTexts.defaultError.equals(code) || "加密工具初始化失败，请询问管理人员".equals(code)) {
                                relayShowPrompt(SendActivity.this, ErrorTexts.defaultError, true);
                                return;
                            }
                            if (code.contains(ErrorCodes.errorCodeB)) {
                                if (LanguageUtil.isChineseLanguage(SendActivity.this)) {
                                    relayShowWarning(SendActivity.this, code, true);
                                } else {
                                    relayShowInfo(SendActivity.this, ErrorCodes.getMessage(ErrorCodes.errorCodeB), true);
                                }
                                return;
                            }


                            if (AddressNameUtil.isJsonString(code)) {
                                Map<String, Object> map = ResponseParser.parse(code);
                                // The unboxing cast needs the parser to give "result" as a Double.
                                // A missing "result" throws NullPointerException.
                                double result = (double) map.get("result");
                                // Server result codes are handled as follows. -8196 is the
                                // sent-count limit and gets a confirm dialog. -69 is the
                                // recipient-count limit. -20 means the key could not be applied.
                                // Any other code shows the server's msg, or a generic failure text
                                // when msg is empty.
                                if (result == -8196) {
                                    EmailWidgetHelper helper = new EmailWidgetHelper(SendActivity.this);
                                    helper.show();
                                    helper.setTitle(getResources().getString(R.string.edit_mail_sent_num_limit));
                                    helper.setTip(getResources().getString(R.string.edit_mail_sent_restrictions_tip));
                                    helper.build();
                                    helper.setConfirmListener(new EmailWidgetHelper.ConfirmListener() {
                                        @Override
                                        public void SaveOnClick() {
                                            helper.dismiss();
                                        }
                                    });
                                    return;
                                } else if (result == -69) {
                                    applySubjectText(SendActivity.this, getResources().getString(R.string.edit_mail_recipients_num_limit_tip), true);
                                    return;
                                } else if (result == -20) {
                                    applyBodyText(SendActivity.this, getResources().getString(R.string.edit_mail_apply_key_failed), true);
                                } else {
                                    String msg = (String) map.get("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        applyFooterText(SendActivity.this, msg, true);
                                    } else {
                                        applyHeaderText(SendActivity.this, getResources().getString(R.string.edit_mail_send_failed_tip), true);
                                    }
                                }

                            } else {
                                // SMTP 550/535: mailbox unavailable or authentication failed
                                if (code.contains("550") || code.contains("535")) {
                                    applyQuoteText(SendActivity.this, FolderUtils.getStringById(R.string.main_mail_err), true);
                                } else {
                                    // Any other non-JSON code is shown as received.
                                    applyReplyText(SendActivity.this, code, true);
                                }
                            }
                        } else {
                            // A null or empty code is reported as a network error.
                            applyForwardText(SendActivity.this, getResources().getString(R.string.common_load_network_err), true);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // This callback runs on the send thread. Only the code inside
                        // runOnUiThread touches views.
                        setProgressVisible(SendActivity.this, true);
                        applyAttachmentText(SendActivity.this, getResources().getString(R.string.common_has_been_sent), true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The sent flag is set before the draft is removed and the screen
                                // closes.
                                setMailSent(SendActivity.this, true);
                                // Delete draft after sending
                                if (getLocalDraft(SendActivity.this) != null) {
                                    try {
                                        // A failed draft delete is only logged. The send still
                                        // counts as done and the screen still closes.
                                        getLocalDraft(SendActivity.this).delete();
                                        EventDispatcher.post(new DraftSaveDeleteEvent());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                //Sent sound
                                if (SharePreferenceUtil.isPlaySendSound(SendActivity.this)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int key = SharePreferenceUtil.getPlaySendSoundId(SendActivity.this);
                                            int soundId = invokeGetSoundIdByKey(SendActivity.this, key);
                                            BadgeUtil.updateBadge(SendActivity.this, soundId);
                                        }
                                    });
                                }
                                if (!isAiReady(SendActivity.this)) {
                                    invokeDrafMailDelete(SendActivity.this);
                                }
                                // Leaves the compose screen once sending succeeds.
                                onBackPressed();
                            }
                        });
                        //Clear selected files
                        PickerManager.getInstance().selectedFiles.clear();
                        invokeDeleteTemporaryFile(SendActivity.this);
                    }
                });
            }
        }.start();
    }

}
