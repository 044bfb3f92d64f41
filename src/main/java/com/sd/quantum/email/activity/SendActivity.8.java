package com.sd.quantum.email.activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.EmailUtils;
import com.sd.quantum.email.kit.ImageLoader;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.richeditor.RichEditor;
import com.sd.quantum.email.table.LocalDraft;
import com.sd.quantum.email.table.LocalRichImg;
import com.sd.quantum.email.utils.EmailConverter;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.TagsEditText;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.AddressNameUtil;
import unnamed.LocalDataHelper;
import unnamed.ToastUtil2;
import com.sd.quantum.email.activity.SendMenuPanel;
import unnamed.HtmlTextHelper;

/**
 * 写邮件
 *
 */
public class SendActivity extends BaseActivity {

    public SendMenuPanel attachmentSheetAlt;

    private Draft draft;
    private LocalDraft localDraft;
    private String draftUUID;
    private int draftType;

    public List<ContactItem> toContacts = new ArrayList<>();
    public List<ContactItem> ccContacts = new ArrayList<>();
    public List<ContactItem> bccContacts = new ArrayList<>();
    private EditText etSubject;
    private RichEditor mEditor;
    private TagsEditText tetToEdit, tetCcEdit, tetBccEdit;
    private TextView tvMailType, tvCurrentMail;

    private boolean sendEncrypted = true, forwardEnabled = true;
    private long srcUid = -2;
    private String srcFolder = "";
    private boolean draftNeedSave = true;
    private String srcGroupKeyId;
    private String srcForwardEnabled;
    private boolean srcEncrypted = false;
    private boolean isCommandMail = false;
    private boolean srcDisableForward = false;
    private boolean decodeStatus;
    private int mailType = 0;
    private LinearLayout llCbcc;
    private String filePath;
    public long cachedUid = 0;
    private String folderName = "INBOX";
    private byte[] fileKey;
    //AI帮写
    private String aiContent;
    //AI主题
    private String selectSub;
    //AI对应dialog
    private BottomSheetDialog aiResultDialog;
    private ImageView iv_ai_op_loading, iv_ai_optimize_copy, iv_ai_optimize_regenerate;
    private TextView tv_ai_optimize_generate, tv_ai_optimize_stop_generation;
    private EditText et_ai_optimize_result;
    private RelativeLayout rl_ai_optimize_result_tool;
    //签名长度
    private int signatureLength = 0;

