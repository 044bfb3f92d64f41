package com.sd.quantum.email.activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.UpdateGroupMembersBean;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Folder;
import com.sd.quantum.email.table.LocalBc;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalDraft;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.widget.BaseDialog;
import com.sd.quantum.email.widget.QuickReplyView;
import com.sd.quantum.email.widget.Star;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.AiInstructionDialog;
import unnamed.ToastUtil;

public class WatchActivity extends BaseActivity{

    private static String TAG = "WatchActivity";
    private static final int CONTENT_LOADING = 1;
    private static final int CONTENT_LOAD_SUCCESS = 2;
    private static final int CONTENT_LOAD_FAILED = 3;
    private static final int CONTENT_DECRYPTING = 4;
    private static final int CONTENT_DECRYPT_FAILED = 5;
    private static final int LOADING_SUCCESS = 6;
    private static final int MSG_NOT_EXIST = 7;
    private static final int CONTENT_DECRYPT_FAILED_REVOCATION = 8;
    private static final int CONTENT_DECRYPT_FAILED_LIMITATION = 9;
    private static final int CONTENT_DECRYPT_FAILED_UNDERKEY = 10;
    private static final String MSG_CONTENT = "\u65e0\u6743\u9650\u83b7\u53d6\u7ec4\u5bc6\u94a5";
    private static final String MSG_CONTENT_LIMIT = "\u6b21\u6570\u5df2\u7528\u5b8c";

    private TextView tvMailAddress;

    public View contentView;
    private String folderName = "INBOX";
    private String account = "";
    private Folder folder;
    //收件人 消息 回复 转发来源下需要的信息
    private List<LocalTo> toList = new ArrayList<>();
    private List<LocalCc> ccList = new ArrayList<>();
    private List<LocalBc> bcList = new ArrayList<>();
    private List<LocalTo> sendList;
    private ArrayList<UpdateGroupMembersBean> currentGroupMemberList;
    private ArrayList<UpdateGroupMembersBean> groupMemberReadStatusList;

    private LocalMsg localMsg;
    //草稿
    private LocalDraft localDraft;
    private long uid;

    //文件相关的
    public List<LocalFile> localFiles = new LinkedList<>();
    public List<LocalFile> attachmentFiles = new LinkedList<>();
    public List<LocalCloudFile> cloudFileList = new ArrayList<>();
    private List<String> unLoadList;
    private String downloadPath;
    private String path;
    private String richPath;
    private String linksImgPath;

    private LinearLayout toContainer, bcContainer, ccContainer, attachmentWrapper, ccWrapper, bcWrapper, toWrapper,
            ivMsgReplyAll, ivMsgTransmit, ivMsgAnswer, ivMsgMore, ll_mail_content_err_tip, ll_en_mail_read_status;
    private ImageView back,iv_msg_ai,iv_ai_sum_regenerate,iv_ai_sum_copy,iv_ai_sum_loading;
    private ImageView ivLock, ivDetailSameServer, ivMsgNext, ivMsgPre;
    private Star headStar;
    public ImageView quickEncryptIcon;
    private TextView senderInfo, attachmentCount, closeOpen,tvMsgState,tv_email_read_status, tv_email_send_num,
            tvSendTo,tvSendDate,tvLocalDraftInfo,tv_ai_stop_generation, tv_ai_sum_generate, tv_ai_sum_stop_generation,tv_ai_reply_stop_generation,//ai总结相关页面
            tvSubject,tvSenderHead,tvHeadTitle,tvBottomMoreCancel,tvDialogTitle,tvDialogSender,tv_ai_reply_send,tv_ai_write_send;//邮件相关页面
    private ProgressBar pbMsgLoading;
    private RelativeLayout reMsgReplyAll, reMsgTransmit, reMsgAnswer,reRevocationKey;
    private LinearLayout writeMsg, llBottomMove, llDeleteComplete, llDelete, llMarkRead, llMarkUnRead, llMarkStar, llMarkUnStar,
            llHeadReplyAll, llHeadTransmit, llHeadDelete, llHeadAnswer, ll_revocation_tip_msg,
            ll_mail_err_tip, ll_ai_assistant, llSendToDetail, ll_revocation_msg, ll_watch_bottom_button,ll_watch_command_parent,ll_command_tip;
    private RecyclerView attachmentListView,rv_ai_content,rv_ai_content_reply;
    private NestedScrollView scrollView;
    private AppBarLayout appBarLayout;
    private WebView webView;
    private int headHeight;
    private BottomSheetDialog folderDialog, moreDialog,aiSumEmailDialog,aiWriteDialog,aiReplyEmailDialog,aiAssistantDialog,mailLinkDialog;
    public AlertDialog alertDialog;
    public BaseDialog quickReplyDialog;
    private RelativeLayout rl_ai_sum_result_tool;
    private RelativeLayout rlLoadingContainer;
    private View vImagePre,mailLinkLayout,vBlank;
    private TextView tv_email_revocation_msg,tv_command_title,tv_command_sure;
    private EditText et_ai_sum_result,et_ai_keyword,et_ai_reply_keyword,et_ai_reply_email_sub,et_ai_email_sub,et_command;

