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
import unnamed.AutoCompleteAdapter;
import unnamed.FolderUtils;
import unnamed.HtmlTextHelper;
import unnamed.ScreenUtil;
import com.sd.quantum.email.activity.SendMenuPanel;
import unnamed.ToastUtil;
import unnamed.ToastUtil2;

public class SendActivity extends BaseActivity {

    /**
     * Toolbar toggle state for the rich editor. The fields are static, so every SendActivity
     * instance shares them and they keep their values until set again.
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

    }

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
    private FileListAdapter fileAdapter;
    private RelativeLayout rl_encrypt_bt, rl_ai_optimize_result_tool;
    private LinearLayout ll_command_parent;
    public SendMenuPanel attachmentSheet, attachmentSheetAlt;
    private EditText etSubject, et_ai_optimize_result;
    private LinearLayout llColorContainer, llCbcc,llBgColorWrapper,llTextColorWrapper;
    private LinearLayout llConfig,ll_key_type_parent;
    private BottomSheetDialog aiWriteDialog, aiReplyEmailDialog,aiWriteAssistantDialog,aiResultDialog;
    public PopupWindow moreMenuPopup;
    private PopupWindow popWindow;
    //联系人列表显示
    public ListView contactListView;
    /**
     * Separator placed between recipient tags.
     */
    private String mSeparator = " ";
    public List<FileEntity> attachmentList = new ArrayList<>();
    public List<ContactItem> toContacts = new ArrayList<>();
    public List<ContactItem> ccContacts = new ArrayList<>();
    public List<ContactItem> bccContacts = new ArrayList<>();
    private byte[] fileKey;
    private String filePath;

    /**
     * Request code for the file picker result.
     */
    private static int REQ_FILE_CODE = 2;
    private String richPath, path;
    private Draft draft;
    private String draftUUID;
    private String selectSub;
    private String srcGroupKeyId;
    private LocalDraft localDraft;
    private String srcForwardEnabled;
    private String imageEncoded;
    public static Logger logger4 = LoggerFactory.getLogger(SendActivity.class);
    private List<String> imagesEncodedList;
    private int draftType;//草稿
    private boolean decodeStatus;
    /**
     * Off by default. It is toggled only by the read-fired button.
     */
    private boolean readFired = false;//阅后即焚
    /**
     * Mail is encrypted by default. Deleting a control command sets this back to true.
     */
    private boolean sendEncrypted = true;//发送加密
    private boolean forwardEnabled = true;//是否启用转发
    /**
     * Off by default. It is toggled only by the schedule button.
     */
    private boolean scheduleSend = false;//定时发送
    private boolean mailSent = false;//邮件发送状态
    private long srcUid = -2;
    private String srcFolder = "";
    /**
     * Drafts are saved unless this is cleared.
     */
    private boolean draftNeedSave = true;//草稿需要保存
    private boolean srcEncrypted = false;
    private boolean isCommandMail = false; //控制邮件状态
    private String commandText = "";
    private boolean srcDisableForward = false;
    private int mailType = 0;
    private Boolean notSend = false;
    /**
     * Default folder when none is given.
     */
    private String folderName = "INBOX";
    public long cachedUid = 0L;
    private int signatureLength = 0;//签名长度
    private boolean hindCommand = true;
    private int AI_REQUEST_CODE = 100;
    private ImageView iv_send_ai,iv_ai_optimize_regenerate,iv_ai_optimize_copy; //ai发送邮件
    private TextView tv_ai_write_send, tv_ai_optimize_stop_generation, tv_ai_optimize_generate;
    private AiEmailContentAdapter aiWriteAdapter;
    private AiReplyEmailContentAdapter aiReplyAdapter; //AI回复
    private TextView tv_command_hind, tv_ai_stop_generation, tv_ai_reply_stop_generation, tv_ai_reply_send; //AI选写
    private RecyclerView rv_ai_content, rv_key_type, rv_ai_content_reply; //AI选写的回复列表 密钥加密选择列表
    private List<AIChatListBean> chatList = new ArrayList<>(); //AI选写的回复列表数据集合, AI回复的列表数据集合
    private List<AIChatListBean> replyChatList = new ArrayList<>();
    private String aiContent;
    private AutoCompleteAdapter autoCompleteAdapter;
    private ScrollEditText et_ai_email_sub, et_ai_keyword; //AI选写的主题
    private BottomSheetDialog commandDialog;
    private EditText et_keyword_bottom;
    private ImageView iv_command_bottom_et_eyes, iv_command_delete;
    private List<TypeItem> keyTypeList;
    private KeyTypeAdapter keyTypeAdapter;
    private int numR = 0;