    //AI 写作对应操作
    public void showAiResultDialog(int aiWriteType) {
        // Opens the AI writing sheet for the current body. It does nothing when the editor is
        // null. When the body has no plain text, for example only line breaks, it shows a tip and
        // no request is sent.
        if (mEditor != null) {
            String html = mEditor.getHtml();
            String emailContent = HtmlTextHelper.htmlToText(html);//解析内容
            if (TextUtils.isEmpty(emailContent)) {
                showMessage(FolderUtils.getStringById(R.string.ai_copy_tip_two), false);
            } else {
                //AI弹窗
                aiResultDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
                View aiResultView = LayoutInflater.from(SendActivity.this).inflate(R.layout.ai_result_dialog, null);
                aiResultDialog.setContentView(aiResultView);
                // Only the back and close icons dismiss the sheet, so a tap outside cannot drop a
                // streaming result.
                aiResultDialog.setCanceledOnTouchOutside(false);
                aiResultDialog.setOnDismissListener(dialog -> onAiResultDismiss(dialog));
                aiResultDialog.show();
                ImageView iv_ai_write_back = aiResultView.findViewById(R.id.iv_ai_write_back);
                ImageView iv_close_ai = aiResultView.findViewById(R.id.iv_close_ai);
                iv_ai_op_loading = aiResultView.findViewById(R.id.iv_ai_op_loading);
                TextView tv_ai_optimize_type = aiResultView.findViewById(R.id.tv_ai_optimize_type);
                iv_ai_optimize_copy = aiResultView.findViewById(R.id.iv_ai_optimize_copy);
                iv_ai_optimize_regenerate = aiResultView.findViewById(R.id.iv_ai_optimize_regenerate);
                et_ai_optimize_result = aiResultView.findViewById(R.id.et_ai_optimize_result);
                rl_ai_optimize_result_tool = aiResultView.findViewById(R.id.rl_ai_optimize_result_tool);
                LinearLayout ll_ai_optimize_cover = aiResultView.findViewById(R.id.ll_ai_optimize_cover);
                LinearLayout ll_ai_optimize_insertion = aiResultView.findViewById(R.id.ll_ai_optimize_insertion);
                tv_ai_optimize_generate = aiResultView.findViewById(R.id.tv_ai_optimize_generate);
                tv_ai_optimize_stop_generation = aiResultView.findViewById(R.id.tv_ai_optimize_stop_generation);
                ImageView iv_ai_assistant = aiResultView.findViewById(R.id.iv_ai_assistant);
                if (LanguageUtil.isEnglish(this)) {
                    iv_ai_assistant.setImageDrawable(getResources().getDrawable(R.drawable.ai_assistant_en, null));
                } else {
                    iv_ai_assistant.setImageDrawable(getResources().getDrawable(R.drawable.ai_logo_text, null));
                }
                //type类型及对应发送文本 1 polish  2 shorten   3expand  4 proofread  5translate  其他 continue
                String aiChatText = "";
                // Types 1 to 5 pick a fixed prompt label. Any other value, including 0 or a
                // negative, falls through to continue writing.
                if (aiWriteType == 1) {
                    //prettify
                    aiChatText = FolderUtils.getStringById(R.string.ai_polishing_email);
                } else if (aiWriteType == 2) {
                    //shorten
                    aiChatText = FolderUtils.getStringById(R.string.ai_abbreviation_email);
                } else if (aiWriteType == 3) {
                    //expand
                    aiChatText = FolderUtils.getStringById(R.string.ai_extension_email);
                } else if (aiWriteType == 4) {
                    //proofread
                    aiChatText = FolderUtils.getStringById(R.string.ai_proofreading_email);
                } else if (aiWriteType == 5) {
                    //translate
                    aiChatText = FolderUtils.getStringById(R.string.ai_translate_email);
                } else {
                    //continue
                    aiChatText = FolderUtils.getStringById(R.string.ai_continue_writing_email);
                }
                tv_ai_optimize_type.setText(aiChatText);
                String strSubject = "";
                if (etSubject != null)
                    strSubject = etSubject.getText().toString().trim();
                // This bean captures the subject and body as they were when the sheet opened.
                // Regenerate and generate resend the same bean, so edits made afterwards are not
                // included.
                AIChatListBean aiChatListBean = new AIChatListBean();
                aiChatListBean.setLoading(0);
                aiChatListBean.setSubject(strSubject);
                aiChatListBean.setEmailContent(emailContent);
                sendAIOpRequest(0, aiWriteType, aiChatListBean);
                tv_ai_optimize_stop_generation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //结束加载
                        CodeLogin.stopInputStream = true;
                    }
                });
                iv_ai_optimize_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //复制
                        String copyText = SendActivity.getEtAiOptimizeResult(SendActivity.this).getText().toString().trim();
                        if (TextUtils.isEmpty(copyText)) {
                            // The text is trimmed first, so a result of only whitespace counts as
                            // empty and is not copied.
                            SendActivity.applyErrorText(SendActivity.this, FolderUtils.getStringById(R.string.ai_copy_tip_two), false);
                        } else {
                            ClipboardManager cm = (ClipboardManager) SendActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText(null, copyText);
                            cm.setPrimaryClip(mClipData);
                            ToastUtil2.showToast(SendActivity.this, FolderUtils.getStringById(R.string.ai_copy_tip));
                        }
                    }
                });
                iv_ai_optimize_regenerate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //再来一次
                        SendActivity.invokeRefreshAiResultStatus(SendActivity.this, 0);
                        SendActivity.invokeSendAiOpRequest(SendActivity.this, 0, aiWriteType, aiChatListBean);
                    }
                });
                tv_ai_optimize_generate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //再来一次
                        SendActivity.invokeRefreshAiResultStatus(SendActivity.this, 0);
                        SendActivity.invokeSendAiOpRequest(SendActivity.this, 0, aiWriteType, aiChatListBean);
                    }
                });
                ll_ai_optimize_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //覆盖原文
                        if (SendActivity.getEtAiOptimizeResult(SendActivity.this) != null) {
                            String aiResult = SendActivity.getEtAiOptimizeResult(SendActivity.this).getText().toString().trim();
                            if (TextUtils.isEmpty(aiResult)) {
                                SendActivity.applyTipText(SendActivity.this, FolderUtils.getStringById(R.string.ai_copy_tip_two), false);
                            } else {
                                // Mode 4 replaces the body with the result. The insert handler
                                // below uses mode 5 with the same bean.
                                SendActivity.invokeSetAiContent(SendActivity.this, aiResult, aiChatListBean, 4);
                            }
                        }
                    }
                });
                ll_ai_optimize_insertion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //插入
                        if (SendActivity.getEtAiOptimizeResult(SendActivity.this) != null) {
                            String aiResult = SendActivity.getEtAiOptimizeResult(SendActivity.this).getText().toString().trim();
                            if (TextUtils.isEmpty(aiResult)) {
                                SendActivity.forwardStatusTip(SendActivity.this, FolderUtils.getStringById(R.string.ai_copy_tip_two), false);
                            } else {
                                SendActivity.invokeSetAiContent(SendActivity.this, aiResult, aiChatListBean, 5);
                            }
                        }
                    }
                });
                iv_ai_write_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendActivity.invokeCloseAiResultDialog(SendActivity.this, 0);
                    }
                });
                iv_close_ai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendActivity.invokeCloseAiResultDialog(SendActivity.this, 0);
                    }
                });
            }
        }
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        Intent gIntent = getIntent();
        // Each extra falls back to its default when absent. The source uid default is -2, which
        // matches the field initialiser.
        mailType = gIntent.getIntExtra("MAIL_TYPE", 0);
        srcUid = gIntent.getLongExtra("MAIL_SRC_UID", -2);
        draftType = gIntent.getIntExtra("DRAFT_TYPE", 0);
        srcFolder = gIntent.getStringExtra("MAIL_SRC_FOLDER");
        draftNeedSave = gIntent.getBooleanExtra("DRAFT_NEED_SAVE", true);
        folderName = getIntent().getStringExtra("folderName");
        // The cached uid defaults to -1 here, not 0. It is the uid used for cached inline images
        // and the raw message fetch below.
        cachedUid = getIntent().getLongExtra("uid", -1);
        srcGroupKeyId = gIntent.getStringExtra("MAIL_SRC_GROUP_KEY");
        srcForwardEnabled = gIntent.getStringExtra("MAIL_SRC_CAN_FORWARD");
        decodeStatus = gIntent.getBooleanExtra("decodeStatus", true);
        // The source counts as encrypted whenever any group key id is present, even an unparsed
        // one.
        srcEncrypted = !TextUtils.isEmpty(srcGroupKeyId);
        // Only the exact string "false" disables forwarding. A null or any other value leaves it
        // enabled.
        srcDisableForward = "false".equals(srcForwardEnabled);
        if (mailType == 1) {
            tvMailType.setText(getResources().getString(R.string.edit_mail_reply_to_email));
        } else if (mailType == 2) {
            tvMailType.setText(getResources().getString(R.string.edit_mail_forward_the_email));
        } else {
            tvMailType.setText(getResources().getString(R.string.edit_mail_compose_email));
        }
        tvCurrentMail.setText(EmailApplication.getConfig().getAccount());
        if (srcDisableForward) {
            forwardEnabled = false;
            setForwardConfigUi(false);
        }
        // A local draft wins over the "draft" extra. The draft UUID is set only in that case, so a
        // plain draft keeps it null.
        localDraft = (LocalDraft) gIntent.getSerializableExtra("local_draft");
        if (localDraft != null) {
            draftUUID = localDraft.getUuid();
            draft = EmailConverter.localDraftToDraft(localDraft);
        } else {
            draft = (Draft) gIntent.getSerializableExtra("draft");
        }
        // Encryption is reset to on for every entry. Only the cloud-file check near the end can
        // turn it off.
        sendEncrypted = true;
        if (draft != null) {
            new StringBuilder().append("草稿箱 uid: ").append(draft.getUid());
            createFilePath();
            byte[] fileKey = draft.getFileKey();
            // Only a key of exactly 16 bytes is taken. A null or a key of another length leaves
            // the field unchanged.
            if (fileKey != null && fileKey.length == 16) {
                this.fileKey = fileKey;
            }
            // An empty decoded subject is shown as the placeholder subject string rather than left
            // blank.
            etSubject.setText(TextUtils.isEmpty(PartUtil.decodeText(draft.getSubject())) ? getResources().getString(R.string.watch_subject_free) : PartUtil.decodeText(draft.getSubject()));
            // Forwarding is already forced off above whenever the source disables it, so this
            // branch depends only on that source flag. The original body is never loaded here.
            // Only the AI reply, if any, and the signature are shown.
            if (srcDisableForward && !forwardEnabled) {
                //如果不让转发显示AI回复内容
                String content = "<br><br><br><br><br><br><br><br><br><br><br><br>";
                String aiContent = draft.getAiContentReply();
                if (!TextUtils.isEmpty(aiContent))
                    content = "<br><br><br>" + aiContent + "<br><br><br><br><br><br><br><br><br>";
                String text3 = LocalDataHelper.buildSignature(SharePreferenceUtil.getMsgSignText(SendActivity.this));
                content = content + text3;
                mEditor.setHtml(content);
                String text2 = HtmlTextHelper.extractPlainText(content);
                if (!TextUtils.isEmpty(text2)) {
                    // This length covers the breaks' text plus the signature. Unlike the draft
                    // path, no 2 is added.
                    signatureLength = text2.length();
                }
            } else {
                //处理正文富文本
                String text = draft.getText();
                mEditor.setHtml(text);
                // This is the part of the account before "@". An account with no "@" is used
                // whole.
                String userName = EmailApplication.getConfig().getAccount().split("@")[0];
                // This collects every inline image id. For example, <img src="cid:abc"> yields
                // "abc".
                List<String> contentList = AddressNameUtil.substringsBetween("<img src=\"cid:", "\"", text);
                List<String> unHient = new ArrayList<>();
                boolean isLoad = false;
                if (contentList != null && contentList.size() > 0) {
                    for (int i = 0; i < contentList.size(); i++) {
                        String emailCid = contentList.get(i);
                        LocalRichImg localRichImg = EmailUtils.getCachedImg("", userName, folderName, cachedUid, emailCid);
                        if (localRichImg != null) {
                            text = text.replace("cid:" + emailCid, "file://" + localRichImg.getPath());
                            isLoad = true;
                        } else {
                            // Ids with no cached copy are left as cid references and handed to the
                            // async loader below.
                            unHient.add(emailCid);
                        }
                    }
                }
                if (isLoad) {
                    mEditor.setHtml(text);
                    // The draft text is updated too, so a later save keeps the local paths instead
                    // of the cid references.
                    draft.setText(text);
                }
                // The raw message is fetched even when every image was cached. Each image that
                // arrives later is patched into the body one at a time, after this method has
                // returned.
                EmailKit.useIMAPService(EmailApplication.getConfig()).getFolder(folderName).getRawMsg(cachedUid, new EmailKit.RawMsgCallback() {
                    @Override
                    public void onSuccess(Message message) {
                        ImageLoader.loadImagePartList("", "", message, unHient, userName, getFolderName(SendActivity.this), cachedUid, getRichPath(SendActivity.this), imageBody -> {
                            // 替换正文中的占位符
                            String rawText = "cid:" + imageBody.getCid();
                            String targetValue = "file://" + imageBody.getPath();
                            updateMessageContent(SendActivity.this, rawText, targetValue);
                        });
                    }

                    @Override
                    public void onFailure(String e) {
                        new StringBuilder().append("result===").append(e);
                    }
                });
                // This is measured from the body as set now, before any async image replacement
                // lands.
                String text2 = HtmlTextHelper.extractPlainText(mEditor.getHtml());
                if (!TextUtils.isEmpty(text2)) {
                    signatureLength = text2.length() + 2;
                }
            }
            Address[] addresses = draft.getTo();
            if (addresses != null) {
                String from = EmailApplication.getConfig().getAccount();
                // For a qq.com account, a single recipient equal to the sender is dropped. Lists
                // of two or more are kept unfiltered, and the sender may be among them.
                if (addresses.length == 1 && from.endsWith("qq.com")) {
                    String item = addresses[0].toString();
                    if (!TextUtils.isEmpty(item) && !from.equals(item)) {
                        toContacts.add(new ContactItem(item, item));
                    }
                } else {
                    for (int i = 0; i < addresses.length; i++) {
                        toContacts.add(new ContactItem(addresses[i].toString(), addresses[i].toString()));
                    }
                }
            }
            tetToEdit.setTags(toContacts);
            Address[] ccs = draft.getCc();
            if (ccs != null && ccs.length > 0) {
                for (int i = 0; i < ccs.length; i++) {
                    ccContacts.add(new ContactItem(ccs[i].toString(), ccs[i].toString()));
                }
            }
            tetCcEdit.setTags(ccContacts);
            Address[] bccs = draft.getBcc();
            if (bccs != null && bccs.length > 0) {
                for (int i = 0; i < bccs.length; i++) {
                    bccContacts.add(new ContactItem(bccs[i].toString(), bccs[i].toString()));
                }
            }
            // && binds tighter than ||, so the row shows when either cc or bcc has at least one
            // address.
            if (ccs != null && ccs.length > 0 || bccs != null && bccs.length > 0)
                llCbcc.setVisibility(View.VISIBLE);
            tetBccEdit.setTags(bccContacts);

            // The folder path is read only for drafts, and it is used only when forwarding is
            // allowed.
            filePath = gIntent.getStringExtra("filePath");

            if (!srcDisableForward && forwardEnabled) {
                // The cloud list is loaded only for forwards or drafts not meant to be saved. This
                // is the same condition used by the encryption check below.
                if (mailType == 2 || !draftNeedSave) {
                    loadCloudFileList();
                }
                if (!TextUtils.isEmpty(filePath)) {
                    //有文件路径时直接进入文件夹目录
                    getIntoChildFolder(filePath);
                } else {
                    loadAttachmentList();
                }
            }

            // Plain sending is chosen only when the source is neither encrypted nor a command
            // mail, it is a forward or a no-save draft, and a cloud file is attached.
            if (!draft.isEncrypt() && !draft.isCommandMail() && (mailType == 2 || draftNeedSave == false) && hasCloudFile()) {
                sendEncrypted = false;
            }
        } else {
            tetToEdit.setTags(toContacts);
            tetCcEdit.setTags(ccContacts);
            tetBccEdit.setTags(bccContacts);
            aiContent = gIntent.getStringExtra("AI_CONTENT");
            // A new mail gets 12 breaks plus the signature. The breaks are there so the cursor
            // starts well above the signature.
            if (TextUtils.isEmpty(aiContent)) {
                String temp = "<br><br><br><br><br><br><br><br><br><br><br><br>";
                String text = LocalDataHelper.buildSignature(SharePreferenceUtil.getMsgSignText(SendActivity.this));
                temp = temp + text;
                mEditor.setHtml(temp);
                String text2 = HtmlTextHelper.extractPlainText(temp);
                if (!TextUtils.isEmpty(text2)) {
                    signatureLength = text2.length();
                }
            } else {
                // An AI body replaces the default layout. No signature is appended and the
                // signature length is not set on this path.
                mEditor.setHtml(aiContent);
                selectSub = gIntent.getStringExtra("AI_SUBJECT");
                // The AI subject is applied only when non-empty, so an existing subject is not
                // cleared.
                if (!TextUtils.isEmpty(selectSub)) {
                    if (etSubject != null)
                        etSubject.setText(selectSub);
                }
            }
        }
        // The encryption choice is passed on as 1 for encrypted and 0 for plain.
        setEncryptConfigUi(false, sendEncrypted ? 1 : 0);
        initKeyTypeAdapter();
    }

}
