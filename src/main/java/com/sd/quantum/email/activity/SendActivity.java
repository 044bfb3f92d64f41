/*
 * Composes, saves and sends one mail on a single screen, with To/Cc/Bcc tag fields, a rich HTML
 * editor, an attachment strip, encryption and forwarding switches, and optional AI writing, reply
 * and editing sheets. onCreate registers the contact and photo result launchers, onIdlePrepare
 * binds views and listeners, and onIdleFinish reads the intent extras, fills the fields from a
 * source Draft or LocalDraft and settles the encryption state. Sending runs sendMail, then
 * continueSendMsg, which builds a Draft and hands it to the SMTP service on a worker thread. The
 * back key goes through saveLocalDraft, which stores a LocalDraft row and uploads a copy to the
 * server draft box. The recipient lists, attachmentList, the encryption, command-mail and
 * forwarding flags and the static EditorStateFlags are shared by the click listeners, the sheets
 * and the send and save paths, and the public static get, set and invoke methods let the anonymous
 * listeners reach private members.
 */
package com.sd.quantum.email.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.adapter.KeyTypeAdapter;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.contact.ContactLoader;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.imagepicker.PhotoEntity;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.model.TypeItem;
import com.sd.quantum.email.richeditor.RichEditor;
import com.sd.quantum.email.table.LocalDraft;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.ScrollEditText;
import com.sd.quantum.email.widget.TagsEditText;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.AiInstructionDialog;
import unnamed.ContactAutoCompleteAdapter;
import unnamed.FileNameUtil;
import unnamed.FolderUtils;
import unnamed.HtmlTextHelper;
import unnamed.ScreenUtil;
import unnamed.ToastUtil;
import unnamed.ToastUtil2;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.EmailOptimizeAdapter;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIOLLAMA72bResultBean;
import com.sd.quantum.email.bean.CloudFileHeadBean;
import com.sd.quantum.email.bean.HistoryBean;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.contact.LocalContactSort;
import com.sd.quantum.email.event.DraftMailDeleteEvent;
import com.sd.quantum.email.event.DraftSaveDeleteEvent;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.filepicker.FilePickerActivity;
import com.sd.quantum.email.filepicker.PickerManager;
import com.sd.quantum.email.imagepicker.PhotoSelectActivity;
import com.sd.quantum.email.imagepicker.PhotoSinglePreviewActivity;
import com.sd.quantum.email.kit.AttachmentNormalLoader;
import com.sd.quantum.email.kit.DraftBox;
import com.sd.quantum.email.kit.EmailCore;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.EmailUtils;
import com.sd.quantum.email.kit.Folder;
import com.sd.quantum.email.kit.ImageLoader;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.table.LocalAISelectSub;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalRichImg;
import com.sd.quantum.email.utils.DeviceUtils;
import com.sd.quantum.email.utils.EmailConverter;
import com.sd.quantum.email.utils.KeyboardStateObserver;
import com.sd.quantum.email.widget.EmailWidgetHelper;
import com.smailnet.microkv.MicroKV;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;
import unnamed.AddressNameUtil;
import unnamed.AnimationEndListener;
import unnamed.AppConfig;
import unnamed.AttachmentLoadCallback;
import unnamed.BadgeUtil;
import unnamed.DraftHelper;
import unnamed.ErrorCodes;
import unnamed.ErrorTexts;
import unnamed.ExtensionFilter;
import unnamed.FileOpenUtil;
import unnamed.FileUtils;
import unnamed.LanguageUtil;
import unnamed.LocalDataHelper;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.ResponseParser;
import unnamed.ResultContract;
import unnamed.SaveDialog;
import unnamed.ScreenUtil2;
import unnamed.SimpleTextWatcher;
import unnamed.ThemeColorUtil;
import unnamed.TipDialog;
import unnamed.TransitionOptions;
import unnamed.UuidUtil;
import unnamed.ViewNamePair;

/**
 * Views are bound in onIdlePrepare, and onIdleFinish reads tvMailType, etSubject, mEditor and the
 * tag fields, so it relies on onIdlePrepare having run first. numR is changed from the attachment
 * threads of analyzeMailFile under mLock, and the SMTP send runs on its own thread while the UI
 * keeps using the same fields.
 */
public class SendActivity extends BaseActivity {

    /**
     * Process-wide formatting and focus flags. Being static, they outlive one SendActivity and a
     * new screen starts with whatever the previous one left, until handleState or the listeners
     * overwrite them. The rich toolbar clicks act only when editorActive and editorFocused are
     * both true; editorActive follows the editor's focus listener and keyboardVisible the
     * KeyboardStateObserver.
     */
    public static class EditorStateFlags {
        /** 加粗点击状态 */
        public static boolean boldOn = false;

        /** 斜体点击状态 */
        public static boolean italicOn = false;

        /** 无序列表点击状态 */
        public static boolean linePointOn = false;

        /** 有序列表点击状态 */
        public static boolean lineNumberOn = false;
        /**
         * 居中点击状态
         */
        public static boolean alignCenterOn = false;

        /** 编辑器可用状态 */
        public static boolean editorActive = false;

        /** 编辑器获得焦点状态 */
        public static boolean editorFocused = false;

        /** 软键盘显示状态 */
        public static boolean keyboardVisible = false;

    }

    /**
     * Recipient tag fields. Their getTags() results are copied into toContacts, ccContacts and
     * bccContacts before sending, saving or opening the contact picker, and setTags writes picker
     * results back into them while onIdleFinish fills them from the source draft's addresses.
     */
    private TagsEditText tetToEdit,tetCcEdit, tetBccEdit; //收件人及抄送人，添加密送人
    private EditText et_ai_reply_keyword, et_ai_reply_email_sub;
    private RichEditor mEditor;
    private HorizontalScrollView hzRichText; //富文本
    private ImageView back, encrypted, fired,iv_ai_op_loading, richIvTextColor,ivSchedule;
    private ImageView richAlignCenter, richLinePoint, richLineNumber, richAnnex, richAddImg;
    private ImageView toAdd, ccAdd, bccAdd, ivForward, ivOpenRich, iv_close_key_type;
    private TextView tvShowCbcc, saveDraft, richBold, richItalic, send; //cbcc
    private TextView tvCurrentMail, tvMailType;
    private View vToLine, vCcLine, vBccLine;
    private RecyclerView fileListView; //附件
    private AttachmentAdapter fileAdapter;
    private RelativeLayout rl_encrypt_bt, rl_ai_optimize_result_tool;
    private LinearLayout ll_command_parent;
    /**
     * attachmentSheet launches ContactSelectForSendActivity and delivers its result to
     * onContactPicked; attachmentSheetAlt launches PhotoSelectActivity and delivers to
     * onPhotoPicked. Both are registered in onCreate.
     */
    public ActivityResultLauncher<Intent> attachmentSheet, attachmentSheetAlt;
    private EditText etSubject, et_ai_optimize_result;
    private LinearLayout llColorContainer, llCbcc,llBgColorWrapper,llTextColorWrapper;
    private LinearLayout llConfig,ll_key_type_parent;
    private BottomSheetDialog aiWriteDialog, aiReplyEmailDialog,aiWriteAssistantDialog,aiResultDialog;
    /**
     * Contact suggestion popup, created once by showPop and dismissed by the recipient text
     * watchers when the typed token is empty or ends with the separator.
     */
    public PopupWindow moreMenuPopup;
    /**
     * One-time tip created by initPopWindow beside the encrypt icon; it stays null when the tip
     * was already shown on an earlier run, hence the null check before dismissing it.
     */
    private PopupWindow popWindow;
    //联系人列表显示
    public ListView contactListView;
    /**
     * A single space that the recipient text watchers use to split typed text and find the last
     * token for contact suggestions.
     */
    private String mSeparator = " ";
    /**
     * Attachments shown by AttachmentAdapter and sent with the mail; local files and cloud entries
     * share this list. continueSendMsg and saveDraft treat getType() == 1 as cloud, while
     * createDraft and hasCloudFile test getStorageType() == 1, and parseCloudJsonData adds entries
     * with type 1.
     */
    public List<FileEntity> attachmentList = new ArrayList<>();
    public List<ContactItem> toContacts = new ArrayList<>();
    public List<ContactItem> ccContacts = new ArrayList<>();
    public List<ContactItem> bccContacts = new ArrayList<>();
    /**
     * 16-byte key for cloud attachments. It is taken from the source draft in onIdleFinish when
     * exactly 16 bytes long, fetched from CipherCache by goFilePicker when missing and the mail is
     * encrypted, and cleared when the user picks no encryption; continueSendMsg and createDraft
     * attach it only at length 16.
     */
    private byte[] fileKey;
    private String filePath;

    /**
     * Request code of the FilePickerActivity launch; onActivityResult reads the picked files from
     * PickerManager only for this code.
     */
    private static int REQ_FILE_CODE = 2;
    /**
     * Per-message attachment and inline-image directories built by createFilePath from the
     * account, folderName and cachedUid.
     */
    private String richPath, path;
    /**
     * Source mail being replied to, forwarded or reopened: the intent's draft extra, or a
     * conversion of the local_draft extra. It is null for a blank compose, which onIdleFinish
     * handles in a separate branch.
     */
    private Draft draft;
    private String draftUUID;
    private String selectSub;
    private String srcGroupKeyId;
    /**
     * Row of the locally saved draft. saveLocalDraft creates it once and updates it on later
     * saves; a successful send deletes it.
     */
    private LocalDraft localDraft;
    private String srcForwardEnabled;
    private String imageEncoded;
    private List<String> imagesEncodedList;
    private int draftType;//草稿
    /**
     * Read through isAiPermitted; when false, the AI reply button shows a tip instead of opening
     * the reply sheet.
     */
    private boolean decodeStatus;
    /**
     * readFired, sendEncrypted and forwardEnabled are copied into each Draft built by
     * continueSendMsg, createDraft and saveDraft; scheduleSend drives the schedule icon.
     */
    private boolean readFired = false;//阅后即焚
    private boolean sendEncrypted = true;//发送加密
    private boolean forwardEnabled = true;//是否启用转发
    private boolean scheduleSend = false;//定时发送
    /**
     * Set true after a successful send so that saveLocalDraft leaves the screen without offering
     * to save.
     */
    private boolean mailSent = false;//邮件发送状态
    /**
     * Uid of the source mail from MAIL_SRC_UID, -2 when absent. It is stored as the reply uid of a
     * new LocalDraft and, when positive with a non-empty srcFolder, used to open source
     * attachments in place.
     */
    private long srcUid = -2;
    private String srcFolder = "";
    /**
     * From DRAFT_NEED_SAVE, default true, and exposed as isAiReady. It gates the AI reply sheet;
     * when false, a successful send or server draft save also deletes the message at cachedUid,
     * and onIdleFinish loads the source's cloud attachments.
     */
    private boolean draftNeedSave = true;//草稿需要保存
    private boolean srcEncrypted = false;
    /**
     * True once a password has been confirmed in the command dialog; such a mail counts as
     * encrypted and carries commandText.
     */
    private boolean isCommandMail = false; //控制邮件状态
    private String commandText = "";
    private boolean srcDisableForward = false;
    private int mailType = 0;
    /**
     * Set by the editor's text listener when the body exceeds 2000 plain-text characters; sendMail
     * refuses to send while it is true.
     */
    private Boolean notSend = false;
    /**
     * Defaults to INBOX, but onIdleFinish replaces it with the folderName extra, which is null
     * when the extra is missing.
     */
    private String folderName = "INBOX";
    /**
     * Uid of the message whose attachments and inline images are loaded. onIdleFinish sets it from
     * the uid extra with -1 as default, and loadAttachmentList acts only for values above zero.
     */
    public long cachedUid = 0L;
    private int signatureLength = 0;//签名长度
    /**
     * True while the command password field masks its text; toggled by the eye icon and reset to
     * true when the dialog reopens with a saved password.
     */
    private boolean hindCommand = true;
    /**
     * Request code for the full-screen AIWriteEmailActivity opened from the AI write sheet.
     */
    private int AI_REQUEST_CODE = 100;
    private ImageView iv_send_ai,iv_ai_optimize_regenerate,iv_ai_optimize_copy; //ai发送邮件
    private TextView tv_ai_write_send, tv_ai_optimize_stop_generation, tv_ai_optimize_generate;
    private AiEmailContentAdapter aiWriteAdapter;
    private AiReplyEmailContentAdapter aiReplyAdapter; //AI回复
    private TextView tv_command_hind, tv_ai_stop_generation, tv_ai_reply_stop_generation, tv_ai_reply_send; //AI选写
    private RecyclerView rv_ai_content, rv_key_type, rv_ai_content_reply; //AI选写的回复列表 密钥加密选择列表
    /**
     * Entries of the AI write sheet; replyChatList holds those of the AI reply sheet. Both are
     * replaced with new lists when a sheet opens, is closed after confirmation, or has its content
     * applied.
     */
    private List<AIChatListBean> chatList = new ArrayList<>(); //AI选写的回复列表数据集合, AI回复的列表数据集合
    private List<AIChatListBean> replyChatList = new ArrayList<>();
    private String aiContent;
    private ContactAutoCompleteAdapter autoCompleteAdapter;
    private ScrollEditText et_ai_email_sub, et_ai_keyword; //AI选写的主题
    private BottomSheetDialog commandDialog;
    private EditText et_keyword_bottom;
    private ImageView iv_command_bottom_et_eyes, iv_command_delete;
    /**
     * Three encryption choices built by initKeyTypeAdapter: index 0 no encryption, 1 key
     * encryption, 2 password encryption. setMailTypeData marks one index selected and clears the
     * rest.
     */
    private List<TypeItem> keyTypeList;
    private KeyTypeAdapter keyTypeAdapter;
    /**
     * Count of finished attachment threads in analyzeMailFile, changed inside synchronized (mLock)
     * there and reset to zero by the thread that finishes last.
     */
    private int numR = 0;