    private String mailType;
    private String selectSub;
    private String signText;
    private Boolean sameMailServer;
    private String sendToText = "";
    private String revocationKeyText = "";//密钥撤回文本
    private String groupKeyId; //密钥ID
    private String commandSessionHandle;
    private String commandText;

    private AttachmentAdapter attachmentAdapter;
    private AiEmailContentAdapter aiWriteAdapter; //ai写邮件的聊天框
    private AiReplyEmailContentAdapter aiReplyAdapter; //ai回复的聊天框
    private QuickReplyView quickButtonView;

    public View.OnClickListener clickListener;
    public View.OnClickListener quickReplyClickListener;
    private boolean showMailNext = true;
    private boolean sendToDetailOpen = false;
    private int themeColor = -1;
    private int scrollViewPosition = 0;
    private int appBarOffset = 0;
    public boolean firstLoad = true;
    public boolean quickEncrypt;
    public float scale;
    private int numR = 0;
    private Uri hrefUri = null;
    private long hrefClickMillis;
    private int haveReadNum = 0;
    private boolean isCommandMail = false;
    private boolean commandMailSuccess = false;
    private long mail_load_err = 0L;

    /*
     *Ai相关参数
     */
    private String text = "";
    private int textSizeLimit = 524288;
    private List<AIChatListBean> chatList = new ArrayList<>();
    private List<AIChatListBean> replyChatList = new ArrayList<>();

    private final int CLICK_INTERVAL;
    private long lastClickTime;
    private byte[] decryptFileKey;

    private Logger logger = LoggerFactory.getLogger(WatchActivity.class);