    /**
     * Dispatch by view id. Cases that return early skip the remaining steps of their branch.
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
                // The selection list is refreshed from the typed tags first, so the dialog starts
                // from what is already entered. Kind codes for the selector are 1 to, 2 cc and 3
                // bcc.
                ccContacts = getTetCcEdit(SendActivity.this).getTags();
                invokeShowSelectDialog(SendActivity.this, ccContacts, 2);
                break;
            case R.id.iv_bcc_add:                                 //主要是密送人
                bccContacts = getTetBccEdit(SendActivity.this).getTags();
                invokeShowSelectDialog(SendActivity.this, bccContacts, 3);
                break;
            // Showing the cc/bcc row also clears both fields, so text typed in them earlier is
            // dropped.
            case R.id.tv_show_cbcc:                               //展示密送人和抄送人
                getLlCbcc(SendActivity.this).setVisibility(View.VISIBLE);
                getTetCcEdit(SendActivity.this).setText("");
                getTetBccEdit(SendActivity.this).setText("");
                break;
            case R.id.iv_msg_read_fired:                             //阅后即焚
                // The flag is flipped first, because the UI refresh reads it.
                setReadFired(SendActivity.this, !isReadFired(SendActivity.this));
                invokeSetFiredConfigUi(SendActivity.this, true);
                break;
            case R.id.iv_msg_send_encrypt:                                    //发送加密
                // The popup is dismissed before any early return below, so it never stays open
                // over a tip or the panel.
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                boolean hasCloud = invokeHasCloudFile(SendActivity.this);
                // Cloud attachments block this button when the mail is neither a command mail nor
                // encrypted. The tip is shown and the handler returns before the key type panel is
                // touched.
                if (!isCommandMail(SendActivity.this) && !isSendEncrypted(SendActivity.this) && hasCloud) {
                    ToastUtil2.show(this, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_nine));
                    return;
                }
                // The button toggles the key type panel. Opening it is refused, with a warning,
                // when the source mail disables forwarding and forwarding is off. Closing it is
                // never refused.
                if (getLlKeyTypeParent(SendActivity.this).getVisibility() == View.VISIBLE) {
                    getLlKeyTypeParent(SendActivity.this).setVisibility(View.GONE);
                } else {
                    if (isSrcDisableForward(SendActivity.this) && !isForwardEnabled(SendActivity.this)) {
                        showWarningDialog(SendActivity.this, SendActivity.this, getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_two), getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_three), R.drawable.warning, true, false);
                        return;
                    }
                    getLlKeyTypeParent(SendActivity.this).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_msg_send_forward:                                    //转发邮件
                // Forwarding cannot be toggled while the source mail disallows it and forwarding
                // is off. On unencrypted mail with forwarding on, only a tip is shown and the flag
                // stays on, so forwarding can be turned off here only while encryption is on.
                if (isSrcDisableForward(SendActivity.this) && !isForwardEnabled(SendActivity.this)) {
                    showForwardWarningDialog(SendActivity.this, SendActivity.this, getResources().getString(R.string.edit_mail_forwarding_not_supported), getResources().getString(R.string.edit_mail_forwarding_not_supported_tip), R.drawable.warning, true, false);
                    return;
                }
                if (!isSendEncrypted(SendActivity.this) && isForwardEnabled(SendActivity.this)) {
                    showForwardTip(SendActivity.this, getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_one), false);
                } else {
                    setForwardEnabled(SendActivity.this, !isForwardEnabled(SendActivity.this));
                    invokeSetForwardConfigUi(SendActivity.this, true);
                }
                break;
            case R.id.iv_open_rich_text:                                    //打开带格式的文本
                // The flag is flipped before the open or close call, which reads the new value.
                setOpenConfig(SendActivity.this, !isOpenConfig(SendActivity.this));
                invokeCloseOpenText(SendActivity.this);
                break;
            case R.id.iv_to_add:                               //主要是收件人添加
                toContacts = getTetToEdit(SendActivity.this).getTags();
                invokeShowSelectDialog(SendActivity.this, toContacts, 1);
                break;
            case R.id.iv_msg_schedule_send:
                // Toggled first, then the schedule UI is redrawn from the new value.
                setScheduleSend(SendActivity.this, !isScheduleSend(SendActivity.this));
                invokeSetScheduleConfigUi(SendActivity.this, true);
                break;
            case R.id.iv_send_ai: //判断隐私协议，是否打开ai
                // The AI reply path needs AI ready, a loaded draft and mail type 1. Any other case
                // falls through to the AI write path below.
                if (isAiReady(SendActivity.this) && getDraft(SendActivity.this) != null && getMailType(SendActivity.this) == 1) {
                    // Permission is checked before consent, so a user without permission never
                    // sees the instruction dialog.
                    if (!isAiPermitted(SendActivity.this)) {
                        ToastUtil.show(SendActivity.this, getResources().getString(R.string.ai_reply_tip_one));
                        return;
                    }
                    // Consent is stored in preferences once allowed. After that the reply dialog
                    // opens directly. Cancelling stores nothing, so the instruction dialog appears
                    // again next time.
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
                                // Consent is saved before the reply dialog opens, so reopening it
                                // later skips this dialog.
                                dialog.dismiss();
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
                    // When the body already has text once HTML is stripped, this button sends the
                    // mail instead of opening the AI writer. The writer opens only for an empty
                    // body. With no editor the click does nothing.
                    if (getEditor(SendActivity.this) != null) {
                        String html = getEditor(SendActivity.this).getHtml();
                        String text = HtmlTextHelper.toPlainText(html);
                        if (!TextUtils.isEmpty(text)) {
                            doSend(SendActivity.this);
                            return;
                        }
                        invokeShowAiWriteEmailDialog(SendActivity.this);
                    }
                }
                break;
            case R.id.tv_command_hind:
                invokeSetCommandDialog(SendActivity.this);
                break;
            // Removing the control command resets the key type selection to its default. Only
            // index 1, the default encryption entry, stays selected. A list with fewer than two
            // items ends with nothing selected.
            case R.id.iv_command_delete: //删除控制指令
                getLlCommandParent(SendActivity.this).setVisibility(View.GONE);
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
                // Encryption is forced back on and command mode off whether or not the adapter and
                // list exist. The UI refresh below then reflects both.
                setSendEncrypted(SendActivity.this, true);
                setCommandMail2(SendActivity.this, false);
                // Command text is cleared only when the bottom keyword field exists. Without that
                // field the stored command text keeps its old value.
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
     * Settings area starts open. The rich text button flips it.
     */
    private boolean openConfig = true;//打开设置
    public ContactLoader contactLoader = ContactLoader.getInstance();
    private Object mLock = new Object();