    /**
     * Dispatches clicks of the title bar, recipient, option and command views by view id; ids
     * without a case are ignored.
     */
    public View.OnClickListener mainClickListener = view -> {
        switch (view.getId()) {
            case R.id.tv_save_draft:                                    //保存草稿
                invokeSaveDraft(SendActivity.this);
                break;
            case R.id.title_bar_back_iv:
                handleBack(SendActivity.this);
                break;
            case R.id.title_bar_send_iv:
                sendMail();
                break;
            case R.id.iv_cc_add:                                    //主要是抄送人
                // The field's current tags are copied first and passed to the picker; its result
                // later merges into the field through onContactPicked and setTags.
                ccContacts = getTetCcEdit(SendActivity.this).getTags();
                invokeShowSelectDialog(SendActivity.this, ccContacts, 2);
                break;
            case R.id.iv_bcc_add:                                 //主要是密送人
                bccContacts = getTetBccEdit(SendActivity.this).getTags();
                invokeShowSelectDialog(SendActivity.this, bccContacts, 3);
                break;
            case R.id.tv_show_cbcc:                               //展示密送人和抄送人
                // Reveals the Cc/Bcc area and empties both fields' typed text.
                getLlCbcc(SendActivity.this).setVisibility(View.VISIBLE);
                getTetCcEdit(SendActivity.this).setText("");
                getTetBccEdit(SendActivity.this).setText("");
                break;
            case R.id.iv_msg_read_fired:                             //阅后即焚
                // Toggles burn-after-reading, then refreshes the icon with a toast describing the
                // new state.
                setReadFired(SendActivity.this, !isReadFired(SendActivity.this));
                invokeSetFiredConfigUi(SendActivity.this, true);
                break;
            case R.id.iv_msg_send_encrypt:                                    //发送加密
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                // With cloud attachments present, a plain mail that is not a command mail cannot
                // open the encryption chooser; the tip is shown instead.
                boolean hasCloud = invokeHasCloudFile(SendActivity.this);
                if (!getIsCommandMail(SendActivity.this) && !isSendEncrypted(SendActivity.this) && hasCloud) {
                    ToastUtil2.show(this, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_nine));
                    return;
                }
                // The chooser toggles: an open chooser closes, and a closed one opens unless the
                // source mail forbids forwarding and forwarding is currently off.
                if (getLlKeyTypeParent(SendActivity.this).getVisibility() == View.VISIBLE) {
                    getLlKeyTypeParent(SendActivity.this).setVisibility(View.GONE);
                } else {
                    if (isSrcDisableForward(SendActivity.this) && !isForwardEnabled(SendActivity.this)) {
                        SendActivity.this.showToast(SendActivity.this, getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_two), getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_three), R.drawable.warning, true, false);
                        return;
                    }
                    getLlKeyTypeParent(SendActivity.this).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_msg_send_forward:                                    //转发邮件
                // Forwarding can't be re-enabled for a source that forbids it. Turning forwarding
                // off needs an encrypted mail: when unencrypted with forwarding on, only a message
                // is shown; otherwise the flag flips and the icon updates with a toast.
                if (isSrcDisableForward(SendActivity.this) && !isForwardEnabled(SendActivity.this)) {
                    SendActivity.this.showToast(SendActivity.this, getResources().getString(R.string.edit_mail_forwarding_not_supported), getResources().getString(R.string.edit_mail_forwarding_not_supported_tip), R.drawable.warning, true, false);
                    return;
                }
                if (!isSendEncrypted(SendActivity.this) && isForwardEnabled(SendActivity.this)) {
                    SendActivity.this.showMessage(getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_one), false);
                } else {
                    setForwardEnabled(SendActivity.this, !isForwardEnabled(SendActivity.this));
                    invokeSetForwardConfigUi(SendActivity.this, true);
                }
                break;
            case R.id.iv_open_rich_text:                                    //打开带格式的文本
                // openConfig is flipped before closeOpenText reads it, so the first click turns
                // the default true into false and reveals the rich-text bar.
                setOpenConfig(SendActivity.this, !isOpenConfig(SendActivity.this));
                invokeCloseOpenText(SendActivity.this);
                break;
            case R.id.iv_to_add:                               //主要是收件人添加
                // Same flow as the Cc button, with SEND_TYPE 1 so the picker result lands in the
                // To field.
                toContacts = getTetToEdit(SendActivity.this).getTags();
                invokeShowSelectDialog(SendActivity.this, toContacts, 1);
                break;
            case R.id.iv_msg_schedule_send:
                // Flips scheduled sending and recolors its icon; setScheduleConfigUi shows no
                // toast.
                setScheduleSend(SendActivity.this, !isScheduleSend(SendActivity.this));
                invokeSetScheduleConfigUi(SendActivity.this, true);
                break;
            case R.id.iv_send_ai: //判断隐私协议，是否打开ai
                // The AI reply needs isAiReady (draftNeedSave) true, a source draft and mailType
                // 1; anything else falls to the writer branch below. isAiPermitted (decodeStatus)
                // false stops with a tip, and the instruction dialog asks for consent once, stored
                // through SharePreferenceUtil.
                if (isAiReady(SendActivity.this) && getDraft(SendActivity.this) != null && getMailType(SendActivity.this) == 1) {
                    if (!isAiPermitted(SendActivity.this)) {
                        ToastUtil.show(SendActivity.this, getResources().getString(R.string.ai_reply_tip_one));
                        return;
                    }
                    if (SharePreferenceUtil.isAllowUseAiReplay(SendActivity.this)) {
                        invokeShowAiReplyEmailDialog(SendActivity.this);

                    } else {
                        AiInstructionDialog dialog = new AiInstructionDialog(SendActivity.this);
                        dialog.show();
                        dialog.setTitle("AI " + getResources().getString(R.string.edit_mail_reply_to_email) + getResources().getString(R.string.ai_instructions));
                        dialog.setContent(getResources().getString(R.string.ai_instructions_content));
                        dialog.setCancelText(getResources().getString(R.string.search_cancel));
                        dialog.setSaveText(getResources().getString(R.string.ai_allow));
                        dialog.setSaveColor(SendActivity.this.getColor(R.color.sure_color));
                        dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                            @Override
                            public void SaveOnClick() {
                                dialog.dismiss();
                                // Consent is stored before opening, so later clicks go straight to
                                // the reply sheet.
                                SharePreferenceUtil.setAllowUseAiReplay(SendActivity.this, true);
                                invokeShowAiReplyEmailDialog(SendActivity.this);
                            }
                        });
                        dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                    }
                } else {
                    // When the body already has text once HTML is stripped, this button opens the
                    // write assistant for that text instead of the AI writer. The writer opens only
                    // for an empty body. With no editor the click does nothing.
                    if (getEditor(SendActivity.this) != null) {
                        String html = getEditor(SendActivity.this).getHtml();
                        String text = HtmlTextHelper.toPlainText(html);
                        if (!TextUtils.isEmpty(text)) {
                            invokeShowWriteAiAssistantDialog(SendActivity.this);
                            return;
                        }
                        invokeShowAiWriteEmailDialog(SendActivity.this);
                    }
                }
                break;
            case R.id.tv_command_hind:
                invokeSetCommandDialog(SendActivity.this);
                break;
            case R.id.iv_command_delete: //删除控制指令
                getLlCommandParent(SendActivity.this).setVisibility(View.GONE);
                // Removing the password resets the chooser to index 1, key encryption, before the
                // flags are changed below.
                if (getKeyTypeAdapter(SendActivity.this) != null
                        && getKeyTypeList(SendActivity.this) != null) {
                    for (int i = 0; i < getKeyTypeList(SendActivity.this).size(); i++) {
                        if (i == 1) {
                            //默认加密
                            ((TypeItem) getKeyTypeList(SendActivity.this).get(i)).setSelected(true);
                        } else {
                            ((TypeItem) getKeyTypeList(SendActivity.this).get(i)).setSelected(false);
                        }
                    }
                    getKeyTypeAdapter(SendActivity.this).setTypes(getKeyTypeList(SendActivity.this));
                }
                // Back to key encryption: command mode off and the stored password cleared; the
                // bottom field is cleared too when the command dialog has been built.
                setSendEncrypted(SendActivity.this, true);
                setIsCommandMail(SendActivity.this, false);
                if (getEtKeywordBottom(SendActivity.this) != null) {
                    setCommandText(SendActivity.this, "");
                    getEtKeywordBottom(SendActivity.this).setText("");
                }
                invokeSetEncryptConfigUi(SendActivity.this, true, 1);
                break;
            case R.id.iv_close_key_type:
                getLlKeyTypeParent(SendActivity.this).setVisibility(View.GONE);
                break;
        }
    };

    /**
     * True while the rich-text bar is hidden and the option row is shown; closeOpenText reads it
     * after the click handler flips it.
     */
    private boolean openConfig = true;//打开设置
    public ContactLoader contactLoader = ContactLoader.getInstance();
    /**
     * Lock for numR in analyzeMailFile's threads and for the body of saveLocalDraft.
     */
    private Object mLock = new Object();

    /**
     * Rich-text toolbar clicks. Format buttons act only when editorActive and editorFocused are
     * true, toggle their local flag and recolor the button; the color, attachment and image
     * buttons have no such guard. handleState later overwrites the local flags from the editor's
     * reported decorations.
     */
    public View.OnClickListener richClickListener = view -> {
        switch (view.getId()) {
            case R.id.rich_tv_bold:                                 //粗体字
                if (EditorStateFlags.editorActive && EditorStateFlags.editorFocused) {
                    getEditor(SendActivity.this).setBold();
                    EditorStateFlags.boldOn = !EditorStateFlags.boldOn;
                    invokeSetBoldState(SendActivity.this);
                }
                break;
            case R.id.rich_iv_line_point:                              //无序列表
                if (EditorStateFlags.editorActive && EditorStateFlags.editorFocused) {
                    getEditor(SendActivity.this).setLinePoint();
                    EditorStateFlags.linePointOn = !EditorStateFlags.linePointOn;
                    invokeSetLinePointState(SendActivity.this);
                }
                break;
            case R.id.rich_iv_text_color:
                // Shows or hides the panel holding the text and background color swatches.
                if (getLlColorContainer(SendActivity.this).getVisibility() == View.VISIBLE) {
                    getLlColorContainer(SendActivity.this).setVisibility(View.GONE);
                } else {
                    getLlColorContainer(SendActivity.this).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rich_iv_align_center:                            //居中对齐
                if (EditorStateFlags.editorActive && EditorStateFlags.editorFocused) {
                    getEditor(SendActivity.this).setAlignCenter();
                    EditorStateFlags.alignCenterOn = !EditorStateFlags.alignCenterOn;
                    invokeSetAlignCenterState(SendActivity.this);
                }
                break;
            case R.id.rich_iv_line_123:                                //有序列表
                if (EditorStateFlags.editorActive && EditorStateFlags.editorFocused) {
                    getEditor(SendActivity.this).setLineNumber();
                    EditorStateFlags.lineNumberOn = !EditorStateFlags.lineNumberOn;
                    invokeSetLineNumberState(SendActivity.this);
                }
                break;
            case R.id.rich_iv_annex:                                   //附件
                invokeGoFilePicker(SendActivity.this);
                break;
            case R.id.rich_tv_italic:                       // 斜体字
                if (EditorStateFlags.editorActive && EditorStateFlags.editorFocused) {
                    getEditor(SendActivity.this).setItalic();
                    EditorStateFlags.italicOn = !EditorStateFlags.italicOn;
                    invokeSetItalicState(SendActivity.this);
                }
                break;
            case R.id.rich_iv_img:                                    //图片
                SendActivity.this.openPhotoSelect();
                break;

        }
    };

    // Static relays to the BaseActivity tip, dialog and loading helpers.
    public static int getPageState(SendActivity activity) {
        return activity.pageState;
    }

    /**
     * Inserts the picked image into the editor at half the screen width, e.g. 540 px on a 1080 px
     * screen. The HTML is logged a second later from a one-shot scheduler; calling shutdown()
     * right after scheduling still lets the delayed log run, because a ScheduledThreadPoolExecutor
     * keeps delayed tasks after shutdown by default.
     */
    private void addToRich(PhotoEntity photo) {
        mEditor.insertImage(photo.getPath(), "", ScreenUtil.getScreenWidth(this) / 2);
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                logger.info("addToRich----html===" + mEditor.getHtml());
            }
        }, 1000, TimeUnit.MILLISECONDS);
        scheduledExecutorService.shutdown();
    }
    public static Logger logger = LoggerFactory.getLogger(SendActivity.class);

    /**
     * Loads the attachments of message into attachmentList in parallel: one thread per attachment
     * part, each reading its part and passing it to downLoadNormalFile. The threads share numR
     * under mLock, and the one that brings it to the part count shows the attachment strip and
     * refreshes the adapter on the UI thread. Messaging and I/O errors while collecting the parts
     * are printed and no thread is started.
     */
    private void analyzeMailFile(Message message) {
        new ArrayList<>();
        try {
            List attachmentParts = PartUtil.getAttachmentPart(message, new ArrayList<>());
            // A message without attachment parts starts no threads and triggers no refresh.
            if (attachmentParts.size() > 0) {
                // Each thread is named after the index of the attachment it loads
                Runnable loadTask = new Runnable() {
                    @Override
                    public void run() {
                        // Recovers the part index from the thread's name, which the loop below
                        // sets to the index when it starts the thread.
                        int index = Integer.parseInt(Thread.currentThread().getName());
                        if (index < attachmentParts.size()) {
                            Part part = (BodyPart) attachmentParts.get(index);
                            if (part != null) {
                                try {
                                    // Each thread asks EmailUtils for the store and folder and
                                    // opens the folder read-write if it is closed before reading
                                    // the part.
                                    EmailKit.Config config = EmailApplication.getConfig();
                                    IMAPStore store = EmailUtils.getStore(config);
                                    IMAPFolder folder = EmailUtils.getFolder(getFolderName(SendActivity.this), store, config);
                                    if (folder != null && !folder.isOpen()) {
                                        folder.open(javax.mail.Folder.READ_WRITE);
                                    }
                                    InputStream inputStream = part.getInputStream();
                                    if (inputStream != null) {
                                        LocalFile file = new LocalFile();
                                        int available = inputStream.available();
                                        // The part's file name is decoded, then reduced by
                                        // localFileName to its last path segment before being
                                        // appended to path, which ends with a slash, e.g. path
                                        // .../INBOX/12/ plus c.txt.
                                        String fileName = PartUtil.decodeText(part.getFileName());
                                        file.setSize(available);
                                        file.setFileStream(inputStream);
                                        file.setName(fileName);
                                        file.setPath(getPath2(SendActivity.this) + localFileName(fileName));
                                        // Hands the stream on; downLoadNormalFile adds the entry
                                        // to attachmentList on success.
                                        invokeDownLoadNormalFile(SendActivity.this, file, index);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Counting happens whatever the part's outcome, so a failed, null or
                        // out-of-range part still lets numR reach attachmentParts.size().
                        synchronized (mLock) {
                        setNumR(SendActivity.this, getNumR(SendActivity.this) + 1);
                        // The last finished thread shows the attachment list
                        if (getNumR(SendActivity.this) == attachmentParts.size()) {
                            if (getFileListView(SendActivity.this) != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getFileListView(SendActivity.this).getVisibility() == View.GONE) {
                                                    getFileListView(SendActivity.this).setVisibility(View.VISIBLE);
                                                }
                                                if (getFileAdapter(SendActivity.this) != null) {
                                                    getFileAdapter(SendActivity.this).notifyDataSetChanged();
                                                }
                                            }
                                        }, 500L);
                                    }
                                });
                            }
                            setNumR(SendActivity.this, 0);
                        }
                        }
                    }
                };
                // Starts attachmentParts.size() threads named "0", "1" and so on, which the task
                // above parses back into part indexes.
                for (int i = 0; i < attachmentParts.size(); i++) {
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
     * Keeps only the last path segment of an attachment name, so separators in the name add no
     * directories. Backslashes become slashes first, so a\b/c.txt gives c.txt; the bare names .
     * and .. become _ and __, and null stays null.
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

    /**
     * Clears the highlight of every swatch in a color row by giving the first child of each
     * RelativeLayout the background Color.alpha(0), which is 0, i.e. transparent. Relies on each
     * child being a RelativeLayout whose first child is an ImageView.
     */
    private void clearColorPosition(LinearLayout linearLayout) {
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((ImageView) ((RelativeLayout) linearLayout.getChildAt(i)).getChildAt(0)).setBackgroundColor(Color.alpha(0));
        }
    }

    /**
     * type 0 (back and close buttons) asks for confirmation when the result field holds text and
     * otherwise just dismisses; any other type dismisses the result sheet and the write-assistant
     * sheet without asking.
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
                    // Confirming closes only the result sheet; the assistant sheet under it stays
                    // open.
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

    /**
     * Animates between the option row and the rich-text bar according to openConfig. True hides
     * the bar at once and animates the option row back to full width at x = 10 dp; false squeezes
     * the row to zero width while moving it left by half its width, and only when that ends shows
     * the bar and switches the icon to the done drawable in the theme color.
     */
    private void closeOpenText() {
        if (openConfig) {
            hzRichText.setVisibility(View.GONE);
            ivOpenRich.setImageDrawable(getResources().getDrawable(R.drawable.ic_rich_text));
            ivOpenRich.setColorFilter(Color.BLACK);
            llConfig.animate().scaleXBy(0).scaleX(1).x(ScreenUtil2.dpToPx(this, 10)).scaleY(1).setDuration(200).setListener(new AnimationEndListener()).start();

        } else {
            // E.g. a 400 px wide row moves to x = -200 while scaleX goes to 0.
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
     * Closes the AI reply sheet. type 2 closes at once and drops the list; for 0 (back or close)
     * and 1 (new conversation) a non-empty list needs confirmation, and type 1 then opens a fresh
     * reply sheet. The confirmation texts differ between type 0 and other types.
     */
    private void closeReplyDialog(int type) {
        if (type == 2) {
            replyChatList = new ArrayList<>();
            if (aiReplyEmailDialog != null) {
                aiReplyEmailDialog.dismiss();
                // stopPlay stops playback on aiWriteAdapter, the write sheet's adapter, with 2 as
                // its argument.
                stopPlay(2);
            }
        } else {
            if (replyChatList != null && replyChatList.size() > 0) {
                AiInstructionDialog dialogTwo = new AiInstructionDialog(SendActivity.this);
                dialogTwo.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                    @Override
                    public void SaveOnClick() {
                        // The list is cleared only after confirmation; cancelling keeps the
                        // conversation and the sheet.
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
     * Same close flow as closeReplyDialog, for the AI write sheet: a non-empty chatList needs
     * confirmation, and type 1 reopens a fresh writer.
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
     * Validates recipients and sends the mail with subject str. Every To, Cc and Bcc address must
     * pass AddressNameUtil.isValidAddress, else a toast naming that field aborts; attachments are
     * split into local files and cloud entries, and a Draft with a fresh UUID, the flags and,
     * where they apply, the command text and file key goes to the SMTP service on a new thread.
     * The callbacks map the error code to a message, or on success clean up and leave the screen.
     */
    private void continueSendMsg(String str) {
        String cvhtml = mEditor.getHtml();
        // A null editor HTML is sent as an empty body.
        if (cvhtml == null) {
            cvhtml = "";
        }
        // toContacts is not null-checked here; callers reach this through sendMail, which has
        // checked that it is non-empty.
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
            // Entries with getType() == 1 go to the cloud list; the rest are sent as files from
            // their paths.
            for (FileEntity fileEntity : attachmentList) {
                //Cloud Link File Collection
                if (fileEntity.getType() == 1) {
                    list2.add(fileEntity);
                } else {
                    list.add(new File(fileEntity.getPath()));
                }
            }
        }
        // LinkedHashSet drops repeated addresses but keeps typing order: To [a, b, a] becomes {a,
        // b}.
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
        // The sender nickname comes from the LocalConfig row of the current account; a missing row
        // or empty name sends an empty nickname.
        LocalConfig config = LitePal.where("account = ?", EmailApplication.getConfig().getAccount())
                .findFirst(LocalConfig.class);
        if (config != null) {
            String nickName = config.getNickName();
            if (!TextUtils.isEmpty(nickName)) {
                nickname = nickName;
            }
        }
        // Unlike createDraft, this draft gets a fresh UUID through setxQuantumUUID and, below, the
        // command text.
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
            // Attached only for an encrypted or command mail that has a cloud attachment and a key
            // of exactly 16 bytes; e.g. an encrypted mail with a cloud file but a null key is sent
            // without one.
            draft.setFileKey(fileKey);
        }
        // Shown before the worker thread starts; both callbacks dismiss it.
        showProgressDialog2(this, getResources().getString(R.string.common_email_being_sent), false, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The send call runs off the UI thread; onSuccess moves its view work onto the UI
                // thread with runOnUiThread.
                EmailKit.useSMTPService(EmailApplication.getConfig()).send(draft, new EmailKit.GetSendCallback() {
                    @Override
                    public void onFailure(String code) {

                        // Temporary encoder files are removed on failure as well as on success.
                        invokeDeleteTemporaryFile(SendActivity.this);
                        SendActivity.this.dismissProgressDialog(true);

                        // Error codes are checked in this order: errorCodeA, the default error
                        // text or a second fixed text, errorCodeB, a JSON body with a result code,
                        // then SMTP reply codes; anything else is shown as is. An empty or null
                        // code is reported as a network error.
                        if (!TextUtils.isEmpty(code)) {
                            // Chinese locales show the server text itself; other locales show
                            // ErrorCodes' message for the code. errorCodeB below follows the same
                            // rule.
                            if (code.contains(ErrorCodes.errorCodeA)) {
                                if (LanguageUtil.isChineseLanguage(SendActivity.this)) {
                                    SendActivity.this.showMessage(code, true);
                                } else {
                                    SendActivity.this.showMessage(ErrorCodes.getMessage(ErrorCodes.errorCodeA), true);
                                }
                                return;
                            }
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


                            // JSON bodies carry a numeric result: -8196 opens a confirm dialog
                            // with the send-limit texts, -69 and -20 show fixed resource messages,
                            // and any other value shows the body's msg or a generic failure.
                            if (AddressNameUtil.isJsonString(code)) {
                                Map<String, Object> map = ResponseParser.parse(code);
                                // The cast unboxes a Double, so ResponseParser has to supply
                                // result as a Double.
                                double result = (double) map.get("result");
                                if (result == -8196) {
                                    // The dialog is built on the UI thread; the callback only
                                    // schedules it.
                                    runOnUiThread(() -> {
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
                                    });
                                    return;
                                } else if (result == -69) {
                                    SendActivity.this.showMessage(getResources().getString(R.string.edit_mail_recipients_num_limit_tip), true);
                                    return;
                                } else if (result == -20) {
                                    SendActivity.this.showMessage(getResources().getString(R.string.edit_mail_apply_key_failed), true);
                                } else {
                                    String msg = (String) map.get("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        SendActivity.this.showMessage(msg, true);
                                    } else {
                                        SendActivity.this.showMessage(getResources().getString(R.string.edit_mail_send_failed_tip), true);
                                    }
                                }

                            } else {
                                // SMTP 550/535: mailbox unavailable or authentication failed
                                if (code.contains("550") || code.contains("535")) {
                                    SendActivity.this.showMessage(FolderUtils.getStringById(R.string.main_mail_err), true);
                                } else {
                                    SendActivity.this.showMessage(code, true);
                                }
                            }
                        } else {
                            SendActivity.this.showMessage(getResources().getString(R.string.common_load_network_err), true);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        SendActivity.this.dismissProgressDialog(true);
                        SendActivity.this.showMessage(getResources().getString(R.string.common_has_been_sent), true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Makes saveLocalDraft skip its save prompt from now on.
                                setMailSent(SendActivity.this, true);
                                // Delete draft after sending
                                if (getLocalDraft(SendActivity.this) != null) {
                                    try {
                                        getLocalDraft(SendActivity.this).delete();
                                        EventDispatcher.post(new DraftSaveDeleteEvent());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                //Sent sound
                                if (SharePreferenceUtil.isPlaySendSound(SendActivity.this)) {
                                    // Called from inside a UI-thread runnable, so
                                    // Activity.runOnUiThread runs this at once instead of posting
                                    // it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int key = SharePreferenceUtil.getPlaySendSoundId(SendActivity.this);
                                            // Keys 1 to 4 map to raw sounds and any other key to
                                            // -1, which BadgeUtil.updateBadge receives as is.
                                            int soundId = invokeGetSoundIdByKey(SendActivity.this, key);
                                            BadgeUtil.updateBadge(SendActivity.this, soundId);
                                        }
                                    });
                                }
                                // isAiReady returns draftNeedSave; when it is false, the server
                                // message at cachedUid in folderName is deleted after sending.
                                if (!isAiReady(SendActivity.this)) {
                                    invokeDrafMailDelete(SendActivity.this);
                                }
                                // Called directly, so onKeyDown and its save prompt are bypassed.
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

    /**
     * Create a Draft object from the current UI content
     */
    private Draft createDraft() {
        // Builds the Draft that saveLocalDraft uploads. Unlike continueSendMsg, it rereads the
        // three tag fields into the contact lists without filtering empty addresses, sets no UUID
        // or command text, and picks cloud entries by getStorageType() == 1.
        String subject = ((EditText) findViewById(R.id.activity_send_subject_et)).getText().toString();

        String text = mEditor.getHtml();
        if (text == null) text = "";
        toContacts = tetToEdit.getTags();
        ccContacts = tetCcEdit.getTags();
        bccContacts = tetBccEdit.getTags();

        MicroKV.d("config", true);
        List<File> files = new ArrayList<>();
        List<FileEntity> cloudList = new ArrayList<>();
        if (attachmentList != null && attachmentList.size() > 0) {
            for (FileEntity path : attachmentList) {
                if (path.getStorageType() == 1) {
                    cloudList.add(path);
                } else {
                    File file = new File(path.getPath());
                    files.add(file);
                }
            }
        }

        LinkedHashSet<String> tos = new LinkedHashSet<String>();
        for (ContactItem bean : toContacts) {
            tos.add(bean.address);
        }

        LinkedHashSet<String> ccs = new LinkedHashSet<String>();
        for (ContactItem bean : ccContacts) {
            ccs.add(bean.address);
        }

        LinkedHashSet<String> bccs = new LinkedHashSet<String>();
        for (ContactItem bean : bccContacts) {
            bccs.add(bean.address);
        }

        String nickName = "";
        LocalConfig localConfig = LitePal.where("account = ?", EmailApplication.getConfig().getAccount()).findFirst(LocalConfig.class);
        if (localConfig != null) {
            String configNickName = localConfig.getNickName();
            if (!TextUtils.isEmpty(configNickName)) {
                nickName = configNickName;
            }
        }
        Draft draft = new Draft()
                .setNickname(nickName)
                .setTo(tos)
                .setCc(ccs)
                .setBcc(bccs)
                .setSubject(subject)
                .setText(text)
                .setEncrypt(sendEncrypted)
                .setCommandMail(isCommandMail)
                .setFired(readFired)
                .setXForward(forwardEnabled)
                .setAttachmentList(files)
                .setCloudList(cloudList);
        // The key is added under the same rule as in continueSendMsg: encrypted or command mail, a
        // cloud attachment, and exactly 16 bytes.
        if ((isCommandMail || sendEncrypted) && hasCloudFile()) {
            if (fileKey != null && fileKey.length == 16) {
                draft.setFileKey(fileKey);
            }
        }
        return draft;
    }

    private void createFilePath() {
        String rootPath = Environment.getDataDirectory().getPath();
        String email = SharePreferenceUtil.getUserAccount(this);
        String[] split = EmailApplication.getConfig().getAccount().split("@");
        // The account part before '@'; an account without '@' is used whole.
        String userName = split[0];
        path = rootPath + "/data/" + getPackageName() + "/" + email + "/attachments/" + userName + "/" + folderName + "/" + cachedUid + "/";
        richPath = rootPath + "/data/" + getPackageName() + "/" + email + "/attachments/rich/" + userName + "/" + folderName + "/" + cachedUid + "/";
        File file = new File(path);
        File file1 = new File(richPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (!file1.exists()) {
            file1.mkdirs();
        }
    }

    /**
     * Delete temporary folder in enCoder
     */
    private void deleteTemporaryFile() {
        // Runs only for encrypted or command mails; the enCoderFile folder under the app data
        // directory is removed through FileOpenUtil.deleteDirectory.
        if (sendEncrypted || isCommandMail) {
            String rootPath = Environment.getDataDirectory().getPath();
            String enCoderPath = rootPath + "/data/" + EmailApplication.getContext().getPackageName() + "/enCoderFile/";
            FileOpenUtil.deleteDirectory(enCoderPath);
        }
    }

    /**
     * Saves one attachment through AttachmentNormalLoader and, on success, appends a FileEntity
     * with its name, path, size and picker file type to attachmentList. The adapter is not
     * notified here; analyzeMailFile refreshes it once its last thread finishes. Errors are only
     * logged.
     */
    private void downLoadNormalFile(LocalFile localFile, int selectedFileSize) {
        AttachmentNormalLoader.handleAttachment(null, localFile, "", false, new AttachmentLoadCallback() {
            @Override
            public void onSuccess(LocalFile localFile) {
                FileEntity fileEntity = new FileEntity();
                fileEntity.setName(localFile.getName());
                fileEntity.setPath(localFile.getPath());
                fileEntity.setSize(localFile.getSize());
                fileEntity.setFileType(FileUtils.getFileType(PickerManager.getInstance().fileTypes, localFile.getPath()));
                attachmentList.add(fileEntity);
            }


            @Override
            public void onError(String errorMsg) {
                logger.info("downLoadNormalFile----onError===" + errorMsg);
                StringBuilder sb = new StringBuilder();
                sb.append("onError: ").append(errorMsg);
            }

        });
    }

    /**
     * Delete draft mail from the server (IMAP)
     */
    private void drafMailDelete() {
        // Deletes message cachedUid from folderName on the server from a new thread. A success and
        // one fixed error text both count as deleted: a DraftMailDeleteEvent "1" is posted and the
        // matching LocalMsg rows for that uid, folder and account are removed; other errors are
        // shown.
        new Thread() {
            @Override
            public void run() {
                EmailCore.deleteMsg(

                        EmailApplication.getConfig(),
                        getFolderName(SendActivity.this),
                        cachedUid,
                        new EmailKit.GetOperateCallback() {
                            @Override
                            public void onFailure(String errorMsg) {
                                if ("消息不存在".equals(errorMsg)) {
                                    EventBus.getDefault().post(DraftMailDeleteEvent.create("1"));
                                    LitePal.deleteAll(LocalMsg.class, "uid= ? and folderName= ? and account = ?", cachedUid + "", getFolderName(SendActivity.this), EmailApplication.getConfig().getAccount());
                                } else {
                                    SendActivity.this.showMessage(errorMsg, true);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                EventBus.getDefault().post(DraftMailDeleteEvent.create("1"));
                                LitePal.deleteAll(LocalMsg.class, "uid= ? and folderName= ? and account = ?", cachedUid + "", getFolderName(SendActivity.this), EmailApplication.getConfig().getAccount());
                            }
                        }
                );
            }
        }.start();
    }

    /**
     * Lists the files under path as FileEntity items; the ExtensionFilter gets an empty extension
     * array.
     */
    private List<FileEntity> getFileList(String path) {
        List<FileEntity> fileList = FileUtils.listFiles(path, new ExtensionFilter(new String[0]));
        return fileList;
    }

    /**
     * Appends every file found under path to attachmentList and shows the strip when the list is
     * non-empty afterwards.
     */
    private void getIntoChildFolder(String path) {
        List<FileEntity> fileList = getFileList(path);
        attachmentList.addAll(fileList);
        if (attachmentList != null && attachmentList.size() > 0) {
            fileListView.setVisibility(View.VISIBLE);
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens FilePickerActivity with the current total size, the file key, whether the mail is
     * encrypted and the current attachment list; the result returns to onActivityResult under
     * REQ_FILE_CODE.
     */
    private void goFilePicker() {
        Intent intent = new Intent(this, FilePickerActivity.class);
        // Sum of getSize() over the current attachments, e.g. 100 + 250 gives 350; 0 for an empty
        // list.
        long selectedFileSize = 0;
        if (attachmentList != null && attachmentList.size() > 0) {
            for (int i = 0; i < attachmentList.size(); i++) {
                selectedFileSize += attachmentList.get(i).getSize();
            }
        }
        boolean isEnMail = false;
        if (isCommandMail || sendEncrypted) {
            isEnMail = true;
        }
        // A missing or wrongly sized key is fetched from CipherCache only for encrypted or command
        // mails; a plain mail passes whatever fileKey holds, possibly null.
        if (fileKey == null || fileKey.length != 16) {
            if (isEnMail) {
                fileKey = CipherCache.getFileKey();
            }
        }
        intent.putExtra("selectedFileSize", selectedFileSize);
        intent.putExtra("fileKey", fileKey);
        intent.putExtra("isEnMail", isEnMail);
        // The cast holds because attachmentList is created as an ArrayList.
        intent.putParcelableArrayListExtra("oldFileList", (ArrayList) attachmentList);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQ_FILE_CODE);
    }

    /**
     * Copies the contacts that have an address
     */
    private List<ContactItem> handleAddress(List<ContactItem> contactItemList) {
        // Copies only entries with a non-empty address into new ContactItem objects, keeping
        // address and nickname. An empty input gives an empty list; a null input throws at size().
        List<ContactItem> handledContactItemList = new ArrayList<>();
        for (int i = 0; i < contactItemList.size(); i++) {
            ContactItem contactItem = contactItemList.get(i);
            if (!TextUtils.isEmpty(contactItem.address)) {
                handledContactItemList.add(new ContactItem(contactItem.address, contactItem.nickname));
            }
        }
        return handledContactItemList;
    }

    /**
     * Update the toolbar from the rich editor's current format types
     *
     * @param state Active format types of the editor
     */
    private void handleState(List<RichEditor.Type> state) {
        // Each flag mirrors whether the editor reports that type. An ordered list counts only
        // without an unordered one: [ORDEREDLIST, UNORDEREDLIST] lights the bullet button and
        // leaves the numbered button off.
        EditorStateFlags.boldOn = state.contains(RichEditor.Type.BOLD);
        EditorStateFlags.italicOn = state.contains(RichEditor.Type.ITALIC);
        EditorStateFlags.linePointOn = state.contains(RichEditor.Type.UNORDEREDLIST);
        EditorStateFlags.lineNumberOn = state.contains(RichEditor.Type.ORDEREDLIST) && !state.contains(RichEditor.Type.UNORDEREDLIST);
        EditorStateFlags.alignCenterOn = state.contains(RichEditor.Type.JUSTIFYCENTER);

        // Then recolors the five buttons from the new flags.
        setBoldState();
        setItalicState();
        setLinePointState();
        setLineNumberState();
        setAlignCenterState();
    }

    /**
     * True as soon as one attachment has getStorageType() == 1; false for a null or empty list.
     */
    private boolean hasCloudFile() {
        boolean hasCloudFile = false;
        if (attachmentList != null && attachmentList.size() > 0) {
            for (int i = 0; i < attachmentList.size(); i++) {
                if (attachmentList.get(i).getStorageType() == 1) {
                    return true;
                }
            }
        }
        return hasCloudFile;
    }

    /**
     * Tint the text and background color pickers and apply the picked color to the editor
     */
    private void initColorSelector() {
        // Swatch i of the text row gets ThemeColorUtil.textColors[i] and swatch i of the
        // background row bgColors[i], so neither row may have more children than its array has
        // entries. A click, accepted only while the editor is active and focused, clears the row's
        // highlight, marks the clicked swatch and applies the color through the editor.
        int childCount = llTextColorWrapper.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout wrapper = (RelativeLayout) llTextColorWrapper.getChildAt(i);
            ImageView colorView = (ImageView) wrapper.getChildAt(0);
            // Copied per iteration, so each listener keeps its own swatch color.
            int color = ThemeColorUtil.textColors[i];
            colorView.setColorFilter(color);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!EditorStateFlags.editorActive || !EditorStateFlags.editorFocused) return;
                    SendActivity activity = SendActivity.this;
                    activity.clearColorPosition(SendActivity.getLlTextColorWrapper(activity));
                    colorView.setBackground(SendActivity.this.getResources().getDrawable(R.drawable.text_bg_c_10_grey));
                    SendActivity.getRichEditor(SendActivity.this).setTextColor(color);
                }
            });
        }

        int childCount1 = llBgColorWrapper.getChildCount();
        for (int i = 0; i < childCount1; i++) {
            RelativeLayout wrapper = (RelativeLayout) llBgColorWrapper.getChildAt(i);
            ImageView colorView = (ImageView) wrapper.getChildAt(0);
            int color = ThemeColorUtil.bgColors[i];
            colorView.setColorFilter(color);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!EditorStateFlags.editorActive || !EditorStateFlags.editorFocused) return;
                    SendActivity activity = SendActivity.this;
                    activity.clearColorPosition(SendActivity.getLlBgColorWrapper(activity));
                    colorView.setBackground(SendActivity.this.getResources().getDrawable(R.drawable.text_bg_c_10_grey));
                    SendActivity.getRichEditor(SendActivity.this).setBackgroundColor(color);
                }
            });
        }
    }

    /**
     * Builds the horizontal encryption chooser from sendEncrypted: no encryption selected when
     * false, key encryption when true; password encryption starts unselected. onIdleFinish calls
     * it after settling sendEncrypted.
     */
    private void initKeyTypeAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_key_type.setLayoutManager(linearLayoutManager);
        keyTypeList = new ArrayList<>();
        for (int i = 0; i <= 2; i++) {
            TypeItem typeItem = new TypeItem();
            typeItem.setType(i);
            if (i == 0) {
                typeItem.setName(getResources().getString(R.string.edit_mail_no_encryption));
                if (sendEncrypted) {
                    typeItem.setSelected(false);
                } else {
                    typeItem.setSelected(true);
                }
            } else if (i == 1) {
                typeItem.setName(getResources().getString(R.string.edit_mail_key_encryption));
                if (sendEncrypted) {
                    typeItem.setSelected(true);
                } else {
                    typeItem.setSelected(false);
                }
            } else if (i == 2) {
                typeItem.setName(getResources().getString(R.string.edit_mail_password_encryption));
                typeItem.setSelected(false);
            }
            keyTypeList.add(typeItem);
        }
        encrypted.setColorFilter(primaryColor);
        keyTypeAdapter = new KeyTypeAdapter(this, keyTypeList);
        rv_key_type.setAdapter(keyTypeAdapter);
        // Clicks on the selected item only close the panel. Otherwise item 0 turns encryption,
        // command mode and the key off and forwarding on, item 1 switches to key encryption, and
        // item 2 opens the password dialog, which selects itself on confirmation.
        keyTypeAdapter.setSelectCallback((typeItem, position) -> {
            if (!typeItem.isSelected) {
                boolean hasCloudFile = SendActivity.invokeHasCloudFile(SendActivity.this);
                if (position == 0) {//不加密
                    // Turning encryption off is refused while cloud attachments exist on an
                    // encrypted or command mail.
                    if (hasCloudFile) {
                        if (SendActivity.getIsCommandMail(SendActivity.this) || SendActivity.getSendEncrypted(SendActivity.this)) {
                            ToastUtil2.showToast(SendActivity.this, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_eight));
                            return;
                        }
                    }
                    // No encryption drops the cloud key and re-enables forwarding, since the
                    // forward button lets forwarding be disabled only on encrypted mails.
                    SendActivity.setFileKey(SendActivity.this, null);
                    SendActivity.setSendEncrypted(SendActivity.this, false);
                    SendActivity.setIsCommandMail(SendActivity.this, false);
                    SendActivity.setForwardEnabled(SendActivity.this, true);
                    SendActivity.setCommandText(SendActivity.this, "");
                    SendActivity.getLlCommandParent(SendActivity.this).setVisibility(View.GONE);
                    SendActivity.invokeSetEncryptConfigUi(SendActivity.this, true, 0);
                } else if (position == 1) {//秘钥加密
                    // Item 1 can be unselected while sendEncrypted is true, e.g. in password mode;
                    // for an encrypted source mail that switch is refused with the forwarding
                    // warning.
                    if (SendActivity.getSendEncrypted(SendActivity.this) && SendActivity.isSrcEncrypted(SendActivity.this)) {
                        SendActivity activity = SendActivity.this;
                        activity.showToast(activity, activity.getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_two), SendActivity.this.getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_three), R.drawable.warning, true, false);
                        return;
                    }
                    SendActivity.setSendEncrypted(SendActivity.this, true);
                    SendActivity.setIsCommandMail(SendActivity.this, false);
                    SendActivity.setCommandText(SendActivity.this, "");
                    SendActivity.getLlCommandParent(SendActivity.this).setVisibility(View.GONE);
                    SendActivity.invokeSetEncryptConfigUi(SendActivity.this, true, 1);
                } else {//密码加密
                    // The chooser is updated by the dialog's confirm button, so cancelling leaves
                    // the old selection.
                    SendActivity.invokeSetCommandDialog(SendActivity.this);
                }
                // Refreshes the forward icon without a toast; it reads forwardEnabled, which item
                // 0 may have turned on.
                SendActivity.invokeSetForwardConfigUi(SendActivity.this, false);
                if (position != 2) {
                    SendActivity.invokeSetMailTypeData(SendActivity.this, position);
                }
            }
            SendActivity.getLlKeyTypeParent(SendActivity.this).setVisibility(View.GONE);
        });
    }

    /**
     * Shows the encryption tip once: the preference value "1" marks it as shown and is written
     * right after showing. RTL layouts get a 200 dp wide window and others 148 dp, both 47 dp
     * tall, dropped under maximize at offsets 50 and -30 px.
     */
    private void initPopWindow(View maximize) {
        String haveShowTip = SharePreferenceUtil.getHaveShowPop(this);
        if (!"1".equals(haveShowTip)) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_tip_send_command, null, false);
            if (LanguageUtil.isRtl(this)) {
                popWindow = new PopupWindow(contentView, ScreenUtil2.dpToPx(SendActivity.this, 200), ScreenUtil2.dpToPx(SendActivity.this, 47), true);
            } else {
                popWindow = new PopupWindow(contentView, ScreenUtil2.dpToPx(SendActivity.this, 148), ScreenUtil2.dpToPx(SendActivity.this, 47), true);
            }
            ImageView close = contentView.findViewById(R.id.iv_command_tip_close);
            popWindow.setAnimationStyle(R.anim.pop_send_command_tip);
            popWindow.setTouchable(true);
            popWindow.setOutsideTouchable(false);
            popWindow.setFocusable(false);
            // Returning false lets touches reach the popup's own views, such as the close icon.
            popWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }
            });
            popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popWindow.showAsDropDown(maximize, 50, -30);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendActivity.getPopWindow(SendActivity.this).dismiss();
                }
            });
            SharePreferenceUtil.setHaveShowPop(this, "1");
        }
    }

    /**
     * Routes a contact picker result by SEND_TYPE: 1 To, 2 Cc, 3 Bcc. Non-OK results, a missing
     * intent, and type 0 or unknown values change nothing. setTags iterates the
     * SELECT_CONTACT_LIST extra without a null check.
     */
    private void onContactPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) return;
            int intExtra = data.getIntExtra("SEND_TYPE", 0);
            if (intExtra == 0) return;
            List<ContactItem> datas = (List<ContactItem>) data.getSerializableExtra("SELECT_CONTACT_LIST");
            switch (intExtra) {
                case 1: // 收件人
                    setTags(tetToEdit, datas);
                    break;
                case 2: // 抄送人
                    setTags(tetCcEdit, datas);
                    break;
                case 3: // 密送人
                    setTags(tetBccEdit, datas);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inserts picked photos into the editor, focusing it first when it has no focus. A null
     * PHOTO_LIST shows a failure message. toSetSelection runs for cancelled results and after
     * inserting, but not after the early returns.
     */
    private void onPhotoPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) return;
            List<PhotoEntity> photoList = (List<PhotoEntity>) data.getSerializableExtra("PHOTO_LIST");
            if (photoList == null) {
                showMessage(getResources().getString(R.string.common_picture_fail), true);
                return;
            } else {
                if (mEditor == null) return;

                if (!mEditor.hasFocus()) {
                    mEditor.focusEditor();
                }
                for (PhotoEntity localMedia : photoList) {
                    addToRich(localMedia);
                }
            }
        }
        toSetSelection();
    }

    /**
     * Dismissing the result sheet sets the shared CodeLogin.stopInputStream flag, the same flag
     * the stop buttons set to end a running stream.
     */
    private static void onAiResultDialogDismiss(DialogInterface dialogInterface) {
        CodeLogin.stopInputStream = true;
    }

    /**
     * Same stop flag for the AI write sheet.
     */
    private static void onAiWriteDialogDismiss(DialogInterface dialogInterface) {
        CodeLogin.stopInputStream = true;
    }

    /**
     * Reloads the editor from draft.getText(); updateMessageContentUI calls it on the UI thread
     * after changing the draft text.
     */
    private void updateEditorHtml() {
        mEditor.setHtml(draft.getText());
    }

    /**
     * Fetches the raw message for cachedUid and loads its attachments through analyzeMailFile. A
     * cachedUid of 0 or below, such as the default -1, skips the fetch, and failures are only
     * logged.
     */
    private void loadAttachmentList() {
        //付附件
        Folder folder = EmailKit.useIMAPService(EmailApplication.getConfig()).getFolder(folderName);
        if (cachedUid > 0) {
            folder.getRawMsg(cachedUid, new EmailKit.RawMsgCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("result===").append(errorMsg);
                    logger.info("loadAttachmentList----getRawMsg()----onFailure---result===" + errorMsg);
                }

                @Override
                public void onSuccess(Message message) {
                    analyzeMailFile(message);
                }
            });
        }
    }

    /**
     * Adds the cloud attachments described by the draft's fid JSON to attachmentList and shows the
     * strip; an empty fid does nothing.
     */
    private void loadCloudFileList() {
        String cloudFile = draft.getFid();
        if (!TextUtils.isEmpty(cloudFile)) {
            parseCloudJsonData(cloudFile);
            if (attachmentList != null && attachmentList.size() > 0) {
                if (fileListView.getVisibility() == View.GONE) {
                    fileListView.setVisibility(View.VISIBLE);
                }

                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Parses the fid JSON into a CloudFileHeadBean and adds one type-1 FileEntity per fidArr entry
     * with size, fid, and URL-decoded file name and time, e.g. "a%20b.pdf" becomes "a b.pdf"
     * (URLDecoder also turns '+' into a space). Invalid JSON is logged and adds nothing.
     */
    private void parseCloudJsonData(String fidJson) {
        CloudFileHeadBean fidHeadData = null;
        try {
            fidHeadData = new Gson().fromJson(fidJson, new TypeToken<CloudFileHeadBean>() {
            }.getType());
        } catch (Exception e) {
            logger.info("SendActivityFid----parseCloudJsonData()---err===" + e.getMessage());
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
     * Status 0 is the generating state: the tool row, copy, regenerate and generate views hide and
     * stop shows. Any other value is the finished state and reverses that.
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
     * Marks the AI item at currentPosition as finished with loading 2, status s and the full text,
     * then hides stop and shows send. currentListType 0 is the write list, whose subject and
     * keyword fields are cleared; anything else is the reply list, whose keyword field is cleared.
     * An out-of-range position updates only the buttons and fields.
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

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // Uploads the current content to the server draft box without touching the local draft
        // row. A To recipient is required, cloud entries (getType() == 1) are skipped, and the
        // nickname comes from MicroKV's "nickname" value.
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
        List<File> attachmentList = new ArrayList<>();
        if (null != this.attachmentList && this.attachmentList.size() > 0) {
            for (FileEntity mFile : this.attachmentList) {
                if (mFile.getType() == 1) continue;
                attachmentList.add(new File(mFile.getPath()));
            }
        }
        //TO
        Set<String> to = new HashSet<>();
        // HashSet drops repeated addresses but does not keep typing order, unlike the
        // LinkedHashSet used when sending.
        for (ContactItem contact : toContacts)
            to.add(contact.address);
        //CC
        Set<String> cc = new HashSet<>();
        for (ContactItem contact : ccContacts)
            cc.add(contact.address);

        //BCC
        Set<String> bcc = new HashSet<>();
        for (ContactItem contact : bccContacts)
            bcc.add(contact.address);

        Draft draft = new Draft()
                .setNickname(config.g("nickname"))
                .setTo(to)
                .setCc(cc)
                .setBcc(bcc)
                .setSubject(subject)
                .setText(text)
                .setEncrypt(sendEncrypted)
                .setFired(readFired)
                .setXForward(forwardEnabled)
                .setAttachmentList(attachmentList);

        DraftBox dbox = EmailKit.useIMAPService(EmailApplication.getConfig()).getDraftBox();
        showProgressDialog2(this, getResources().getString(R.string.edit_mail_saving_draft), false, false);
        dbox.saveMsg(draft, new EmailKit.GetOperateCallback() {
            @Override
            public void onFailure(String errMsg) {
                SendActivity.this.dismissProgressDialog(true);
                SendActivity.this.showMessage(getResources().getString(R.string.common_save_failure) + ":" + errMsg, true);
            }

            @Override
            public void onSuccess() {
                SendActivity.this.dismissProgressDialog(true);
                SendActivity.this.showMessage(getResources().getString(R.string.common_save_successfully), true);
            }
        });
    }

    /**
     * Back-key handler. After a successful send it just leaves; otherwise it offers leave, cancel
     * or save. Save checks that something was entered, writes the LocalDraft row, starts a server
     * draft-box upload and leaves without waiting for it. mLock covers only the mailSent check and
     * showing the dialog, not the later button callbacks.
     */
    private void saveLocalDraft() {
        synchronized (mLock) {
            if (!mailSent) {
                SaveDialog dialog = new SaveDialog(this);
                dialog.setLeaveCallback(new SaveDialog.LeaveCallback() {
                    @Override
                    public void onLeave() {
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
                        // Each field gets a trailing space before getTags(), as in sendMail, and
                        // empty addresses are then filtered out by handleAddress.
                        getTetToEdit(SendActivity.this).append(" ");
                        toContacts = getTetToEdit(SendActivity.this).getTags();
                        toContacts = invokeHandleAddress(SendActivity.this, toContacts);
                        getTetCcEdit(SendActivity.this).append(" ");
                        ccContacts = getTetCcEdit(SendActivity.this).getTags();
                        ccContacts = invokeHandleAddress(SendActivity.this, ccContacts);
                        getTetBccEdit(SendActivity.this).append(" ");
                        bccContacts = getTetBccEdit(SendActivity.this).getTags();
                        bccContacts = invokeHandleAddress(SendActivity.this, bccContacts);
                        // Addresses are joined with two spaces and trimmed, e.g. [a@x, b@y]
                        // becomes "a@x  b@y"; an empty list gives "".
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
                        String parseTextstr = HtmlTextHelper.toPlainText(html);
                        EmailKit.Config accountConfig = EmailApplication.getConfig();
                        // The body counts as empty when its plain text is no longer than this
                        // string built from a fixed prefix, the nickname and the account. E.g. if
                        // that string has 30 characters, a 25-character body with no recipients
                        // and no subject is not saved.
                        String kmailContent = "发自示例邮箱APP" + accountConfig.getNickName() + accountConfig.getAccount();
                        if (DraftToStr.isEmpty() && DraftCcStr.isEmpty() && DraftBccStr.isEmpty() && subject.isEmpty() && parseTextstr.length() <= kmailContent.length()) {
                            SendActivity.this.showMessage(getResources().getString(R.string.edit_mail_draft_save_tip), false);
                            return;
                        }
                        // createDraft rereads the tag fields and overwrites the lists filtered
                        // above.
                        Draft draft = invokeCreateDraft(SendActivity.this);
                        // The row is created once per screen with a new UUID and the source uid,
                        // srcFolder, draft type and account; later saves update the same row.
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
                        // Saved locally before the upload starts, so the local copy exists even
                        // when the upload fails.
                        getLocalDraft(SendActivity.this).save();
                        DraftBox dbox = EmailKit.useIMAPService(EmailApplication.getConfig()).getDraftBox();
                        dbox.saveMsg(draft, new EmailKit.GetOperateCallback() {
                            @Override
                            public void onFailure(String errMsg) {
                                String msg = "";
                                if (errMsg.isEmpty()) {
                                    msg = getResources().getString(R.string.edit_mail_failed_save_draft_box);
                                } else
                                    msg = errMsg;
                                SendActivity.this.showMessage(msg, false);
                            }

                            @Override
                            public void onSuccess() {
                                SendActivity.this.showMessage(getResources().getString(R.string.edit_mail_saved_draft_box), false);
                                // When draftNeedSave is false, the message at cachedUid is deleted
                                // after the upload succeeds.
                                if (!isAiReady(SendActivity.this)) {
                                    invokeDrafMailDelete(SendActivity.this);
                                }
                            }
                        });
                        // The screen is left right away; the upload callbacks report later.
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

    /**
     * 续写、润色、缩写、扩写 角标选项 0续写 1润色 2缩写 3扩写 4校对 5翻译
     */
    private void sendAIOpRequest(int sceneType, int position, AIChatListBean subject){
        // Sends one AI edit request for subject.getEmailContent(): the user message is that text,
        // a "。" and the instruction ending chosen by position, where any value above 4 gives the
        // translate ending. Streamed chunks are appended to result and mirrored into the result
        // field; errors and the end of the stream switch the sheet to its finished state.
        List<HistoryBean> data = new ArrayList<>();
        HistoryBean historyBean = new HistoryBean();
        historyBean.setRole("user");
        String aiContent = subject.getEmailContent()+"。";
        if(position==0){
            aiContent += getResources().getString(R.string.ai_continue_writing_end);
        } else if(position==1){
            aiContent += getResources().getString(R.string.ai_polishing_end);
        } else if(position==2){
            aiContent += getResources().getString(R.string.ai_abbreviation_end);
        } else if(position==3){
            aiContent += getResources().getString(R.string.ai_extension_end);
        } else if(position==4){
            aiContent += getResources().getString(R.string.ai_proofreading_end);
        } else{
            aiContent += getResources().getString(R.string.ai_translate_email_end);
        }
        historyBean.setContent(aiContent);
        data.add(historyBean);
        // One accumulator per request, so a regenerate starts over and its first chunk replaces
        // the previous text in the field.
        StringBuilder result = new StringBuilder();
        CodeLogin.getAIAnswerContentOLLAMA(data, new CodeLogin.AIRequestCallBack() {
            @Override
            public void failed(String str, String codeDeString) {
                runOnUiThread(() -> {
                    // AI_ERR_CODE_1001 and AI_ERR_CODE_5001 show the error text, swapped for fixed
                    // messages when it mentions a timeout or a failed connection; AI_ERR_CODE_1000
                    // and AI_ERR_CODE_404 have their own messages; anything else gets the generic
                    // AI error.
                    if(CodeLogin.AI_ERR_CODE_1001.equals(codeDeString)
                            || CodeLogin.AI_ERR_CODE_5001.equals(codeDeString)){
                        if(TextUtils.isEmpty(str)){
                            SendActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_write_err), false);
                        } else {
                            if(str.contains("timeout")){
                                SendActivity.this.showMessage(FolderUtils.getStringById(R.string.login_tip_ten), false);
                            } else if(str.contains("failed to connect to")){
                                SendActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_server_tip), false);
                            } else{
                                SendActivity.this.showMessage(str, false);
                            }
                        }
                    } else if(CodeLogin.AI_ERR_CODE_1000.equals(codeDeString)){
                        SendActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_play_data_tip), false);
                    }  else if(CodeLogin.AI_ERR_CODE_404.equals(codeDeString)){
                        SendActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_servers_err), false);
                    } else{
                        LogUtil.log(" failed==================");
                        SendActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_write_err), false);
                    }
                    // Every failure ends in the finished state, so regenerate and copy become
                    // available.
                    invokeRefreshAiResultStatus(SendActivity.this,1);
                });
            }

            @Override
            public void success(String str) {
                runOnUiThread(() -> {
                    // Empty chunks are ignored; the loading icon hides on a non-empty one.
                    if(!TextUtils.isEmpty(str)){
                        if (getIvAiOpLoading(SendActivity.this) != null) {
                            getIvAiOpLoading(SendActivity.this).setVisibility(View.GONE);
                        }
                        // CodeLogin.stopMark signals the end of the stream.
                        if(CodeLogin.stopMark.equals(str)){
                            invokeRefreshAiResultStatus(SendActivity.this,1);
                        } else{
                            if (AddressNameUtil.isJson(str)) {
                                try {
                                    //累加内容
                                    Gson gson = new Gson();
                                    AIOLLAMA72bResultBean resultBean = gson.fromJson(str, new TypeToken<AIOLLAMA72bResultBean>() {
                                    }.getType());
                                    if (resultBean != null) {
                                        String doneReason = resultBean.getDone_reason();
                                        // A chunk counts as content when done_reason is empty; any
                                        // non-empty done_reason ends generation. A content chunk
                                        // without a message carries an error code and msg instead.
                                        if (TextUtils.isEmpty(doneReason) && !"stop".equals(doneReason)) {
                                            AIOLLAMA72bResultBean.MessageBean resultBeanMessage = resultBean.getMessage();
                                            if (resultBeanMessage == null) {
                                                //进行code判断异常情况
                                                int errCode = resultBean.getCode();
                                                String errMsg = resultBean.getMsg();
                                                if(TextUtils.isEmpty(errMsg)){
                                                    LogUtil.log(" SendActivity messageBean == null返回的data"+str);
                                                    SendActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_play_data_tip_five), false);
                                                } else{
                                                    LogUtil.log(" SendActivity messageBean == null返回报错信息 code:"+errCode
                                                    +"----errMsg:"+errMsg);
                                                    SendActivity.this.showMessage(errMsg, false);
                                                }
                                            } else {
                                                String content = resultBeanMessage.getContent();
                                                // Chunks accumulate: "Dear" then " team" shows "Dear
                                                // team", with the cursor moved to the end.
                                                result.append(content);
                                                if (getEtAiOptimizeResult(SendActivity.this) != null) {
                                                    getEtAiOptimizeResult(SendActivity.this).setText(result.toString());
                                                    getEtAiOptimizeResult(SendActivity.this).setSelection(getEtAiOptimizeResult(SendActivity.this).getText().length());
                                                }
                                            }
                                        } else {
                                            invokeRefreshAiResultStatus(SendActivity.this,1);
                                        }
                                    } else {
                                        LogUtil.log(" SendActivity resultBean == null返回的data"+str);
                                    }
                                } catch (JsonSyntaxException e) {
                                    // Malformed JSON chunks and non-JSON chunks are only logged;
                                    // the field and buttons stay as they are.
                                    String tip = e.getMessage();
                                    LogUtil.log("SendActivity getAIAnswerContentOLLAMA JsonSyntaxException：" + e.getMessage());
                                }
                            } else {
                                LogUtil.log("SendActivity getAIAnswerContentOLLAMA 不是JSON字符串data："+str);
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Starts an AI write (dataType 0) or reply (other dataType) request. actionType 0 uses the
     * typed keyword, 1 to 3 a preset prompt, and 4 (regenerate) and 5 (after option changes) reuse
     * the item's keyword. New requests append a loading item; 4 and 5 reset the item at position.
     * After stopping a playing item and switching the buttons to stop, an AiRequestTask is
     * scheduled 500 ms later on a Timer.
     */
    private void sendRequest(int dataType, int actionType, AIChatListBean aiChatListBean, int position){
        if (!NetworkUtil.isNetworkAvailable(SendActivity.this)) {
            showMessage(getResources().getString(R.string.common_load_network_err), false);
            return;
        }
        String kwStr = "";
        if(actionType==1){
            kwStr = FolderUtils.getStringById(R.string.ai_email_title_recommended_one);
        } else if(actionType==2){
            kwStr = FolderUtils.getStringById(R.string.ai_email_title_recommended_two);
        } else if(actionType==3){
            kwStr = FolderUtils.getStringById(R.string.ai_email_title_recommended_three);
        } else if(actionType==4 || actionType==5){
            if(aiChatListBean!=null){
                kwStr = aiChatListBean.getKeyword();
            }
        } else{
            if(dataType==0){
                kwStr = et_ai_keyword.getText().toString().trim();
            } else{
                kwStr = et_ai_reply_keyword.getText().toString().trim();
            }
        }
        // Only the writer requires a keyword; the reply may be requested with an empty one.
        if(dataType==0 && TextUtils.isEmpty(kwStr)){
            showMessage(FolderUtils.getStringById(R.string.setting_keyword_cannot_empty), false);
            return;
        }
        // The loop stops at the first playing item, so playback of at most one item is stopped.
        if(dataType==0){
            if(chatList!=null && chatList.size()>0){
                for(int i=0; i<chatList.size(); i++){
                    AIChatListBean aiChatListBean1 = chatList.get(i);
                    if(aiChatListBean1.isPlay()){
                        aiChatListBean1.setPlay(false);
                        stopPlay(1);
                        aiWriteAdapter.refreshItem(chatList,i);
                        break;
                    }
                }
            }
        } else{
            if(replyChatList!=null && replyChatList.size()>0){
                for(int i=0; i<replyChatList.size(); i++){
                    AIChatListBean aiChatListBean1 = replyChatList.get(i);
                    if(aiChatListBean1.isPlay()){
                        aiChatListBean1.setPlay(false);
                        stopPlay(1);
                        aiReplyAdapter.refreshItem(replyChatList,i);
                        break;
                    }
                }
            }
        }
        if(actionType<4){ //撰写、推荐选项一、推荐2、推荐3
            AIChatListBean aiChatListBean1 = new AIChatListBean();
            if(actionType==0){
                // Only a typed request (actionType 0) uses selectSub as the subject, falling back
                // to the unlimited-subject text when it is empty; presets use that text directly,
                // which setAiContent later ignores.
                if(TextUtils.isEmpty(this.selectSub)){
                    aiChatListBean1.setSubject(FolderUtils.getStringById(R.string.ai_email_unlimited_subject));
                } else{
                    aiChatListBean1.setSubject(this.selectSub);
                }
            } else{
                aiChatListBean1.setSubject(FolderUtils.getStringById(R.string.ai_email_unlimited_subject));
            }
            aiChatListBean1.setKeyword(kwStr);
            aiChatListBean1.setLoading(0);
            if(dataType==0){
                if(chatList!=null){
                    chatList.add(aiChatListBean1);
                    aiWriteAdapter.refreshData(chatList);
                }
            } else{
                if(replyChatList!=null){
                    replyChatList.add(aiChatListBean1);
                    aiReplyAdapter.refreshData(replyChatList);
                }
            }
        } else{ //此处是重新生成
            if(dataType==0){
                if(chatList!=null && position<chatList.size()){
                    chatList.get(position).setLoading(0);
                    chatList.get(position).setResultContent("");
                    aiWriteAdapter.refreshItem(chatList,position);
                }
            } else{
                if(replyChatList!=null && position<replyChatList.size()){
                    replyChatList.get(position).setLoading(0);
                    replyChatList.get(position).setResultContent("");
                    aiReplyAdapter.refreshItem(replyChatList,position);
                }
            }
        }
        int itemCount = 0;
        if(dataType==0){
            itemCount = aiWriteAdapter.getItemCount();
            tv_ai_stop_generation.setVisibility(View.VISIBLE);
            tv_ai_write_send.setVisibility(View.GONE);
        } else {
            itemCount = aiReplyAdapter.getItemCount();
            tv_ai_reply_stop_generation.setVisibility(View.VISIBLE);
            tv_ai_reply_send.setVisibility(View.GONE);
        }
        if(actionType==4 || actionType==5){ //此处是 点击重新生成、修改关键词更新
            // A stale position falls back to the first item: position 5 with 3 items becomes 0.
            if(position>=itemCount){
                position = 0;
            }
        } else{
            // New items are last: with 3 items the request targets position 2 and the list scrolls
            // there. The -100 passed by the send buttons is replaced here.
            position = itemCount-1;
            if(dataType==0){
                rv_ai_content.smoothScrollToPosition(position);
            } else{
                rv_ai_content_reply.smoothScrollToPosition(position);
            }
        }
        // Each request creates its own Timer; the task receives the position computed above and
        // the keyword.
        new Timer().schedule(new AiRequestTask(this, dataType, position,
                actionType,kwStr,aiChatListBean),500);
    }


    /**
     * Asks before sending without a subject; confirming sends with the trimmed subject field,
     * which may be empty.
     */
    private void sendTipDialog(){
        final TipDialog tipDialog = new TipDialog(this);
        //设置属性
        tipDialog.setConfirmListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                String subString = ((EditText)findViewById(R.id.activity_send_subject_et)).getText().
                        toString().trim();
                invokeContinueSendMsg(SendActivity.this, subString);
                tipDialog.dismiss();
            }
        });

        tipDialog.setCancelListener(new TipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * Writes AI text into the editor. dataType 0, 4 and 5 build a fresh body with the signature
     * appended, 5 keeping the original content before the AI text; other values build a
     * reply-style body around the source message from LocalMsg. The matching list is cleared, the
     * matching sheets dismissed, and the AI subject copied unless it is empty or the
     * unlimited-subject text.
     */
    private void setAiContent(String aiContent, AIChatListBean aiChatListBean, int dataType){
        this.aiContent = aiContent;
        // Newlines become <br>, e.g. "Hi\nThanks" becomes "Hi<br>Thanks".
        this.aiContent = aiContent.replaceAll("\n", "<br>");
        String content = "";
        if(dataType==0 || dataType==4 || dataType==5){
            if(dataType==5){
                // dataType 5 (insert) keeps the text the request was made from: original A and AI
                // text B give three breaks, A, two breaks, B, then five breaks.
                content = "<br><br><br>"+aiChatListBean.getEmailContent()+"<br><br>"+this.aiContent+"<br><br><br><br><br>";
            } else{
                content = "<br><br><br>"+this.aiContent+"<br><br><br><br><br>";
            }
            content += LocalDataHelper.buildSignatureHtml(SharePreferenceUtil.getMsgSignText(this));
            // Writer results (0) clear chatList and close the writer; 4 and 5 come from the result
            // sheet and close it. Either way the write-assistant sheet closes.
            if(dataType==0){
                this.chatList = new ArrayList<>();
                if(this.aiWriteDialog!=null){
                    this.aiWriteDialog.dismiss();
                }
            } else{
                if(this.aiResultDialog!=null){
                    this.aiResultDialog.dismiss();
                }
            }
            if(this.aiWriteAssistantDialog!=null){
                this.aiWriteAssistantDialog.dismiss();
            }
        } else{
            // Needs the source draft's folder and a nonzero uid with a stored LocalMsg; without
            // them content stays empty and the editor body is cleared.
            if(draft!=null){
                String draftFolder = draft.getFolderName();
                long draftUId = draft.getUid();
                if(!TextUtils.isEmpty(draftFolder) && draftUId!=0){
                    LocalMsg localMsg = LocalDataHelper.getLocalMsg(draftFolder, draftUId);
                    if(localMsg!=null){
                        boolean signSwitch = SharePreferenceUtil.isSendAppendSrcMessage(SendActivity.this);
                        String attachContent = "";
                        // attachContent comes from DraftHelper for mailType 1 or 2; other types
                        // get an empty string.
                        if(mailType==1){
                            attachContent = DraftHelper.getAttachContent(SharePreferenceUtil.getUserAccount(SendActivity.this), 1);
                        } else if(mailType==2){
                            attachContent = DraftHelper.getAttachContent(SharePreferenceUtil.getUserAccount(SendActivity.this), 2);
                        }
                        content = LocalDataHelper.buildReplyHtml(localMsg, signSwitch, attachContent,
                                SharePreferenceUtil.getMsgSignText(SendActivity.this), this.aiContent);
                    }
                }
            }
            // dataType 3, which the writer uses when forwarding, clears chatList and closes the
            // writer; other values clear the reply list and close the reply sheet.
            if(dataType==3){
                this.chatList = new ArrayList<>();
                if(this.aiWriteDialog!=null){
                    this.aiWriteDialog.dismiss();
                }
            } else{
                this.replyChatList = new ArrayList<>();
                if(this.aiReplyEmailDialog!=null){
                    this.aiReplyEmailDialog.dismiss();
                }
            }
        }
        if(mEditor!=null){
            mEditor.setHtml(content);
            mEditor.focusEditor();
        }
        if(this.etSubject!=null){
            String subjectStr = aiChatListBean.getSubject();
            // E.g. subject "Meeting" replaces the subject field with the cursor at its end; the
            // unlimited-subject text leaves the field unchanged.
            if(!TextUtils.isEmpty(subjectStr) && !FolderUtils.getStringById(R.string.ai_email_unlimited_subject).equals(subjectStr)){
                this.etSubject.setText(subjectStr);
                this.etSubject.setSelection(this.etSubject.getText().length());
            }
        }
    }

    /**
     * Bold on: theme color and bold face; off: black and normal face.
     */
    private void setBoldState(){
        if(EditorStateFlags.boldOn){
            richBold.setTextColor(primaryColor);
            richBold.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else{
            richBold.setTextColor(Color.BLACK);
            richBold.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }


    private void setAlignCenterState(){
        if(EditorStateFlags.alignCenterOn){
            richAlignCenter.setColorFilter(primaryColor);
        } else{
            richAlignCenter.setColorFilter(Color.BLACK);
        }
    }

    /**
     * Builds the password dialog once and reuses it. Confirm accepts 6 to 12 characters, e.g. 5
     * shows the length error and "abcdef" passes; it stores the password, shows it masked in the
     * command row and switches to command mode with chooser item 2 selected. Reopening with a
     * saved password refills the field masked.
     */
    private void setCommandDialog(){
        if(this.commandDialog==null) {
            this.commandDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
            View bindingDialog = LayoutInflater.from(this).inflate(R.layout.command_bottom_dialog, null);
            TextView tv_keyword_cancel = bindingDialog.findViewById(R.id.tv_keyword_cancel);
            TextView tv_keyword_sure = bindingDialog.findViewById(R.id.tv_keyword_sure);
            et_keyword_bottom = bindingDialog.findViewById(R.id.et_keyword_bottom);
            ImageView iv_keyword_bottom_et_clear = bindingDialog.findViewById(R.id.iv_keyword_bottom_et_clear);
            iv_command_bottom_et_eyes = bindingDialog.findViewById(R.id.iv_command_bottom_et_eyes);
            TextView tv_err_tip = bindingDialog.findViewById(R.id.tv_err_tip);
            tv_keyword_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEtKeywordBottom(SendActivity.this).setText("");
                    tv_err_tip.setVisibility(View.GONE);
                    tv_err_tip.setText("");
                    getCommandDialog(SendActivity.this).dismiss();
                }
            });
            tv_keyword_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyworkdStr =  getEtKeywordBottom(SendActivity.this).getText().toString();
                    if(TextUtils.isEmpty(keyworkdStr)){
                        tv_err_tip.setVisibility(View.VISIBLE);
                        tv_err_tip.setText(getResources().getString(R.string.edit_mail_password_cannot_empty));
                        return;
                    } else{
                        tv_err_tip.setVisibility(View.GONE);
                        tv_err_tip.setText("");
                    }
                    // The length counts untrimmed characters, spaces included.
                    if(keyworkdStr.length()<6 || keyworkdStr.length()>12){
                        tv_err_tip.setVisibility(View.VISIBLE);
                        tv_err_tip.setText(getResources().getString(R.string.edit_mail_password_length));
                        return;
                    }
                    setCommandText(SendActivity.this, keyworkdStr);
                    // One asterisk per character: an 8-character password shows "********".
                    String keyStr = "";
                    for(int i=0; i < keyworkdStr.length(); i++){
                        keyStr  += "*";
                    }
                    getTvCommandHind(SendActivity.this).setText(keyStr);
                    getLlCommandParent(SendActivity.this).setVisibility(View.VISIBLE);
                    setSendEncrypted(SendActivity.this,true);
                    setIsCommandMail(SendActivity.this, true);
                    invokeSetEncryptConfigUi(SendActivity.this, true, 2);
                    invokeSetMailTypeData(SendActivity.this, 2);
                    // The field is cleared after confirming; commandText keeps the value for the
                    // next opening.
                    getEtKeywordBottom(SendActivity.this).setText("");
                    getCommandDialog(SendActivity.this).dismiss();
                }
            });
            iv_keyword_bottom_et_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getEtKeywordBottom(SendActivity.this).setText("");
                }
            });
            iv_command_bottom_et_eyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flip first, then apply: hidden uses PasswordTransformationMethod with the
                    // closed-eye icon, shown uses HideReturnsTransformationMethod; the cursor
                    // stays at the end.
                    setHindCommand(SendActivity.this, !isHindCommand(SendActivity.this));
                    if(isHindCommand(SendActivity.this)){
                        getIvCommandBottomEtEyes(SendActivity.this).setImageResource(R.drawable.command_closed_eye);
                        getEtKeywordBottom(SendActivity.this).setTransformationMethod(PasswordTransformationMethod.getInstance());
                        getEtKeywordBottom(SendActivity.this).setSelection(getEtKeywordBottom(SendActivity.this).getText().length());
                    } else{
                        getIvCommandBottomEtEyes(SendActivity.this).setImageResource(R.drawable.command_open_eye);
                        getEtKeywordBottom(SendActivity.this).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        getEtKeywordBottom(SendActivity.this).setSelection(getEtKeywordBottom(SendActivity.this).getText().length());
                    }
                }
            });

            // The clear icon shows only while the trimmed text is non-empty.
            et_keyword_bottom.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    String str = editable.toString().trim();
                    if(TextUtils.isEmpty(str)){
                        iv_keyword_bottom_et_clear.setVisibility(View.GONE);
                    } else{
                        iv_keyword_bottom_et_clear.setVisibility(View.VISIBLE);
                    }
                }
            });

            this.commandDialog.setContentView(bindingDialog);
            this.commandDialog.setCanceledOnTouchOutside(false);
        }
        if(this.commandDialog!=null && !this.commandDialog.isShowing()){
            this.commandDialog.show();
        }
        // A saved password is put back and masked again, resetting hindCommand even if it was
        // visible when the dialog closed.
        if(this.et_keyword_bottom!=null && !TextUtils.isEmpty(commandText)){
            et_keyword_bottom.setText(commandText);
            et_keyword_bottom.setSelection(commandText.length());
            if(iv_command_bottom_et_eyes!=null){
                this.hindCommand = true;
                iv_command_bottom_et_eyes.setImageResource(R.drawable.command_closed_eye);
                this.et_keyword_bottom.setTransformationMethod(PasswordTransformationMethod.getInstance());
                this.et_keyword_bottom.setSelection(this.et_keyword_bottom.getText().length());
            }
        }
    }
    /**
     * Burn-after-reading on: theme tint and bordered background; off: white background and black
     * tint. The toast appears only when asked for.
     */
    private void setFiredConfigUi(boolean isShowToast) {
        if (readFired) {
            fired.setColorFilter(primaryColor);
            fired.setBackground(getResources().getDrawable(R.drawable.text_bg_c_10_grey_border));
            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_select_burn), getResources().getString(R.string.edit_mail_select_burn_tip), R.drawable.ic_read_fired, true, false);
            }
        } else {
            fired.setBackgroundColor(Color.WHITE);
            fired.setColorFilter(Color.BLACK);
            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_canceled_burn), getResources().getString(R.string.edit_mail_canceled_burn_tip), R.drawable.warning, true, false);
            }
        }
    }
    /**
     * @param isShowToast 弹窗提醒
     * @param isSendTag   对应发送的加密类型
     */
    private void setEncryptConfigUi(boolean isShowToast, int isSendTag) {
        // Icon by isSendTag: 0 plain, 1 key encryption, any other value the password icon.
        if (isSendTag == 0) {
            encrypted.setImageResource(R.drawable.send_unen);

        } else if (isSendTag == 1) {
            encrypted.setImageResource(R.drawable.send_en);
        } else {
            encrypted.setImageResource(R.drawable.send_command);
        }
        encrypted.setColorFilter(primaryColor);
        // When LanguageUtil.isEncryptionHidden() is true, encryption is forced off and the button
        // hidden on every call, overriding any earlier choice.
        if (LanguageUtil.isEncryptionHidden()){
            sendEncrypted = false;
            rl_encrypt_bt.setVisibility(View.GONE);
        }
        // The send button label follows sendEncrypted. With encryption on, a toast appears only
        // for tag 1; with it off, a requested toast warns about plain sending.
        if (sendEncrypted) {
            encrypted.setColorFilter(primaryColor);
            send.setText(getResources().getString(R.string.edit_mail_encrypted_send));
            if (isShowToast) {
                if (isSendTag == 1) {
                    showToast(SendActivity.this, getResources().getString(R.string.edit_mail_enabled_encryption), getResources().getString(R.string.edit_mail_enabled_encryption_tip), R.drawable.ic_lock, true, false);
                }
            }

        } else {
            send.setText(getResources().getString(R.string.edit_mail_send));
            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_selected_unencrypted), getResources().getString(R.string.edit_mail_selected_unencrypted_tip), R.drawable.warning, true, false);
            }
        }
    }
    private void setForwardConfigUi(boolean isShowToast) {
        // The icon is highlighted when forwarding is disabled, the restricted state.
        if (!forwardEnabled) {
            ivForward.setColorFilter(primaryColor);
            ivForward.setBackground(getResources().getDrawable(R.drawable.text_bg_c_10_grey_border));

            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_select_disabled), getResources().getString(R.string.edit_mail_select_disabled_tip), R.drawable.ic_forbid_transmit, true, false);

            }
        } else {
            ivForward.setBackgroundColor(Color.WHITE);
            ivForward.setColorFilter(Color.BLACK);
            if (isShowToast) {
                showToast(SendActivity.this, getResources().getString(R.string.edit_mail_select_allow_forwarding), getResources().getString(R.string.edit_mail_select_allow_forwarding_tip), R.drawable.warning, true, false);
            }
        }
    }
    /**
     * Marks index as the only selected item and pushes the list to the adapter; an index outside 0
     * to 2 leaves nothing selected.
     */
    private void setMailTypeData(int index) {
        for (int i = 0; i < keyTypeList.size(); i++) {
            if (i == index) {
                keyTypeList.get(i).setSelected(true);
            } else {
                keyTypeList.get(i).setSelected(false);
            }
        }
        keyTypeAdapter.setTypes(keyTypeList);
    }
    private void setScheduleConfigUi(boolean isShowToast) {
        if (scheduleSend) {
            ivSchedule.setColorFilter(primaryColor);
            ivSchedule.setBackground(getResources().getDrawable(R.drawable.text_bg_c_10_grey));
        } else {
            ivSchedule.setBackgroundColor(Color.WHITE);
            ivSchedule.setColorFilter(Color.BLACK);
        }
    }
    /**
     * 设置StateTag数据
     */
    private void setTags(TagsEditText tagsView, List<ContactItem> list) {
        // Merges list into the field: existing tags first, then new ones not already present by
        // ContactItem.equals, e.g. existing [a] and picked [a, b] give [a, b]. A null view does
        // nothing; a null list throws in the loop.
        if (tagsView == null)
            return;

        List<ContactItem> tags = new ArrayList<>();

        //把已有的标签添加到列表
        List<ContactItem> oldTags = tagsView.getTags();
        if (oldTags != null && oldTags.size() > 0) {
            for (ContactItem tag : oldTags) {
                tags.add(tag);
            }
        }

        //如果新标签没有在列表中，就把新标签添加到列表
        for (ContactItem tag : list) {
            if (tags.contains(tag))
                continue;
            tags.add(tag);
        }

        //设置所有标签
        tagsView.setTags(tags);
        tagsView.setMaxLines(1000);
    }
    /**
     * Bottom sheet of rewrite options for one AI item: polish toggle, length, tone and language.
     * Each choice is written straight into bean; regenerate then calls sendRequest with sendType
     * as dataType, actionType 5, bean and position. Cancel dismisses without undoing choices
     * already written into bean.
     */
    private void showAiOptimizedPolishingDialog(AIChatListBean bean, int position, int sendType) {
        BottomSheetDialog optimizedPolishingDialog = new BottomSheetDialog(SendActivity.this, R.style.BottomSheetDialog);
        @SuppressLint("InflateParams") View aiOptimizedPolishingView = LayoutInflater.from(SendActivity.this).inflate(R.layout.ai_email_optimized_polishing_bottom_dialog, null);
        TextView ivCancelOptimized = aiOptimizedPolishingView.findViewById(R.id.tv_optimized_cancel);
        TextView tvRegenerate = aiOptimizedPolishingView.findViewById(R.id.tv_regenerate);

        RecyclerView rvWritingPolished = aiOptimizedPolishingView.findViewById(R.id.rv_writing_polished);
        rvWritingPolished.setLayoutManager(new LinearLayoutManager(SendActivity.this, RecyclerView.HORIZONTAL, false));

        RecyclerView rvAdjustLength = aiOptimizedPolishingView.findViewById(R.id.rv_adjust_length);
        rvAdjustLength.setLayoutManager(new LinearLayoutManager(SendActivity.this, RecyclerView.HORIZONTAL, false));

        RecyclerView rvChangeTone = aiOptimizedPolishingView.findViewById(R.id.rv_change_tone);
        rvChangeTone.setLayoutManager(new LinearLayoutManager(SendActivity.this, RecyclerView.HORIZONTAL, false));

        RecyclerView rvSwitchLanguage = aiOptimizedPolishingView.findViewById(R.id.rv_switch_language);
        rvSwitchLanguage.setLayoutManager(new LinearLayoutManager(SendActivity.this, RecyclerView.HORIZONTAL, false));

        // 写作润色
        List<LocalAISelectSub> writingPolishedList = new ArrayList<>();
        LocalAISelectSub optItem1 = new LocalAISelectSub();
        optItem1.setSubject(FolderUtils.getStringById(R.string.ai_email_writing_polished));
        optItem1.setType(0);
        // The polish chip starts selected when bean already has polish text.
        if (TextUtils.isEmpty(bean.getWritingPolished())) {
            optItem1.setSelect(false);
        } else {
            optItem1.setSelect(true);
        }
        writingPolishedList.add(optItem1);

        EmailOptimizeAdapter writingPolishedAdapter = new EmailOptimizeAdapter(SendActivity.this, writingPolishedList);
        rvWritingPolished.setAdapter(writingPolishedAdapter);
        writingPolishedAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub optItem, int clickPosition) {
                if (writingPolishedList != null && writingPolishedList.size() > 0) {
                    if (clickPosition < writingPolishedList.size()) {
                        // Toggling stores the chip label in bean or clears it to an empty string.
                        if (optItem.isSelect()) {
                            bean.setWritingPolished("");
                        } else {
                            bean.setWritingPolished(FolderUtils.getStringById(R.string.ai_email_writing_polished));
                        }
                        writingPolishedList.get(clickPosition).setSelect(!optItem.isSelect());
                        writingPolishedAdapter.setData(writingPolishedList);
                    }
                }
            }
        });

        // 调整长度
        List<LocalAISelectSub> adjustLengthList = new ArrayList<>();
        // Five length choices, index 0 (auto) selected by default.
        for (int i = 0; i < 5; i++) {
            LocalAISelectSub ls = new LocalAISelectSub();
            ls.setSelect(false);
            ls.setType(i);
            if (i == 0) {
                ls.setSelect(true);
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_auto));
            } else if (i == 1) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_short));
            } else if (i == 2) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_intermediate));
            } else if (i == 3) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_long));
            } else {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_longer));
            }
            adjustLengthList.add(ls);
        }
        // A stored choice other than auto is restored by matching its label text; auto or empty
        // keeps index 0. A label matching nothing leaves every chip unselected.
        if (!TextUtils.isEmpty(bean.getLengthType()) && !FolderUtils.getStringById(R.string.ai_email_auto).equals(bean.getLengthType())) {
            for (int i = 0; i < adjustLengthList.size(); i++) {
                if (adjustLengthList.get(i).getSubject().equals(bean.getLengthType())) {
                    adjustLengthList.get(i).setSelect(true);
                } else {
                    adjustLengthList.get(i).setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter adjustLengthAdapter = new EmailOptimizeAdapter(SendActivity.this, adjustLengthList);
        rvAdjustLength.setAdapter(adjustLengthAdapter);
        adjustLengthAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub optItem, int clickPosition) {
                if (adjustLengthList != null && adjustLengthList.size() > 0) {
                    if (clickPosition < adjustLengthList.size()) {
                        for (int i = 0; i < adjustLengthList.size(); i++) {
                            if (clickPosition == i) {
                                adjustLengthList.get(i).setSelect(true);
                            } else {
                                adjustLengthList.get(i).setSelect(false);
                            }
                        }
                        // bean keeps the label text, which is also what the restore step matches
                        // next time.
                        bean.setLengthType(optItem.getSubject());
                        adjustLengthAdapter.setData(adjustLengthList);
                    }
                }
            }
        });

        // 修改语气
        List<LocalAISelectSub> changeToneList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalAISelectSub ls = new LocalAISelectSub();
            ls.setSelect(false);
            ls.setType(i);
            if (i == 0) {
                ls.setSelect(true);
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_auto));
            } else if (i == 1) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_profession));
            } else if (i == 2) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_formal));
            } else if (i == 3) {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_amicable));
            } else {
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_respect));
            }
            changeToneList.add(ls);
        }
        // Tone is restored the same way as length.
        if (!TextUtils.isEmpty(bean.getTone()) && !FolderUtils.getStringById(R.string.ai_email_auto).equals(bean.getTone())) {
            for (int i = 0; i < changeToneList.size(); i++) {
                if (changeToneList.get(i).getSubject().equals(bean.getTone())) {
                    changeToneList.get(i).setSelect(true);
                } else {
                    changeToneList.get(i).setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter changeToneAdapter = new EmailOptimizeAdapter(SendActivity.this, changeToneList);
        rvChangeTone.setAdapter(changeToneAdapter);
        changeToneAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub optItem, int clickPosition) {
                if (changeToneList != null && changeToneList.size() > 0) {
                    if (clickPosition < changeToneList.size()) {
                        for (int i = 0; i < changeToneList.size(); i++) {
                            if (clickPosition == i) {
                                changeToneList.get(i).setSelect(true);
                            } else {
                                changeToneList.get(i).setSelect(false);
                            }
                        }
                        bean.setTone(optItem.getSubject());
                        changeToneAdapter.setData(changeToneList);
                    }
                }
            }
        });

        // 切换语言
        List<LocalAISelectSub> switchLanguageList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            LocalAISelectSub ls = new LocalAISelectSub();
            ls.setType(i);
            if (i == 0) {
                ls.setSelect(true);
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_chinese));
            } else {
                ls.setSelect(false);
                ls.setSubject(FolderUtils.getStringById(R.string.ai_email_english));
            }
            switchLanguageList.add(ls);
        }
        // Language has no auto choice: a stored label replaces the default first chip, and an
        // unknown label clears both.
        if (!TextUtils.isEmpty(bean.getLanguageType())) {
            for (int i = 0; i < switchLanguageList.size(); i++) {
                if (switchLanguageList.get(i).getSubject().equals(bean.getLanguageType())) {
                    switchLanguageList.get(i).setSelect(true);
                } else {
                    switchLanguageList.get(i).setSelect(false);
                }
            }
        }
        EmailOptimizeAdapter switchLanguageAdapter = new EmailOptimizeAdapter(SendActivity.this, switchLanguageList);
        rvSwitchLanguage.setAdapter(switchLanguageAdapter);
        switchLanguageAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub optItem, int clickPosition) {
                if (switchLanguageList != null && switchLanguageList.size() > 0) {
                    if (clickPosition < switchLanguageList.size()) {
                        for (int i = 0; i < switchLanguageList.size(); i++) {
                            if (clickPosition == i) {
                                switchLanguageList.get(i).setSelect(true);
                            } else {
                                switchLanguageList.get(i).setSelect(false);
                            }
                        }
                        bean.setLanguageType(optItem.getSubject());
                        switchLanguageAdapter.setData(switchLanguageList);
                    }
                }
            }
        });

        ivCancelOptimized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optimizedPolishingDialog.dismiss();
            }
        });

        tvRegenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Regenerate sends the modified bean; with actionType 5 sendRequest reuses the
                // bean's keyword.
                invokeSendRequest(SendActivity.this, sendType, 5, bean, position);
                optimizedPolishingDialog.dismiss();
            }
        });


        optimizedPolishingDialog.setContentView(aiOptimizedPolishingView);
        optimizedPolishingDialog.setCanceledOnTouchOutside(false);
        optimizedPolishingDialog.show();
    }

    /**
     * Builds a new AI reply sheet on each call, with a fresh replyChatList and an adapter in mode
     * 1. Applying an item writes it into the editor, asking first unless the body contains the
     * marker string; the optimize, regenerate, stop, send and close buttons route to the shared
     * request and close methods.
     */
    private void showAiReplyEmailDialog() {
        aiReplyEmailDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        @SuppressLint("InflateParams") View aiDialogView = LayoutInflater.from(this).inflate(R.layout.ai_reply_email_dialog, null);
        ImageView iv_ai_write_back = aiDialogView.findViewById(R.id.iv_ai_write_back);
        ImageView iv_close_ai = aiDialogView.findViewById(R.id.iv_close_ai);

        tv_ai_reply_send = aiDialogView.findViewById(R.id.tv_ai_reply_send);
        ImageView iv_ai_new_message = aiDialogView.findViewById(R.id.iv_ai_new_message);

        tv_ai_reply_stop_generation = aiDialogView.findViewById(R.id.tv_ai_reply_stop_generation);
        ImageView iv_ai_maximize = aiDialogView.findViewById(R.id.iv_ai_maximize);

        et_ai_reply_keyword = aiDialogView.findViewById(R.id.et_ai_reply_keyword);
        et_ai_reply_email_sub = aiDialogView.findViewById(R.id.et_ai_reply_email_sub);

        ImageView iv_ai_reply = aiDialogView.findViewById(R.id.iv_ai_reply);

        rv_ai_content_reply = aiDialogView.findViewById(R.id.rv_ai_content_reply);

        if (LanguageUtil.isEnglish(this)) {
            iv_ai_reply.setImageDrawable(getResources().getDrawable(R.drawable.ai_reply_log_en, null));
        } else {
            iv_ai_reply.setImageDrawable(getResources().getDrawable(R.drawable.ai_reply_log, null));
        }

        // selectSub starts as the trimmed mail subject; typing in the sheet's subject field
        // updates it.
        if (etSubject != null) {
            selectSub = etSubject.getText().toString().trim();
            if (!TextUtils.isEmpty(selectSub)) {
                et_ai_reply_email_sub.setText(selectSub);
            }
        }
        et_ai_reply_email_sub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String eo = s.toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    int maxTextEioLength = 100;
                    // Limits are 100 characters for the subject and 200 for the keyword; e.g. 120
                    // characters trigger a tip and deletion from index 100 to 120, and that edit
                    // reruns the watcher within the limit.
                    if (eo.length() > maxTextEioLength) {
                        ToastUtil.show(SendActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_three));
                        s.delete(maxTextEioLength, eo.length());
                    }
                    setSelectSub(SendActivity.this, s.toString().trim());
                }
            }
        });
        et_ai_reply_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String eo = s.toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    int maxTextEioLength = 200;
                    if (eo.length() > maxTextEioLength) {
                        ToastUtil.show(SendActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_four));
                        s.delete(maxTextEioLength, eo.length());
                    }
                }
            }
        });
        rv_ai_content_reply.setLayoutManager(new LinearLayoutManager(this));
        replyChatList = new ArrayList<>();
        aiReplyAdapter = new AiReplyEmailContentAdapter(this, replyChatList);
        aiReplyAdapter.setMode(1);
        rv_ai_content_reply.setAdapter(aiReplyAdapter);

        aiReplyAdapter.setApplyCallback(new AiReplyEmailContentAdapter.ApplyCallback() {
            @Override
            public void onApply(String content, AIChatListBean chatBean, int position) {
                if (getEditor(SendActivity.this) != null) {
                    String innerHTML = getEditor(SendActivity.this).getHtml();
                    // The fixed marker decides whether the content replaces the body directly;
                    // without it a confirmation dialog comes first.
                    String preText = "</span><br><br><br><br><br><br>";
                    if (innerHTML.contains(preText)) {
                        invokeSetAiContent(SendActivity.this, content, chatBean, position);
                    } else {
                        AiInstructionDialog agTipsDialog = new AiInstructionDialog(SendActivity.this);
                        agTipsDialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                            @Override
                            public void SaveOnClick() {
                                invokeSetAiContent(SendActivity.this, content, chatBean, position);
                                agTipsDialog.dismiss();
                            }
                        });

                        agTipsDialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                            @Override
                            public void onCancel() {
                                agTipsDialog.dismiss();
                            }
                        });

                        agTipsDialog.show();
                        agTipsDialog.setTitle(getResources().getString(R.string.ai_apply_email_prompts));
                        agTipsDialog.setContent(getResources().getString(R.string.ai_apply_email_prompts_content));
                    }
                }
            }
        });

        aiReplyAdapter.setOptimizedCallback(new AiReplyEmailContentAdapter.OptimizedCallback() {
            @Override
            public void onOptimized(AIChatListBean chatBean, int position) {
                // Opens the rewrite options with sendType 1, so the later regenerate targets the
                // reply list.
                appendAiChatItem(SendActivity.this, chatBean, position, 1);
            }
        });
        aiReplyAdapter.setRegenerateCallback(new AiReplyEmailContentAdapter.RegenerateCallback() {
            @Override
            public void onRegenerate(AIChatListBean chatBean, int position) {
                // Regenerate uses dataType 1 and actionType 4.
                invokeSendRequest(SendActivity.this, 1, 4, chatBean, position);
            }
        });
        aiReplyAdapter.setStopGenerationCallback(new AiReplyEmailContentAdapter.StopGenerationCallback() {
            @Override
            public void onStopGeneration(Boolean isStop) {
                CodeLogin.stopInputStream = isStop;
            }
        });
        iv_ai_new_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New conversation: type 1 closes, after confirmation when the list is non-empty,
                // and reopens an empty sheet.
                invokeCloseReplyDialog(SendActivity.this, 1);
            }
        });

        iv_ai_write_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseReplyDialog(SendActivity.this, 0);
            }
        });

        iv_close_ai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseReplyDialog(SendActivity.this, 0);
            }
        });

        tv_ai_reply_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -100 is a placeholder position; sendRequest replaces it for new items.
                invokeSendRequest(SendActivity.this, 1, 0, null, -100);
            }
        });
        tv_ai_reply_stop_generation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeLogin.stopInputStream = true;
            }
        });
        iv_ai_maximize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        aiReplyEmailDialog.setContentView(aiDialogView);
        // Touches outside don't close the sheet; the close and back buttons go through
        // closeReplyDialog.
        aiReplyEmailDialog.setCanceledOnTouchOutside(false);
        aiReplyEmailDialog.show();
    }

    private void setItalicState() {
        if (EditorStateFlags.italicOn) {
            richItalic.setTextColor(primaryColor);
        } else {
            richItalic.setTextColor(Color.BLACK);
        }
    }

    private void setLinePointState() {
        if (EditorStateFlags.linePointOn) {
            richLinePoint.setColorFilter(primaryColor);
        } else {
            richLinePoint.setColorFilter(Color.BLACK);
        }
    }

    private void setLineNumberState() {
        if (EditorStateFlags.lineNumberOn) {
            richLineNumber.setColorFilter(primaryColor);
        } else {
            richLineNumber.setColorFilter(Color.BLACK);
        }
    }

    /**
     * Builds a new AI write sheet on each call, resetting aiContent, selectSub and chatList. The
     * editor's text is captured once on opening; it decides whether applying needs confirmation
     * and is the originalContent of the full-screen writer. Buttons route to sendRequest with
     * dataType 0, the presets as actionType 1 to 3, and dismissing sets the stop flag.
     */
    private void showAiWriteEmailDialog(){
        aiContent = "";
        selectSub = "";
        aiWriteDialog = new BottomSheetDialog(this,R.style.BottomSheetDialog);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.ai_write_email_dialog,null);

        final ImageView iv_ai_write_back = sheetView.findViewById(R.id.iv_ai_write_back);
        final ImageView iv_close_ai = sheetView.findViewById(R.id.iv_close_ai);
        rv_ai_content = sheetView.findViewById(R.id.rv_ai_content);
        tv_ai_write_send = sheetView.findViewById(R.id.tv_ai_write_send);
        final TextView  tv_recommended_content_one = sheetView.findViewById(R.id.tv_recommended_content_one);
        final TextView  tv_recommended_content_two = sheetView.findViewById(R.id.tv_recommended_content_two);
        final TextView  tv_recommended_content_three = sheetView.findViewById(R.id.tv_recommended_content_three);
        final ImageView  iv_ai_new_message = sheetView.findViewById(R.id.iv_ai_new_message);
        tv_ai_stop_generation = sheetView.findViewById(R.id.tv_ai_stop_generation);
        ImageView iv_ai_maximize = sheetView.findViewById(R.id.iv_ai_maximize);
        et_ai_keyword = sheetView.findViewById(R.id.et_ai_keyword);
        et_ai_email_sub = sheetView.findViewById(R.id.et_ai_email_sub);
        ImageView iv_ai_identification = sheetView.findViewById(R.id.iv_ai_identification);

        if (LanguageUtil.isEnglish(this)){
            iv_ai_identification.setImageDrawable(getResources().getDrawable(R.drawable.ai_write_email_en,null));
        }else{
            iv_ai_identification.setImageDrawable(getResources().getDrawable(R.drawable.ai_write_email,null));
        }

        et_ai_email_sub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    int currentLength = content.length();
                    int maxLength = 100;
                    if (currentLength > maxLength) {
                        ToastUtil.showToast(SendActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_three));
                        s.delete(maxLength, currentLength);//截断超出部分
                    }
                    setSelectSub(SendActivity.this,s.toString().trim());
                }
            }
        });

        et_ai_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    int currentLength = content.length();
                    int maxLength = 200;
                    if (currentLength > maxLength) {
                        ToastUtil.showToast(SendActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_four));
                        s.delete(maxLength, currentLength);//截断超出部分
                    }
                }
            }
        });

        rv_ai_content.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<AIChatListBean> newChatList = new ArrayList<>();
        chatList = newChatList;
        aiWriteAdapter = new AiEmailContentAdapter(this,newChatList);
        rv_ai_content.setAdapter(aiWriteAdapter);

        // Snapshot taken now; edits made while the sheet is open don't change it.
        String originalContent = mEditor.getHtml();
        String newContent = HtmlTextHelper.htmlToText(originalContent);

        aiWriteAdapter.setApplyCallback(new AiEmailContentAdapter.ApplyCallback() {
            @Override
            public void onApply(String content, AIChatListBean item) {
                // Applying over existing text asks first and uses dataType 3 when forwarding
                // (mailType 2), else 0; an empty body applies at once with 0.
                int type = getMailType(SendActivity.this);
                int newType;
                if (type == 2){
                    newType = 3;
                }else{
                    newType = 0;
                }

                if (!TextUtils.isEmpty(newContent)) {
                    AiInstructionDialog dialog = new AiInstructionDialog(SendActivity.this);
                    dialog.setOnSaveClickListener(()->{
                        invokeSetAiContent(SendActivity.this,content,item,newType);
                        dialog.dismiss();
                    });
                    dialog.setOnCancelClickListener(()->dialog.dismiss());
                    dialog.show();
                    dialog.setTitleText(getResources().getString(R.string.ai_apply_email_prompts));
                    dialog.setContentText(getResources().getString(R.string.ai_apply_email_prompts_content));
                }else{
                    invokeSetAiContent(SendActivity.this,content,item,0);
                }
            }
        });

        aiWriteAdapter.setOptimizedCallback(new AiEmailContentAdapter.OptimizedCallback() {
            @Override
            public void onOptimized(AIChatListBean item, int position) {
                // Rewrite options with sendType 0, so regenerate targets the write list.
                appendAiChatItem(SendActivity.this,item,position,0);
            }
        });

        aiWriteAdapter.setRegenerateCallback(new AiEmailContentAdapter.RegenerateCallback() {
            @Override
            public void onRegenerate(AIChatListBean item, int age) {
                invokeSendRequest(SendActivity.this,0,4,item,age);
            }
        });

        aiWriteAdapter.setStopGenerationCallback(new AiEmailContentAdapter.StopGenerationCallback() {
            @Override
            public void onStopGeneration(Boolean state) {
                CodeLogin.stopInputStream = state;
            }
        });

        iv_ai_new_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseWriteDialog(SendActivity.this,1);
            }
        });

        iv_ai_write_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseWriteDialog(SendActivity.this,0); //返回方式和点击X按钮的关闭方式一致...
            }
        });

        iv_close_ai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseWriteDialog(SendActivity.this,0);
            }
        });

        tv_ai_write_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSendRequest(SendActivity.this,0,0,null,-100);
            }
        });

        tv_ai_stop_generation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeLogin.stopInputStream = true;
            }
        });

        iv_ai_maximize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen writer starts with the snapshot and the current selectSub under
                // AI_REQUEST_CODE.
                Intent intent = new Intent(SendActivity.this, AIWriteEmailActivity.class);
                intent.putExtra("originalContent",newContent);
                intent.putExtra("selectSub",getSelectSub(SendActivity.this));
                startActivityForResult(intent,getAiRequestCode(SendActivity.this));
            }
        });

        tv_recommended_content_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSendRequest(SendActivity.this,0,1,null,-100);
            }
        });

        tv_recommended_content_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSendRequest(SendActivity.this,0,2,null,-100);
            }
        });

        tv_recommended_content_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSendRequest(SendActivity.this,0,3,null,-100);
            }
        });

        aiWriteDialog.setContentView(sheetView);
        aiWriteDialog.setCanceledOnTouchOutside(false);
        aiWriteDialog.setOnDismissListener(dialog -> onAiWriteDialogDismiss(dialog));
        aiWriteDialog.show();
    }

    /**
     * Focus handler of the To field. Gaining focus shows the Cc/Bcc area only when either field
     * has text, offers the show link when the area stays hidden, and lets To grow. Losing focus
     * ellipsizes To, hides the link and keeps the area open while Cc or Bcc has focus.
     */
    private void showHideCbccTv(boolean show) {
        if (show) {
            String ccText = tetCcEdit.getText().toString().trim();
            String bccText = tetBccEdit.getText().toString().trim();
            if(TextUtils.isEmpty(ccText) && TextUtils.isEmpty(bccText)){
                llCbcc.setVisibility(View.GONE);
            } else {
                llCbcc.setVisibility(View.VISIBLE);
            }
            if (llCbcc.getVisibility() == View.GONE){
                tvShowCbcc.setVisibility(View.VISIBLE);
            }
            tetToEdit.setMaxLines(1000);//允许多行
        } else {
            tetToEdit.setEllipsize(TextUtils.TruncateAt.END); // 显示省略号...
            tvShowCbcc.setVisibility(View.GONE);
            boolean llCcHasFocus = tetCcEdit.hasFocus();
            boolean llBccHasFocus = tetBccEdit.hasFocus();
            if(llCcHasFocus || llBccHasFocus){
                llCbcc.setVisibility(View.VISIBLE);
            }
        }
    }
    private void showHideFileList(boolean show) {
        if (!show){
            fileListView.setVisibility(View.GONE);
        } else {
            fileListView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Opens contact suggestions for searchText. The popup and its list are built once; the search
     * runs as a ContactLoadTask on BaseActivity's executor with fieldType. A picked row becomes a
     * tag in the field chosen by the adapter's getShowType(): 1 To, 2 Cc, 3 Bcc.
     */
    private void showPop(int fieldType, String searchText) {
        if (moreMenuPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_contact_list,null);
            contactListView = contentView.findViewById(R.id.pop_lv_contact);
            autoCompleteAdapter = new ContactAutoCompleteAdapter(SendActivity.this,new ArrayList<>());
            contactListView.setAdapter(autoCompleteAdapter);
            contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int showType = getAutoCompleteAdapter(SendActivity.this).getShowType();
                    LocalContactSort contactSort = (LocalContactSort)getAutoCompleteAdapter(SendActivity.this).getItem(position);
                    moreMenuPopup.dismiss();
                    if (showType == 1) {
                        getTetToEdit(SendActivity.this).addContactTag(new ContactItem(contactSort.address,contactSort.nickName));
                    } else if (showType == 2) {
                        getTetCcEdit(SendActivity.this).addContactTag(new ContactItem(contactSort.address,contactSort.nickName));
                    } else if (showType == 3) {
                        getTetBccEdit(SendActivity.this).addContactTag(new ContactItem(contactSort.address,contactSort.nickName));
                    }
                }
            });
            // Full screen width, 200 dp tall.
            moreMenuPopup = new PopupWindow(contentView,ScreenUtil.getScreenWidth(this) , ScreenUtil2.dp2px(this,200));
        }
        // 显示自动完成列表
        BaseActivity.obtainExecutor().execute(new ContactLoadTask(SendActivity.this,searchText,fieldType));
    }

    /**
     * Starts the contact picker with the current contacts and sendType; the result returns to
     * onContactPicked. Failures of the slide-in transition are ignored.
     */
    private void showSelectDialog(List<ContactItem> address,int sendType) {
        Intent intent = new Intent(SendActivity.this, ContactSelectForSendActivity.class);
        intent.putExtra("CONTACT_ADDRESS_LIST",(Serializable)address);
        intent.putExtra("SEND_TYPE",sendType);
        attachmentSheet.launch(intent);
        try {
            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_no);  // 从下往上滑入
        } catch (Exception e){
            // no need to handle this
        }
    }

    /**
     * Built once and reused. The six edit entries open showAiResultDialog with types 0 to 5, the
     * write entry opens the AI writer, and back and close dismiss the sheet.
     */
    private void showWriteAiAssistantDialog() {
        if (aiWriteAssistantDialog == null) {
            aiWriteAssistantDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.ai_write_assistant_bottom_dialog, null);
            aiWriteAssistantDialog.setContentView(view);

            final ImageView iv_ai_polishing_back = view.findViewById(R.id.iv_ai_polishing_back);
            ImageView iv_close_ai_1 = view.findViewById(R.id.iv_close_ai);
            final LinearLayout ll_continue_writing_email = view.findViewById(R.id.ll_continue_writing_email);
            final LinearLayout ll_polishing_email = view.findViewById(R.id.ll_polishing_email);
            final LinearLayout ll_abbreviation_email = view.findViewById(R.id.ll_abbreviation_email);
            final LinearLayout ll_extension_email = view.findViewById(R.id.ll_extension_email);
            final LinearLayout ll_proofreading_email = view.findViewById(R.id.ll_proofreading_email);
            final LinearLayout ll_translate_email = view.findViewById(R.id.ll_translate_email);
            final LinearLayout ll_write_email = view.findViewById(R.id.ll_write_email);

            //续写
            ll_continue_writing_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAiResultDialog(0);
                }
            });

            //润色
            ll_polishing_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAiResultDialog(1);
                }
            });

            //缩短
            ll_abbreviation_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAiResultDialog(2);
                }
            });

            //扩展
            ll_extension_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAiResultDialog(3);
                }
            });

            //校对
            ll_proofreading_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAiResultDialog(4);
                }
            });

            //翻译
            ll_translate_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAiResultDialog(5);
                }
            });

            //AI写信
            ll_write_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invokeShowAiWriteEmailDialog(SendActivity.this);
                }
            });

            iv_ai_polishing_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAiWriteAssistantDialog(SendActivity.this) != null) getAiWriteAssistantDialog(SendActivity.this).dismiss();
                }
            });

            iv_close_ai_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAiWriteAssistantDialog(SendActivity.this) != null) getAiWriteAssistantDialog(SendActivity.this).dismiss();
                }
            });

        }
        if (aiWriteAssistantDialog != null && !aiWriteAssistantDialog.isShowing()) {
            aiWriteAssistantDialog.show();
        }
    }

    /**
     * Stops playback in aiWriteAdapter; reply-list callers use it too, and it does nothing before
     * the write sheet has been opened.
     */
    private void stopPlay(int position) {
        if (aiWriteAdapter != null) {
            aiWriteAdapter.stopPlayback(position);
        }
    }

    /**
     * With no To tags, puts the cursor at the start of the To field.
     */
    private void toSetSelection(){
        if (tetToEdit != null){
            List<TagsEditText.Tag> tagList = tetToEdit.getTagList();
            if (tagList == null || tagList.size() == 0){ //如果收件人一个都没有
                tetToEdit.setSelection(0);   //将光标移动到第一个
            }
        }
    }

    public static void relayShowAlert(final SendActivity activity, final String message, final boolean isSuccess) {
        activity.showMessage(message, isSuccess);
    }

    public static void relayShowPrompt(final SendActivity activity, final String message, final boolean isSuccess) {
        activity.showMessage(message, isSuccess);
    }

    public static void relayShowNotice(final SendActivity activity, final String message, final boolean isSuccess) {
        activity.showMessage(message, isSuccess);
    }

    public static void relayShowTip(final SendActivity activity, final String message, final boolean isSuccess) {
        activity.showMessage(message, isSuccess);
    }

    public static void relayShowHint(final SendActivity activity, final String message, final boolean isSuccess) {
        activity.showMessage(message, isSuccess);
    }

    public static void relayShowWarning(final SendActivity activity, final String message, final boolean isSuccess) {
        activity.showMessage(message, isSuccess);
    }

    public static void relayShowInfo(final SendActivity activity, final String message, final boolean isSuccess) {
        activity.showMessage(message, isSuccess);
    }

    /**
     * Opens the photo picker with an empty preselection; results reach onPhotoPicked.
     */
    public void openPhotoSelect(){
        Intent intent = new Intent(this, PhotoSelectActivity.class);
        intent.putExtra("PHOTO_LIST",new ArrayList());
        attachmentSheetAlt.launch(intent);
    }

    private void updateMessageContentUI(String oldString, String newString) {
        final String rawContent = draft.getText().replace(oldString,newString);
        draft.setText(rawContent);
        final SendActivity contentStartFlag = this;
        runOnUiThread(()->contentStartFlag.updateEditorHtml());
    }

    /**
     * Entry point of the send button. Checks in order: network, the 2000-character limit kept in
     * notSend, and at least one To recipient after empty addresses are filtered; then sends,
     * asking first when the subject is empty.
     */
    public void sendMail() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showMessage(getResources().getString(R.string.common_no_network), false);
        } else if (notSend) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.edit_mail_text_number_limit));
        } else {
            // A trailing space is appended before each field's tags are read.
            tetToEdit.append(" ");
            toContacts = tetToEdit.getTags();
            toContacts = handleAddress(toContacts);

            tetCcEdit.append(" ");
            ccContacts = tetCcEdit.getTags();
            ccContacts = handleAddress(ccContacts);

            tetBccEdit.append(" ");
            bccContacts = tetBccEdit.getTags();
            bccContacts = handleAddress(bccContacts);

            if (toContacts == null || toContacts.size() == 0) {
                showMessage(getResources().getString(R.string.edit_mail_enter_recipient), false);
            } else {
                EditText sendsubjectEdittext = findViewById(R.id.activity_send_subject_et);
                String subject = sendsubjectEdittext.getText().toString().trim();
                if (TextUtils.isEmpty(subject)) {
                    sendTipDialog();
                } else {
                    continueSendMsg(subject);
                }
            }
        }
    }

    //AI 写作对应操作
    public void showAiResultDialog(int aiWriteType) {
        // Opens a result sheet for one AI edit of the current body and starts the request at once;
        // an empty body shows a tip instead. The stop, copy, regenerate, replace and insert
        // buttons act on the streamed text.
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
                aiResultDialog.setCanceledOnTouchOutside(false);
                // Dismissing the sheet sets the stop flag, ending a running stream.
                aiResultDialog.setOnDismissListener(dialog -> onAiResultDialogDismiss(dialog));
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
                AIChatListBean aiChatListBean = new AIChatListBean();
                aiChatListBean.setLoading(0);
                aiChatListBean.setSubject(strSubject);
                aiChatListBean.setEmailContent(emailContent);
                // The bean keeps subject and body, so regenerates resend the same text.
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
                            SendActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_copy_tip_two), false);
                        } else {
                            // Copies the trimmed result to the clipboard as plain text without a
                            // label.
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
                                SendActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_copy_tip_two), false);
                            } else {
                                // Replace sends dataType 4 and insert dataType 5 to setAiContent;
                                // 5 keeps the original body before the AI text.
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
                                SendActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_copy_tip_two), false);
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
        // Reads the intent extras and fills the screen. With a source draft: subject, body with
        // inline images resolved, recipients and, when forwarding is allowed, attachments; without
        // one: blank lines plus signature, or the AI_CONTENT body. The encrypt icon and chooser
        // are set up last.
        super.onIdleFinish();
        Intent gIntent = getIntent();
        mailType = gIntent.getIntExtra("MAIL_TYPE", 0);
        srcUid = gIntent.getLongExtra("MAIL_SRC_UID", -2);
        draftType = gIntent.getIntExtra("DRAFT_TYPE", 0);
        srcFolder = gIntent.getStringExtra("MAIL_SRC_FOLDER");
        draftNeedSave = gIntent.getBooleanExtra("DRAFT_NEED_SAVE", true);
        // folderName and cachedUid replace their defaults: a missing folderName extra gives null
        // and a missing uid -1.
        folderName = getIntent().getStringExtra("folderName");
        cachedUid = getIntent().getLongExtra("uid", -1);
        srcGroupKeyId = gIntent.getStringExtra("MAIL_SRC_GROUP_KEY");
        srcForwardEnabled = gIntent.getStringExtra("MAIL_SRC_CAN_FORWARD");
        decodeStatus = gIntent.getBooleanExtra("decodeStatus", true);
        // A non-empty group key id marks the source as encrypted; forwarding counts as forbidden
        // only for the exact text "false".
        srcEncrypted = !TextUtils.isEmpty(srcGroupKeyId);
        srcDisableForward = "false".equals(srcForwardEnabled);
        if (mailType == 1) {
            tvMailType.setText(getResources().getString(R.string.edit_mail_reply_to_email));
        } else if (mailType == 2) {
            tvMailType.setText(getResources().getString(R.string.edit_mail_forward_the_email));
        } else {
            tvMailType.setText(getResources().getString(R.string.edit_mail_compose_email));
        }
        tvCurrentMail.setText(EmailApplication.getConfig().getAccount());
        // A source that forbids forwarding starts with forwarding off.
        if (srcDisableForward) {
            forwardEnabled = false;
            setForwardConfigUi(false);
        }
        // A local draft takes priority over the draft extra and also supplies draftUUID.
        localDraft = (LocalDraft) gIntent.getSerializableExtra("local_draft");
        if (localDraft != null) {
            draftUUID = localDraft.getUuid();
            draft = EmailConverter.localDraftToDraft(localDraft);
        } else {
            draft = (Draft) gIntent.getSerializableExtra("draft");
        }
        // Encryption starts as the send settings' default on every entry. Only the cloud-file
        // check near the end can turn it off.
        sendEncrypted = SharePreferenceUtil.isSendOpenEncrypt(this);
        if (draft != null) {
            new StringBuilder().append("草稿箱 uid: ").append(draft.getUid());
            // Directories are created before attachments or inline images are saved into them.
            createFilePath();
            byte[] fileKey = draft.getFileKey();
            if (fileKey != null && fileKey.length == 16) {
                this.fileKey = fileKey;
            }
            // A subject that decodes to empty shows the watch_subject_free text instead.
            etSubject.setText(TextUtils.isEmpty(PartUtil.decodeText(draft.getSubject())) ? getResources().getString(R.string.watch_subject_free) : PartUtil.decodeText(draft.getSubject()));
            // Forward-restricted source: the body is blank lines, the draft's AI reply text when
            // present, then the signature; the source body is not loaded.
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
                    // signatureLength counts the plain text of the built body, e.g. 10 characters
                    // of signature and no AI text give 10.
                    signatureLength = text2.length();
                }
            } else {
                //处理正文富文本
                String text = draft.getText();
                mEditor.setHtml(text);
                String userName = EmailApplication.getConfig().getAccount().split("@")[0];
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
                            unHient.add(emailCid);
                        }
                    }
                }
                // The editor and draft are updated only when at least one image came from the
                // cache.
                if (isLoad) {
                    mEditor.setHtml(text);
                    draft.setText(text);
                }
                // The raw message is fetched even when every image was cached; ImageLoader loads
                // those in unHient into richPath, and each loaded image replaces its cid:
                // reference in the draft and editor. Fetch failures are ignored.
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
                    }
                });
                String text2 = HtmlTextHelper.extractPlainText(mEditor.getHtml());
                if (!TextUtils.isEmpty(text2)) {
                    // In this branch the count is the plain-text length plus 2, e.g. 40 characters
                    // give 42.
                    signatureLength = text2.length() + 2;
                }
            }
            Address[] addresses = draft.getTo();
            if (addresses != null) {
                String from = EmailApplication.getConfig().getAccount();
                // A single To address on an account ending with the domain tested here is kept
                // only when it differs from the account itself; other cases take every address.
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
            // The To field is filled from toContacts, built just above.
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
            // The Cc/Bcc area opens when the source has either.
            if (ccs != null && ccs.length > 0 || bccs != null && bccs.length > 0)
                llCbcc.setVisibility(View.VISIBLE);
            tetBccEdit.setTags(bccContacts);

            filePath = gIntent.getStringExtra("filePath");

            // Attachments load only while forwarding is allowed. Cloud entries come from the fid
            // JSON when forwarding or when draftNeedSave is false; local files come from filePath
            // when given, else from the server message.
            if (!srcDisableForward && forwardEnabled) {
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

            // A plain, non-command source with cloud attachments, when forwarded or with
            // draftNeedSave false, is sent unencrypted.
            if (!draft.isEncrypt() && !draft.isCommandMail() && (mailType == 2 || draftNeedSave == false) && hasCloudFile()) {
                sendEncrypted = false;
            }
        } else {
            // Blank compose: empty tag fields, then either blank lines plus signature or the
            // AI_CONTENT body with its AI_SUBJECT.
            tetToEdit.setTags(toContacts);
            tetCcEdit.setTags(ccContacts);
            tetBccEdit.setTags(bccContacts);
            aiContent = gIntent.getStringExtra("AI_CONTENT");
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
                mEditor.setHtml(aiContent);
                selectSub = gIntent.getStringExtra("AI_SUBJECT");
                if (!TextUtils.isEmpty(selectSub)) {
                    if (etSubject != null)
                        etSubject.setText(selectSub);
                }
            }
        }
        // Icon tag 1 or 0 from sendEncrypted without a toast; initKeyTypeAdapter follows, so the
        // chooser reflects the final value.
        setEncryptConfigUi(false, sendEncrypted ? 1 : 0);
        initKeyTypeAdapter();
    }

    @Override
    public void onIdlePrepare() {
        setContentView(R.layout.activity_send);
        back = (ImageView) findViewById(R.id.title_bar_back_iv);
        send = (TextView) findViewById(R.id.title_bar_send_iv);
        saveDraft = (TextView) findViewById(R.id.tv_save_draft);
        fired = (ImageView) findViewById(R.id.iv_msg_read_fired);
        encrypted = (ImageView) findViewById(R.id.iv_msg_send_encrypt);
        etSubject = (EditText) findViewById(R.id.activity_send_subject_et);
        toAdd = (ImageView) findViewById(R.id.iv_to_add);
        ccAdd = (ImageView) findViewById(R.id.iv_cc_add);
        bccAdd = (ImageView) findViewById(R.id.iv_bcc_add);
        llCbcc = (LinearLayout) findViewById(R.id.ll_cbcc_wrapper);
        tvShowCbcc = (TextView) findViewById(R.id.tv_show_cbcc);
        tvMailType = (TextView) findViewById(R.id.tv_mail_type);
        tvCurrentMail = (TextView) findViewById(R.id.tv_current_mail);
        fileListView = (RecyclerView) findViewById(R.id.file_listview);

        mEditor = (RichEditor) findViewById(R.id.rich_editor);
        richAddImg = (ImageView) findViewById(R.id.rich_iv_img);
        richBold = (TextView) findViewById(R.id.rich_tv_bold);
        richItalic = (TextView) findViewById(R.id.rich_tv_italic);
        richAnnex = (ImageView) findViewById(R.id.rich_iv_annex);
        richLinePoint = (ImageView) findViewById(R.id.rich_iv_line_point);
        richLineNumber = (ImageView) findViewById(R.id.rich_iv_line_123);
        llColorContainer = (LinearLayout) findViewById(R.id.ll_color_container);
        llTextColorWrapper = (LinearLayout) findViewById(R.id.ll_text_color_wrapper);
        llBgColorWrapper = (LinearLayout) findViewById(R.id.ll_bg_color_wrapper);
        ivForward = (ImageView) findViewById(R.id.iv_msg_send_forward);
        ivSchedule = (ImageView) findViewById(R.id.iv_msg_schedule_send);
        ivOpenRich = (ImageView) findViewById(R.id.iv_open_rich_text);
        llConfig = (LinearLayout) findViewById(R.id.ll_operate_area);
        hzRichText = (HorizontalScrollView) findViewById(R.id.hz_text_area);
        richAlignCenter = (ImageView) findViewById(R.id.rich_iv_align_center);
        richIvTextColor = (ImageView) findViewById(R.id.rich_iv_text_color);
        tetToEdit = (TagsEditText) findViewById(R.id.tet_to_edit);
        tetCcEdit = (TagsEditText) findViewById(R.id.tet_cc_edit);
        tetBccEdit = (TagsEditText) findViewById(R.id.tet_bcc_edit);
        vToLine = findViewById(R.id.v_to_line);
        vCcLine = findViewById(R.id.v_cc_line);
        vBccLine = findViewById(R.id.v_bcc_line);

        rv_key_type = (RecyclerView) findViewById(R.id.rv_key_type);
        iv_close_key_type = (ImageView) findViewById(R.id.iv_close_key_type);
        ll_key_type_parent = (LinearLayout) findViewById(R.id.ll_key_type_parent);
        ll_command_parent = (LinearLayout) findViewById(R.id.ll_command_parent);
        tv_command_hind = (TextView) findViewById(R.id.tv_command_hind);
        iv_command_delete = (ImageView) findViewById(R.id.iv_command_delete);
        rl_encrypt_bt = (RelativeLayout) findViewById(R.id.rl_encrypt_bt);
        iv_send_ai = (ImageView) findViewById(R.id.iv_send_ai);
        // The AI button shows only when AppConfig.aiAssistantSwitch is "1" and LanguageUtil
        // reports no foreign language.
        if (AppConfig.aiAssistantSwitch.equals("1") && !LanguageUtil.isForeignLanguage()) {
            iv_send_ai.setVisibility(View.VISIBLE);
        } else {
            iv_send_ai.setVisibility(View.GONE);
        }

        tetToEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                invokeShowHideCbccTv(SendActivity.this, hasFocus);
            }
        });

        tetCcEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getTetCcEdit(SendActivity.this).setMaxLines(1000);
                } else {
                    getTetCcEdit(SendActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });

        tetBccEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getTetBccEdit(SendActivity.this).setMaxLines(1000);
                } else {
                    getTetBccEdit(SendActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });
        tetToEdit.setText("");
        tetCcEdit.setText("");
        tetBccEdit.setText("");
        String deviceType = DeviceUtils.getDeviceBrand();
        // On the two device brands named in DeviceUtils, the recipient fields use a
        // visible-password text input type.
        if (DeviceUtils.PRIMARY_PLAIN_INPUT_BRAND.equalsIgnoreCase(deviceType) || DeviceUtils.SECONDARY_PLAIN_INPUT_BRAND.equalsIgnoreCase(deviceType)) {
            tetToEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            tetCcEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            tetBccEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Handles typing in To while input is enabled. A lone " ", ";" or "," clears the field; a
        // separator typed after a space is dropped, e.g. "ab " plus ";" becomes "ab "; otherwise
        // the last space-separated token is looked up, e.g. "a@x bo" searches "bo", while text
        // ending in a space closes the suggestions.
        tetToEdit.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                TagsEditText.shouldFormat = true;
                if (getTetToEdit(SendActivity.this).isInputEnabled()) {
                    String str = s.toString();
                    if (!str.equals(" ") && !str.equals(";") && !str.equals(",")) {
                        if (str.length() > 1) {
                            // tempStr is the second-to-last character, temp the last.
                            String tempStr = str.substring(str.length() - 2, str.length() - 1);
                            String temp = str.substring(str.length() - 1);
                            if ((temp.equals(";") || temp.equals(",") || temp.equals(" ")) && tempStr.equals(" ")) {
                                tempStr = str.substring(0, str.length() - 1);
                                TagsEditText.shouldFormat = false;
                                getTetToEdit(SendActivity.this).setText(tempStr);
                                return;
                            }
                        }

                        if (TextUtils.isEmpty(str) || str.endsWith(getMSeparator(SendActivity.this))) {
                            if (moreMenuPopup != null) {
                                moreMenuPopup.dismiss();
                            }

                        } else {
                            if (str.contains(getMSeparator(SendActivity.this))) {
                                // The last element of the split is the token after the last space.
                                String[] tempString = str.split(getMSeparator(SendActivity.this));
                                String temp = tempString[tempString.length - 1];
                                if (TextUtils.isEmpty(temp)) {
                                    if (moreMenuPopup != null) {
                                        moreMenuPopup.dismiss();
                                    }
                                    return;
                                }
                                invokeShowPop(SendActivity.this, 1, temp);
                            } else {
                                invokeShowPop(SendActivity.this, 1, str);
                            }
                        }
                    } else {
                        getTetToEdit(SendActivity.this).setText("");
                    }
                }
            }
        });

        // Same rules as the To field, with suggestions for field type 2.
        tetCcEdit.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable s) {

                super.afterTextChanged(s);
                TagsEditText.shouldFormat = true;
                if (getTetCcEdit(SendActivity.this).isInputEnabled()) {
                    String str = s.toString();
                    if (!str.equals(" ") && !str.equals(";") && !str.equals(",")) {
                        if (str.length() > 1) {
                            String tempStr = str.substring(str.length() - 2, str.length() - 1);
                            String temp = str.substring(str.length() - 1);
                            if ((temp.equals(";") || temp.equals(",") || temp.equals(" ")) && tempStr.equals(" ")) {
                                tempStr = str.substring(0, str.length() - 1);
                                TagsEditText.shouldFormat = false;
                                getTetCcEdit(SendActivity.this).setText(tempStr);
                                return;
                            }
                        }

                        if (TextUtils.isEmpty(str) || str.endsWith(getMSeparator(SendActivity.this))) {
                            if (moreMenuPopup != null) {
                                moreMenuPopup.dismiss();
                            }

                        } else {
                            if (str.contains(getMSeparator(SendActivity.this))) {
                                String[] tempString = str.split(getMSeparator(SendActivity.this));
                                String temp = tempString[tempString.length - 1];
                                if (TextUtils.isEmpty(temp)) {
                                    if (moreMenuPopup != null) {
                                        moreMenuPopup.dismiss();
                                    }
                                    return;
                                }
                                invokeShowPop(SendActivity.this, 2, temp);
                            } else {
                                invokeShowPop(SendActivity.this, 2, str);
                            }
                        }
                    } else {
                        getTetCcEdit(SendActivity.this).setText("");
                    }
                }
            }
        });

        // Same rules as the To field, with suggestions for field type 3.
        tetBccEdit.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                TagsEditText.shouldFormat = true;
                if (getTetBccEdit(SendActivity.this).isInputEnabled()) {
                    String str = s.toString();
                    if (!str.equals(" ") && !str.equals(";") && !str.equals(",")) {
                        if (str.length() > 1) {
                            String tempStr = str.substring(str.length() - 2, str.length() - 1);
                            String temp = str.substring(str.length() - 1);
                            if ((temp.equals(";") || temp.equals(",") || temp.equals(" ")) && tempStr.equals(" ")) {
                                tempStr = str.substring(0, str.length() - 1);
                                TagsEditText.shouldFormat = false;
                                getTetBccEdit(SendActivity.this).setText(tempStr);
                                return;
                            }
                        }

                        if (TextUtils.isEmpty(str) || str.endsWith(getMSeparator(SendActivity.this))) {
                            if (moreMenuPopup != null) {
                                moreMenuPopup.dismiss();
                            }

                        } else {
                            if (str.contains(getMSeparator(SendActivity.this))) {
                                String[] tempString = str.split(getMSeparator(SendActivity.this));
                                String temp = tempString[tempString.length - 1];
                                if (TextUtils.isEmpty(temp)) {
                                    if (moreMenuPopup != null) {
                                        moreMenuPopup.dismiss();
                                    }
                                    return;
                                }
                                invokeShowPop(SendActivity.this, 3, temp);
                            } else {
                                invokeShowPop(SendActivity.this, 3, str);
                            }
                        }
                    } else {
                        getTetBccEdit(SendActivity.this).setText("");
                    }
                }

            }
        });

        iv_send_ai.setOnClickListener(mainClickListener);
        back.setOnClickListener(mainClickListener);
        send.setOnClickListener(mainClickListener);
        fired.setOnClickListener(mainClickListener);
        encrypted.setOnClickListener(mainClickListener);
        toAdd.setOnClickListener(mainClickListener);
        ccAdd.setOnClickListener(mainClickListener);
        bccAdd.setOnClickListener(mainClickListener);
        tvShowCbcc.setOnClickListener(mainClickListener);
        saveDraft.setOnClickListener(mainClickListener);
        ivForward.setOnClickListener(mainClickListener);
        ivSchedule.setOnClickListener(mainClickListener);
        ivOpenRich.setOnClickListener(mainClickListener);
        iv_close_key_type.setOnClickListener(mainClickListener);
        iv_command_delete.setOnClickListener(mainClickListener);
        tv_command_hind.setOnClickListener(mainClickListener);

        richAddImg.setOnClickListener(richClickListener);
        richBold.setOnClickListener(richClickListener);
        richItalic.setOnClickListener(richClickListener);
        richAnnex.setOnClickListener(richClickListener);
        richLinePoint.setOnClickListener(richClickListener);
        richLineNumber.setOnClickListener(richClickListener);
        richAlignCenter.setOnClickListener(richClickListener);
        richIvTextColor.setOnClickListener(richClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 0 is LinearLayoutManager.HORIZONTAL, so attachments scroll sideways.
        linearLayoutManager.setOrientation(0);
        fileListView.setLayoutManager(linearLayoutManager);
        // The inner adapter reads attachmentList directly, so changes to the list need a
        // notifyDataSetChanged call.
        fileAdapter = new AttachmentAdapter(this);
        fileListView.setAdapter(fileAdapter);

        initColorSelector();

        // mEditor配置
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setEditorHeight(200);
        mEditor.setPlaceholder("请输入内容...");

        // Each decoration report resets the toolbar flags through handleState.
        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationChangeListener() {
            public void onDecorationChange(String text, List<RichEditor.Type> types) {

                applyRichDecorations(SendActivity.this, types);
            }
        });

        // editorActive follows focus; the toolbar and swatches also require editorFocused.
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditorStateFlags.editorActive = true;
                } else {
                    EditorStateFlags.editorActive = false;
                }
            }
        });

        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            public void onTextChange(String text) {
                // More than 2000 trimmed plain-text characters block sending: 2001 sets notSend
                // and 2000 clears it.
                if (HtmlTextHelper.toPlainText(text).trim().length() > 2000) {
                    setNotSend(SendActivity.this, true);
                } else {
                    setNotSend(SendActivity.this, false);
                }
            }
        });

        KeyboardStateObserver.getInstance(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {

            public void onKeyboardShown() {
                EditorStateFlags.keyboardVisible = true;
            }

            public void onKeyboardHidden() {
                EditorStateFlags.keyboardVisible = false;
            }
        });

        // Initial icons without toasts; encryption is set up later in onIdleFinish.
        setFiredConfigUi(false);
        setForwardConfigUi(false);

        // The one-time tip is anchored to the encrypt icon.
        initPopWindow(encrypted);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the FilePickerActivity result: picked files are read from PickerManager's shared
        // list, appended and shown, and an empty subject takes the first attachment's name. The
        // shared list is cleared after use. A non-OK result clears the selection unless a cloud
        // upload set pickerResult to 1, which onResume handles.
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, moving the cursor to To when it has no recipients.
        toSetSelection();
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_FILE_CODE) { // 引用文件返回
                List<FileEntity> list = PickerManager.getInstance().selectedFiles;
                if (null != list && list.size() > 0) {
                    if (attachmentList != null) {
                        for (FileEntity entity : list) {
                            attachmentList.add(entity);
                        }
                    }
                    if (attachmentList != null && attachmentList.size() > 0) {

                        if (fileListView.getVisibility() == View.GONE) {
                            fileListView.setVisibility(View.VISIBLE);
                        }
                        if (fileAdapter != null) {
                            fileAdapter.notifyDataSetChanged();
                        }
                        if (etSubject != null) {
                            if (TextUtils.isEmpty(etSubject.getText().toString().trim())) {
                                // Takes the first entry of the whole list, which may be an earlier
                                // attachment: existing a.pdf plus new b.doc gives subject "a.pdf".
                                String name = attachmentList.get(0).getName();
                                if (!TextUtils.isEmpty(name)) {
                                    etSubject.setText(name);
                                    etSubject.setSelection(name.length());
                                }
                            }
                        }

                    } else {
                        fileListView.setVisibility(View.GONE);
                    }
                    list.clear();
                }
            }
        } else {
            if (UploadCloudAttachmentActivity.pickerResult != 1) {
                PickerManager.getInstance().selectedFiles.clear();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both result launchers are registered here, before the activity is started, as
        // registerForActivityResult requires.
        this.attachmentSheet = this.registerForActivityResult(new ResultContract(), result -> onContactPicked(result));
        this.attachmentSheetAlt = this.registerForActivityResult(new ResultContract(), result -> onPhotoPicked(result));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveLocalDraft();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UploadCloudAttachmentActivity.pickerResult == 1) {
            List<FileEntity> list = PickerManager.getInstance().selectedFiles;
            if (null != list && list.size() > 0) {
                if (null != attachmentList && attachmentList.size() > 0) {
                    ListIterator<FileEntity> listIterator = attachmentList.listIterator();
                    while (listIterator.hasNext()) {
                        FileEntity entity = listIterator.next();
                        if (entity.getAttachType() != 1) {
                            listIterator.remove();
                        }
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    FileEntity entity = list.get(i);
                    if (entity.getAttachType() == 1 && entity.getFileFrom() == 2) {
                        if (null != attachmentList) {
                            attachmentList.add(entity);
                        }
                    }
                }
                if (attachmentList != null && attachmentList.size() > 0) {
                    if (fileAdapter != null) {
                        if (fileListView.getVisibility() == View.GONE) {
                            fileListView.setVisibility(View.VISIBLE);
                        }
                        fileAdapter.notifyDataSetChanged();
                    }

                }
                PickerManager.getInstance().selectedFiles.clear();
            }
            UploadCloudAttachmentActivity.pickerResult = 0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static AttachmentAdapter getFileAdapter(SendActivity activity) {
        return activity.fileAdapter;
    }

    public static void setIsCommandMail(SendActivity activity, boolean isCommandMail) {
        activity.isCommandMail = isCommandMail;
    }

    public static void invokeShowWriteAiAssistantDialog(SendActivity activity) {
        activity.showWriteAiAssistantDialog();
    }

    public static RecyclerView getFileListView(SendActivity activity) {
        return activity.fileListView;
    }

    public static void setLocalDraft(SendActivity activity, LocalDraft localDraft) {
        activity.localDraft = localDraft;
    }

    public static void invokeStopPlay(SendActivity activity, int position) {
        activity.stopPlay(position);
    }

    public static String getFolderName(SendActivity activity) {
        return activity.folderName;
    }

    public static void setMailSent(SendActivity activity, boolean mailSent) {
        activity.mailSent = mailSent;
    }

    public static void invokeUpdateMessageContentUI(SendActivity activity, String first, String second) {
        activity.updateMessageContentUI(first, second);
    }

    public static boolean isForwardEnabled(SendActivity activity) {
        return activity.forwardEnabled;
    }

    public static void setNotSend(SendActivity activity, Boolean notSend) {
        activity.notSend = notSend;
    }

    public static boolean isHindCommand(SendActivity activity) {
        return activity.hindCommand;
    }

    /**
     * Writes numR; analyzeMailFile calls it inside synchronized (mLock).
     */
    public static void setNumR(SendActivity activity, int numR) {
        activity.numR = numR;
    }

    public static HorizontalScrollView getHzRichText(SendActivity activity) {
        return activity.hzRichText;
    }

    public static void setOpenConfig(SendActivity activity, boolean openConfig) {
        activity.openConfig = openConfig;
    }

    public static boolean getIsCommandMail(SendActivity activity) {
        return activity.isCommandMail;
    }

    public static void setReadFired(SendActivity activity, boolean readFired) {
        activity.readFired = readFired;
    }

    public static ImageView getIvOpenRich(SendActivity activity) {
        return activity.ivOpenRich;
    }

    // Maps a sound key (1..4) to its raw sound resource, -1 for any other key
    private int getSoundIdByKey(int key) {
        switch (key) {
            case 1:
                return R.raw.simple;
            case 2:
                return R.raw.cuckoo;
            case 3:
                return R.raw.andes;
            case 4:
                return R.raw.victory;
            default:
                return -1;
        }
    }

    /**
     * Inner adapter over the activity's attachmentList; it holds no list of its own, so callers
     * notify it after changing that list. A null list counts as empty.
     */
    public class AttachmentAdapter extends RecyclerView.Adapter {

        public Context context;
        public LayoutInflater inflater;

        public AttachmentAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FileViewHolder holder = new FileViewHolder(inflater.inflate(R.layout.item_file_picker_show, parent, false));
            return holder;
        }

        @Override
        public int getItemCount() {
            return attachmentList == null ? 0 : attachmentList.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, @SuppressLint("RecyclerView") final int position) {
            FileViewHolder holder = (FileViewHolder) rawHolder;
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.detailText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.VISIBLE);

            final FileEntity entity = attachmentList.get(position);
            // 云附件（cloudFlag 为 1）才显示云附件标识
            if (entity.getCloudFlag() == 1) {
                holder.cloudText.setVisibility(View.VISIBLE);
            } else {
                holder.cloudText.setVisibility(View.GONE);
            }
            // Images show as thumbnails loaded by Glide from their path; other known types show
            // their icon, unknown types a default icon.
            if (entity.getFileType() != null) {
                if (entity.getFileType().getTypeName().equals("IMG")) {
                    Glide.with(context)
                            .load(new File(entity.getPath()))
                            .into(holder.typeIcon);
                } else {
                    holder.typeIcon.setImageResource(entity.getFileType().getIconId());
                }
            } else {
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.file_picker_def));
            }
            holder.nameText.setText(entity.getName());
            // If FileUtils cannot format the size, the row keeps its old detail text and the error
            // is printed.
            try {
                holder.detailText.setText(FileUtils.formatSize(entity.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position bound for this row; notifyDataSetChanged
                    // rebinds every row, so later rows get their new positions.
                    attachmentList.remove(position);
                    notifyDataSetChanged();

                    if (attachmentList.size() == 0) {
                        showHideFileList(false);
                    }
                }
            });

            // Image previews open with a shared-element transition. Other files open from the
            // source mail's attachment folder when srcFolder and a positive srcUid are known, or
            // through ACTION_VIEW. Entries without a file type only show a tip: the cloud tip for
            // cloud entries when draftNeedSave is false or mailType is above 0.
            holder.typeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity.getFileType() != null) {
                        String fileType = entity.getFileType().getTypeName();
                        String filePath = entity.getPath();
                        if (fileType.equals("IMG")) {
                            Intent intent = new Intent(SendActivity.this, PhotoSinglePreviewActivity.class);
                            TransitionOptions activityOptionsCompat =
                                    TransitionOptions.makeSceneTransition(SendActivity.this, ViewNamePair.create(holder.typeIcon, "zoneView"));
                            intent.putExtra("PREVIEW_MEDIA_PATH",
                                    filePath);
                            startActivity(intent, activityOptionsCompat.toBundle());
                        } else {
                            if (!TextUtils.isEmpty(srcFolder) && srcUid > 0) {
                                // 打开原邮件的附件
                                String filePathTemp = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName()
                                        + "/attachments/" + SharePreferenceUtil.getUserAccount(SendActivity.this) + "/"
                                        + srcFolder + "/" + srcUid + "/";
                                FileOpenUtil.openFile(SendActivity.this, new File(filePath), null, filePathTemp);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    uri = FileProvider.getUriForFile(SendActivity.this, getApplicationContext().getPackageName() + ".provider", new File(filePath));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                                } else {
                                    uri = Uri.fromFile(new File(filePath));
                                }
                                intent.setDataAndType(uri, FileNameUtil.getMimeType(filePath));
                                startActivity(intent);
                            }
                        }
                    } else {
                        if (!draftNeedSave || mailType > 0) {
                            if (entity.getCloudFlag() == 1) {
                                ToastUtil2.show(SendActivity.this, SendActivity.this.getResources().getString(R.string.cloud_attachment_upload_tip_six));
                            } else {
                                ToastUtil2.show(SendActivity.this, SendActivity.this.getResources().getString(R.string.common_file_type_not_support));
                            }
                        } else {
                            // 需要保存草稿且不是收到的邮件时，只提示不支持
                            ToastUtil2.show(SendActivity.this, SendActivity.this.getResources().getString(R.string.common_file_type_not_support));
                        }
                    }
                }
            });

            holder.itemView.setOnClickListener(null);
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public ImageView typeIcon;
            public ImageView deleteIcon;
            public TextView nameText;
            public TextView detailText;
            public TextView cloudText;

            public FileViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ImageView fileAddIcon = itemView.findViewById(R.id.iv_file_add);
                typeIcon = itemView.findViewById(R.id.iv_type);
                deleteIcon = itemView.findViewById(R.id.iv_delete);
                nameText = itemView.findViewById(R.id.tv_name);
                detailText = itemView.findViewById(R.id.tv_detail);
                cloudText = itemView.findViewById(R.id.tv_send_cloud);
            }
        }

    }

    // Accessors that the merged pieces and the helper classes beside them call.

    public static AiReplyEmailContentAdapter getAiReplyAdapter(SendActivity activity) {
        return activity.aiReplyAdapter;
    }

    public static BottomSheetDialog getAiReplyEmailDialog(SendActivity activity) {
        return activity.aiReplyEmailDialog;
    }

    public static int getAiRequestCode(SendActivity activity) {
        return activity.AI_REQUEST_CODE;
    }

    public static BottomSheetDialog getAiResultDialog(SendActivity activity) {
        return activity.aiResultDialog;
    }

    public static AiEmailContentAdapter getAiWriteAdapter(SendActivity activity) {
        return activity.aiWriteAdapter;
    }

    public static BottomSheetDialog getAiWriteAssistantDialog(SendActivity activity) {
        return activity.aiWriteAssistantDialog;
    }

    public static BottomSheetDialog getAiWriteDialog(SendActivity activity) {
        return activity.aiWriteDialog;
    }

    public static ContactAutoCompleteAdapter getAutoCompleteAdapter(SendActivity activity) {
        return activity.autoCompleteAdapter;
    }

    public static List<AIChatListBean> getChatList(SendActivity activity) {
        return activity.chatList;
    }

    public static BottomSheetDialog getCommandDialog(SendActivity activity) {
        return activity.commandDialog;
    }

    public static Draft getDraft(SendActivity activity) {
        return activity.draft;
    }

    public static int getDraftType(SendActivity activity) {
        return activity.draftType;
    }

    public static RichEditor getEditor(SendActivity activity) {
        return activity.mEditor;
    }

    public static EditText getEtAiOptimizeResult(SendActivity activity) {
        return activity.et_ai_optimize_result;
    }

    public static EditText getEtKeywordBottom(SendActivity activity) {
        return activity.et_keyword_bottom;
    }

    public static ImageView getIvAiOpLoading(SendActivity activity) {
        return activity.iv_ai_op_loading;
    }

    public static ImageView getIvCommandBottomEtEyes(SendActivity activity) {
        return activity.iv_command_bottom_et_eyes;
    }

    public static KeyTypeAdapter getKeyTypeAdapter(SendActivity activity) {
        return activity.keyTypeAdapter;
    }

    public static List<TypeItem> getKeyTypeList(SendActivity activity) {
        return activity.keyTypeList;
    }

    public static LinearLayout getLlBgColorWrapper(SendActivity activity) {
        return activity.llBgColorWrapper;
    }

    public static LinearLayout getLlCbcc(SendActivity activity) {
        return activity.llCbcc;
    }

    public static LinearLayout getLlColorContainer(SendActivity activity) {
        return activity.llColorContainer;
    }

    public static LinearLayout getLlCommandParent(SendActivity activity) {
        return activity.ll_command_parent;
    }

    public static LinearLayout getLlKeyTypeParent(SendActivity activity) {
        return activity.ll_key_type_parent;
    }

    public static LinearLayout getLlTextColorWrapper(SendActivity activity) {
        return activity.llTextColorWrapper;
    }

    public static LocalDraft getLocalDraft(SendActivity activity) {
        return activity.localDraft;
    }

    public static String getMSeparator(SendActivity activity) {
        return activity.mSeparator;
    }

    public static int getMailType(SendActivity activity) {
        return activity.mailType;
    }

    public static int getNumR(SendActivity activity) {
        return activity.numR;
    }

    /**
     * Returns path, the attachment directory built by createFilePath, which analyzeMailFile
     * prepends to file names.
     */
    public static String getPath2(SendActivity activity) {
        return activity.path;
    }

    public static PopupWindow getPopWindow(SendActivity activity) {
        return activity.popWindow;
    }

    public static List<AIChatListBean> getReplyChatList(SendActivity activity) {
        return activity.replyChatList;
    }

    public static RichEditor getRichEditor(SendActivity activity) {
        return activity.mEditor;
    }

    public static String getRichPath(SendActivity activity) {
        return activity.richPath;
    }

    public static RecyclerView getRvAiContent(SendActivity activity) {
        return activity.rv_ai_content;
    }

    public static RecyclerView getRvAiContentReply(SendActivity activity) {
        return activity.rv_ai_content_reply;
    }

    public static String getSelectSub(SendActivity activity) {
        return activity.selectSub;
    }

    public static boolean getSendEncrypted(SendActivity activity) {
        return activity.sendEncrypted;
    }

    public static String getSrcFolder(SendActivity activity) {
        return activity.srcFolder;
    }

    public static String getSrcForwardEnabled(SendActivity activity) {
        return activity.srcForwardEnabled;
    }

    public static String getSrcGroupKeyId(SendActivity activity) {
        return activity.srcGroupKeyId;
    }

    public static long getSrcUid(SendActivity activity) {
        return activity.srcUid;
    }

    /**
     * Returns primaryColor, used to tint the done icon after the option row animation.
     */
    public static int getStateCode(SendActivity activity) {
        return activity.primaryColor;
    }

    public static TagsEditText getTetBccEdit(SendActivity activity) {
        return activity.tetBccEdit;
    }

    public static TagsEditText getTetCcEdit(SendActivity activity) {
        return activity.tetCcEdit;
    }

    public static TagsEditText getTetToEdit(SendActivity activity) {
        return activity.tetToEdit;
    }

    public static TextView getTvCommandHind(SendActivity activity) {
        return activity.tv_command_hind;
    }

    public static View getVBccLine(SendActivity activity) {
        return activity.vBccLine;
    }

    public static View getVCcLine(SendActivity activity) {
        return activity.vCcLine;
    }

    public static View getVToLine(SendActivity activity) {
        return activity.vToLine;
    }

    /**
     * Returns decodeStatus; false makes the AI reply button show a tip.
     */
    public static boolean isAiPermitted(SendActivity activity) {
        return activity.decodeStatus;
    }

    /**
     * Returns draftNeedSave; it gates the AI reply sheet and, when false, triggers server draft
     * deletion after sending or saving.
     */
    public static boolean isAiReady(SendActivity activity) {
        return activity.draftNeedSave;
    }

    public static boolean isOpenConfig(SendActivity activity) {
        return activity.openConfig;
    }

    public static boolean isReadFired(SendActivity activity) {
        return activity.readFired;
    }

    public static boolean isScheduleSend(SendActivity activity) {
        return activity.scheduleSend;
    }

    public static boolean isSendEncrypted(SendActivity activity) {
        return activity.sendEncrypted;
    }

    public static boolean isSrcDisableForward(SendActivity activity) {
        return activity.srcDisableForward;
    }

    public static boolean isSrcEncrypted(SendActivity activity) {
        return activity.srcEncrypted;
    }

    public static void setChatList(SendActivity activity, List<AIChatListBean> chatList) {
        activity.chatList = chatList;
    }

    public static void setScheduleSend(SendActivity activity, boolean scheduleSend) {
        activity.scheduleSend = scheduleSend;
    }

    public static void setCommandText(SendActivity activity, String commandText) {
        activity.commandText = commandText;
    }

    public static void setFileKey(SendActivity activity, byte[] fileKey) {
        activity.fileKey = fileKey;
    }

    public static void setForwardEnabled(SendActivity activity, boolean forwardEnabled) {
        activity.forwardEnabled = forwardEnabled;
    }

    public static void setHindCommand(SendActivity activity, boolean hindCommand) {
        activity.hindCommand = hindCommand;
    }

    public static void setReplyChatList(SendActivity activity, List<AIChatListBean> replyChatList) {
        activity.replyChatList = replyChatList;
    }

    public static void setSelectSub(SendActivity activity, String selectSub) {
        activity.selectSub = selectSub;
    }

    public static void setSendEncrypted(SendActivity activity, boolean sendEncrypted) {
        activity.sendEncrypted = sendEncrypted;
    }

    /**
     * Opens the rewrite options sheet; sendType picks the write (0) or reply (1) list for the
     * later regenerate.
     */
    public static void appendAiChatItem(SendActivity activity, AIChatListBean bean, int position, int sendType) {
        activity.showAiOptimizedPolishingDialog(bean, position, sendType);
    }

    /**
     * Finishes an AI item through refreshStatus; listType 0 is the write list.
     */
    public static void appendStyledText(SendActivity activity, int status, int position, StringBuilder result, int listType) {
        activity.refreshStatus(status, position, result, listType);
    }

    public static void applyRichDecorations(SendActivity activity, List<RichEditor.Type> state) {
        activity.handleState(state);
    }

    /**
     * Back button in the title bar: same path as the back key.
     */
    public static void handleBack(SendActivity activity) {
        activity.saveLocalDraft();
    }

    public static void invokeCloseAiResultDialog(SendActivity activity, int type) {
        activity.closeAiResultDialog(type);
    }

    public static void invokeCloseOpenText(SendActivity activity) {
        activity.closeOpenText();
    }

    public static void invokeCloseReplyDialog(SendActivity activity, int type) {
        activity.closeReplyDialog(type);
    }

    public static void invokeCloseWriteDialog(SendActivity activity, int type) {
        activity.closeWriteDialog(type);
    }

    public static void invokeContinueSendMsg(SendActivity activity, String text) {
        activity.continueSendMsg(text);
    }

    public static Draft invokeCreateDraft(SendActivity activity) {
        return activity.createDraft();
    }

    public static void invokeDeleteTemporaryFile(SendActivity activity) {
        activity.deleteTemporaryFile();
    }

    public static void invokeDownLoadNormalFile(SendActivity activity, LocalFile file, int index) {
        activity.downLoadNormalFile(file, index);
    }

    public static void invokeDrafMailDelete(SendActivity activity) {
        activity.drafMailDelete();
    }

    public static int invokeGetSoundIdByKey(SendActivity activity, int key) {
        return activity.getSoundIdByKey(key);
    }

    public static void invokeGoFilePicker(SendActivity activity) {
        activity.goFilePicker();
    }

    public static List<ContactItem> invokeHandleAddress(SendActivity activity, List<ContactItem> contacts) {
        return activity.handleAddress(contacts);
    }

    public static boolean invokeHasCloudFile(SendActivity activity) {
        return activity.hasCloudFile();
    }

    public static void invokeRefreshAiResultStatus(SendActivity activity, int status) {
        activity.refreshAiResultStatus(status);
    }

    public static void invokeSaveDraft(SendActivity activity) {
        activity.saveDraft();
    }

    public static void invokeSendAiOpRequest(SendActivity activity, int sceneType, int position, AIChatListBean bean) {
        activity.sendAIOpRequest(sceneType, position, bean);
    }

    public static void invokeSendRequest(SendActivity activity, int dataType, int actionType, AIChatListBean bean, int position) {
        activity.sendRequest(dataType, actionType, bean, position);
    }

    public static void invokeSetAiContent(SendActivity activity, String content, AIChatListBean bean, int dataType) {
        activity.setAiContent(content, bean, dataType);
    }

    public static void invokeSetAlignCenterState(SendActivity activity) {
        activity.setAlignCenterState();
    }

    public static void invokeSetBoldState(SendActivity activity) {
        activity.setBoldState();
    }

    public static void invokeSetCommandDialog(SendActivity activity) {
        activity.setCommandDialog();
    }

    public static void invokeSetEncryptConfigUi(SendActivity activity, boolean animate, int type) {
        activity.setEncryptConfigUi(animate, type);
    }

    public static void invokeSetFiredConfigUi(SendActivity activity, boolean animate) {
        activity.setFiredConfigUi(animate);
    }

    public static void invokeSetForwardConfigUi(SendActivity activity, boolean animate) {
        activity.setForwardConfigUi(animate);
    }

    public static void invokeSetItalicState(SendActivity activity) {
        activity.setItalicState();
    }

    public static void invokeSetLineNumberState(SendActivity activity) {
        activity.setLineNumberState();
    }

    public static void invokeSetLinePointState(SendActivity activity) {
        activity.setLinePointState();
    }

    public static void invokeSetMailTypeData(SendActivity activity, int type) {
        activity.setMailTypeData(type);
    }

    public static void invokeSetScheduleConfigUi(SendActivity activity, boolean animate) {
        activity.setScheduleConfigUi(animate);
    }

    public static void invokeShowAiReplyEmailDialog(SendActivity activity) {
        activity.showAiReplyEmailDialog();
    }

    public static void invokeShowAiWriteEmailDialog(SendActivity activity) {
        activity.showAiWriteEmailDialog();
    }

    public static void invokeShowHideCbccTv(SendActivity activity, boolean show) {
        activity.showHideCbccTv(show);
    }

    public static void invokeShowPop(SendActivity activity, int fieldType, String searchText) {
        activity.showPop(fieldType, searchText);
    }

    public static void invokeShowSelectDialog(SendActivity activity, List<ContactItem> address, int sendType) {
        activity.showSelectDialog(address, sendType);
    }

    public static void stopPlayback(SendActivity activity, int type) {
        activity.stopPlay(type);
    }

    /**
     * Same as invokeUpdateMessageContentUI; the inline image loader in onIdleFinish calls it for
     * each loaded image.
     */
    public static void updateMessageContent(SendActivity activity, String oldString, String newString) {
        activity.updateMessageContentUI(oldString, newString);
    }
}