    /**
     * CLICK_INTERVAL is final, so it has to be assigned exactly once here. The two listeners are
     * built in the constructor so they exist before any view is given them.
     */
    public WatchActivity() {
        CLICK_INTERVAL = 1000;
        lastClickTime = 0L;
        decryptFileKey = null;
        // This handles the mail view's buttons by view id. Any id not listed reaches default and
        // does nothing.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.head_star:
                        // With no loaded message the tap does nothing. Otherwise the new star
                        // state is the inverse of the current one, so each tap toggles it.
                        if (WatchActivity.getLocalMsg(WatchActivity.this) != null) {
                            boolean starred = !WatchActivity.getLocalMsg(WatchActivity.this).isStared();
                            WatchActivity.markStar(WatchActivity.this, starred);
                        }
                        break;
                    case R.id.iv_msg_pre:
                        WatchActivity.showSiblingMail(WatchActivity.this, true);
                        break;
                    case R.id.iv_msg_next:
                        WatchActivity.showSiblingMail(WatchActivity.this, false);
                        break;
                    // The bottom bar button and the header button share one case, so both always
                    // act the same way. The same holds for transmit, answer and more below.
                    case R.id.iv_msg_reply_all:
                    case R.id.ll_head_reply_all:
                        // password mails can only be answered once unlocked
                        if (WatchActivity.isPasswordEmail(WatchActivity.this)) {
                            if (WatchActivity.isPasswordUnlocked(WatchActivity.this)) {
                                WatchActivity.replyMail(WatchActivity.this, true, "");
                            } else {
                                ToastUtil.showToast(WatchActivity.this,
                                        WatchActivity.this.getResources().getString(R.string.watch_password_email_tip_three));
                            }
                        } else {
                            WatchActivity.replyMail(WatchActivity.this, true, "");
                        }
                        break;
                    case R.id.iv_msg_transmit:
                    case R.id.ll_head_transmit:
                        // Forwarding follows the same unlock rule as reply-all. Each gated action
                        // shows its own tip string, so a change to the gate has to be made in all
                        // four cases.
                        if (WatchActivity.isPasswordEmail(WatchActivity.this)) {
                            if (WatchActivity.isPasswordUnlocked(WatchActivity.this)) {
                                WatchActivity.forwardMail(WatchActivity.this);
                            } else {
                                ToastUtil.showToast(WatchActivity.this,
                                        WatchActivity.this.getResources().getString(R.string.watch_password_email_tip_four));
                            }
                        } else {
                            WatchActivity.forwardMail(WatchActivity.this);
                        }
                        break;
                    case R.id.iv_msg_answer:
                    case R.id.ll_head_answer:
                        if (WatchActivity.isPasswordEmail(WatchActivity.this)) {
                            if (WatchActivity.isPasswordUnlocked(WatchActivity.this)) {
                                WatchActivity.replyMail(WatchActivity.this, false, "");
                            } else {
                                ToastUtil.showToast(WatchActivity.this,
                                        WatchActivity.this.getResources().getString(R.string.watch_password_email_tip_two));
                            }
                        } else {
                            WatchActivity.replyMail(WatchActivity.this, false, "");
                        }
                        break;
                    case R.id.iv_msg_more:
                    case R.id.tv_single_bottom_more_cancel:
                        // The more menu is gated the same way. A locked password mail gets only a
                        // toast from these two ids.
                        if (WatchActivity.isPasswordEmail(WatchActivity.this)) {
                            if (WatchActivity.isPasswordUnlocked(WatchActivity.this)) {
                                WatchActivity.showMoreDialog(WatchActivity.this);
                            } else {
                                ToastUtil.showToast(WatchActivity.this,
                                        WatchActivity.this.getResources().getString(R.string.watch_password_email_tip_one));
                            }
                        } else {
                            WatchActivity.showMoreDialog(WatchActivity.this);
                        }
                        break;
                    case R.id.ll_ai_assistant:
                        WatchActivity.showAiAssistant(WatchActivity.this);
                        // This path also closes the more dialog when one exists. iv_msg_ai opens
                        // the same assistant and leaves that dialog alone.
                        if (WatchActivity.getMoreDialog(WatchActivity.this) != null) {
                            WatchActivity.getMoreDialog(WatchActivity.this).dismiss();
                        }
                        break;
                    case R.id.iv_msg_ai:
                        WatchActivity.showAiAssistant(WatchActivity.this);
                        break;
                    case R.id.re_revocation_key: {
                        Intent intent = new Intent(WatchActivity.this, RevocationKeyActivity.class);
                        // putParcelableArrayListExtra takes an ArrayList, so the to, cc and bc
                        // lists must be ArrayList instances at runtime or this raw cast throws
                        // ClassCastException. Intent extras are matched by key, so the strings
                        // "to", "cc", "bc", "currentGroupMemberList" and "id" must match what the
                        // receiving activity reads.
                        intent.putParcelableArrayListExtra("to",
                                (ArrayList) WatchActivity.getToList(WatchActivity.this));
                        intent.putParcelableArrayListExtra("cc",
                                (ArrayList) WatchActivity.getCcList(WatchActivity.this));
                        intent.putParcelableArrayListExtra("bc",
                                (ArrayList) WatchActivity.getBcList(WatchActivity.this));
                        intent.putParcelableArrayListExtra("currentGroupMemberList",
                                WatchActivity.getCurrentGroupMemberList(WatchActivity.this));
                        intent.putExtra("id", WatchActivity.getRevocationKeyId(WatchActivity.this));
                        WatchActivity.this.startActivity(intent);
                        break;
                    }
                    case R.id.title_bar_back_iv:
                        WatchActivity.this.onBackPressed();
                        break;
                    case R.id.tv_batch_bottom_move_cancel:
                        WatchActivity.getFolderDialog(WatchActivity.this).dismiss();
                        break;
                    case R.id.tv_bottom_folder_cancel:
                    case R.id.single_move:
                        WatchActivity.switchFolderDialog(WatchActivity.this);
                        break;
                    case R.id.tv_email_read_status:
                        WatchActivity.showReadStatus(WatchActivity.this);
                        break;
                    case R.id.tv_local_draft_title:
                        // This replies only when the draft info view exists and holds non-blank
                        // text. A null view counts as empty, so tapping the title does nothing
                        // then. The reply is a single reply, not reply-all.
                        if (!TextUtils.isEmpty(WatchActivity.getLocalDraftInfoView(WatchActivity.this) != null
                                ? WatchActivity.getLocalDraftInfoView(WatchActivity.this).getText().toString().trim() : "")) {
                            WatchActivity.replyMail(WatchActivity.this, false, "");
                        }
                        break;
                    case R.id.tv_send_to_close_open: {
                        WatchActivity activity = WatchActivity.this;
                        // The flag is flipped first, and the label and visibility below read the
                        // new value. Opening shows the detail layout with the pack-up text.
                        // Closing sets it to GONE with the unfold text.
                        WatchActivity.setSendToDetailOpen(activity, !WatchActivity.isSendToDetailOpen(activity));
                        if (WatchActivity.isSendToDetailOpen(WatchActivity.this)) {
                            WatchActivity.getCloseOpenView(WatchActivity.this)
                                    .setText(WatchActivity.this.getResources().getString(R.string.watch_pack_up));
                            WatchActivity.getSendToDetailLayout(WatchActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            WatchActivity.getCloseOpenView(WatchActivity.this)
                                    .setText(WatchActivity.this.getResources().getString(R.string.watch_unfold));
                            WatchActivity.getSendToDetailLayout(WatchActivity.this).setVisibility(View.GONE);
                        }
                        break;
                    }
                    case R.id.ll_head_del:
                    case R.id.single_delete:
                        WatchActivity.deleteMail(WatchActivity.this, false);
                        break;
                    case R.id.single_delete_complete: {
                        // Permanent delete needs a confirmation first. Only the save button calls
                        // deleteMail with true, and cancel just closes the dialog. The plain
                        // delete ids above call deleteMail with false without asking.
                        final AiInstructionDialog dialog = new AiInstructionDialog(WatchActivity.this);
                        dialog.setOnSaveClickListener(new AiInstructionDialog.OnSaveClickListener() {
                            @Override
                            public void SaveOnClick() {
                                // Dismissing before deleting keeps the dialog from staying on
                                // screen while the delete runs.
                                dialog.dismiss();
                                WatchActivity.deleteMail(WatchActivity.this, true);
                            }
                        });
                        dialog.setOnCancelClickListener(new AiInstructionDialog.OnCancelClickListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case R.id.single_read:
                        WatchActivity.markRead(WatchActivity.this, true);
                        break;
                    case R.id.single_unread:
                        WatchActivity.markRead(WatchActivity.this, false);
                        break;
                    case R.id.single_star:
                        WatchActivity.markStar(WatchActivity.this, true);
                        break;
                    case R.id.single_unstar:
                        WatchActivity.markStar(WatchActivity.this, false);
                        break;
                    default:
                        break;
                }
            }
        };
        quickEncrypt = true;
        // This is a separate listener for the quick reply dialog and the mail link dialog. Ids
        // from the main view are not handled here.
        quickReplyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_close_quick_dialog: {
                        // quickReplyDialog is null until it is assigned, so a close before then
                        // does nothing.
                        Dialog quickDialog = WatchActivity.this.quickReplyDialog;
                        if (quickDialog != null) {
                            quickDialog.dismiss();
                        }
                        break;
                    }
                    case R.id.iv_msg_quick_encrypt: {
                        WatchActivity activity = WatchActivity.this;
                        // The flag is toggled and then the icon state is refreshed. quickEncrypt
                        // is set to true in this constructor, so the first tap turns encryption
                        // off.
                        activity.quickEncrypt = !activity.quickEncrypt;
                        WatchActivity.updateQuickEncryptState(activity);
                        break;
                    }
                    case R.id.iv_quick_word_setting: {
                        Intent intent = new Intent(WatchActivity.this, ReplyFormActivity.class);
                        WatchActivity.this.startActivity(intent);
                        break;
                    }
                    case R.id.iv_send_edit_quick_word: {
                        Dialog quickDialog = WatchActivity.this.quickReplyDialog;
                        if (quickDialog != null) {
                            String quickWord = ((EditText) quickDialog.findViewById(R.id.et_edit_quick_word)).getText()
                                    .toString().trim();
                            // A blank quick word (after trim) ends this click here. The dialog
                            // stays open and nothing is sent.
                            if (TextUtils.isEmpty(quickWord)) {
                                return;
                            }
                            // The dialog is dismissed first and only then is the reply sent, so it
                            // is already closed while sendQuickReply runs.
                            WatchActivity.this.quickReplyDialog.dismiss();
                            WatchActivity.sendQuickReply(WatchActivity.this, quickWord);
                        }
                        break;
                    }
                    case R.id.tv_mail_dialog_cancel:
                        // mailLinkDialog may be null here, and then the cancel tap is a no-op.
                        if (WatchActivity.getMailLinkDialog(WatchActivity.this) != null) {
                            WatchActivity.getMailLinkDialog(WatchActivity.this).dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        hrefClickMillis = 0L;
        // scale starts at 1.0, and hrefClickMillis starts at 0 until a link click sets it.
        scale = 1.0F;
    }

    /**
     * Every wrapper in this group passes both arguments to showMessage unchanged. The method name
     * does not alter what happens, and the flag means whatever showMessage makes of its second
     * argument.
     */
    public static void refreshMailDetail(@NonNull WatchActivity activity, @NonNull String subject, @Nullable boolean starred) {
        activity.showMessage(subject,starred);
    }
    public static void refreshMailHeader(@NonNull WatchActivity activity, @NonNull String header, @Nullable boolean showHeader) {
        activity.showMessage(header,showHeader);
    }
    public static void showMailNotice(@NonNull WatchActivity activity, @NonNull String notice, @Nullable boolean enabled) {
        activity.showMessage(notice,enabled);
    }
    public static void showMailWarning(@NonNull WatchActivity activity, @NonNull String warning, @Nullable boolean visible) {
        activity.showMessage(warning,visible);
    }
    public static void showMailError(@NonNull WatchActivity activity, @NonNull String error, @Nullable boolean showError) {
        activity.showMessage(error,showError);
    }
    public static void reloadMailText(@NonNull WatchActivity activity, @NonNull String text, @Nullable boolean reload) {
        activity.showMessage(text,reload);
    }
    public static void reloadMailHtml(@NonNull WatchActivity activity, @NonNull String html, @Nullable boolean reload) {
        activity.showMessage(html,reload);
    }
    /**
     * This wrapper and the other three like it pass their flag to dismissProgressDialog unchanged,
     * whatever their names suggest.
     */
    public static void refreshMailStatus(@NonNull WatchActivity activity, @Nullable boolean read) {
        activity.dismissProgressDialog(read);
    }
    public static void setLoadingVisible(@NonNull WatchActivity activity, @Nullable boolean isLoading) {
        activity.dismissProgressDialog(isLoading);
    }
    public static void showMailTip(@NonNull WatchActivity activity, @NonNull String tip, @Nullable boolean showTip) {
        activity.showMessage(tip,showTip);
    }
    public static void setRefreshing(@NonNull WatchActivity activity, @Nullable boolean refreshing) {
        activity.dismissProgressDialog(refreshing);
    }
    public static void setProgressVisible(@NonNull WatchActivity activity, @Nullable boolean progress) {
        activity.dismissProgressDialog(progress);
    }
    public static void showMailAlert(@NonNull WatchActivity activity, @NonNull String alert, @Nullable boolean showAlert) {
        activity.showMessage(alert,showAlert);
    }
    public static void showMailInfo(@NonNull WatchActivity activity, @NonNull String info, @Nullable boolean showInfo) {
        activity.showMessage(info,showInfo);
    }
    public static void showMailHint(@NonNull WatchActivity activity, @NonNull String hint, @Nullable boolean showHint) {
        activity.showMessage(hint,showHint);
    }
    public static void showMailDetailHint(@NonNull WatchActivity activity, @NonNull String hint, @Nullable boolean showDetailHint) {
        activity.showMessage(hint,showDetailHint);
    }
    public static void showMailSummary(@NonNull WatchActivity activity, @NonNull String summary, @Nullable boolean showSummary) {
        activity.showMessage(summary,showSummary);
    }
    public static void showMailNotes(@NonNull WatchActivity activity, @NonNull String notes, @Nullable boolean showNotes) {
        activity.showMessage(notes,showNotes);
    }
    public static void showMailLabel(@NonNull WatchActivity activity, @NonNull String label, @Nullable boolean showLabel) {
        activity.showMessage(label,showLabel);
    }
}