    /**
     * Rich text toolbar dispatch. Attachment, image and color buttons work without editor focus,
     * and the formatting buttons do not.
     */
    public View.OnClickListener richClickListener = view -> {
        switch (view.getId()) {
            case R.id.rich_tv_bold:                                 //粗体字
                // Format buttons act only while the editor is active and focused. Otherwise the
                // click is ignored and the flag is unchanged. The flag is flipped after the editor
                // command, so it counts toggles rather than reading the editor's real state.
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
                // The color palette toggles whether or not the editor has focus.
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
    public static void showMessageTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    /**
     * Both flags and the icon are passed to the base dialog unchanged.
     */
    public static void showAlertDialog(SendActivity activity, Context context, String title, String message, int iconRes, boolean primaryFlag, boolean secondaryFlag) {
        activity.showTipDialog(context, title, message, iconRes, primaryFlag, secondaryFlag);
    }

    public static void toggleLoading(SendActivity activity, boolean show) {
        activity.showLoading(show);
    }

    public static void showNoticeTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showHintTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showInfoTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showPromptTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showTextTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showNoteTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showLabelTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showCaptionTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    /**
     * Same call as showAlertDialog. It is used for the key type panel refusal.
     */
    public static void showWarningDialog(SendActivity activity, Context context, String title, String message, int iconRes, boolean primaryFlag, boolean secondaryFlag) {
        activity.showTipDialog(context, title, message, iconRes, primaryFlag, secondaryFlag);
    }

    /**
     * Same call as showAlertDialog. It is used when forwarding is disallowed by the source mail.
     */
    public static void showForwardWarningDialog(SendActivity activity, Context context, String title, String message, int iconRes, boolean primaryFlag, boolean secondaryFlag) {
        activity.showTipDialog(context, title, message, iconRes, primaryFlag, secondaryFlag);
    }

    public static void showForwardTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    /**
     * Reads pageState kept by BaseActivity.
     */
    public static int getPageState(SendActivity activity) {
        return activity.pageState;
    }

    public static void setLoadingShown(SendActivity activity, boolean show) {
        activity.showLoading(show);
    }

    public static void showBannerTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void updateLoading(SendActivity activity, boolean show) {
        activity.showLoading(show);
    }

    public static void showStatusTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showPopupTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void switchLoading(SendActivity activity, boolean show) {
        activity.showLoading(show);
    }

    public static void showBubbleTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showSnippetTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showLineTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void showNotificationTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    private void addToRich(PhotoEntity photo) {
        // The image is inserted at half the screen width with integer division. A width of 1080
        // gives 540, and 1081 also gives 540.
        mEditor.insertImage(photo.getPath(), "", ScreenUtil.getScreenWidth(this) / 2);
        // Each inserted image creates its own single-thread scheduler. The HTML is read one second
        // later on that thread, not on the UI thread.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                new StringBuilder().append("html:").append(mEditor.getHtml());
                logger4.info("addToRich----html===" + mEditor.getHtml());
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

}
