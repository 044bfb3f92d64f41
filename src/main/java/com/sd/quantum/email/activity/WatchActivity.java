/*
 * Shows one mail message on an Android screen: a header with sender, recipients and date, the HTML
 * body in a WebView, an attachment strip, and actions such as reply, forward, move, delete, star
 * and an AI assistant. onIdlePrepare reads the intent, binds views and opens the IMAP folder.
 * onIdleFinish then takes the LocalMsg from the local database, or, when none exists, reloadInfo
 * fetches the raw message, saves it and runs loadMessageHead and loadMessageBody. Group-key mails
 * and password mails are decrypted before the body is rendered. Attachment parts are read on one
 * worker thread each, and rows are refreshed on the UI thread.
 */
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
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quantumctek.qct_sdk.ISDK;
import com.sd.quantum.email.Constant;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.EmailOptimizeAdapter;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIOLLAMA72bResultBean;
import com.sd.quantum.email.bean.CloudFileHeadBean;
import com.sd.quantum.email.bean.HistoryBean;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.contact.ContactUtil;
import com.sd.quantum.email.decoder.TextDecoder;
import com.sd.quantum.email.event.ApplyRecordsWithGroupID;
import com.sd.quantum.email.event.DraftSaveDeleteEvent;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.GetGroupMembers;
import com.sd.quantum.email.event.MsgReadEvent;
import com.sd.quantum.email.event.QueueEmptyEvent;
import com.sd.quantum.email.imagepicker.ImageLoadService;
import com.sd.quantum.email.imagepicker.PhotoSinglePreviewActivity;
import com.sd.quantum.email.kit.AttachmentDecryptLoader;
import com.sd.quantum.email.kit.AttachmentNormalLoader;
import com.sd.quantum.email.kit.BatchMessageTask;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.EmailUtils;
import com.sd.quantum.email.kit.ImageLoader;
import com.sd.quantum.email.kit.MailUtils;
import com.sd.quantum.email.kit.MessageHeaderResult;
import com.sd.quantum.email.kit.MessageOperator;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.kit.TextContentResult;
import com.sd.quantum.email.manager.PermissionManager;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.model.FolderItem;
import com.sd.quantum.email.table.LocalAISelectSub;
import com.sd.quantum.email.table.LocalContact;
import com.sd.quantum.email.table.LocalQuickMsg;
import com.sd.quantum.email.table.LocalRichImg;
import com.sd.quantum.email.utils.Base64;
import com.sd.quantum.email.utils.EmailConverter;
import com.sd.quantum.email.utils.OKHttpDownloadUtil;
import com.sd.quantum.email.utils.QuickMsgUtil;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.utils.Watermark;
import com.sd.quantum.email.widget.AVLoadingIndicatorView;
import com.sd.quantum.email.widget.EmailWidgetHelper;
import com.sd.quantum.email.widget.RoundImageView;
import com.sd.quantum.email.widget.WaveCountDownView;
import com.smailnet.microkv.MicroKV;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import okhttp3.Call;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import unnamed.AddressNameUtil;
import unnamed.AppConfig;
import unnamed.AttachmentLoadCallback;
import unnamed.ByteUtil;
import unnamed.ClearCacheDialog;
import unnamed.CloudFileDecryptor;
import unnamed.CloudFileKeyInfo;
import unnamed.DateUtil;
import unnamed.ErrorTexts;
import unnamed.FileOpenUtil;
import unnamed.FileTypeHelper;
import unnamed.FileUtils;
import unnamed.FolderUtils;
import unnamed.GlideOptions;
import unnamed.HtmlTextHelper;
import unnamed.LanguageUtil;
import unnamed.LinkImageHelper;
import unnamed.LocalDataHelper;
import unnamed.LogUtil;
import unnamed.MessageOperationCallback;
import unnamed.NetworkUtil;
import unnamed.PermissionDialog;
import unnamed.ReplySubjectHelper;
import unnamed.ResponseParser;
import unnamed.ScreenUtil2;
import unnamed.ScreenUtil;
import unnamed.SimpleTextWatcher;
import unnamed.SummaryUtil;
import unnamed.TextUtil;
import unnamed.ThemeColorUtil;
import unnamed.ToastUtil2;
import unnamed.UuidUtil;

/**
 * Overrides onIdlePrepare and onIdleFinish from BaseActivity. onIdleFinish uses the views, folder
 * and uid that onIdlePrepare sets, and loadNeighbourMail calls onIdleFinish again to show another
 * message in the same screen. Anonymous callbacks reach private state mostly through the static
 * get, set and invoke helpers near the end of the class.
 */
public class WatchActivity extends BaseActivity{

    private static String TAG = "WatchActivity";
    /**
     * Names for the loading states. The code passes the same numbers as literals to
     * setMessageLoadingState, and applyMessageLoadingState has branches for 1 and for 3 to 10.
     * Since 2 has no branch there, passing it only hides the revocation tip.
     */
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
    /**
     * Replaced in onIdlePrepare by the "folderName" intent extra, which is null when the extra is
     * missing. It is part of every local path built by createFilePath and of the IMAP folder
     * lookup, and it is passed to every move, delete, read and star call.
     */
    private String folderName = "INBOX";
    /**
     * Set in onIdlePrepare to the part of the configured account before the first '@', so
     * user@host gives user. It stays empty if that lookup throws. It is a path segment and is also
     * passed to the group decoder and the inline image loader.
     */
    private String account = "";
    /**
     * IMAP folder handle for folderName, created in onIdlePrepare. reloadInfo, loadAttachmentList
     * and richTextTwo fetch the raw message from it by uid.
     */
    private Folder folder;
    //收件人 消息 回复 转发来源下需要的信息
    private List<LocalTo> toList = new ArrayList<>();
    /**
     * Together with toList above, these hold the recipients of the message on screen.
     * loadMessageHead replaces all three with the lists stored on localMsg. fillHeadParentContact
     * draws them, sendListData flattens them, and the revocation-key screen receives them.
     */
    private List<LocalCc> ccList = new ArrayList<>();
    private List<LocalBc> bcList = new ArrayList<>();
    /**
     * Flat recipient list built by sendListData. To entries are reused as they are, and Cc and Bcc
     * entries are copied into new LocalTo objects with read status 0. setReadStatusData marks
     * entries as read, and showBottomButton shows its size as the recipient count.
     */
    private List<LocalTo> sendList;
    /**
     * Members of the message's key group, filled by the GetGroupMembers handler. While it is null,
     * fillHeadContactItem draws every recipient normally. An empty list strikes through every
     * recipient. With a non-empty list, any address not in it is struck through and its name is
     * added to revocationKeyText.
     */
    private ArrayList<UpdateGroupMembersBean> currentGroupMemberList;
    /**
     * Read records from the ApplyRecordsWithGroupID handler. setReadStatusData matches them
     * against sendList by address, ignoring case.
     */
    private ArrayList<UpdateGroupMembersBean> groupMemberReadStatusList;

    /**
     * The message on screen. It is null until onIdleFinish finds it locally or extracted saves a
     * fetched copy, and loadNeighbourMail swaps it for another record. Most methods dereference it
     * without a null check, so they rely on one of those having run.
     */
    private LocalMsg localMsg;
    //草稿
    private LocalDraft localDraft;
    /**
     * Server uid from the "uid" intent extra, -1 when the extra is absent. loadNeighbourMail
     * replaces it with the neighbour's uid. markReadState falls back to localMsg's uid while this
     * is negative, and showCloudFileDownloadDialog returns at once while it is 0 or less.
     */
    private long uid;

    //文件相关的
    public List<LocalFile> localFiles = new LinkedList<>();
    /**
     * localFiles above is what the attachment adapter counts and binds. attachmentFiles is read
     * from localMsg in loadAttachmentList and handed to both attachment loaders, and
     * AttachmentLoadTask sets states on it by the same index it uses for localFiles.
     */
    public List<LocalFile> attachmentFiles = new LinkedList<>();
    /**
     * Cloud attachments parsed from the message's fid header in adaptScreen. An entry's index is
     * the number the page sends back through cloudFileClick. loadNeighbourMail resets it to a new
     * empty list.
     */
    public List<LocalCloudFile> cloudFileList = new ArrayList<>();
    /**
     * Content ids of inline images that richTextPicture found no cached copy for. richTextTwo
     * fetches these from the raw message and adds any further cid sources it finds in the body.
     */
    private List<String> unLoadList;
    /**
     * All four are set by createFilePath under the app's data directory, each ending in account,
     * folder and uid. For example, downloadPath is .../attachments/temp/user/INBOX/42/. Each
     * attachment row gets a path under path and a decode path under downloadPath. richPath
     * receives inline images and linksImgPath receives downloaded linked images.
     */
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
    /**
     * 100 dp converted to pixels in onIdlePrepare. It is read only through getHeadHeight.
     */
    private int headHeight;
    /**
     * aiAssistantDialog is built once and reused. The write, reply and summary dialogs are rebuilt
     * each time they open. The folder, more and mail-link sheets come from initFolderDialog,
     * initMoreDialog and initMailDialog.
     */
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
    /**
     * loadMessageHead first sets this to a label. fillHeadContactItem then appends each display
     * name followed by a comma, and loadMessageHead cuts the last character, so the label plus
     * "a,b," becomes the label plus "a,b".
     */
    private String sendToText = "";
    /**
     * Names of recipients outside the key group, each followed by a comma. The GetGroupMembers
     * handler clears it before redrawing and drops the trailing comma before showing it.
     */
    private String revocationKeyText = "";//密钥撤回文本
    /**
     * Group key id of the current message; empty or null means the mail is not group-encrypted. It
     * decides the decrypt path in loadMessageBody, the encrypt flag on replies and forwards, and
     * the cloud file type in adaptScreen.
     */
    private String groupKeyId; //密钥ID
    /**
     * Handle returned by CipherCache.getPassword2Key for the typed password. It is passed on to
     * attachment, inline-image and file-key decryption for password mails, and loadNeighbourMail
     * clears it to an empty string.
     */
    private String commandSessionHandle;
    /**
     * Password typed into et_command. decryptCommand derives the key from it, and after a
     * successful decrypt it is saved on localMsg as the command key.
     */
    private String commandText;

    private AttachmentAdapter attachmentAdapter;
    private AiEmailContentAdapter aiWriteAdapter; //ai写邮件的聊天框
    private AiReplyEmailContentAdapter aiReplyAdapter; //ai回复的聊天框
    private QuickReplyView quickButtonView;

    public View.OnClickListener clickListener;
    public View.OnClickListener quickReplyClickListener;
    /**
     * From the SHOW_MAIL_NEXT extra, default true. When it is false, onIdlePrepare hides the
     * previous and next buttons.
     */
    private boolean showMailNext = true;
    /**
     * Whether the recipient details panel is expanded. Only the tv_send_to_close_open case toggles
     * it.
     */
    private boolean sendToDetailOpen = false;
    /**
     * -1 until onIdlePrepare reads the theme color. The scroll listener recolors the subject only
     * when the theme color is not white.
     */
    private int themeColor = -1;
    /**
     * Last vertical scroll position of the body, written by the scroll listener.
     */
    private int scrollViewPosition = 0;
    /**
     * Absolute app bar offset in pixels, written on every offset change.
     */
    private int appBarOffset = 0;
    public boolean firstLoad = true;
    /**
     * Whether a quick reply is sent encrypted. The constructor sets it to true, and the lock icon
     * in the quick list toggles it.
     */
    public boolean quickEncrypt;
    public float scale;
    /**
     * Number of attachment threads that have finished in analyzeMailFile. It is incremented and
     * tested under a lock on the activity, and the last thread resets it to 0.
     */
    private int numR = 0;
    /**
     * URL of the last navigation the WebView asked to load, captured in shouldOverrideUrlLoading.
     * goWithoutView prefers it over the link text when it is a valid URL.
     */
    private Uri hrefUri = null;
    /**
     * Time of the last link click, in epoch milliseconds.
     */
    private long hrefClickMillis;
    /**
     * Number of recipients matched as having read the message. showBottomButton shows '--' while
     * it is 0.
     */
    private int haveReadNum = 0;
    /**
     * Set by loadMessageBody when the body is recognised as a password mail, and reset on a
     * message switch. While commandMailSuccess is false, reply, forward, the more sheet and quick
     * reply stay blocked for such a mail.
     */
    private boolean isCommandMail = false;
    /**
     * True once the password has decrypted the body into HTML, or when a stored password body is
     * already decoded.
     */
    private boolean commandMailSuccess = false;
    /**
     * -2 when the last text fetch reported uid -2. loadMessageBody then shows the error tip
     * instead of calling reloadInfo again. onIdleFinish resets it to 0.
     */
    private long mail_load_err = 0L;

    /*
     *Ai相关参数
     */
    private String text = "";
    /**
     * The text field above holds the HTML body in its current form. textSizeLimit is 524288
     * characters. webviewLoadBigContent writes longer bodies to a file and loads that file, and
     * passes shorter ones to the WebView as a string.
     */
    private int textSizeLimit = 524288;
    /**
     * Rows of the AI write conversation; replyChatList does the same for the AI reply dialog. Each
     * is replaced with a new list when its dialog opens or when the user confirms discarding it.
     */
    private List<AIChatListBean> chatList = new ArrayList<>();
    private List<AIChatListBean> replyChatList = new ArrayList<>();

    /**
     * Set to 1000 in the constructor. loadNeighbourMail uses a literal 1000 ms window with
     * lastClickTime, which is written after each successful switch.
     */
    private final int CLICK_INTERVAL;
    private long lastClickTime;
    /**
     * Plain cloud-file key, cached after the first successful key request so later downloads,
     * replies and forwards skip it. Only a length of 16 counts as a usable key. loadNeighbourMail
     * resets it to null.
     */
    private byte[] decryptFileKey;

    private Logger logger = LoggerFactory.getLogger(WatchActivity.class);

    /**
     * Creates the two click listeners before any view exists. clickListener is attached in
     * onIdlePrepare, initMoreDialog and initFolderDialog, and quickReplyClickListener in
     * shouQuickList and initMailDialog, so each case id here must match a view wired in those
     * places.
     */
    public WatchActivity() {
        CLICK_INTERVAL = 1000;
        lastClickTime = 0L;
        decryptFileKey = null;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Header-bar and bottom-sheet ids share cases, so the same action runs from either
                // place.
                switch (view.getId()) {
                    case R.id.head_star:
                        // Flips the stored star flag. Nothing happens while no message record is
                        // loaded.
                        if (WatchActivity.getLocalMsg(WatchActivity.this) != null) {
                            boolean starred = !WatchActivity.getLocalMsg(WatchActivity.this).isStared();
                            WatchActivity.invokeMarkStarState(WatchActivity.this, starred);
                        }
                        break;
                    case R.id.iv_msg_pre:
                        // iv_msg_pre passes true and iv_msg_next passes false as hasNext.
                        // LocalDataHelper.findNeighbourMsg decides which record that selects.
                        WatchActivity.invokeLoadNeighbourMail(WatchActivity.this, true);
                        break;
                    case R.id.iv_msg_next:
                        WatchActivity.invokeLoadNeighbourMail(WatchActivity.this, false);
                        break;
                    case R.id.iv_msg_reply_all:
                    case R.id.ll_head_reply_all:
                        // password mails can only be answered once unlocked
                        if (WatchActivity.isCommandMail(WatchActivity.this)) {
                            if (WatchActivity.isCommandMailSuccess(WatchActivity.this)) {
                                WatchActivity.invokeReplyMessage(WatchActivity.this, true, "");
                            } else {
                                ToastUtil.showToast(WatchActivity.this,
                                        WatchActivity.this.getResources().getString(R.string.watch_password_email_tip_three));
                            }
                        } else {
                            WatchActivity.invokeReplyMessage(WatchActivity.this, true, "");
                        }
                        break;
                    case R.id.iv_msg_transmit:
                    case R.id.ll_head_transmit:
                        // Same gate as reply: a password mail can be forwarded only after its
                        // password has decrypted it.
                        if (WatchActivity.isCommandMail(WatchActivity.this)) {
                            if (WatchActivity.isCommandMailSuccess(WatchActivity.this)) {
                                WatchActivity.invokeTransmitMsg(WatchActivity.this);
                            } else {
                                ToastUtil.showToast(WatchActivity.this,
                                        WatchActivity.this.getResources().getString(R.string.watch_password_email_tip_four));
                            }
                        } else {
                            WatchActivity.invokeTransmitMsg(WatchActivity.this);
                        }
                        break;
                    case R.id.iv_msg_answer:
                    case R.id.ll_head_answer:
                        if (WatchActivity.isCommandMail(WatchActivity.this)) {
                            if (WatchActivity.isCommandMailSuccess(WatchActivity.this)) {
                                WatchActivity.invokeReplyMessage(WatchActivity.this, false, "");
                            } else {
                                ToastUtil.showToast(WatchActivity.this,
                                        WatchActivity.this.getResources().getString(R.string.watch_password_email_tip_two));
                            }
                        } else {
                            WatchActivity.invokeReplyMessage(WatchActivity.this, false, "");
                        }
                        break;
                    // The more sheet opens for any mail that is not a password mail, or whose
                    // password has succeeded. The sheet's own cancel button shares this case, so
                    // it closes the sheet through the same toggle.
                    case R.id.iv_msg_more:
                    case R.id.tv_single_bottom_more_cancel:
                        if (WatchActivity.isCommandMail(WatchActivity.this)) {
                            if (WatchActivity.isCommandMailSuccess(WatchActivity.this)) {
                                WatchActivity.accessShowHideMore(WatchActivity.this);
                            } else {
                                ToastUtil.showToast(WatchActivity.this,
                                        WatchActivity.this.getResources().getString(R.string.watch_password_email_tip_one));
                            }
                        } else {
                            WatchActivity.accessShowHideMore(WatchActivity.this);
                        }
                        break;
                    // Opens the AI assistant and closes the more sheet that holds this item.
                    case R.id.ll_ai_assistant:
                        WatchActivity.invokeShowAiAssistantDialog(WatchActivity.this);
                        if (WatchActivity.getMoreDialog(WatchActivity.this) != null) {
                            WatchActivity.getMoreDialog(WatchActivity.this).dismiss();
                        }
                        break;
                    case R.id.iv_msg_ai:
                        WatchActivity.invokeShowAiAssistantDialog(WatchActivity.this);
                        break;
                    case R.id.re_revocation_key: {
                        // Hands the recipient lists, group members and group key id to the
                        // revocation screen. The raw casts need the lists to be ArrayList
                        // instances. currentGroupMemberList is still null if no members event has
                        // arrived.
                        Intent intent = new Intent(WatchActivity.this, RevocationKeyActivity.class);
                        intent.putParcelableArrayListExtra("to",
                                (ArrayList) WatchActivity.getToList(WatchActivity.this));
                        intent.putParcelableArrayListExtra("cc",
                                (ArrayList) WatchActivity.getCcList(WatchActivity.this));
                        intent.putParcelableArrayListExtra("bc",
                                (ArrayList) WatchActivity.getBcList(WatchActivity.this));
                        intent.putParcelableArrayListExtra("currentGroupMemberList",
                                WatchActivity.getCurrentGroupMemberList(WatchActivity.this));
                        intent.putExtra("id", WatchActivity.getGroupKeyId(WatchActivity.this));
                        WatchActivity.this.startActivity(intent);
                        break;
                    }
                    case R.id.title_bar_back_iv:
                        // Goes through onBackPressed, which also deletes read-once mails before
                        // leaving.
                        WatchActivity.this.onBackPressed();
                        break;
                    case R.id.tv_batch_bottom_move_cancel:
                        WatchActivity.getFolderDialog(WatchActivity.this).dismiss();
                        break;
                    case R.id.tv_bottom_folder_cancel:
                    case R.id.single_move:
                        // The folder sheet's cancel button and the more sheet's move item both
                        // toggle the folder sheet.
                        WatchActivity.accessShowHideFolder(WatchActivity.this);
                        break;
                    case R.id.tv_email_read_status:
                        WatchActivity.invokeViewEnEmailReadStatus(WatchActivity.this);
                        break;
                    case R.id.tv_local_draft_title:
                        // Opens a reply only when the draft title shows text. If the view were
                        // missing, the test would see an empty string and do nothing.
                        if (!TextUtils.isEmpty(WatchActivity.getTvLocalDraftInfo(WatchActivity.this) != null
                                ? WatchActivity.getTvLocalDraftInfo(WatchActivity.this).getText().toString().trim() : "")) {
                            WatchActivity.invokeReplyMessage(WatchActivity.this, false, "");
                        }
                        break;
                    case R.id.tv_send_to_close_open: {
                        WatchActivity activity = WatchActivity.this;
                        // Flips the flag first, then sets the label and the panel visibility from
                        // its new value.
                        WatchActivity.setSendToDetailOpen(activity, !WatchActivity.isSendToDetailOpen(activity));
                        if (WatchActivity.isSendToDetailOpen(WatchActivity.this)) {
                            WatchActivity.getCloseOpen(WatchActivity.this)
                                    .setText(WatchActivity.this.getResources().getString(R.string.watch_pack_up));
                            WatchActivity.getLlSendToDetail(WatchActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            WatchActivity.getCloseOpen(WatchActivity.this)
                                    .setText(WatchActivity.this.getResources().getString(R.string.watch_unfold));
                            WatchActivity.getLlSendToDetail(WatchActivity.this).setVisibility(View.GONE);
                        }
                        break;
                    }
                    case R.id.ll_head_del:
                    case R.id.single_delete:
                        // Deletes without confirmation and passes false. The
                        // single_delete_complete case below passes true, and only after its
                        // confirmation dialog.
                        WatchActivity.invokeDelete(WatchActivity.this, false);
                        break;
                    case R.id.single_delete_complete: {
                        // The dialog's save button confirms; cancel only closes the dialog.
                        final AiInstructionDialog dialog = new AiInstructionDialog(WatchActivity.this);
                        dialog.setOnSaveClickListener(new AiInstructionDialog.OnSaveClickListener() {
                            @Override
                            public void SaveOnClick() {
                                dialog.dismiss();
                                WatchActivity.invokeDelete(WatchActivity.this, true);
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
                        // These items act on the current message and also flip the sheet items
                        // through setMessageReadState and setMessageStarState.
                        WatchActivity.invokeMarkReadState(WatchActivity.this, true);
                        break;
                    case R.id.single_unread:
                        WatchActivity.invokeMarkReadState(WatchActivity.this, false);
                        break;
                    case R.id.single_star:
                        WatchActivity.invokeMarkStarState(WatchActivity.this, true);
                        break;
                    case R.id.single_unstar:
                        WatchActivity.invokeMarkStarState(WatchActivity.this, false);
                        break;
                    default:
                        break;
                }
            }
        };
        quickEncrypt = true;
        // Handles the quick-reply list and the mail-link sheet. progressDialog here is the quick
        // list dialog, not a progress indicator.
        quickReplyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_close_quick_dialog: {
                        // progressDialog is null until the quick list first opens, so a close before then
                        // does nothing.
                        Dialog quickDialog = WatchActivity.this.progressDialog;
                        if (quickDialog != null) {
                            quickDialog.dismiss();
                        }
                        break;
                    }
                    case R.id.iv_msg_quick_encrypt: {
                        // Toggles encryption for the next quick reply and retints the lock icon to
                        // match.
                        WatchActivity activity = WatchActivity.this;
                        activity.quickEncrypt = !activity.quickEncrypt;
                        WatchActivity.invokeSetUpEncryptUI(activity);
                        break;
                    }
                    case R.id.iv_quick_word_setting: {
                        // Opens the screen for editing quick-reply phrases.
                        Intent intent = new Intent(WatchActivity.this, ReplyFormActivity.class);
                        WatchActivity.this.startActivity(intent);
                        break;
                    }
                    case R.id.iv_send_edit_quick_word: {
                        // Sends the typed phrase through the countdown in answerQuickly. Blank
                        // input returns before the dialog is dismissed, so the dialog stays open.
                        Dialog quickDialog = WatchActivity.this.progressDialog;
                        if (quickDialog != null) {
                            String quickWord = ((EditText) quickDialog.findViewById(R.id.et_edit_quick_word)).getText()
                                    .toString().trim();
                            if (TextUtils.isEmpty(quickWord)) {
                                return;
                            }
                            WatchActivity.this.progressDialog.dismiss();
                            WatchActivity.invokeAnswerQuickly(WatchActivity.this, quickWord);
                        }
                        break;
                    }
                    case R.id.tv_mail_dialog_cancel:
                        // Closes the mail-link sheet if it was ever built.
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
        scale = 1.0F;
    }

    public boolean encryptEnabled;

    /**
     * 单条附件下载，线程名即附件在列表中的下标
     */
    public class AttachmentLoadTask implements Runnable {
        /**
         * The file this task works on, picked by index in run. It stays null when the index is
         * past the end of the list.
         */
        public LocalFile currentFile;
        public List<LocalFile> files;

        /**
         * Keeps the caller's list object, so the task reads the list as it is when run starts.
         */
        public AttachmentLoadTask(List<LocalFile> files) {
            this.files = files;
        }

        @Override
        public void run() {
            // The thread must be named by a decimal index, as analyzeMailFile does. Any other
            // name, such as a default thread name, makes parseInt throw NumberFormatException.
            String threadName = Thread.currentThread().getName();
            int threadId = Integer.parseInt(threadName);
            if (threadId < files.size()) {
                currentFile = files.get(threadId);
            }

            // An index beyond the list leaves currentFile null, and the task ends without touching
            // the adapter.
            if (currentFile != null) {
                WatchActivity activity = WatchActivity.this;
                // The callbacks below index attachmentFiles with the same threadId that picked the
                // file from files, so both lists must have the same order and length.
                // State mapping: before 0, done 4, decryption failure 5. The adapter reads these
                // same codes.
                attachmentFiles.get(threadId).setLoadState("0");
                // Posted to the UI thread, since this runs on the worker thread and adapter
                // notifications belong on the UI thread.
                runOnUiThread(() -> attachmentAdapter.notifyDataSetChanged());
                // Passes the group key id and the password session handle to the decrypting
                // loader. Its callbacks post their adapter refresh to the UI thread.
                AttachmentDecryptLoader.handleAttachment(activity.attachmentFiles, WatchActivity.getGroupKeyId(activity),
                        WatchActivity.getCommandSessionHandle(WatchActivity.this), currentFile, new AttachmentLoadCallback() {

                    @Override
                    public void onSuccess(LocalFile file) {
                        attachmentFiles.get(threadId).setLoadState("4");
                        runOnUiThread(() -> attachmentAdapter.notifyDataSetChanged());
                    }

                    @Override
                    public void onError(String errorMsg) {
                        attachmentFiles.get(threadId).setLoadState("5");
                        runOnUiThread(() -> attachmentAdapter.notifyDataSetChanged());
                    }

                });

            }

        }
    }


    /*
     * 渲染邮件正文，并在其后附上云附件列表*/

    private String adaptScreen(String data) {

        // Wraps the body in a full HTML page for the WebView. It adds fixed CSS that fits images,
        // videos and tables to the width, the body with links rewritten by handleMailLink and,
        // when the fid header parses, an HTML list of cloud attachments. If building throws, it
        // returns the raw input, or an empty string for null.
        try {
            StringBuilder sb = new StringBuilder();
            // When the forward flag is the string "false", the body style adds user-select:none so
            // text cannot be selected. Any other value, including null, gets the same page without
            // that rule.
            if ("false".equals(localMsg.getXForward())) {
                sb.append("<html>\n" +
                        "<head>\n" +
                        "  <style>" +
                        "body, html { margin:0; padding:8px; width:100%; overflow-wrap:break-word; }" +
                        "img, video { max-width:100% !important; height:auto !important; }" +
                        "table { width:100% !important; height: auto !important; overflow-x:auto; }" +
                        "blockquote {" +
                        "margin: 0 !important;" +
                        "padding: 0 !important;" +
                        "  -webkit-margin-after: initial !important;\n" +
                        " -webkit-margin-before: initial !important;\n" +
                        " -webkit-margin-start: initial !important;\n" +
                        " -webkit-margin-end: initial !important;}" +
                        "quantumdirection {display: flex; flex-direction: column;}" +
                        "</style>" +
                        " <meta name=\"viewport\" " +
                        "content=\"width=device-width,initial-scale=2\" >\n" +
                        "</head>\n" +
                        "<br><body style= \"height:auto;min-height:100px;word-wrap:break-word;font-size:14px;position:static;-webkit-user-select: none;user-select:none;\">\n<div " +
                        "style=\"display:flex;flex-direction:column;\">");
            } else {
                sb.append("<html>\n" +
                        "<head>\n" +
                        "  <style>" +
                        "body, html { margin:0; padding:8px; width:100%; overflow-wrap:break-word; }" +
                        "img, video { max-width:100% !important; height:auto !important; }" +
                        "table { width:100% !important; height: auto !important; overflow-x:auto; }" +
                        "blockquote {" +
                        "margin: 0 !important;" +
                        "padding: 0 !important;" +
                        "  -webkit-margin-after: initial !important;\n" +
                        " -webkit-margin-before: initial !important;\n" +
                        " -webkit-margin-start: initial !important;\n" +
                        " -webkit-margin-end: initial !important;}" +
                        "quantumdirection {display: flex; flex-direction: column;}" +
                        "</style>" +
                        " <meta name=\"viewport\" " +
                        "content=\"width=device-width,initial-scale=2\" >\n" +
                        "</head>\n" +
                        "<br><body style= \"height:auto;min-height:100px;word-wrap:break-word;font-size:14px;position:static;\">\n<div style=\"display:flex;flex-direction:column;\">");
            }

            // Links are rewritten before the cloud list is appended, so only the mail text is
            // scanned.
            String finalText = handleMailLink(data);
            sb.append(finalText);
            String fid = localMsg.getFid();
            if (!TextUtils.isEmpty(fid)) {
                // Removes CRLF pairs and every space before parsing, including spaces inside JSON
                // strings. Encoded names survive: a filename sent as my%20file still decodes to
                // "my file" below.
                String fidJson = fid.replaceAll("\\r\\n", "").replaceAll(" ", "");
                CloudFileHeadBean cloudFileBean = null;
                if (!TextUtils.isEmpty(fidJson)) {
                    try {
                        // A parse failure is swallowed and leaves cloudFileBean null, so no cloud
                        // list is added.
                        cloudFileBean = new Gson().fromJson(fidJson, new TypeToken<CloudFileHeadBean>() {
                        }.getType());
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                if (cloudFileBean != null) {
                    List<CloudFileHeadBean.FidArrBean> fidArrBeans;
                    String fileKey = cloudFileBean.getFileKey();
                    fidArrBeans = cloudFileBean.getFidArr();

                    // One LocalCloudFile is created per entry, and all share the single fileKey
                    // from the header.
                    if (fidArrBeans != null && fidArrBeans.size() > 0) {
                        for (int i = 0; i < fidArrBeans.size(); i++) {
                            CloudFileHeadBean.FidArrBean bean = fidArrBeans.get(i);
                            LocalCloudFile cloudFile = new LocalCloudFile();
                            cloudFile.setSize(bean.getSize());
                            cloudFile.setFid(bean.getFid());
                            String timeString = "";
                            try {
                                // URLDecoder turns both "%20" and "+" into spaces, so "a%20b+c"
                                // becomes "a b c". A null time or filename is decoded as an empty
                                // string.
                                timeString = URLDecoder.decode(bean.getTime() == null ? "" : bean.getTime(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String filename = "";
                            try {
                                filename = URLDecoder.decode(bean.getFilename() == null ? "" : bean.getFilename(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            cloudFile.setName(filename);
                            cloudFile.setExpire_time(timeString);
                            cloudFile.setFileKey(fileKey);
                            /*附件类型：2 命令邮件；1 带群组密钥的邮件；0 其他云附件*/
                            if (isCommandMail) {
                                cloudFile.setType(2);
                            } else if (!TextUtils.isEmpty(groupKeyId)) {
                                cloudFile.setType(1);
                            } else {
                                cloudFile.setType(0);
                            }
                            // Adds only while the list is shorter than the header's entry count,
                            // so re-rendering the same mail does not append duplicates. For
                            // example, with 3 entries the first render fills the list to 3 and a
                            // later render adds nothing.
                            if (cloudFileList.size() < fidArrBeans.size()) {
                                cloudFileList.add(cloudFile);
                            }
                        }
                    }
                }
                // The list HTML goes after the body with blank lines around it.
                // addCloudFileClickListener looks for code elements of class qt-cloud-file with
                // ids qtCloudFile_N, so the click wiring depends on this block using that markup.
                if (cloudFileList != null && cloudFileList.size() > 0) {
                    sb.append("<br><br>");
                    sb.append(LocalDataHelper.buildCloudFileListHtml(cloudFileList));
                    sb.append("<br><br><br>");
                }
            }

            // Closes the div and body opened in the header string.
            sb.append("</div></body>\n" +
                    "</html>");
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback when building the page throws: the raw data, without the wrapper.
        return data == null ? "" : data;

    }

    /*
     * 加载邮件附件列表，并为每个附件单独开线程读取
     * */
    private void analyzeMailFile(Message message) {

        // Lists the message's attachment parts and records their count on localMsg. It creates one
        // LocalFile row per part and starts one worker thread per part, named by its index, to
        // read that part's stream. The last thread to finish saves all rows and, for an unlocked
        // password mail, starts a second decrypt pass over every file.
        List<BodyPart> bodyPartList = new ArrayList<>();
        try {
            /*获取该邮件全部附件*/
            List<BodyPart> attachmentPart = PartUtil.getAttachmentPart(message, bodyPartList);
            // No attachments: files are marked loaded with count "0", and the strip is hidden on
            // the UI thread.
            if (attachmentPart.size() == 0) {
                localMsg.setFile_loaded(true).setAttachmentCount("0").save();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invokeSetAttachmentCount(WatchActivity.this, "0");
                        getAttachmentListView(WatchActivity.this).setVisibility(View.GONE);
                    }
                });

                return;
            } else {
                // Shows the strip and the count before any part is read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachmentListView(WatchActivity.this).setVisibility(View.VISIBLE);
                        invokeSetAttachmentCount(WatchActivity.this, attachmentPart.size() + "");
                    }
                });

            }
            new StringBuilder().append("加载附件列表数量===").append(attachmentPart.size());

            // The count is saved before the rows exist, so a reopened screen knows the total even
            // if loading stops partway.
            localMsg.setAttachmentCount(attachmentPart.size() + "").save();
            // Cleared before the rows are rebuilt, so indexes 0 to n-1 match attachmentPart.
            localFiles.clear();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Index taken from the thread name set in the loop below.
                    String curI = Thread.currentThread().getName();
                    int index = Integer.parseInt(curI);
                    int x = attachmentPart.size();
                    if (index < x) {
                        BodyPart bodyPart = attachmentPart.get(index);
                        //解析每一个附件
                        if (bodyPart != null) {

                            try {
                                // Each worker opens the IMAP folder read-write if it is not
                                // already open, and only then reads its part's stream.
                                EmailKit.Config config = EmailApplication.getConfig();
                                IMAPStore store = EmailUtils.getStore(config);
                                IMAPFolder folder = EmailUtils.getFolder(getFolderName(WatchActivity.this), store, config);
                                if (folder != null && !folder.isOpen()) {
                                    folder.open(javax.mail.Folder.READ_WRITE);
                                }
                                InputStream inputStream = bodyPart.getInputStream();
                                // Skips the part if no row exists at this index, but the thread is
                                // still counted as finished below.
                                if (index < localFiles.size()) {
                                    LocalFile localFile = localFiles.get(index);
                                    // A null stream marks the row "6", which the adapter shows as
                                    // download failed. Otherwise the stream's available() count
                                    // becomes the size, and the stream goes to downLoadNormalFile.
                                    if (inputStream == null) {
                                        localFile.setLoadState("6").save();
                                        invokeRefreshFileAdapter(WatchActivity.this, index);
                                    } else {
                                        localFile.setSize(inputStream.available());
                                        localFile.setFileStream(inputStream);
                                        invokeDownLoadNormalFile(WatchActivity.this, localFile, index);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // The increment and the last-part test happen under one lock, so exactly one
                    // thread sees the count equal to the number of parts, for example the third of
                    // three threads.
                    boolean lastPart;
                    synchronized (WatchActivity.this) {
                        setNumR(WatchActivity.this, getNumR(WatchActivity.this) + 1);
                        lastPart = getNumR(WatchActivity.this) == attachmentPart.size();
                    }

                    // Only the last thread saves the rows, links them to localMsg and marks files
                    // loaded, then resets the counter for a later run.
                    if (lastPart) {
                        getLocalMsg(WatchActivity.this).setAttachmentCount(attachmentPart.size() + "").save();
                        LitePal.saveAll(localFiles);
                        getLocalMsg(WatchActivity.this).setLocalFileList(localFiles).save();
                        getLocalMsg(WatchActivity.this).setFile_loaded(true).save();
                        setNumR(WatchActivity.this, 0);
                        // Only for a command mail that succeeded, a second pass starts one thread
                        // per file, each named by its index and running its own
                        // AttachmentLoadTask.
                        if (isCommandMail(WatchActivity.this) && isCommandMailSuccess(WatchActivity.this)) {
                            if (localFiles != null && localFiles.size() > 0) {
                                for (int i = 0; i < localFiles.size(); i++) {
                                    new Thread(new AttachmentLoadTask(localFiles), "" + i).start();
                                }
                            }
                        }
                    }
                }
            };


            /*遍历邮件的每个附件，进行个别加载*/
            for (int i = 0; i < attachmentPart.size(); i++) {
                // Rows are added and threads started in the same order, so thread i always finds
                // row i.
                BodyPart bodyPart = attachmentPart.get(i);
                // The MIME type is guessed from the raw part file name, while the stored name is
                // the decoded one.
                String mineType = PartUtil.getMimeType(bodyPart.getFileName());
                String decodeFileName = PartUtil.decodeText(bodyPart.getFileName());
                // Keeps only the last segment of the decoded name, so docs/a.pdf is stored as
                // a.pdf inside this message's folders.
                String storeFileName = attachmentFileName(decodeFileName);
                LocalFile localFile = new LocalFile()
                        .setLocalMsg(localMsg)
                        .setName(decodeFileName)
                        .setType(mineType)
                        .setSize(0)
                        .setPath(path + storeFileName)
                        .setDecodePath(downloadPath + storeFileName)
                        .setLoadState("0");
                localFiles.add(localFile);
                // Refreshes row i on the UI thread, or refreshes the whole list when i is past the
                // adapter's count.
                refreshFileAdapter(i);
                // The thread name is the index that the runnable parses back.
                new Thread(runnable, "" + i).start();
            }

            // A final full refresh after every row has been added.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getAttachmentAdapter(WatchActivity.this).notifyDataSetChanged();
                }
            });


        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 取附件名的最后一段作为本地文件名*/
    private static String attachmentFileName(String name) {
        // Keeps what follows the last '/' or '\', so a/b\c.txt gives c.txt. A name with neither
        // separator is kept whole, and null stays null.
        if (name == null) {
            return null;
        }
        // With no separator both indexes are -1, and max(-1, -1) + 1 is 0, so the whole name is
        // returned.
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    /*
     * 邮件快捷回复：倒计时结束后自动发送*/
    private void answerQuickly(String answerContent) {
        // Shows a countdown dialog for the chosen quick phrase. Tapping the remaining-time text
        // cancels it. When the countdown ends, a reply holding the phrase is built and sent over
        // SMTP on a new thread, without opening the editor.
        RelativeLayout rl = (RelativeLayout) View.inflate(this, R.layout.quick_answer_progress_dialog, null);
        WaveCountDownView waveCountDownView = rl.findViewById(R.id.wave_count_down);

        // Kept in alertDialog so both countdown callbacks below can close it.
        alertDialog = new AlertDialog.Builder(this, R.style.CustomProgressDialog).create();
        alertDialog.setView(rl);
        Window dialogWindow = alertDialog.getWindow();
        // A transparent window background leaves only the inflated layout visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.CENTER);
        alertDialog.show();

        // The size is applied after show. Width is three quarters of the screen width and height
        // one sixth of the screen height, so a 1080 x 2340 screen gives 810 x 390.
        WindowManager.LayoutParams windowManagerParams = dialogWindow.getAttributes();
        windowManagerParams.width = ScreenUtil2.getScreenWidth(this) / 4 * 3;
        windowManagerParams.height = ScreenUtil2.getScreenHeight(this) / 6;
        dialogWindow.setAttributes(windowManagerParams);

        // The remaining-time text doubles as the cancel button.
        final TextView tvLeftTime = rl.findViewById(R.id.tv_left_millis);
        TextView tvSendTo = rl.findViewById(R.id.tv_send_to);
        TextView tvSendContent = rl.findViewById(R.id.tv_send_content);
        tvSendContent.setText(answerContent);
        tvSendTo.setText(getResources().getString(R.string.watch_quick_reply) + localMsg.getSenderNickname());
        tvLeftTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveCountDownView.stopCountDown();
                alertDialog.dismiss();
            }
        });
        waveCountDownView.setCountDownCallBack(new WaveCountDownView.CountDownCallBack() {
            @Override
            public void onTick(int seconds) {
                // Each tick shows the cancel label with the seconds left.
                tvLeftTime.setText(getResources().getString(R.string.search_cancel) + "（" + seconds + "s）");
            }

            @Override
            public void onFinish() {
                // Stops the view's countdown and closes the dialog before the send starts.
                waveCountDownView.stopCountDown();
                alertDialog.dismiss();
                // Falls back to the account as the sender name when no nickname is configured.
                String nickName = EmailApplication.getConfig().getNickName();
                if (nickName == null) {
                    nickName = EmailApplication.getConfig().getAccount();
                }
                // The user preference decides whether the original message is quoted under the
                // phrase.
                boolean isAttachSource = SharePreferenceUtil.isSendAppendSrcMessage(WatchActivity.this);
                // The reply goes only to the original sender, with a reply label before the
                // subject. Forwarding is allowed unless the original's flag is the string "false",
                // compared ignoring case. quickEncrypt decides encryption.
                Draft draft = new Draft()
                        .setNickname(nickName)
                        .setTo(getLocalMsg(WatchActivity.this).getSenderAddress())//发件给邮箱地址
                        .setSubject(getResources().getString(R.string.watch_reply) + "：" + getLocalMsg(WatchActivity.this).getSubject())
                        .setText(LocalDataHelper.buildReplyText(getLocalMsg(WatchActivity.this), isAttachSource, answerContent, getSignText(WatchActivity.this), ""))
                        .setEncrypt(quickEncrypt)
                        .setXForward(!"false".equalsIgnoreCase(getLocalMsg(WatchActivity.this).getXForward()))
                        .setAttachmentList(null);
                // Shown before the send thread starts; both send callbacks dismiss it.
                WatchActivity.this.showProgressDialog2(WatchActivity.this, getResources().getString(R.string.common_email_being_sent), false, false);
                // The SMTP send runs on its own thread, off the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        EmailKit.useSMTPService(EmailApplication.getConfig())
                                .send(draft, new EmailKit.GetSendCallback() {
                                    @Override
                                    public void onFailure(String errorMessage) {
                                        // Failure and success both close the progress dialog and
                                        // show a message.
                                        WatchActivity.this.dismissProgressDialog(true);
                                        WatchActivity.this.showMessage(errorMessage, true);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        WatchActivity.this.dismissProgressDialog(true);
                                        WatchActivity.this.showMessage(getResources().getString(R.string.common_has_been_sent), true);
                                    }
                                });
                    }
                }.start();
            }
        });
        // Starts the countdown; its length is set inside WaveCountDownView.
        waveCountDownView.startCountDown();
    }


    /**
     * Closes the AI reply dialog. Type 2 closes it and the assistant without asking, and clears
     * the chat. Types 0 and 1 ask for confirmation when the conversation has rows, and type 1 then
     * reopens an empty reply dialog, so it acts as a new conversation. With no rows the dialog
     * closes at once.
     */
    private void closeReplyDialog(int type) {
        if (type == 2) {
            // Used after an answer was applied, so the conversation is discarded without asking.
            replyChatList = new ArrayList<>();
            if (aiReplyEmailDialog != null) {
                aiReplyEmailDialog.dismiss();
                stopPlay(2);
            }
            if (aiAssistantDialog != null) {
                aiAssistantDialog.dismiss();
            }
        } else {
            // Only a non-empty conversation needs confirmation before it is discarded.
            if (replyChatList != null && replyChatList.size() > 0) {
                AiInstructionDialog instructionDialog = new AiInstructionDialog(WatchActivity.this);
                AiInstructionDialog finalInstructionDialog = instructionDialog;
                instructionDialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                    @Override
                    public void SaveOnClick() {
                        setReplyChatList(WatchActivity.this, new ArrayList<>());
                        finalInstructionDialog.dismiss();
                        if (getAiReplyEmailDialog(WatchActivity.this) != null) {
                            getAiReplyEmailDialog(WatchActivity.this).dismiss();
                            invokeStopPlay(WatchActivity.this, 2);
                            if (type == 1) {
                                invokeShowAiReplyEmailDialog(WatchActivity.this);
                            }
                        }
                    }
                });
                instructionDialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                    @Override
                    public void onCancel() {
                        finalInstructionDialog.dismiss();
                    }
                });
                instructionDialog.show();
                // The dialog is shown before its texts are set. Type 0 uses the first title and
                // tip, and type 1 uses the second pair.
                if (type == 0) {
                    instructionDialog.setTitleText(FolderUtils.getStringById(R.string.ai_write_dialog_title));
                    instructionDialog.setTipText(FolderUtils.getStringById(R.string.ai_write_dialog_tip));
                } else {
                    instructionDialog.setTitleText(FolderUtils.getStringById(R.string.ai_write_dialog_title_two));
                    instructionDialog.setTipText(FolderUtils.getStringById(R.string.ai_write_dialog_tip_two));
                }

            } else {
                // Without rows, type 1 reopens the dialog at once and type 0 just closes it.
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
     * Summary-dialog version of the same pattern. The guard is whether the result box holds text
     * rather than a chat list. Type 2 closes the dialog and the assistant without asking, and type
     * 1 reopens the summary after closing. Nothing happens while the summary dialog was never
     * built.
     */
    private void closeSumDialog(int type) {
        if (aiSumEmailDialog != null) {
            if (type == 2) {
                aiSumEmailDialog.dismiss();
                if (aiAssistantDialog != null) {
                    aiAssistantDialog.dismiss();
                }
            } else {
                // A missing result view counts as empty text.
                String pgContent = et_ai_sum_result != null ? et_ai_sum_result.getText().toString().trim() : "";
                if (TextUtils.isEmpty(pgContent)) {
                    aiSumEmailDialog.dismiss();
                    if (type == 1) {
                        showAiSumEmailDialog(0);
                    }
                } else {
                    // Confirmation first, because closing would lose the generated summary.
                    AiInstructionDialog instructionDialog = new AiInstructionDialog(WatchActivity.this);
                    AiInstructionDialog finalInstructionDialog = instructionDialog;
                    instructionDialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                        @Override
                        public void SaveOnClick() {
                            finalInstructionDialog.dismiss();
                            getAiSumEmailDialog(WatchActivity.this).dismiss();
                            if (type == 1) {
                                showAiSumEmailDialog(0);
                            }
                        }
                    });
                    instructionDialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                        @Override
                        public void onCancel() {
                            finalInstructionDialog.dismiss();
                        }
                    });
                    instructionDialog.show();
                    if (type == 0) {
                        instructionDialog.setTitleText(FolderUtils.getStringById(R.string.ai_write_dialog_title));
                        instructionDialog.setTipText(FolderUtils.getStringById(R.string.ai_write_dialog_tip));
                    } else {
                        instructionDialog.setTitleText(FolderUtils.getStringById(R.string.ai_write_dialog_title_two));
                        instructionDialog.setTipText(FolderUtils.getStringById(R.string.ai_write_dialog_tip_two));
                    }
                }
            }
        }
    }

    /**
     * Write-dialog version. It asks for confirmation only when chatList has rows, and type 1
     * reopens an empty write dialog after closing. Without rows it closes only if the dialog
     * exists.
     */
    private void closeWriteDialog(int type) {
        if (chatList != null && chatList.size() > 0) {
            AiInstructionDialog instructionDialog = new AiInstructionDialog(WatchActivity.this);
            AiInstructionDialog finalInstructionDialog = instructionDialog;
            instructionDialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                @Override
                public void SaveOnClick() {
                    setChatList(WatchActivity.this, new ArrayList<>());
                    finalInstructionDialog.dismiss();
                    if (getAiWriteDialog(WatchActivity.this) != null) {
                        getAiWriteDialog(WatchActivity.this).dismiss();
                        invokeStopPlay(WatchActivity.this, 2);
                        if (type == 1) {
                            accessShowAiWriteEmailDialog(WatchActivity.this);
                        }
                    }
                }
            });
            instructionDialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                @Override
                public void onCancel() {
                    finalInstructionDialog.dismiss();
                }
            });
            instructionDialog.show();
            if (type == 0) {
                instructionDialog.setTitleText(FolderUtils.getStringById(R.string.ai_write_dialog_title));
                instructionDialog.setTipText(FolderUtils.getStringById(R.string.ai_write_dialog_tip));
            } else {
                instructionDialog.setTitleText(FolderUtils.getStringById(R.string.ai_write_dialog_title_two));
                instructionDialog.setTipText(FolderUtils.getStringById(R.string.ai_write_dialog_tip_two));
            }

        } else {
            // Nothing to lose, so the dialog closes without confirmation.
            if (aiWriteDialog != null) {
                aiWriteDialog.dismiss();
                stopPlay(2);
                if (type == 1) {
                    showAiWriteEmailDialog();
                }
            }
        }
    }


    //使用文件密钥解密已下载的云附件
    private void cloudFileDecode(CloudFileKeyInfo cloudDiskKeyInfo, LocalCloudFile localCloudFile, int position) {
        // Decrypts a downloaded cloud file with the cached plain key. AttachmentUploadCallback
        // reports progress and the result to the key-info dialog for this list position.
        // decryptFileKey must already hold the key, and cloudFileKeyDecode calls this only after
        // making sure it does.
        new StringBuilder().append("文件密钥明文=== ").append(new Gson().toJson(decryptFileKey));
        CloudFileDecryptor.decrypt(decryptFileKey, localCloudFile, new AttachmentUploadCallback(this, cloudDiskKeyInfo, position));
    }

    /**
     * Downloads one cloud attachment to downloadFilePath while a progress dialog shows the name,
     * formatted size, 0 % and zero speed. An empty target path or file id stops first with a
     * message. The url argument carries the file id, as showCloudFileDownloadDialog passes fid
     * here.
     */
    private void cloudFileDownload(int position, String downloadFileName, String downloadFilePath, String url, long size) {
        if (TextUtils.isEmpty(downloadFilePath)) {
            showMessage(FolderUtils.getStringById(R.string.common_create_folder_failed), true);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            showMessage(FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_two), true);
            return;
        }
        // Only the target File object is created here; OKHttpDownloadUtil writes the file.
        File file = new File(downloadFilePath);
        CloudFileKeyInfo cloudDiskKeyInfo = new CloudFileKeyInfo(WatchActivity.this);
        // The dialog is shown before the request starts, and DownloadProgressCallback keeps it for
        // progress and the later decrypt.
        cloudDiskKeyInfo.show();
        cloudDiskKeyInfo.setFileInfo(downloadFileName, FileUtils.formatSize(size));
        cloudDiskKeyInfo.setPercent(0.0F);
        cloudDiskKeyInfo.setSpeed(0.0F);
        // The request goes to the login base URL joined with end point 10 from UrlManager.
        String baseUrl = UrlManager.APP_LOGIN_URL;
        String endUri = UrlManager.getEndUri(10);
        String inputUrl = baseUrl + endUri;
        // The callback gets the dialog, the target file and the list position, so the later
        // decrypt can find the same entry.
        OKHttpDownloadUtil.getInstance().download(this, inputUrl, file, url, new DownloadProgressCallback(this, cloudDiskKeyInfo, file, position));
    }


    /**
     * Both helpers forward to showMessage unchanged.
     */
    public static void showToastOn(WatchActivity mContext, String text, final boolean length_short) {
        mContext.showMessage(text, length_short);
    }

    public static void showMessageOn(WatchActivity mContext, String text, final boolean length_short) {
        mContext.showMessage(text, length_short);
    }

    /**
     * Holds the quick-reply list dialog built in shouQuickList, despite its name, and is null
     * until then. The quick-reply listener and onStop close it.
     */
    public BaseDialog progressDialog;

    /**
     * Lock icon inside the quick list dialog; setUpEncryptUI tints it.
     */
    public ImageView bannerImage;

    /**
     * Whether the floating quick-reply button is shown. onResume re-reads it from preferences
     * every time.
     */
    public boolean autoLoad = true;

    /**
     * Builds the four per-message folders from the data directory, package name, stored user
     * account, mail account, folder and uid, and creates any that are missing. With data directory
     * /data, path becomes /data/data/<package>/<user>/attachments/<account>/<folder>/<uid>/. Since
     * uid is part of every path, the call through onIdleFinish after loadNeighbourMail moves later
     * files into the new message's folders.
     */
    private void createFilePath() {
        String tempPath = Environment.getDataDirectory().getPath();
        String sharePath = SharePreferenceUtil.getUserAccount(this);
        String appPath = tempPath + "/data/" + getPackageName() + "/" + sharePath;
        // The temp folder receives downloaded copies before decryption or opening.
        downloadPath = appPath + "/attachments/temp/" + account + "/" + folderName + "/" + uid + "/";
        path = appPath + "/attachments/" + account + "/" + folderName + "/" + uid + "/";
        richPath = appPath + "/attachments/rich/" + account + "/" + folderName + "/" + uid + "/";
        linksImgPath = appPath + "/attachments/link/" + account + "/" + folderName + "/" + uid + "/";
        File file = new File(downloadPath);
        File file1 = new File(path);
        File file2 = new File(richPath);
        File file3 = new File(linksImgPath);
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
     * Closes the more sheet, shows a progress dialog and asks MessageOperator to delete by server
     * uid, passing isMove. Success leaves the screen through onBackPressed on the UI thread.
     * Failure shows the error text and stays.
     */
    private void delete(boolean isMove) {
        if (null != moreDialog) {
            moreDialog.dismiss();
        }
        showProgressDialog2(this, getResources().getString(R.string.
                common_deleting), false, false);
        // The uid comes from localMsg rather than the field; both agree after onIdleFinish or
        // loadNeighbourMail.
        MessageOperator.deleteMsg(folderName, isMove, localMsg.getUID(), new MessageOperationCallback() {
            @Override
            public void onFailure(String err) {
                super.onFailure(err);
                WatchActivity.this.dismissProgressDialog(true);
                WatchActivity.this.showMessage(getResources().
                        getString(R.string.common_delete_err) + ":" + err, true);
            }

            @Override
            public void onSuccess() {
                WatchActivity.this.dismissProgressDialog(true);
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
     * Turns a freshly fetched message into a new LocalMsg with sender, date, recipients, body,
     * header flags and attachment count, then saves it and its recipient rows. reloadInfo calls
     * this only when no local record exists, and the new record replaces localMsg.
     */
    private void extracted(Message message, TextContentResult textContentResult,
        MessageHeaderResult messageHeaderResult, int attachmentCount) {
        try {
            // Nickname and address of the first sender, parsed by BatchMessageTask.
            com.sd.quantum.email.kit.Message.User user = BatchMessageTask.getSenderInfo(message.getFrom());
            // "HH" is the 24-hour field, so 14:05 is shown as 14:05.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm");
            Date date = message.getSentDate();
            // Falls back to the received date when the sent date is missing. If both are null,
            // getTime throws a NullPointerException that the MessagingException catch does not
            // handle.
            if (date == null) {
                date = message.getReceivedDate();
            }
            long sendDate = date.getTime();
            // Recipients are read per header type; null or empty results give empty entity lists
            // below.
            List<com.sd.quantum.email.kit.Message.Recipients.To> toList =
                    BatchMessageTask.getToInfoList(message.getRecipients(Message.RecipientType.TO));
            List<com.sd.quantum.email.kit.Message.Recipients.Cc> ccList =
                    BatchMessageTask.getCcInfoList(message.getRecipients(Message.RecipientType.CC));
            List<com.sd.quantum.email.kit.Message.Recipients.Bc> bcList =
                    BatchMessageTask.getBcInfoList(message.getRecipients(Message.RecipientType.BCC));
            List<LocalTo> localToList = new ArrayList<>();
            List<LocalCc> localCcList = new ArrayList<>();
            List<LocalBc> localBcList = new ArrayList<>();
            // Copies each parsed recipient into a database entity with the same address and
            // nickname.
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
            // The record starts read, unstarred, with its text loaded but not decoded. The raw
            // body is stored both as text and as encoded text for a later group decrypt. Files
            // count as loaded only when there are no attachments.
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

            // Overrides the header's email type: 1 when a group key exists, otherwise 2 for a
            // password mail and 0 for anything else.
            if (TextUtils.isEmpty(groupKeyId)) {
                if (isCommandMail) {
                    newMsg.setEmailType(2);
                } else {
                    newMsg.setEmailType(0);
                }
            } else {
                newMsg.setEmailType(1);
            }
            // The new record replaces localMsg before it is saved, so code that runs after
            // reloadInfo sees the fetched message.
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
        // Decrypts a group-encrypted body. It shows the decrypting state. On success it saves the
        // plain text, a summary and the decoded flag, then one second later on the UI thread shows
        // the loading state and runs loadMessageBody again, which takes the already-decoded
        // branch. On failure the error text picks the state: the first fixed phrase gives 8, the
        // second gives 9, codes -18 or -75 give 10, and anything else gives 5 with a retry.
        setMessageLoadingState(4, "");
        TextDecoder.decodeGroupText(WatchActivity.this, text, groupKeyId,
                account, folderName, new TextDecoder.DecodeCallback() {
                    @Override
                    public void onFailed(String err) {
                        getLocalMsg(WatchActivity.this).setEmailType(1).setText_decoded(false).save();
                        // An empty error text changes no state, so the decrypting indicator stays
                        // on screen.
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
                        // The decrypted text replaces the stored one, and the record is marked
                        // cached, type 1 and decoded.
                        getLocalMsg(WatchActivity.this).setText(info).
                                setSummary(SummaryUtil.summarize(info)).setCached(true).
                                setEmailType(1).
                                setText_decoded(true).save();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler is created inside the UI-thread runnable, so the
                                // delayed reload also runs on the main thread.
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
     * Builds one recipient row. A saved contact's nickname wins over the message's. With no name
     * at all, one is derived from the address; otherwise the name is decoded. Tapping opens the
     * contact screen. The display name is appended to sendToText, and once group members are
     * known, a recipient outside the group is struck through and named in revocationKeyText.
     */
    private View fillHeadContactItem(String nickname, String address) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_receiver, null);
        TextView headName = view.findViewById(R.id.receiver_name);
        TextView headAddress = view.findViewById(R.id.receiver_address);
        // Looks up a saved contact whose address matches.
        LocalContact localContact = ContactUtil.queryAddressContains(address);
        if (null != localContact) {
            nickname = localContact.getNickname();
        }
        // An empty name is replaced by one built from the address, so every row shows some text.
        if (TextUtils.isEmpty(nickname)) {
            nickname = AddressNameUtil.getNameFromAddress(address);
        } else {
            nickname = PartUtil.decodeNickName(nickname);
        }
        final LocalContact contact = localContact;
        final String n = nickname;
        // The contact screen receives the address, plus the contact's uuid when a saved contact
        // matched.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(WatchActivity.this, ContactDetailActivity.class);
                intent.putExtra("ADDRESS_KEY", address);
                // A saved contact without a uuid gets one generated and stored on its first tap.
                if (null != contact) {
                    String uuid = contact.getUuid();
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = UuidUtil.generate();
                        contact.setUuid(uuid).save();
                    }
                    intent.putExtra("CONTACT_UUID_KEY", uuid);
                }
                startActivity(intent);
            }
        });
        headName.setText(nickname);
        headAddress.setText(address);
        // Membership changes the look only after a members event has arrived.
        if (null != currentGroupMemberList) {
            if (currentGroupMemberList.size() == 0) {
                headName.setTextColor(getColor(R.color.gray_status_color));
                headAddress.setTextColor(getColor(R.color.gray_status_color));
                headName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                headAddress.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // contains() on the joined string skips a name already listed, and also a name
                // that is part of a longer listed one: Ann is skipped after "Anna," is in the
                // list.
                if (!revocationKeyText.contains(n)) {
                    revocationKeyText = revocationKeyText + n + ",";
                }
            } else {
                // Exact, case-sensitive match against each member's app account; the first match
                // ends the search.
                boolean upDateMember = false;
                for (int i = 0; i < currentGroupMemberList.size(); i++) {
                    String appAccount = currentGroupMemberList.get(i).getAppAccount();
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
        // Every row adds its name here, struck-through rows included.
        sendToText = sendToText + n + ",";
        return view;
    }

    /**
     * Rebuilds the To, Cc and Bcc rows from the current lists and hides each section that is null
     * or empty. Every call appends names to sendToText and may append to revocationKeyText;
     * loadMessageHead resets sendToText, and the members handler resets revocationKeyText, before
     * calling it.
     */
    private void fillHeadParentContact() {
        toContainer.removeAllViews();
        // Old rows are removed first, so a redraw after a members event replaces the rows.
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

    /**
     * Gets the plain key for the cloud file at index len, then decrypts it. A cached 16-byte key
     * is used directly. Otherwise TextDecoder.decodeFileKey unwraps the file key, passing the
     * group key id, and for password mails the session handle, command key and salt, then caches
     * the result and continues. On failure the file is marked "6", expiry "0" and download "2",
     * its row is refreshed and the error shown.
     */
    private void cloudFileKeyDecode(CloudFileKeyInfo cloudFileKeyInfo, int len) {
        // prepare() runs on the dialog before any check, even when len is out of range and nothing
        // else happens.
        cloudFileKeyInfo.prepare();
        if (null != cloudFileList && cloudFileList.size() > 0 && len < cloudFileList.size()) {
            LocalCloudFile localCloudFile = cloudFileList.get(len);
            int mailType = 1;//    常规邮件
            if (isCommandMail) {
                mailType = 2;
            }
            //这里先解密出云附件文件的密钥
            if (null != decryptFileKey && decryptFileKey.length == 16) {
                // A key cached by an earlier download, reply or forward skips the key request.
                cloudFileDecode(cloudFileKeyInfo, localCloudFile, len);
            } else {
                // Key type 1 is a regular group mail and 2 a password mail; the command key and
                // salt stored on localMsg are used only for password mails.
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
                                // The unwrapped key is cached before the decrypt starts, so later
                                // files reuse it.
                                cloudFileDecode(cloudFileKeyInfo, localCloudFile, len);
                            }

                            @Override
                            public void failed(String err) {
                                // The failure is saved on the cloud file row before the row
                                // refresh.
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
     * Unlocks a password mail in three steps. It derives a session handle from the typed password
     * and the salt embedded in the body. It decrypts the block inside the QPasswordMail div with
     * that handle. If the result looks like HTML, it strips the fixed notice markup, saves the
     * clean body and shows it. A null password, an unready cipher tool or a missing salt stop
     * early with a message.
     */
    private void decryptCommand() {
        if (null == commandText) {
            showMessage(getResources().getString(R.string.watch_decryption_failed), true);
            return;
        }
        // The cipher tool must be loaded and marked successful. Otherwise the stored error text,
        // or a generic init failure, is shown.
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
        // Reads the still-encrypted body stored on the record.
        String content = getLocalMsg(this).getText();
        // The salt is the text between 'value="salt:' and ':end">' in a hidden QSalt input, so
        // value="salt:abc:end" gives abc.
        String s = "<input type=\"hidden\" name=\"QSalt\" value=\"salt:";
        String e = ":end\">";
        String salt = StringUtils.substringBetween(content, s, e);
        if (TextUtils.isEmpty(salt)) {
            showMessage(getResources().getString(R.string.watch_en_text_tip_failed), true);
            return;
        }
        // Key derivation is asynchronous; everything after it happens in these callbacks.
        CipherCache.getPassword2Key(commandText, salt, new CipherCache.Password2KeyCallBack() {
            @Override
            public void success(String result) {
                // The handle is stored before the body is tried, and it stays set even if the
                // decrypt below fails.
                setCommandSessionHandle(WatchActivity.this, result);
                //文本解密、二次解密
                String content = getLocalMsg(WatchActivity.this).getText();
                // The ciphertext is whatever sits between the QPasswordMail div opening and the
                // next </div>.
                String part1 = "id=\"QPasswordMail\">";
                String part2 = "</div>";
                String text = StringUtils.substringBetween(content, part1, part2);
                if (TextUtils.isEmpty(text)) {
                    WatchActivity.this.showMessage(getResources().getString(R.string.watch_en_text_tip_failed), true);
                    return;
                }
                // Decrypts the block with the cipher tool and the new session handle.
                TextDecoder.decodeCommandText(isdk, text, result, new TextDecoder.DecodeCallback() {
                    @Override
                    public void onSuccess(String source) {
                        String trimmed = source.trim();
                        // Only a result that starts with '<' and ends with '>' after trimming
                        // counts as success. Any other output is reported as a failed decryption.
                        if (trimmed.startsWith("<") && trimmed.endsWith(">")) {
                            setCommandMailSuccess(WatchActivity.this, true);
                            // Puts the decrypted HTML in place of the ciphertext, then removes the
                            // twelve markup fragments from AppConfig.
                            String re = getLocalMsg(WatchActivity.this).getText().replace(text, source).
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_1, "").replace(AppConfig.COMMAND_MAIL_MARKUP_2, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_3, "").replace(AppConfig.COMMAND_MAIL_MARKUP_4, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_5, "").replace(AppConfig.COMMAND_MAIL_MARKUP_6, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_7, "").replace(AppConfig.COMMAND_MAIL_MARKUP_8, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_9, "").replace(AppConfig.COMMAND_MAIL_MARKUP_10, "").
                                    replace(AppConfig.COMMAND_MAIL_MARKUP_12, "").replace(AppConfig.COMMAND_MAIL_MARKUP_11, "");
                            String sub = "<div>您好";
                            String et = "</p></div>";
                            // Finds a greeting block that starts with a fixed opening and ends at
                            // the first </p></div> after it.
                            String result = StringUtils.substringBetween(re, sub, et);
                            if (!TextUtils.isEmpty(result)) {
                                // The captured block, sub + result + et, is removed as literal
                                // text.
                                re = re.replace(sub + result + et, "");
                            }
                            // A second greeting form, with a newline and a tab, is removed up to,
                            // but not including, the next '<input type'.
                            String s = "<div>\n" +
                                    "\t\t您好：";
                            String e = "<input type";
                            String substring = StringUtils.substringBetween(re, s, e);
                            if (!TextUtils.isEmpty(substring)) {
                                re = re.replace(s + substring, "");
                            }
                            // These patterns hold no regex metacharacters, so replaceAll removes
                            // them literally.
                            re = re.replaceAll("<div><hr/></div>", "");
                            re = re.replaceAll("</p></div><hr/></div>", "");
                            re = re.replace(AppConfig.COMMAND_MAIL_NOTICE_1, "");
                            re = re.replace(AppConfig.COMMAND_MAIL_NOTICE_2, "");
                            re = re.replace(AppConfig.COMMAND_MAIL_NOTICE_3, "");
                            re = re.replace("<div>Hello,</div><div><p>&nbsp;&nbsp;&nbsp;&nbsp;This is an email protected by <font color=\"#FF0000\"><b>QuantumMail</b></font>. Please download the <a href=\"https://app-download.example/mail\"><font color=\"#FF0000\">QuantumMail</font></a> to view the specific content of the email.</p></div><hr/>", "");
                            re = re.replace(AppConfig.COMMAND_MAIL_NOTICE_4, "");
                            // Removes cloud-file placeholder tags non-greedily, one pair at a
                            // time. '.' does not match line breaks, so a tag pair split across
                            // lines stays.
                            re = re.replaceAll("<quantumcloudfile>.*?</quantumcloudfile>", "");
                            // Only one leading rule is removed.
                            if (re.startsWith("<hr/>")) {
                                re = re.replaceFirst("<hr/>", "");
                            }
                            // The password and salt are stored on the record, so later file-key
                            // requests for this mail can use them. The summary is taken from the
                            // decrypted source.
                            getLocalMsg(WatchActivity.this).setText(re).setSummary(SummaryUtil.summarize(source))
                                    .setCached(true).setText_decoded(true).setEmailType(2)
                                    .setCommandKey(getCommandText(WatchActivity.this)).setSalt(salt).save();
                            // The cleaned body becomes the in-memory text that the page shows.
                            setText2(WatchActivity.this, getLocalMsg(WatchActivity.this).getText());

                            // On the UI thread: inline images are resolved, the page is loaded,
                            // the password form is hidden, and attachments are loaded unless the
                            // count is "0".
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    invokeRichTextPicture(WatchActivity.this);
                                    invokeWebviewLoadBigContent(WatchActivity.this);
                                    getLlWatchCommandParent(WatchActivity.this).setVisibility(View.GONE);
                                    getScrollView(WatchActivity.this).setVisibility(View.VISIBLE);
                                    if (getLocalMsg(WatchActivity.this).getAttachmentCount().equals("0")) {
                                        getAttachmentListView(WatchActivity.this).setVisibility(View.GONE);
                                    } else {
                                        // A null message makes loadAttachFile fetch the raw
                                        // message again when parts still need reading.
                                        invokeLoadAttachFile(WatchActivity.this, null);
                                    }
                                }
                            });
                        } else {
                            WatchActivity.this.showMessage(getResources().getString(R.string.watch_decryption_failed_four), true);
                        }
                    }

                    @Override
                    public void onFailed(String err) {
                        // A decrypt error marks the mail locked again, so the blocked actions stay
                        // blocked.
                        setCommandMailSuccess(WatchActivity.this, false);
                        WatchActivity.this.showMessage(getResources().getString(R.string.watch_decryption_failed), true);
                    }
                });
            }

            @Override
            public void failed(Double err, String info) {
                // An empty failure text falls back to the generic decryption-failed message.
                if (TextUtils.isEmpty(info)) {
                    WatchActivity.this.showMessage(getResources().getString(R.string.watch_decryption_failed), true);
                } else {
                    WatchActivity.this.showMessage(info, true);
                }
            }
        });
    }

    //加载附件
    private void downLoadNormalFile(LocalFile localFile, int number) {
        // Saves one attachment stream through AttachmentNormalLoader and sets the row state by
        // mail kind. Plain mails become "4", which the adapter opens directly on tap. Group and
        // password mails become "1", which is decrypted on tap through dialogThread. An error
        // marks the row "6".
        AttachmentNormalLoader.handleAttachment(attachmentFiles, localFile, groupKeyId, isCommandMail,
                new AttachmentLoadCallback() {
                    @Override
                    public void onSuccess(LocalFile successLocalFile) {
                        // groupKeyId and isCommandMail are read when the callback runs, not when
                        // the load started.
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
                        // The failure state is saved on the original row object.
                        localFile.setLoadState("6").save();
                        invokeRefreshFileAdapter(WatchActivity.this, number);
                    }
                });

    }
    public View.OnClickListener dialogClickListener;


    /**
     * Formats the content, then scans each plain-text segment for the link pattern and replaces
     * every distinct match across the whole content with LocalDataHelper.convertLink's output. The
     * replace works on the whole string, so a matched address that also appears inside a tag or
     * attribute is rewritten there too. Null content is returned unchanged.
     */
    private String handleMailLink(String content) {
        if (content != null) {
            // Segments are taken from the formatted content, so the replacements below apply to it
            // as well.
            content = AddressNameUtil.formatText(content);
            // Only text between tags is scanned for links.
            String[] segments = HtmlTextHelper.extractTextSegments(content);
            if (segments != null && segments.length > 0) {
                int i;
                for (i = 0; i < segments.length; ++i) {
                    String segment = segments[i];
                    if (!TextUtils.isEmpty(segment)) {
                        Matcher matcher = Pattern.compile(AddressNameUtil.linkRegex).matcher(segment);
                        // Duplicates within a segment are collected once, so each is replaced once
                        // per segment.
                        List addressList = new ArrayList();
                        while (matcher.find()) {
                            String match = matcher.group();
                            if (!addressList.contains(match)) {
                                addressList.add(match);
                            }
                        }
                        if (addressList.size() > 0) {
                            Iterator iterator = addressList.iterator();
                            while (iterator.hasNext()) {
                                String address = (String) iterator.next();
                                content = content.replace(address, LocalDataHelper.convertLink(address));
                            }
                        }
                    }
                }
            }
        }

        return content;
    }
    /**
     * Closes the mail-link sheet and opens the editor with a draft to the tapped address, an empty
     * subject, blank lines and the signature. The view argument is not used.
     */
    private void sendMailToAddress(String mailAddress, View view) {
        this.mailLinkDialog.dismiss();
        Set to = new LinkedHashSet();
        Set cc = new LinkedHashSet();
        to.add(mailAddress);
        // Seven line breaks leave room above the signature.
        Draft draft = new Draft().setTo(to).setCc(cc).setSubject("").setText("<br><br><br><br><br><br><br>" + LocalDataHelper.getSignature(""));
        Intent intent = new Intent(this, SendActivity.class);
        intent.putExtra("draft", draft);
        this.startActivity(intent);
    }
    /**
     * Chooses how attachments appear. Files already loaded are shown from the database, except on
     * a locked password mail, where the strip is hidden. Otherwise parts are read from the
     * message, again only for plain mails or unlocked password mails; a locked one shows only the
     * count. A null message means the raw message is fetched first.
     */
    private void loadAttachFile(Message attach) {
        if(this.localMsg.isFile_loaded()) {
            if(this.isCommandMail) {
                if(this.commandMailSuccess) {
                    this.setAttachmentList();
                } else {
                    this.attachmentListView.setVisibility(View.GONE);
                }
            } else {
                this.setAttachmentList();
            }
        }else if (this.isCommandMail){
            // A locked password mail shows only the stored count.
            if (this.commandMailSuccess) {
                loadAttachmentList(attach);
            } else {
                setAttachmentCount(this.localMsg.getAttachmentCount());
                attachmentListView.setVisibility(View.GONE);
            }
        }else {
            loadAttachmentList(attach);
        }
    }

    /**
     * Reads the stored file list for the loaders, then analyses the given message or fetches it by
     * uid first. A fetch failure shows nothing to the user.
     */
    private void loadAttachmentList(Message attach) {
        // This is the list the loaders update; rows added by analyzeMailFile go into localFiles
        // instead.
        this.attachmentFiles = localMsg.getLocalFileList();
        if(attach == null) {
            // Without a message in hand, the raw one is fetched by uid before its parts are
            // listed.
            this.folder.getRawMsg(this.uid, new EmailKit.RawMsgCallback() {
                public void onSuccess(Message message) {
                    WatchActivity.invokeAnalyzeMailFile(WatchActivity.this, message);
                }

                public void onFailure(String error) {
                    StringBuilder log = new StringBuilder();
                    log.append("result===").append(error);
                }
            });
        } else {
            this.analyzeMailFile(attach);
        }

    }

    /**
     * Rebuilds the page from the in-memory text with about:blank as base. Any error is swallowed
     * and the old page stays.
     */
    private void reloadWebContent() {
        if(this.webView != null) {
            try {
                // The text is wrapped again on every reload, so the cloud list is appended afresh
                // from cloudFileList.
                this.webView.loadDataWithBaseURL("about:blank", this.adaptScreen(this.text), "text/html", "utf-8", null);
            } catch(Exception e) {
            }
        }
    }
    /**
     * Sets the shared stop flag when the reply dialog closes, and the AI stop buttons set the same
     * flag.
     */
    private static void stopInputOnAiReplyDismiss(DialogInterface it) {
        CodeLogin.stopInputStream = true;
    }
    /**
     * Opens the editor with the draft plus the source uid, folder, forward flag, group key id and
     * decoded state. Type 1 marks a reply and any other value a forward. For type 2, when the
     * attach-attachments preference is on, the attachment folder path is passed too.
     */
    private void goSendActivity(Draft draft,int type) {
        Intent intent = new Intent(this, SendActivity.class);
        intent.putExtra("draft", draft);
        // The editor gets the source uid and folder so it can refer back to the original message.
        intent.putExtra("MAIL_SRC_UID", this.uid);
        //回复/转发原邮件文件夹属性
        intent.putExtra("MAIL_SRC_FOLDER", this.folderName);
        if (localMsg != null) {
            //是否允许转发源邮件
            intent.putExtra("MAIL_SRC_CAN_FORWARD", localMsg.getXForward());
            //源邮件群组key
            intent.putExtra("MAIL_SRC_GROUP_KEY",localMsg.getGroupKeyId());
            //传递解密状态
            intent.putExtra("decodeStatus", localMsg.isText_decoded());
        }
        // Only forwards pass the folder of saved attachments.
        if (type==2 && SharePreferenceUtil.isRtAppendAttachment(this)){
            intent.putExtra("filePath", this.path);
        }
        if (type==1){
            intent.putExtra("DRAFT_TYPE", 1); //回复正文
            intent.putExtra("MAIL_TYPE", 1); //回复邮件
        }else {
            intent.putExtra("DRAFT_TYPE", 2); //转发正文
            intent.putExtra("MAIL_TYPE", 2); //转发邮件
        }
        this.startActivity(intent);
    }

    /**
     * Asks before opening a link in an external app. On confirm, the URL the WebView tried to load
     * wins if it is valid. Otherwise the link text itself must be a valid URL, or a tip is shown
     * and the dialog stays open. The chosen uri goes to an ACTION_VIEW intent.
     */
    private void goWithoutView(final String handledUrl) {
        final  ClearCacheDialog  phoneDialog = new ClearCacheDialog(WatchActivity.this);
        phoneDialog.show();
        phoneDialog.setTitleText(this.getResources().getString(R.string.watch_to_external_browser));
        phoneDialog.setContentGravity(Gravity.CENTER);
        phoneDialog.setMessageText(this.getResources().getString(R.string.watch_to_external_browser_tip));
        phoneDialog.setCancelText(this.getResources().getString(R.string.search_cancel));
        phoneDialog.setConfirmText(this.getResources().getString(R.string.common_sure));
        phoneDialog.setSaveClickListener(new ClearCacheDialog.SaveClickListener() {
            public void SaveOnClick() {
                Uri uri = null;
                // The labelled block lets a valid intercepted URL skip the fallback with break.
                resolveUri:
                {
                    if(getHrefUri(WatchActivity.this) != null) {
                        if(AddressNameUtil.isValidUrl(getHrefUri(WatchActivity.this).toString())) {
                            uri = getHrefUri(WatchActivity.this);
                            break resolveUri;
                        }
                    }

                    // With no valid intercepted URL, the link text must be a valid URL, or the
                    // method returns without closing the dialog.
                    if(!AddressNameUtil.isValidUrl(handledUrl)) {
                        ToastUtil2.show(WatchActivity.this, WatchActivity.this.getResources().getString(R.string.watch_address_abnormal));
                        return;
                    }

                    uri = Uri.parse(handledUrl);
                }

                // The dialog closes only once a uri has been chosen.
                phoneDialog.dismiss();
                StringBuilder log = (new StringBuilder()).append("handleMailLink 最终uri===  ");
                if(uri != null) {
                    log.append(uri.toString());
                }

                // An ACTION_VIEW intent lets the system pick the app for the uri.
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                WatchActivity.this.startActivity(intent);
            }
        });
        phoneDialog.setCancelClickListener(new ClearCacheDialog.CancelClickListener() {
                   @Override
                    public void onCancelClick() {
                        phoneDialog.dismiss();

                    }
                });
    }



    /**
     * Drives the loading overlay from a state code, on the UI thread through
     * setMessageLoadingState. Once the overlay views exist, each call hides the revocation tip and
     * then: 6 hides the overlay, 1 and 4 show the spinner, 3 and 5 show retry text, 7 shows a
     * failure text, 8 shows the revocation tip, 9 shows a dialog and the encoded text, and 10
     * shows a fixed failure text. Before the views are bound it does nothing.
     */
    private void applyMessageLoadingState(int state, String errorMsg) {
        if(this.rlLoadingContainer != null && this.tvMsgState != null) {
            // The revocation tip is hidden first, so only state 8 leaves it visible.
            this.ll_revocation_tip_msg.setVisibility(View.GONE);
            // State 6, the page reaching 25 %, hides the overlay and drops any retry action.
            if(state == 6) {
                this.rlLoadingContainer.setVisibility(View.GONE);
                this.tvMsgState.setOnClickListener(null);
            } else if(state == 1) {
                this.pbMsgLoading.setVisibility(View.VISIBLE);
                this.rlLoadingContainer.setVisibility(View.VISIBLE);
                this.tvMsgState.setText(this.getResources().getString(R.string.common_loading));
                this.tvMsgState.setOnClickListener(null);
            } else if(state == 3) {
                this.pbMsgLoading.setVisibility(View.INVISIBLE);
                this.rlLoadingContainer.setVisibility(View.VISIBLE);
                // Tapping the error text fetches the message again.
                this.tvMsgState.setText(this.getResources().getString(R.string.common_load_err_retry) + ":" + errorMsg);
                this.tvMsgState.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        WatchActivity.invokeReloadInfo(WatchActivity.this);
                    }
                });
            } else if(state == 4) {
                this.pbMsgLoading.setVisibility(View.VISIBLE);
                this.rlLoadingContainer.setVisibility(View.VISIBLE);
                this.tvMsgState.setText(this.getResources().getString(R.string.watch_decrypting));
                this.tvMsgState.setOnClickListener(null);
            } else if(state == 5) {
                this.pbMsgLoading.setVisibility(View.INVISIBLE);
                this.rlLoadingContainer.setVisibility(View.VISIBLE);
                this.tvMsgState.setText(this.getResources().getString(R.string.watch_decryption_failed_two) + ":" + errorMsg);
                // Zeroes the shared click timestamp before wiring a tap that is gated by
                // LanguageUtil.isClickAllowed(4000). The tap retries decodeContent with the stored
                // encoded text.
                LanguageUtil.lastClickTime = 0L;
                this.tvMsgState.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if(LanguageUtil.isClickAllowed(4000)) {
                            final String encodeText = WatchActivity.getLocalMsg(WatchActivity.this).getEncodeText();
                            if(encodeText != null) {
                                WatchActivity.invokeDecodeContent(WatchActivity.this, encodeText);
                            } else {
                                WatchActivity.this.showMessage(WatchActivity.this.getResources().getString(R.string.watch_en_text_tip_failed), true);
                            }
                        }

                    }
                });
            } else if(state == 10) {
                // States 10, 7, 8 and 9 set no tap action, so a listener set by an earlier state
                // stays attached.
                this.pbMsgLoading.setVisibility(View.INVISIBLE);
                this.rlLoadingContainer.setVisibility(View.VISIBLE);
                this.tvMsgState.setText(this.getResources().getString(R.string.watch_decryption_failed_three));
            } else if(state == 7) {
                // The failure text is followed by a note that the list is refreshing.
                this.pbMsgLoading.setVisibility(View.INVISIBLE);
                this.rlLoadingContainer.setVisibility(View.VISIBLE);
                this.tvMsgState.setText(this.getResources().getString(R.string.common_load_failed) + ":" + errorMsg + this.getResources().getString(R.string.watch_refreshing_list));
            } else if(state == 8) {
                // State 8 shows only the revocation tip and hides the overlay.
                this.ll_revocation_tip_msg.setVisibility(View.VISIBLE);
                this.pbMsgLoading.setVisibility(View.INVISIBLE);
                this.rlLoadingContainer.setVisibility(View.GONE);
            } else if(state == 9) {
                // State 9 hides the overlay, shows a one-button dialog and loads the stored
                // encoded text into the page.
                this.pbMsgLoading.setVisibility(View.INVISIBLE);
                this.rlLoadingContainer.setVisibility(View.GONE);
                final EmailWidgetHelper emailWidgetHelper = new EmailWidgetHelper(this);
                emailWidgetHelper.show();
                emailWidgetHelper.setTitleText(this.getResources().getString(R.string.watch_en_dialog_tip_title));
                emailWidgetHelper.setMessageText(this.getResources().getString(R.string.watch_en_dialog_tip_one));
                emailWidgetHelper.setSingleButton();
                emailWidgetHelper.setConfirmListener(new EmailWidgetHelper.ConfirmListener() {
                @Override
                public void SaveOnClick() {
                    emailWidgetHelper.dismiss();
                }
            });
                String encodeText = this.localMsg.getEncodeText();
                this.webView.loadDataWithBaseURL("about:blank", this.adaptScreen(encodeText), "text/html", "utf-8", null);
            }

        }
    }

    /**
     * Builds the move sheet once, from the default folders followed by the filtered ones. The
     * drafts folder is skipped by its display name and the current folder by its server name.
     * Tapping an item closes the sheet and moves the message there.
     */
    private void initFolderDialog(){
        folderDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.batch_bottom_move_dialog, null);
        view.findViewById(R.id.tv_batch_bottom_move_cancel).setOnClickListener(clickListener);

        LinearLayout layout = view.findViewById(R.id.move_folder_container);
        List<FolderItem> folders = new ArrayList<>();
        folders.addAll(FolderUtils.getDefaultFolders());
        // Default folders come first in the list, then the filtered ones.
        folders.addAll(FolderUtils.getFilteredFolders());
        if (folders.size() > 0) {
            for (int i = 0; i < folders.size(); i++) {
                FolderItem folder = folders.get(i);
                final String folderName = folder.chName;
                final String folderPath = folder.enName;
                //草稿箱不显示
                if ("草稿箱".equals(folderName)) {
                    // The drafts folder is matched by its literal Chinese display name.
                    continue;
                }
                //当前文件夹不显示
                if (!this.folderName.equals(folderPath)) {
                    // The loop variable folderName is the display name; this.folderName is the
                    // server folder of the open message.
                    View itemView = LayoutInflater.from(this).inflate(R.layout.item_move_target_folder, null);
                    TextView tvFolderName = itemView.findViewById(R.id.target_folder_name);
                    tvFolderName.setText(folderName);
                    final ImageView ivFolderIcon = itemView.findViewById(R.id.iv_folder_icon);
                    ivFolderIcon.setImageDrawable(FolderUtils.getFolderIcon(this, folder.chName));
                    // Each item captures its own server path for the move.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accessShowHideFolder(WatchActivity.this);
                            invokeMove(WatchActivity.this, folderPath);
                        }
                    });
                    layout.addView(itemView);
                }
            }
        }
        // The sheet is built but not shown; showHideFolder shows it.
        folderDialog.setContentView(view);
    }


    /**
     * Builds the mail-link sheet on first use. Tapping its header or its cancel button closes it,
     * and showMailClick later sets the address text and the write action.
     */
    private void initMailDialog() {
        mailLinkDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        mailLinkLayout = LayoutInflater.from(this).inflate(R.layout.mail_click_dialog, null);
        View tvMoreCancel = mailLinkLayout.findViewById(R.id.tv_mail_dialog_cancel);
        View vdialogHead = mailLinkLayout.findViewById(R.id.v_head);
        // The header strip closes the sheet like the cancel button.
        vdialogHead.setOnClickListener((view)->{
            dismissMailLinkDialog(view);
        });
        tvMoreCancel.setOnClickListener(quickReplyClickListener);
        tvMailAddress = (TextView)mailLinkLayout.findViewById(R.id.tv_dialog_mail);
        writeMsg = (LinearLayout) mailLinkLayout.findViewById(R.id.ll_write_msg);
        mailLinkDialog.setContentView(mailLinkLayout);
    }


    /**
     * Builds a new more sheet each time onIdleFinish runs. The AI item replaces the header delete
     * item when the AI switch is "1" and the UI is not English; otherwise the header delete item
     * hides in the deleted folder. The list delete item hides there too. Title, sender and the
     * read and star items follow localMsg when it is present.
     */
    private void initMoreDialog() {

        // Falls back to the stored record when the fetch path has not filled localMsg yet; it can
        // still be null afterwards.
        if(null == localMsg) {
            localMsg = LocalDataHelper.findLocalMsg(folderName,uid);
        }
        // A new sheet replaces the previous one, so its items reflect the message now on screen.
        moreDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        contentView = LayoutInflater.from(this).inflate(R.layout.bottom_more_dialog, null);
        tvBottomMoreCancel = contentView.findViewById(R.id.tv_single_bottom_more_cancel);
        tvDialogTitle =  contentView.findViewById(R.id.tv_dialog_title);
        tvDialogSender =  contentView.findViewById(R.id.tv_dialog_sender);
        llBottomMove = contentView.findViewById(R.id.single_move);
        llMarkStar = contentView.findViewById(R.id.single_star);
        llMarkUnStar = contentView.findViewById(R.id.single_unstar);
        llMarkRead = contentView.findViewById(R.id.single_read);
        llMarkUnRead = contentView.findViewById(R.id.single_unread);
        llDelete = contentView.findViewById(R.id.single_delete);
        llDeleteComplete = contentView.findViewById(R.id.single_delete_complete);
        llHeadAnswer = contentView.findViewById(R.id.ll_head_answer);
        llHeadReplyAll = contentView.findViewById(R.id.ll_head_reply_all);
        llHeadTransmit = contentView.findViewById(R.id.ll_head_transmit);
        llHeadDelete = contentView.findViewById(R.id.ll_head_del);
        ll_ai_assistant = contentView.findViewById(R.id.ll_ai_assistant);
        RelativeLayout rv_head_ai = contentView.findViewById(R.id.rv_ai_assistant);
        RelativeLayout rv_head_del = contentView.findViewById(R.id.rv_head_del);
        moreDialog.setContentView(contentView);
        // The current folder is compared by the display name stored in preferences.
        String ss = SharePreferenceUtil.getCurrentMailFolderName(WatchActivity.this);
        // The AI entry and the header delete item share one slot.
        if (AppConfig.aiSwitch.equals("1") && !LanguageUtil.isEnglish(this)) {
            rv_head_ai.setVisibility(View.VISIBLE);
            rv_head_del.setVisibility(View.GONE);
        } else {
            if (ss.equals(getResources().getString(R.string.email_deleted))) {
                rv_head_del.setVisibility(View.GONE);
            } else {
                rv_head_del.setVisibility(View.VISIBLE);
            }
            rv_head_ai.setVisibility(View.GONE);
        }
        // The list delete item hides in the deleted folder in every case.
        if (ss.equals(getResources().getString(R.string.email_deleted))) {
            llDelete.setVisibility(View.GONE);
        } else {
            llDelete.setVisibility(View.VISIBLE);
        }
        tvBottomMoreCancel.setOnClickListener(clickListener);
        llMarkStar.setOnClickListener(clickListener);
        llMarkUnStar.setOnClickListener(clickListener);
        llMarkRead.setOnClickListener(clickListener);
        llMarkUnRead.setOnClickListener(clickListener);

        llBottomMove.setOnClickListener(clickListener);
        llDelete.setOnClickListener(clickListener);
        llDeleteComplete.setOnClickListener(clickListener);
        llHeadAnswer.setOnClickListener(clickListener);
        llHeadReplyAll.setOnClickListener(clickListener);
        llHeadTransmit.setOnClickListener(clickListener);
        llHeadDelete.setOnClickListener(clickListener);
        ll_ai_assistant.setOnClickListener(clickListener);

        if (localMsg != null){
            String subject = PartUtil.decodeText(localMsg.getSubject());
            if (TextUtils.isEmpty(subject)) {
                //无主题
                subject = getResources().getString(R.string.watch_subject_free);
            }
            tvDialogTitle.setText(subject);
            String name = localMsg.getSenderNickname();
            // The sender line shows the nickname, or the address twice when there is no nickname.
            if (name == null || name.isEmpty()) {
                name = localMsg.getSenderAddress();
            }
            tvDialogSender.setText(name + "    " + localMsg.getSenderAddress());


            // The sheet shows only the actions that would change the current read and star state.
            setMessageReadState(localMsg.isRead());
            setMessageStarState(localMsg.isStared());

        }
    }

    /**
     * Fades the toolbar title and draft label in, and shrinks the subject, as the app bar
     * collapses. With a 300 px range and offset -150, percentage is 0.5 and alpha 0.5. The draft
     * label becomes visible only above 0.5. The subject's scaleY is percentage + 0.4 x alpha: 1
     * when expanded and 0.4 when fully collapsed.
     */
    private void initScrollListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                float abVerticalOffset = Math.abs(verticalOffset);
                setAppBarOffset(WatchActivity.this, (int) abVerticalOffset);
                //折叠状态时 alpha为1
                float percentage = (totalScrollRange - abVerticalOffset) / totalScrollRange;
                // alpha is the collapsed fraction: 0 when expanded and 1 when fully collapsed.
                float alpha = 1 - percentage;

                getTvHeadTitle(WatchActivity.this).setAlpha(alpha);
                getTvLocalDraftInfo(WatchActivity.this).setAlpha(alpha);



                // The draft label turns invisible rather than gone, so it keeps its space.
                if (alpha > 0.5f) {
                    getTvLocalDraftInfo(WatchActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getTvLocalDraftInfo(WatchActivity.this).setVisibility(View.INVISIBLE);
                }

                // Halfway collapsed, scaleY is 0.5 + 0.2 = 0.7.
                getTvSubject(WatchActivity.this).setScaleY(percentage + 0.4f * alpha);
                // On themes other than white, the subject color moves between black and white with
                // alpha through ScreenUtil2.blendColor.
                if (getThemeColor(WatchActivity.this) != Color.WHITE) {
                    getTvSubject(WatchActivity.this).setTextColor(ScreenUtil2.blendColor(Color.BLACK, Color.WHITE, alpha));
                }
            }
        });
    }



    /**
     * Wrapper that onIdleFinish runs on the executor when no local record exists.
     */
    private void reloadInfoOnInit() {
        reloadInfo();
    }

    private void dismissMailLinkDialog(View view) {
        mailLinkDialog.dismiss();
    }

    private void onMessageBodyLoaded() {
        loadMessageView();
    }

    private void onMessageBodyReady() {
        loadMessageView();
    }

    private void showRichImage(String content, LocalRichImg img) {
        updateMessageContentUI(content, "file://" + img.getPath());
    }

    /**
     * Sets the shared stop flag when the write dialog closes.
     */
    private static void stopInputOnAiWriteDismiss(DialogInterface it) {
        CodeLogin.stopInputStream = true;
    }

    /**
     * Sets the shared stop flag when the summary dialog closes.
     */
    private static void stopInputOnAiSumDismiss(DialogInterface it) {
        CodeLogin.stopInputStream = true;
    }

    /**
     * For a read-once message, marked by readFired equal to "read_fired", removes the local record
     * and asks the server to delete it. It runs from both onBackPressed and onDestroy, so it can
     * run twice for one visit. Errors are only printed.
     */
    private void firedEmail() {
        try {
            String readFired = localMsg.getReadFired();
            // Every other value, including null, keeps the message.
            if (!TextUtils.isEmpty(readFired)&& "read_fired".equals(readFired)) {
                // 本地删除
                LitePal.deleteAll(LocalMsg.class, "uid= ? and folderName= ? and account = ?", String.valueOf(uid), folderName, EmailApplication.getConfig().getAccount());
                EventDispatcher.post(new QueueEmptyEvent());
                MessageOperator.deleteMsg(folderName, uid, true, new MessageOperationCallback());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public View content_watch_mail;

    public boolean dialogShown;

    /**
     * Reloads the cipher tool on a new single-thread executor when the stored pull result is
     * "success" and the tool files are present, then retries the body decrypt once init succeeds.
     * Each failure shows a toast on the UI thread.
     */
    private void loadCipherInfo() {
        // The pull result is read through MicroKV for the stored user account.
        String pullResult = MicroKV.d(SharePreferenceUtil.getUserAccount(this), true).g("cipher_pull_result");
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if ("success".equals(pullResult)) {
                    if (CipherCache.checkPath(WatchActivity.this)) {
                        if (CipherCache.isSucceed()) {
                            // An earlier success flag is cleared before init runs again.
                            CipherCache.succeed = false;
                        }
                        CipherCache.init(WatchActivity.this, new CipherCache.LoadCallBack() {
                            @Override
                            public void failed(int errNo, String errMsg) {
                                runOnUiThread(() -> {
                                    ToastUtil.showToast(WatchActivity.this, errMsg);
                                });
                            }

                            @Override
                            public void success() {
                                // After a successful init, the stored ciphertext goes through
                                // decodeContent.
                                invokeDecodeContent(WatchActivity.this, getLocalMsg(WatchActivity.this).getEncodeText());
                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.main_fill_tip_five));
                        });
                    }
                } else {
                    runOnUiThread(() -> {
                        ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.main_cipher_err_two));
                    });
                }
            }
        });
    }

    /**
     * Fills the header from localMsg: the decoded subject or a no-subject text, the formatted date
     * or "UNKNOWN" when no send time is stored, sender initials, recipient rows and the joined
     * recipient line. When the forward flag is "false", it also draws a watermark with the user's
     * address and sets FLAG_SECURE, which keeps the window out of screenshots and non-secure
     * displays.
     */
    private void loadMessageHead() {
        // load subject
        String subject = localMsg.getSubject();

        // The subject is decoded twice: once to test for emptiness and once to show.
        if (TextUtils.isEmpty(PartUtil.decodeText(subject))) {
            subject = getResources().getString(R.string.watch_subject_free);
        } else {
            subject = PartUtil.decodeText(subject);
        }

        final String finalSubject = subject;
        tvSubject.setText(finalSubject);
        tvHeadTitle.setText(finalSubject);
        // load date

        String sendDate = "";
        // A stored time of 0 or less is shown as "UNKNOWN".
        long sendDateMillis = localMsg.getSendDateMillis();

        if (sendDateMillis > 0) {
            sendDate = DateUtil.formatDate(sendDateMillis);
        } else {
            sendDate = "UNKNOWN";
        }
        tvSendDate.setText(sendDate);

        String sender = localMsg.getSenderNickname();
        if (TextUtils.isEmpty(sender)) {
            sender = localMsg.getSenderAddress();
        } else {
            sender = PartUtil.decodeNickName(sender);
        }


        // Initials for the sender badge, taken from the decoded nickname or the address.
        String senderHead = AddressNameUtil.getHeadName(sender);
        tvSenderHead.setText(senderHead);

        //收件人、抄送人、密送人
        sendToText = getResources().getString(R.string.watch_send_to);

        // The lists on screen are replaced by the record's lists before the rows are drawn.
        toList = localMsg.getToList();
        ccList = localMsg.getCcList();
        bcList = localMsg.getBcList();

        fillHeadParentContact();
        // Drops the trailing comma left by fillHeadContactItem.
        sendToText = sendToText.substring(0, sendToText.length() - 1);
        tvSendTo.setText(sendToText);

        // load sender info
        senderInfo.setText(localMsg.getSenderAddress());

        //水印处理
        if ("false".equals(localMsg.getXForward())) {
            // The watermark shows the configured account, or the sender's address when no account
            // is set.
            String userMail = EmailApplication.getConfig().getAccount();
            if(TextUtils.isEmpty(userMail)){
                userMail = localMsg.getSenderAddress();
            }
            Watermark.getInstance().showWatermark(WatchActivity.this, userMail);
            //防截屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The flag is set twice, once with addFlags and once with setFlags.
                android.view.Window window = getWindow();
                if (null != window) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                    final WindowManager wm = getWindowManager();
                    // The decor view is removed and added again, so the window returns with
                    // FLAG_SECURE in its attributes.
                    wm.removeViewImmediate(window.getDecorView());
                    wm.addView(window.getDecorView(), window.getAttributes());
                }
            }
        }
    }

    /**
     * Decides how to show the body. At or over MailReadLimitEn characters only the too-large tip
     * shows. Otherwise it detects password mails, marks the message read, and then: a password
     * mail shows its stored decrypted body or the password form; a plain mail shows its text; a
     * group mail shows its decoded text or goes to decryption. Missing text calls reloadInfo,
     * unless the last fetch set mail_load_err to -2, which shows the error tip instead.
     */
    private void loadMessageBody() {
        // The group key comes from the record, so a decoded group mail is never mistaken for a
        // password mail.
        groupKeyId = localMsg.getGroupKeyId();

        int emailType = localMsg.getEmailType();
        String text = localMsg.getText();
        // A body at or over this length is never rendered here; every other area is hidden.
        if (localMsg.getText_length() >= BatchMessageTask.MailReadLimitEn) {
            ll_mail_content_err_tip.setVisibility(View.VISIBLE);
            ll_mail_err_tip.setVisibility(View.GONE);
            ll_watch_command_parent.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            return;
        } else {
            ll_mail_content_err_tip.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(groupKeyId)) {
                // 02 is an octal literal equal to 2, the stored password-mail type.
                if (emailType == 02) {
                    isCommandMail = true;
                } else {
                    //判断是口令邮件
                    if (!TextUtils.isEmpty(text) && text.contains("id=\"QPasswordMail\">")
                            && text.contains("name=\"QSalt\"")) {
                        // A body counts as a password mail when it holds both markers and the
                        // QPasswordMail block, with markup removed, is Base64. The type is then
                        // saved as 2, so the test is skipped next time.
                        String tempCommand = StringUtils.substringBetween(text, "id=\"QPasswordMail\">", "</div>");
                        if (!TextUtils.isEmpty(tempCommand) && AddressNameUtil.isBase64(HtmlTextHelper.cleanText(tempCommand))) {
                            isCommandMail = true;
                            //置为口令邮件
                            this.localMsg.setEmailType(02).save();
                        }
                    } else {
                        // Reached only when a marker is missing. Markers present with a non-Base64
                        // block leave isCommandMail as it was.
                        isCommandMail = false;
                    }
                }
            }
            //点开邮件是未读的话，将状态改为已读
            markReadState(true);
            // Posts a MsgReadEvent for this uid after the read flag is stored and sent.
            EventDispatcher.post(new MsgReadEvent(localMsg.getUID(), true));

            //如果是口令邮件
            if (isCommandMail && TextUtils.isEmpty(groupKeyId)) {
                // Password mails show the lock icon, whatever their state.
                ivLock.setVisibility(View.VISIBLE);
                //口令邮件如果已经展示过了并且口令也是正确的，不再显示口令输入框，口令不正确需要重新输入口令
                if (localMsg.isText_loaded() && !TextUtils.isEmpty(localMsg.getText())) {
                    ll_mail_err_tip.setVisibility(View.GONE);
                    //口令不为空，并且口令正确，就展示邮件
                    String tempCommand = StringUtils.substringBetween(localMsg.getText(), "id=\"QPasswordMail\">", "</div>");
                    // Whitespace is removed from the block before testing, so a Base64 block
                    // broken over lines still counts as encrypted.
                    if (!TextUtils.isEmpty(tempCommand)) {
                        tempCommand = tempCommand.replaceAll("\\s*", "");
                    }
                    if (localMsg.isText_decoded() && !TextUtils.isEmpty(tempCommand) && !AddressNameUtil.isBase64(tempCommand)) {
                        //是口令邮件,解析成功并且口令正确,赋值获得的口令内容，展示
                        this.text = localMsg.getText();
                        // Only a record marked decoded with a non-Base64 block counts as already
                        // unlocked.
                        commandMailSuccess = true;
                        ll_watch_command_parent.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        richTextPicture();
                        webviewLoadBigContent();
                    } else {
                        // Otherwise the password form is shown, for example after a wrong password
                        // or on a first visit.
                        showCommandInput();
                    }
                } else {
                    // With -2 from the last fetch, the error tip shows instead of another fetch.
                    // Without this check, a body the server cannot return would bounce between
                    // reloadInfo and this method.
                    if (mail_load_err == -2L) {
                        ll_mail_err_tip.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    } else {
                        ll_mail_err_tip.setVisibility(View.GONE);
                        //如果没有展示过，请求重新拉取邮件
                        reloadInfo();
                    }
                }


            } else {

                // Hides the password form and shows the body area for any mail outside the
                // password branch.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLlWatchCommandParent(WatchActivity.this).setVisibility(View.GONE);
                        getScrollView(WatchActivity.this).setVisibility(View.VISIBLE);
                    }
                });

                // Mails without a group key: the stored text is shown as it is.
                if (TextUtils.isEmpty(groupKeyId)) {
                    //不是分组邮件
                    ivLock.setVisibility(View.GONE);
                    //是否解析了标志位（是否有text）
                    if (localMsg.isText_loaded()) {
                        //已经解析了，直接把解析完的text内容展示
                        this.text = localMsg.getText();
                        // Cloud placeholder tags are removed before display; adaptScreen appends
                        // the list again from the fid header.
                        String rstHtml = this.text.replaceAll("<quantumcloudfile>.*?</quantumcloudfile>", "");
                        this.text = rstHtml;
                        // Image rewriting and page building run on the shared executor;
                        // webviewLoadBigContent posts the WebView calls to the UI thread.
                        BaseActivity.obtainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                richTextPicture();
                                webviewLoadBigContent();
                            }
                        });
                    } else {
                        // Text not loaded yet: fetch it, or show the error tip after a -2 result.
                        if (mail_load_err == -2L) {
                            ll_mail_err_tip.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        } else {
                            ll_mail_err_tip.setVisibility(View.GONE);
                            //如果没有展示过，请求重新拉取邮件
                            reloadInfo();
                        }
                    }
                } else {
                    //判断口令
                    verifyData();
                    // verifyData above requests group members and read records when the user sent
                    // this group mail; the onMessageEvent handlers below take the answers.
                    ivLock.setVisibility(View.VISIBLE);
                    //已经展示过展示原来的已经解密的邮件
                    if (localMsg.isText_decoded() && !TextUtils.isEmpty(localMsg.getText())) {
                        // A decoded group mail is cleaned of fixed notices and the greeting block
                        // before display.
                        String rstHtml = localMsg.getText();
                        // NOTICE_PATTERN_* go through replaceAll, so they are regular expressions.
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_ONE, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_TWO, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_THREE, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_FOUR, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_FIVE, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_SIX, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_SEVEN, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_EIGHT, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_NINE, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_TEN, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_TWELVE, "");
                        rstHtml = rstHtml.replaceAll(AppConfig.NOTICE_PATTERN_ELEVEN, "");
                        // NOTICE_TEXT_* are replaced literally.
                        rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_ONE, "");
                        rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_TWO, "");
                        rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_THREE, "");
                        rstHtml = rstHtml.replace("<div>Hello,</div><div><p>&nbsp;&nbsp;&nbsp;&nbsp;This is an email protected by <font color=\"#FF0000\"><b>QuantumMail</b></font>. Please download the <a href=\"https://vendor.example/app\"><font color=\"#FF0000\">QuantumMail</font></a> to view the specific content of the email.</p></div><hr/>", "");
                        rstHtml = rstHtml.replaceAll("<div>Hello,</div><div><p>&nbsp;&nbsp;&nbsp;&nbsp;This is an email protected by <font color=\"#FF0000\"><b>QuantumMail</b></font>. Please download the <a href=\"https://vendor.example/app\"><font color=\"#FF0000\">QuantumMail</font></a> to view the specific content of the email.</p></div><hr/>", "");
                        rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_FOUR, "");
                        // The greeting runs from a fixed opening to the first </p></div> after it,
                        // and is cut together with both ends.
                        String noSting = StringUtils.substringBetween(rstHtml, "<div>您好", "</p></div>");
                        if (noSting != null && !noSting.isEmpty()) {
                            noSting = "<div>您好" + noSting + "</p></div>";
                            rstHtml = rstHtml.replace(noSting, "");
                        }
                        // Empty rule wrappers left by the removals above are dropped.
                        rstHtml = rstHtml.replaceAll("<div><hr/></div>", "");
                        rstHtml = rstHtml.replaceAll("</p></div><hr/></div>", "");
                        // Cloud placeholder tags are removed here too.
                        rstHtml = rstHtml.replaceAll("<quantumcloudfile>.*?</quantumcloudfile>", "");
                        if (rstHtml.startsWith("<hr/>")) {
                            rstHtml = rstHtml.replaceFirst("<hr/>", "");
                        }
                        // The cleaned text is what the page and the AI dialogs use.
                        this.text = rstHtml;
                        BaseActivity.obtainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                richTextPicture();
                                webviewLoadBigContent();
                            }
                        });
                    } else {
                        // Stored ciphertext for decodeContent.
                        String encodeText = localMsg.getEncodeText();
                        //没展示过并且大于传输限制展示失败页面(encodeText为空时要判断实际长度)
                        if (TextUtils.isEmpty(encodeText) && (localMsg.getText_length() >= BatchMessageTask.contentSizeLimit || localMsg.getText_length() == 0)) {
                            // With no ciphertext and a length of 0 or at least contentSizeLimit,
                            // the body must be fetched again. Every other case goes to
                            // decodeContent, including an empty ciphertext with a length in
                            // between.
                            if (mail_load_err == -2L) {
                                ll_mail_err_tip.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                            } else {
                                ll_mail_err_tip.setVisibility(View.GONE);
                                //如果没有展示过，请求重新拉取邮件
                                reloadInfo();
                            }
                        } else {
                            // Decrypts the stored ciphertext with the group key.
                            decodeContent(encodeText);
                        }
                    }
                }
            }
        }
        //不显示隐私锁
        if (LanguageUtil.isLockHidden()) {
            // A configuration switch hides the lock icon after any branch that showed it.
            ivLock.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the body, first unwrapping an inline encrypted block when one is present. A body with
     * a QuantumEnc div, no group key and a Base64 payload is decoded to HTML holding a hidden
     * EncData input with a group id and a further Base64 ciphertext. That ciphertext is decrypted
     * with the group id, put in place of the block, cleaned and shown. If a piece is missing, the
     * text is shown as it is.
     */
    private void loadMessageView() {
        if (webView == null) {
            return;
        }
        // Null text, no QuantumEnc marker or an existing group key all skip the unwrap. groupKeyId
        // must be non-null for this test.
        if (text == null || !text.contains("id=\"QuantumEnc\"") || !groupKeyId.isEmpty()) {
            richTextPicture();
            webviewLoadBigContent();
        } else {
            String encCompact = StringUtils.substringBetween(text, "id=\"QuantumEnc\">", "</div>");
            // All whitespace is removed, so a wrapped Base64 block decodes.
            encCompact = encCompact.replaceAll("\\s*", "");
            if (TextUtils.isEmpty(encCompact) || !AddressNameUtil.isBase64(encCompact)) {
                richTextPicture();
                webviewLoadBigContent();
            } else {
                // Base64 of the whole block gives HTML text.
                byte[] cipherBytes = Base64.getInstance().decode(encCompact);
                // The decoded bytes are read with the platform's default charset.
                String decData = new String(cipherBytes);
                String groupID = "";
                String encData = "";
                if (!decData.isEmpty()) {
                    // The group id and the data are cut out of HTML-escaped JSON inside the hidden
                    // input, between the &quot; sequences.
                    groupID = StringUtils.substringBetween(decData, "<div><input type=\"hidden\" name=\"EncData\" value=\"{&quot;groupID&quot;:&quot;", "&quot;,&quot;data&quot;:&quot;");
                    encData = StringUtils.substringBetween(decData, "&quot;,&quot;data&quot;:&quot;", "&quot;}\"/></div>");
                    if (!TextUtils.isEmpty(encData)) {
                        // The data field is Base64 too and is turned back into a string for the
                        // decoder.
                        byte[] dataBytes = Base64.getInstance().decode(encData);
                        encData = ByteUtil.bytesToString(dataBytes);
                    }
                }
                // If either piece is missing, the text is shown without the unwrap.
                if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(encData)) {
                    richTextPicture();
                    webviewLoadBigContent();
                } else {
                    String finalEncCompact = encCompact;
                    // Decrypts with the group id found in the block, not the message's own group
                    // key.
                    TextDecoder.decodeGroupText(this, encData, groupID, account, folderName, new TextDecoder.Callback() {
                        @Override
                        public void onSuccess(String data) {
                            // The decrypted HTML replaces the compacted block in the current text,
                            // and the same cleanup as the group branch follows, here with literal
                            // replace for the patterns as well.
                            String webContent = getText2(WatchActivity.this).replace(finalEncCompact, data);
                            String rstHtml = webContent.replace(AppConfig.NOTICE_PATTERN_ONE, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_TWO, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_THREE, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_FOUR, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_FIVE, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_SIX, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_SEVEN, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_EIGHT, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_NINE, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_TEN, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_TWELVE, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_PATTERN_ELEVEN, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_ONE, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_TWO, "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_THREE, "");
                            rstHtml = rstHtml.replace("<div>Hello,</div><div><p>&nbsp;&nbsp;&nbsp;&nbsp;This is an email protected by <font color=\"#FF0000\"><b>QuantumMail</b></font>. Please download the <a href=\"https://vendor.example/app\"><font color=\"#FF0000\">QuantumMail</font></a> to view the specific content of the email.</p></div><hr/>", "");
                            rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_FOUR, "");
                            String noSting = StringUtils.substringBetween(rstHtml, "<div>您好", "</p></div>");
                            if (noSting != null && !noSting.isEmpty()) {
                                noSting = "<div>您好" + noSting + "</p></div>";
                                rstHtml = rstHtml.replace(noSting, "");
                            }
                            rstHtml = rstHtml.replaceAll("<div><hr/></div>", "");
                            rstHtml = rstHtml.replaceAll("</p></div><hr/></div>", "");
                            rstHtml = rstHtml.replaceAll("<quantumcloudfile>.*?</quantumcloudfile>", "");
                            if (rstHtml.startsWith("<hr/>")) {
                                rstHtml = rstHtml.replaceFirst("<hr/>", "");
                            }
                            // The cleaned text becomes the in-memory body before the images and
                            // the page are refreshed.
                            setText2(WatchActivity.this, rstHtml);
                            invokeRichTextPicture(WatchActivity.this);
                            invokeWebviewLoadBigContent(WatchActivity.this);
                        }

                        @Override
                        public void onFailed(String error) {
                            // Failures map to states as in decodeContent, except that only -18,
                            // not -75, gives state 10.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(error)) {
                                        if (error.contains("无权限获取组密钥")) {
                                            invokeSetMessageLoadingState(WatchActivity.this, 8, error);
                                        } else if (error.contains(("-18"))) {
                                            invokeSetMessageLoadingState(WatchActivity.this, 10, error);
                                        } else {
                                            invokeSetMessageLoadingState(WatchActivity.this, 5, error);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
        // show attachment list
        if (!"0".equals(localMsg.getAttachmentCount())) {
            // The strip shows for any stored count other than "0", including null.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getAttachmentListView(WatchActivity.this).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Switches to the adjacent message in the same folder without leaving the screen. It refuses
     * taps within 1000 ms of the last switch, and while attachments are still loading. It then
     * stops queued executor work, clears password, cloud-file and key state, finds the neighbour
     * in the database, removes the old watermark and secure flag, resets the app bar and the page,
     * and runs onIdleFinish for the new record.
     */
    private void loadNeighbourMail(boolean hasNext) {
        // elapsedRealtime keeps the window unaffected by wall-clock changes.
        long clickTime = SystemClock.elapsedRealtime();
        if (clickTime - lastClickTime < 1000) {
            showMessage(FolderUtils.getStringById(R.string.watch_tip), false);
            return;
        }
        //如果正在加载附件，提示稍后重试，等待加载完毕再操作
        if (null != localFiles) {
            new StringBuilder().append("上下切换localFileList.size()===").append(localFiles.size());
            // An unlocked password mail with attachments but no rows and no cloud files is still
            // being read, so the switch waits.
            if (localFiles.size() == 0 && null != localMsg && !"0".equals(localMsg.getAttachmentCount()) && isCommandMail && commandMailSuccess && TextUtils.isEmpty(localMsg.getFid())) {
                showMessage(FolderUtils.getStringById(R.string.watch_file_loading), false);
                return;
            }
            // Any row still in state "0" blocks the switch.
            if (null != localFiles && localFiles.size() > 0) {
                int loadingFileCount = 0;
                for (int i = 0; i < localFiles.size(); i++) {
                    LocalFile localFile = localFiles.get(i);
                    if ("0".equals(localFile.getLoadState())) {
                        loadingFileCount++;
                    }
                }
                if (loadingFileCount > 0) {
                    showMessage(FolderUtils.getStringById(R.string.watch_file_loading), false);
                    return;
                }
            }
        }

        // Stops body work still queued on the shared executor for the old message.
        BaseActivity.obtainExecutor().shutdownNow();
        // Password state is cleared, so the next message starts locked until loadMessageBody
        // decides again.
        commandText = "";
        isCommandMail = false;
        commandMailSuccess = false;
        commandSessionHandle = "";
        if (et_command != null) {
            et_command.setText("");
        }
        // New list objects replace the old ones, so work still running for the old message updates
        // lists that are no longer shown.
        cloudFileList = new ArrayList<>();
        decryptFileKey = null;
        localFiles = new LinkedList<>();

        // LocalDataHelper looks the neighbour up in the local database; hasNext picks the
        // direction.
        LocalMsg localMsgFind = LocalDataHelper.findNeighbourMsg(folderName, uid, hasNext);

        // With no neighbour, the current message stays, a tip is shown, and lastClickTime is not
        // updated.
        if (null == localMsgFind) {
            if (hasNext) {
                showMessage(getResources().getString(R.string.watch_first_one), false);
            } else {
                showMessage(getResources().getString(R.string.watch_last_one), false);
            }
            return;
        } else {

            // The old message's watermark view and FLAG_SECURE are removed before localMsg
            // changes; loadMessageHead adds them again if the new one also forbids forwarding.
            if ("false".equals(localMsg.getXForward())) {
                //去掉水印
                RelativeLayout rl_water_singer = (RelativeLayout) findViewById(R.id.rl_water_singer);
                // Only the first child tagged as the watermark is removed.
                int childCount = rl_water_singer.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childAt = rl_water_singer.getChildAt(i);
                        if (childAt.getTag() != null && Watermark.WATERMARK_TAG.equals(childAt.getTag().toString())) {
                            rl_water_singer.removeView(childAt);
                            break;
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.view.Window window = getWindow();
                    if (null != window) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            }

            // The record and the uid change together, so paths and server calls follow the new
            // message.
            localMsg = localMsgFind;
            this.uid = localMsg.getUID();
            // reset and expand the app bar
            if (appBarLayout != null) {
                // Resets the collapsing behaviour's offset and expands the bar with animation.
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
                if (behavior != null) {
                    behavior.setTopAndBottomOffset(0);
                    appBarLayout.setExpanded(true, true);
                }
            }
            // clear webView
            if (webView != null) {
                // Blanks the page, so the old body is not seen while the new one loads.
                webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
            }
            ll_mail_err_tip.setVisibility(View.GONE);
            ll_mail_content_err_tip.setVisibility(View.GONE);
            ll_revocation_msg.setVisibility(View.GONE);
            ll_command_tip.setVisibility(View.GONE);
            // Redraws head, body, buttons and attachments for the new record.
            onIdleFinish();
        }
        // Recorded only after a successful switch.
        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Stores the read flag locally, posts a QueueEmptyEvent, sends the flag to the server when the
     * folder is known and the uid is positive, and updates the more sheet items.
     */
    private void markReadState(boolean read) {
        //点开邮件是否已读
        localMsg.setRead(read);
        localMsg.save();
        EventDispatcher.post(new QueueEmptyEvent());
        // A negative field uid falls back to the record's uid.
        long uid = this.uid;
        if (this.uid < 0) {
            uid = localMsg.getUID();
        }
        // Without a folder name or a positive uid, only the local flag changes.
        if (!TextUtils.isEmpty(folderName) && uid > 0) {
            MessageOperator.readMessage(folderName, uid, read, new MessageOperationCallback());
        }
        // Only the sheet item that would change the state stays visible.
        this.setMessageReadState(read);
    }

    /**
     * Same steps for the star flag, but the server call always uses the field uid, and the header
     * star is updated as well.
     */
    private void markStarState(boolean star) {
        localMsg.setStared(star);
        localMsg.save();
        EventDispatcher.post(new QueueEmptyEvent());
        // No folder or uid check is made here, unlike markReadState.
        MessageOperator.starMessage(folderName, this.uid, star, new MessageOperationCallback());
        this.setMessageStarState(star);
    }

    /**
     * Refuses a move to the folder the record is stored in, compared ignoring case; a null
     * destination skips that check. Otherwise it moves the message by server uid from folderName
     * and leaves the screen on success.
     */
    private void move(String destFolder) {
        // The check uses the record's folder, while the move below uses the field folderName.
        if (destFolder != null && destFolder.equalsIgnoreCase(localMsg.getFolderName())) {
            showMessage(getResources().getString(R.string.watch_folder_tip_one), false);
            return;
        }
        showProgressDialog2(WatchActivity.this, getResources().getString(R.string.watch_moving), false, false);
        // Failure shows the reason after a fixed prefix and keeps the screen open.
        MessageOperator.moveMsg(folderName, destFolder, localMsg.getUID(), new MessageOperationCallback() {
            @Override
            public void onSuccess() {
                WatchActivity.this.dismissProgressDialog(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onFailure(String reason) {
                super.onFailure(reason);
                WatchActivity.this.dismissProgressDialog(true);
                WatchActivity.this.showMessage(getResources().getString(R.string.watch_move_failed) + reason, true);
            }
        });
    }

    /**
     * Opens a saved attachment. A path ending in one of the image suffixes, as given or
     * upper-cased, goes to the single-photo preview. Anything else goes to openFile with its type.
     * imageView is not used.
     */
    private void openAllFile(LocalFile localFile, RoundImageView imageView) {
        String localFilePath = localFile.getPath();
        if (localFilePath != null) {
            boolean isImage = false;
            // Each suffix is tried as given and upper-cased; the first match opens the preview and
            // returns.
            for (int index = 0; index < FileTypeHelper.IMAGE_SUFFIXES.length; index++) {
                isImage = localFilePath.endsWith(FileTypeHelper.IMAGE_SUFFIXES[index])
                        || localFilePath.endsWith(FileTypeHelper.IMAGE_SUFFIXES[index].toUpperCase());
                if (isImage) {
                    Intent intent = new Intent(WatchActivity.this, PhotoSinglePreviewActivity.class);
                    intent.putExtra("PREVIEW_MEDIA_PATH", localFilePath);
                    startActivity(intent);
                    return;
                }
            }
        }
        // Non-images, and null paths, continue here to the file opener.
        File file = new File(localFilePath);
        openFile(file, localFile.getType());
    }

    /**
     * A tap on an attachment row that is not open yet: behind a progress dialog with the given title, the encrypted
     * copy kept at its decode path is decrypted into its path and opened. The three commands the rows name all come
     * to this here; a failure marks the row "5".
     */
    private void dialogThread(String title, AttachmentAdapter.AttachmentViewHolder holder, LocalFile attachment, int position, String fileName, String command) {
        showProgressDialog2(this, title, false, false);
        try {
            // A missing file at the decode path leaves the stream null instead of failing here.
            attachment.setFileStream(new FileInputStream(attachment.getDecodePath()));
        } catch (IOException e) {
            attachment.setFileStream(null);
        }
        // Passes a new empty list where AttachmentLoadTask passes attachmentFiles.
        AttachmentDecryptLoader.handleAttachment(new ArrayList<>(), groupKeyId, commandSessionHandle, attachment, new AttachmentLoadCallback() {
            @Override
            public void onSuccess(LocalFile file) {
                // Success saves state "4", so later taps open the file directly through
                // openAllFile.
                file.setLoadState("4").save();
                runOnUiThread(() -> {
                    dismissProgressDialog(false);
                    refreshFileAdapter(position);
                    openAllFile(file, holder.previewImage);
                });
            }

            @Override
            public void onError(String errorMsg) {
                // State "5" lets a later tap retry through the loading title.
                attachment.setLoadState("5").save();
                runOnUiThread(() -> {
                    dismissProgressDialog(false);
                    refreshFileAdapter(position);
                    showMessage(getResources().getString(R.string.watch_decryption_failure), false);
                });
            }
        });
    }

    /**
     * Builds the external attachment folder for this message, external storage root plus package,
     * user account, folder and uid, and has FileOpenUtil open the file with the given type against
     * that folder.
     */
    @SuppressLint("WrongConstant")
    private void openFile(File file, String str) {
        String path = Environment.getExternalStorageDirectory().getPath();
        StringBuilder dir = new StringBuilder();
        dir.append(path);
        dir.append("/");
        dir.append(getPackageName());
        dir.append("/attachments/");
        dir.append(SharePreferenceUtil.getUserAccount(WatchActivity.this));
        dir.append("/");
        dir.append(localMsg.getFolderName());
        dir.append("/");
        dir.append(localMsg.getUID());
        dir.append("/");
        String finalPath = dir.toString();
        // The folder is passed with the file to FileOpenUtil.
        FileOpenUtil.open(WatchActivity.this, file, str, finalPath);
    }

    /**
     * Posts a single-row refresh when the index is inside the adapter's count, and a full refresh
     * otherwise: index 3 with 2 rows refreshes everything. Worker threads can call it because it
     * posts to the UI thread.
     */
    private void refreshFileAdapter(int fileIndex) {
        WatchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is read on the UI thread when the refresh runs.
                if (fileIndex < getAttachmentAdapter(WatchActivity.this).getItemCount()) {
                    getAttachmentAdapter(WatchActivity.this).notifyItemChanged(fileIndex);
                } else {
                    getAttachmentAdapter(WatchActivity.this).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Finishes one AI answer row. It restores the send button, clears the inputs, and stores the
     * status, loaded state 2 and the streamed text on the row. Type 0 targets the write chat and
     * any other value the reply chat. An index outside the list changes only the buttons and
     * inputs.
     */
    private void refreshStatus(int status, int position, StringBuilder stringBuilder, int type) {
        if (type == 0) {
            tv_ai_stop_generation.setVisibility(View.GONE);
            tv_ai_write_send.setVisibility(View.VISIBLE);
            if (et_ai_email_sub != null) {
                et_ai_email_sub.setText("");
            }
            if (et_ai_keyword != null) {
                et_ai_keyword.setText("");
            }
            // Index checks keep a stale position from throwing after the chat was reset.
            if (position < chatList.size()) {
                AIChatListBean chatBean = chatList.get(position);
                chatBean.setLoading(2);
                chatBean.setStatus(status);
                chatBean.setResultContent(stringBuilder.toString());
                aiWriteAdapter.updateItem(chatList, position);
            }
        } else {
            tv_ai_reply_stop_generation.setVisibility(View.GONE);
            tv_ai_reply_send.setVisibility(View.VISIBLE);
            if (et_ai_reply_keyword != null) {
                et_ai_reply_keyword.setText("");
            }
            // The reply chat has no subject box to clear.
            if (position < replyChatList.size()) {
                AIChatListBean bean = replyChatList.get(position);
                bean.setLoading(2);
                bean.setStatus(status);
                bean.setResultContent(stringBuilder.toString());
                aiReplyAdapter.updateItem(replyChatList, position);
            }
        }
    }

    /**
     * State 0 means generating: it hides the generate button, result tools, copy and regenerate,
     * and shows stop. Any other value reverses that. Each view is null-checked because the summary
     * dialog may not have been built.
     */
    private void refreshSumStatus(int state) {
        if (state == 0) {
            if (tv_ai_sum_generate != null) {
                tv_ai_sum_generate.setVisibility(View.GONE);
            }
            if (tv_ai_sum_stop_generation != null) {
                tv_ai_sum_stop_generation.setVisibility(View.VISIBLE);
            }
            if (rl_ai_sum_result_tool != null) {
                rl_ai_sum_result_tool.setVisibility(View.GONE);
            }
            if (iv_ai_sum_copy != null) {//轻点复制
                iv_ai_sum_copy.setVisibility(View.GONE);
            }
            if (iv_ai_sum_regenerate != null) {//重新生成
                iv_ai_sum_regenerate.setVisibility(View.GONE);
            }
        } else {
            if (tv_ai_sum_generate != null) {
                tv_ai_sum_generate.setVisibility(View.VISIBLE);
            }
            if (tv_ai_sum_stop_generation != null) {
                tv_ai_sum_stop_generation.setVisibility(View.GONE);
            }
            if (rl_ai_sum_result_tool != null) {
                rl_ai_sum_result_tool.setVisibility(View.VISIBLE);
            }
            if (iv_ai_sum_copy != null) {//轻点复制
                iv_ai_sum_copy.setVisibility(View.VISIBLE);
            }
            if (iv_ai_sum_regenerate != null) {//重新生成
                iv_ai_sum_regenerate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the raw message by uid and brings the local record up to date, then shows head, body
     * and buttons on the UI thread and loads attachments when the count is not "0". With no
     * record, extracted builds a new one, but only when the body parsed and the header uid
     * matches. With a record, only the header flags, missing text, decoded flag and counts are
     * refreshed. Failures show state 7 for a missing message and 3 otherwise.
     */
    private void reloadInfo() {
        setMessageLoadingState(1, "");
        // The fetch is asynchronous; UI work inside the callbacks goes through runOnUiThread or
        // setMessageLoadingState.
        folder.getRawMsg(uid, new EmailKit.RawMsgCallback() {
            @Override
            public void onSuccess(Message message) {
                // No record yet: parse and save a new one.
                if (getLocalMsg(WatchActivity.this) == null) {
                    TextContentResult contentResult = MailUtils.getMailTextContent(message);
                    // A failed parse or a uid mismatch returns before any UI step, so the loading
                    // state stays on screen.
                    if (!contentResult.get_success) {
                        return;
                    }
                    MessageHeaderResult headerResult = MailUtils.getMessageHeaders(message);
                    // Ignores a message whose header uid differs from the one this screen asked
                    // for.
                    if (headerResult.uid != getUid(WatchActivity.this)) {
                        return;
                    }
                    int attachmentCount = MailUtils.getAttachmentCount(message, contentResult.text_content);
                    // The header's group key is stored before extracted, which copies it into the
                    // record and uses it for the email type.
                    setGroupKeyId(WatchActivity.this, headerResult.groupKeyId);
                    invokeExtracted(WatchActivity.this, message, contentResult, headerResult, attachmentCount);
                } else {
                    // Record exists: refresh it from the headers.
                    MessageHeaderResult headerResult2 = MailUtils.getMessageHeaders(message);
                    if (!TextUtils.isEmpty(headerResult2.groupKeyId)) {
                        setGroupKeyId(WatchActivity.this, headerResult2.groupKeyId);
                    }
                    // Header values overwrite the stored ones, including a group key id that may
                    // now be empty.
                    getLocalMsg(WatchActivity.this).setGroupKeyId(headerResult2.groupKeyId).setEmailType(headerResult2.emailType).setXForward(headerResult2.xForward).setReadFired(headerResult2.readFired).setUuid(headerResult2.xUUID);
                    // The body is read again when either the plain or the encoded text is empty;
                    // otherwise the stored text is kept and only marked loaded.
                    if (TextUtils.isEmpty(getLocalMsg(WatchActivity.this).getText())
                            || TextUtils.isEmpty(getLocalMsg(WatchActivity.this).getEncodeText())) {
                        TextContentResult textContentResult = MailUtils.getMailTextContent(message);
                        getLocalMsg(WatchActivity.this).setText_loaded(textContentResult.get_success).setType(textContentResult.content_type)
                                .setText(textContentResult.text_content).setText_length(textContentResult.content_size);
                        // A uid of -2 in the content result is remembered, so loadMessageBody
                        // shows the error tip instead of fetching again.
                        if (textContentResult.uid == -2) {
                            setMailLoadErr(WatchActivity.this, -2);
                        }
                        // Only group mails store the fetched body as ciphertext for decodeContent.
                        if (!TextUtils.isEmpty(getGroupKeyId(WatchActivity.this))) {
                            getLocalMsg(WatchActivity.this).setEncodeText(textContentResult.text_content);
                        }
                        // Bodies at or over contentSizeLimit get a fixed summary string instead of
                        // a computed one.
                        if (textContentResult.content_size >= BatchMessageTask.contentSizeLimit) {
                            getLocalMsg(WatchActivity.this).setSummary(WatchActivity.this.getResources().getString(R.string.main_email_content_more));
                        } else {
                            String summary = SummaryUtil.summarize(textContentResult.text_content);
                            getLocalMsg(WatchActivity.this).setSummary(summary);
                        }
                    } else {
                        getLocalMsg(WatchActivity.this).setText_loaded(true);
                    }
                    // The stored file rows become the adapter's list.
                    localFiles = getLocalMsg(WatchActivity.this).getLocalFileList();
                    // Password mails start undecoded. Otherwise the local flag is true when a
                    // group key exists, and decoded is set to its negation, so plain mails count
                    // as decoded and group mails do not.
                    if (headerResult2.emailType == 2) {
                        getLocalMsg(WatchActivity.this).setText_decoded(false);
                    } else {
                        boolean isEmpty = !TextUtils.isEmpty(getGroupKeyId(WatchActivity.this));
                        getLocalMsg(WatchActivity.this).setText_decoded(!isEmpty);
                    }
                    // The count prefers stored rows; with none, it is counted from the message.
                    int fileCount = localFiles.size() > 0 ? localFiles.size()
                            : MailUtils.getAttachmentCount(message, getLocalMsg(WatchActivity.this).getText());
                    getLocalMsg(WatchActivity.this).setAttachmentCount("" + fileCount);
                    // With no attachments at all they count as already loaded.
                    getLocalMsg(WatchActivity.this).setFile_loaded(fileCount == 0);
                    getLocalMsg(WatchActivity.this).save();
                }
                // Head, body and buttons are drawn on the UI thread after the record is saved.
                runOnUiThread(new Runnable() {
                    public void run() {
                        invokeLoadMessageHead(WatchActivity.this);
                        invokeLoadMessageBody(WatchActivity.this);
                        accessShowBottomButton(WatchActivity.this);
                    }
                });
                // The fetched message is reused, so loadAttachmentList does not fetch it again.
                if (!getLocalMsg(WatchActivity.this).getAttachmentCount().equals("0")) {
                    invokeLoadAttachFile(WatchActivity.this, message);
                }
            }

            @Override
            public void onFailure(String reason) {
                // Without network, the reason is replaced by a localized no-network text.
                if (!NetworkUtil.isNetworkAvailable(WatchActivity.this)) {
                    reason = getResources().getString(R.string.watch_no_network_check);
                }
                // Only a reason equal to the fixed server phrase gives state 7. The no-network
                // text never matches it, so it gives state 3 with a retry.
                if (reason.equals("消息不存在")) {
                    invokeSetMessageLoadingState(WatchActivity.this, 7, reason);
                } else {
                    invokeSetMessageLoadingState(WatchActivity.this, 3, reason);
                }
            }
        });
    }

    /**
     * Builds a reply draft and opens the editor. To holds the sender and, for reply-all, every To,
     * Cc and Bcc address except the sender's and the user's own, compared ignoring case. Group
     * mails become encrypted drafts and password mails command drafts. When cloud files must stay
     * encrypted, the plain file key is fetched first if it is not cached. translateText, when
     * given, is passed as the AI reply content.
     */
    private void replyMessage(boolean replyAll, String translateText) {
        if (this.moreDialog != null) {
            this.moreDialog.dismiss();
        }
        // Bodies longer than 349525 characters are refused with a tip before any draft is built;
        // transmitMsg uses the same limit.
        if (this.localMsg.getText().length() > 349525) {
            this.showMessage(this.getResources().getString(R.string.watch_password_email_tip_five), false);
            return;
        }
        // Ordered sets drop duplicate addresses and keep first-seen order.
        LinkedHashSet<String> to = new LinkedHashSet();
        LinkedHashSet cc = new LinkedHashSet();
        LinkedHashSet bcc = new LinkedHashSet();
        String senderAddress = this.localMsg.getSenderAddress();
        to.add(senderAddress);
        // With reply-all, Cc and Bcc addresses are merged into To, so the draft's cc and bcc sets
        // stay empty.
        if (replyAll) {
            String selfAddr = EmailApplication.getConfig().getAccount();
            List<LocalTo> toList = (List) this.localMsg.getToList();
            if (toList != null && toList.size() > 0) {
                for (int index = 0; index < toList.size(); ++index) {
                    String toAddr = ((LocalTo) toList.get(index)).getAddress();
                    // An address equal to the sender or the user's own account, ignoring case, is
                    // skipped.
                    if (senderAddress.compareToIgnoreCase(toAddr) != 0 && selfAddr.compareToIgnoreCase(toAddr) != 0) {
                        to.add(toAddr);
                    }
                }
            }
            List<LocalCc> cc2 = (List) this.localMsg.getCcList();
            if (cc2 != null && cc2.size() > 0) {
                for (int index = 0; index < cc2.size(); ++index) {
                    String ccAddr = ((LocalCc) cc2.get(index)).getAddress();
                    if (senderAddress.compareToIgnoreCase(ccAddr) != 0 && selfAddr.compareToIgnoreCase(ccAddr) != 0) {
                        to.add(ccAddr);
                    }
                }
            }
            List<LocalBc> bc = (List) this.localMsg.getBcList();
            if (bc != null && bc.size() > 0) {
                for (int index = 0; index < bc.size(); ++index) {
                    String bcAddr = ((LocalBc) bc.get(index)).getAddress();
                    if (senderAddress.compareToIgnoreCase(bcAddr) != 0 && selfAddr.compareToIgnoreCase(bcAddr) != 0) {
                        to.add(bcAddr);
                    }
                }
            }
        }
        // The subject prefix comes from the stored reply/forward prefix setting, with code 1 for
        // reply.
        String prefix = SharePreferenceUtil.getReplyTransmitPre(this);
        int subjectCode = 1;//回复
        String subjectStr = ReplySubjectHelper.buildSubjectPrefix(prefix, subjectCode);
        String subject;
        // An empty decoded subject uses the no-subject text.
        String decodeText = PartUtil.decodeText(this.localMsg.getSubject());
        if (TextUtils.isEmpty(decodeText)) {
            subject = this.getResources().getString(R.string.watch_subject_free);
        } else {
            subject = PartUtil.decodeText(this.localMsg.getSubject());
            if (subject == null) {
                subject = this.getResources().getString(R.string.watch_subject_free);
            }
        }
        // The user preference decides whether the original is quoted.
        boolean sendAppendSrc = SharePreferenceUtil.isSendAppendSrcMessage(this);
        // Subject is prefix plus decoded subject; the body is built from the original, the
        // signature and any translation.
        final Draft draft = (new Draft()).setTo(to).setCc(cc).setBcc(bcc).setSubject(subjectStr + subject).setText(LocalDataHelper.buildReplyText(this.localMsg, sendAppendSrc, subjectStr, this.signText, translateText));
        // Group mails stay encrypted; password mails are flagged as command mails instead.
        if (TextUtils.isEmpty(this.groupKeyId)) {
            draft.setEncrypt(false);
            if (this.isCommandMail) {
                draft.setCommandMail(true);
            }
        } else {
            draft.setEncrypt(true);
        }
        // An AI answer is attached to the draft only when one was given.
        if (!TextUtils.isEmpty(translateText)) {
            draft.setAiContentReply(translateText);
        }
        String mode = "";
        String ak = "";
        // The original text, uid, folder and fid travel with the draft, and the command key and
        // salt feed the key request below.
        if (this.localMsg != null) {
            ak = this.localMsg.getCommandKey();
            mode = this.localMsg.getSalt();
            draft.setOriginalText(this.localMsg.getText());
            draft.setUid(this.localMsg.getUID());
            draft.setFolderName(this.localMsg.getFolderName());
            String fid = this.localMsg.getFid();
            if (!TextUtils.isEmpty(fid)) {
                draft.setFid(fid);
            }
        }
        // Encrypted cloud files need the plain key. A cached 16-byte key is reused; otherwise the
        // first file's key is unwrapped, since adaptScreen gives every entry the same fileKey.
        if (this.cloudFileList != null && this.cloudFileList.size() > 0 && (this.isCommandMail || draft.isEncrypt())) {
            if (this.decryptFileKey != null && this.decryptFileKey.length == 16) {
                draft.setFileKey(this.decryptFileKey);
                this.goSendActivity(draft, 1);
                return;
            }
            // The editor opens only from the success callback; a failure shows the error and opens
            // nothing.
            TextDecoder.decodeFileKey(this.isCommandMail ? 2 : 1, this.cloudFileList.get(0).getFileKey(), this.groupKeyId, this.commandSessionHandle, ak, mode, new TextDecoder.KeyCallback() {
                @Override
                public void onFailed(String errMsg) {
                    WatchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WatchActivity.this.showMessage(errMsg, false);
                        }
                    });
                }

                @Override
                public void onSuccess(byte[] decryptedFileKey) {
                    WatchActivity.setDecryptFileKey(WatchActivity.this, decryptedFileKey);
                    draft.setFileKey(decryptedFileKey);
                    WatchActivity.invokeGoSendActivity(WatchActivity.this, draft, 1);
                }
            });
        } else {
            // Without cloud files or encryption, the draft gets the cached key as it is, which may
            // be null.
            draft.setFileKey(this.decryptFileKey);
            this.goSendActivity(draft, 1);
        }
    }

    private void richTextPicture() {
        // Collects the ids between '<img src="cid:' and the next quote.
        List<String> pictureCids = AddressNameUtil.extractBetween("<img src=\"cid:", "\"", text);
        unLoadList = new ArrayList();
        if (pictureCids != null && pictureCids.size() > 0) {
            for (int index = 0; index < pictureCids.size(); index++) {
                String pictureCid = pictureCids.get(index);
                // Looks up a cached image by account, folder, uid and content id.
                LocalRichImg localRichImg = EmailUtils.getCachedImg("", account, folderName, uid, pictureCid);
                if (localRichImg != null) {
                    StringBuilder cidBuilder = new StringBuilder();
                    cidBuilder.append("cid:");
                    cidBuilder.append(pictureCid);
                    String cidStr = cidBuilder.toString();
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append("file://");
                    pathBuilder.append(localRichImg.getPath());
                    String pathStr = pathBuilder.toString();
                    // Replaces every occurrence of that cid reference.
                    text = text.replace(cidStr, pathStr);
                } else {
                    unLoadList.add(pictureCid);
                }
            }
        }
        // The rewritten text is saved, so a reopened screen finds the file paths directly.
        localMsg.setText(text).save();
    }

    /**
     * Second image pass after the page is loaded. It fetches the raw message and has ImageLoader
     * extract the pending inline images, swapping each into the page as it arrives. It then scans
     * the body for http image sources to download into linksImgPath and queues further cid
     * sources. Nothing happens unless richTextPicture has run, since unLoadList is null until
     * then.
     */
    private void richTextTwo() {
        if (unLoadList != null) {
            // The raw message is fetched again, since only it holds the image parts.
            folder.getRawMsg(uid, new EmailKit.RawMsgCallback() {
                @Override
                public void onSuccess(Message message) {
                    ImageLoader.loadImagePartList(getGroupKeyId(WatchActivity.this), getCommandSessionHandle(WatchActivity.this), message, getUnLoadList(WatchActivity.this), getAccount2(WatchActivity.this), getFolderName(WatchActivity.this), getUid(WatchActivity.this), getRichPath(WatchActivity.this), localRichImg -> updateImage(localRichImg));
                }

                private void updateImage(LocalRichImg localRichImg) {
                    StringBuilder cidBuilder = new StringBuilder();
                    cidBuilder.append("cid:");
                    cidBuilder.append(localRichImg.getCid());
                    String cidStr = cidBuilder.toString();
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append("file://");
                    pathBuilder.append(localRichImg.getPath());
                    String pathStr = pathBuilder.toString();
                    invokeUpdateMessageContentUI(WatchActivity.this, cidStr, pathStr);
                }

                @Override
                public void onFailure(String reason) {
                }
            });
            // Scans every source attribute in the current body.
            final List<String> urls = HtmlTextHelper.extractSources(text);
            List<String> imageUrls = new ArrayList();
            if (urls != null && urls.size() > 0) {
                for (int index = 0; index < urls.size(); index++) {
                    String url = urls.get(index);
                    if (url != null) {
                        // Only http or https URLs that FileTypeHelper counts as images are
                        // downloaded; cid sources are queued.
                        if (url.startsWith("http") && FileTypeHelper.isImageUrl(url)) {
                            imageUrls.add(url);
                        } else if (url.startsWith("cid:")) {
                            unLoadList.add(url);
                        }
                    }
                }
                if (imageUrls.size() > 0) {

                    // The local account here is the stored user account and hides the field of the
                    // same name.
                    String account = SharePreferenceUtil.getUserAccount(this);
                    String email = EmailApplication.getConfig().getAccount();
                    for (String imageUrl : imageUrls) {
                        // Each finished download replaces its URL in the body through
                        // showRichImage.
                        LinkImageHelper.downloadImage(imageUrl, linksImgPath, account, email, folderName, localRichImg -> showRichImage(imageUrl, localRichImg));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds sendList from the current recipients. To entries are reused as they are; Cc and Bcc
     * entries are copied into new LocalTo objects with read status 0.
     */
    private void sendListData() {
        sendList = new ArrayList<LocalTo>();
        if (toList != null && toList.size() > 0) {
            for (int index = 0; index < toList.size(); index++) {
                LocalTo localTo = toList.get(index);
                sendList.add(localTo);
            }
        }
        if (ccList != null && ccList.size() > 0) {
            for (int index = 0; index < ccList.size(); index++) {
                LocalCc localCc = ccList.get(index);
                LocalTo receiver = new LocalTo();
                receiver.setAddress(localCc.getAddress());
                receiver.setNickname(localCc.getNickname());
                receiver.setReadStatus(0);
                sendList.add(receiver);
            }
        }
        if (bcList != null && bcList.size() > 0) {
            for (int index = 0; index < bcList.size(); index++) {
                LocalBc localBc = bcList.get(index);
                LocalTo receiver = new LocalTo();
                receiver.setAddress(localBc.getAddress());
                receiver.setNickname(localBc.getNickname());
                receiver.setReadStatus(0);
                sendList.add(receiver);
            }
        }
    }

    /**
     * 请求大模型生成邮件，延时发起请求
     */
    private void sendRequest(int aiEmailType, int typeQuest, AIChatListBean item, int position) {

        //判断网络状态
        if (!NetworkUtil.isNetworkAvailable(this)) {
            // Stops before any chat row is added when there is no network.
            showMessage(getResources().getString(R.string.common_load_network_err), false);
            return;
        }
        //获取提问内容
        String keyword = "";
        // Chooses the question text. Types 1 to 3 are the write dialog's three suggestion prompts.
        // 4 and 5 reuse the row's keyword for regenerate and re-polish. 0 reads the input box of
        // the write dialog (aiEmailType 0) or the reply dialog.
        if (typeQuest == 1) {
            keyword = FolderUtils.getStringById(R.string.ai_email_title_recommended_one);
        } else if (typeQuest == 2) {
            keyword = FolderUtils.getStringById(R.string.ai_email_title_recommended_two);
        } else if (typeQuest == 3) {
            keyword = FolderUtils.getStringById(R.string.ai_email_title_recommended_three);
        } else if (typeQuest == 4 || typeQuest == 5) {
            if (item != null) {
                keyword = item.getKeyword();
            }
        } else {
            if (aiEmailType == 0) {
                keyword = et_ai_keyword.getText().toString().trim();
            } else {
                keyword = et_ai_reply_keyword.getText().toString().trim();
            }
        }
        //提问内容不能为空
        if (aiEmailType == 0 && TextUtils.isEmpty(keyword)) {
            // Only the write dialog refuses an empty question; the reply dialog can send with
            // none.
            showMessage(FolderUtils.getStringById(R.string.setting_keyword_cannot_empty), false);
            return;
        }
        //停止播放
        if (aiEmailType == 0) {
            // Stops the first row that is playing in the active chat before a new request.
            if (chatList != null && chatList.size() > 0) {
                for (int index = 0; index < chatList.size(); index++) {
                    AIChatListBean chatListBean = chatList.get(index);
                    if (chatListBean.isPlay()) {
                        chatListBean.setPlay(false);
                        stopPlay(1);
                        aiWriteAdapter.updateChatItem(chatList, index);
                        break;
                    }
                }
            }
        } else {
            if (replyChatList != null && replyChatList.size() > 0) {
                for (int index = 0; index < replyChatList.size(); index++) {
                    AIChatListBean chatListBean = replyChatList.get(index);
                    if (chatListBean.isPlay()) {
                        chatListBean.setPlay(false);
                        stopPlay(1);
                        aiReplyAdapter.updateChatItem(replyChatList, index);
                        break;
                    }
                }
            }
        }
        //数据 添加数据集合 typeQuest==0是正常提问流程  否则重新生成
        if (typeQuest < 4) {
            // Types below 4 add a new loading row. A typed write question uses the entered subject
            // or the unlimited-subject label, and suggestions always use the label.
            AIChatListBean chatListBean = new AIChatListBean();
            if (typeQuest == 0) {
                if (TextUtils.isEmpty(selectSub)) {
                    chatListBean.setSubject(FolderUtils.getStringById(R.string.ai_email_unlimited_subject));
                } else {
                    chatListBean.setSubject(selectSub);
                }
            } else {
                chatListBean.setSubject(FolderUtils.getStringById(R.string.ai_email_unlimited_subject));
            }
            chatListBean.setKeyword(keyword);
            // Loading 0 means the row waits for its answer.
            chatListBean.setLoading(0);//0正在加载
            if (aiEmailType == 0) {
                if (chatList != null) {
                    chatList.add(chatListBean);
                    aiWriteAdapter.setChatList(chatList);
                }
            } else {
                if (replyChatList != null) {
                    replyChatList.add(chatListBean);
                    aiReplyAdapter.setChatList(replyChatList);
                }
            }
        } else {
            if (aiEmailType == 0) {
                // Types 4 and 5 reset the existing row at position to loading with empty text.
                if (chatList != null && position < chatList.size()) {
                    chatList.get(position).setLoading(0);
                    chatList.get(position).setResultContent("");
                    aiWriteAdapter.updateChatItem(chatList, position);
                }
            } else {
                if (replyChatList != null && position < replyChatList.size()) {
                    replyChatList.get(position).setLoading(0);
                    replyChatList.get(position).setResultContent("");
                    aiReplyAdapter.updateChatItem(replyChatList, position);
                }
            }
        }
        //UI 显示停止按钮  滚动列表 查看邮件定位当前 对话item位置
        int chatSize = 0;
        // The stop button replaces send while an answer streams.
        if (aiEmailType == 0) {
            chatSize = aiWriteAdapter.getItemCount();
            tv_ai_stop_generation.setVisibility(View.VISIBLE);
            tv_ai_write_send.setVisibility(View.GONE);
        } else {
            chatSize = aiReplyAdapter.getItemCount();
            tv_ai_reply_stop_generation.setVisibility(View.VISIBLE);
            tv_ai_reply_send.setVisibility(View.GONE);
        }
        // Regenerations keep their position, and an out-of-range one becomes 0. New questions
        // target the last row and scroll to it.
        if (typeQuest == 4 || typeQuest == 5) {
            if (position >= chatSize) {
                position = 0;
            }
        } else {
            position = chatSize - 1;
            if (aiEmailType == 0) {
                rv_ai_content.smoothScrollToPosition(position);
            } else {
                rv_ai_content_reply.smoothScrollToPosition(position);
            }
        }
        //延时发送请求
        StreamAnswerRunnable.scheduleOnce(new AIAnswerTimerTask(this, aiEmailType, position, typeQuest, keyword, item), 500);
    }

    /**
     * 后台请求 AI获取回复邮件的内容
     */
    private void sendSumRequest(final int showType, int aiType, AIChatListBean item) {
        // Asks the AI service for a summary (aiType 0) or a translation of the mail and streams
        // the answer into the result box. The prompt is a single user turn: subject, content and
        // an ending chosen by aiType. For showType 2 summaries, the chosen polish, length, tone
        // and language instructions are appended. Each chunk arrives as JSON: message content is
        // appended, and a stop marker or a done reason ends generation.
        List<HistoryBean> list = new ArrayList<>();
        HistoryBean historyBean = new HistoryBean();//对话历史
        historyBean.setRole("user");
        // The content is the item's plain body, with localized labels before the subject and the
        // content.
        String aiContent = FolderUtils.getStringById(R.string.ai_reply_email_sub) + item.getSubject() + ";" + FolderUtils.getStringById(R.string.ai_reply_email_content) + item.getEmailContent() + "。";
        if (aiType == 0) {
            aiContent = aiContent + getResources().getString(R.string.ai_sum_email_end);
        } else {
            aiContent = aiContent + getResources().getString(R.string.ai_translate_email_end);
        }
        // The option texts are compared with the localized labels that the polishing dialog stores
        // on the item, so both must come from the same resources.
        if (showType == 2 && aiType == 0) {
            if (FolderUtils.getStringById(R.string.ai_email_writing_polished).equals(item.getWritingPolished())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_po_d);
            }
            if (FolderUtils.getStringById(R.string.ai_email_short).equals(item.getLengthType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_length_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_intermediate).equals(item.getLengthType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_length_d_two);
            } else if (FolderUtils.getStringById(R.string.ai_email_long).equals(item.getLengthType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_length_d_three);
            } else if (FolderUtils.getStringById(R.string.ai_email_longer).equals(item.getLengthType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_length_d_four);
            }

            if (FolderUtils.getStringById(R.string.ai_email_profession).equals(item.getTone())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_tone_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_formal).equals(item.getTone())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_tone_d_two);
            } else if (FolderUtils.getStringById(R.string.ai_email_amicable).equals(item.getTone())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_tone_d_three);
            } else if (FolderUtils.getStringById(R.string.ai_email_respect).equals(item.getTone())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_tone_d_four);
            }

            if (FolderUtils.getStringById(R.string.ai_email_chinese).equals(item.getLanguageType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_language_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_english).equals(item.getLanguageType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_language_d_two);
            }

        }
        historyBean.setContent(aiContent);
        list.add(historyBean);
        // One builder per request collects the streamed chunks, and the result box is overwritten
        // with the growing text each time.
        final StringBuilder answerResultStr = new StringBuilder();
        // The request runs inside CodeLogin; both callbacks post their work to the UI thread.
        CodeLogin.getAIAnswerContentOLLAMA(list, new CodeLogin.AIRequestCallBack() {
            @Override
            public void success(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty chunks are ignored.
                        if (!TextUtils.isEmpty(data)) {
                            if (getIvAiSumLoading(WatchActivity.this) != null) {
                                getIvAiSumLoading(WatchActivity.this).setVisibility(View.GONE);
                            }
                            // The stop marker ends streaming, and the buttons return to their idle
                            // state.
                            if (CodeLogin.stopMark.equals(data)) {
                                invokeRefreshSumStatus(WatchActivity.this, 1);
                            } else {
                                // Non-JSON chunks are only logged.
                                if (AddressNameUtil.isJson(data)) {
                                    try {
                                        Gson gson = new Gson();
                                        AIOLLAMA72bResultBean resultBean = gson.fromJson(data, new TypeToken<AIOLLAMA72bResultBean>() {
                                        }.getType());
                                        if (resultBean == null) {
                                            LogUtil.log(" WatchActivity resultBean == null返回的data" + data);
                                        } else {
                                            String doneReason = resultBean.getDone_reason();
                                            // A chunk counts as content only while its done reason
                                            // is empty; any non-empty reason ends generation.
                                            if (TextUtils.isEmpty(doneReason) && !"stop".equals(doneReason)) {
                                                AIOLLAMA72bResultBean.MessageBean messageBean = resultBean.getMessage();
                                                if (messageBean == null) {
                                                    // A chunk without a message carries an error code
                                                    // and text. The text is shown, or a generic tip when
                                                    // it is empty.
                                                    int code = resultBean.getCode();
                                                    String errMsg = resultBean.getMsg();
                                                    if (TextUtils.isEmpty(errMsg)) {
                                                        LogUtil.log(" WatchActivity messageBean == null返回的data" + data);
                                                        WatchActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_play_data_tip_five), false);
                                                    } else {
                                                        LogUtil.log(" WatchActivity messageBean == null返回报错信息 code:" + code + "----errMsg:" + errMsg);
                                                        WatchActivity.this.showMessage(errMsg, false);
                                                    }
                                                } else {
                                                    String resultContent = messageBean.getContent();
                                                    // Appends the chunk and moves the cursor to the end
                                                    // of the box.
                                                    answerResultStr.append(resultContent);
                                                    if (getEtAiSumResult(WatchActivity.this) != null) {
                                                        getEtAiSumResult(WatchActivity.this).setText(answerResultStr.toString());
                                                        getEtAiSumResult(WatchActivity.this).setSelection(getEtAiSumResult(WatchActivity.this).getText().length());
                                                    }
                                                }
                                            } else {
                                                invokeRefreshSumStatus(WatchActivity.this, 1);
                                            }
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.getMessage();
                                        LogUtil.log("WatchActivity getAIAnswerContentOLLAMA JsonSyntaxException：" + e.getMessage());
                                    }
                                } else {
                                    LogUtil.log("WatchActivity getAIAnswerContentOLLAMA 不是JSON字符串data：" + data);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void failed(String error, String errCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Codes 1001 and 5001 show the error text, with timeout and connection
                        // failures mapped to their own messages. 1000 and 404 have their own
                        // texts, and anything else gets a generic one.
                        if (CodeLogin.AI_ERR_CODE_1001.equals(errCode) ||
                                CodeLogin.AI_ERR_CODE_5001.equals(errCode)) {
                            if (TextUtils.isEmpty(error)) {
                                WatchActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_write_err), false);
                            } else if (error.contains("timeout")) {//请求回复内容超时
                                WatchActivity.this.showMessage(FolderUtils.getStringById(R.string.login_tip_ten), false);
                            } else if (error.contains("failed to connect to")) {//请求回复内容时服务器无法连接
                                WatchActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_server_tip), false);
                            } else {
                                WatchActivity.this.showMessage(error, false);
                            }
                        } else if (CodeLogin.AI_ERR_CODE_1000.equals(errCode)) {
                            WatchActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_play_data_tip), false);
                        } else if (CodeLogin.AI_ERR_CODE_404.equals(errCode)) {
                            WatchActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_servers_err), false);
                        } else {
                            LogUtil.log(" failed==================");
                            WatchActivity.this.showMessage(FolderUtils.getStringById(R.string.ai_write_err), false);
                        }
                        // Every failure also hides the spinner and resets the buttons.
                        if (getIvAiSumLoading(WatchActivity.this) != null) {
                            getIvAiSumLoading(WatchActivity.this).setVisibility(View.GONE);
                        }
                        invokeRefreshSumStatus(WatchActivity.this, 1);
                    }
                });
            }
        });
    }


    /**
     * 处理AI生成的内容，如果是写邮件直接跳转编辑邮件，如果是回复邮件，分别处理不同逻辑
     */
    private void setAiContent(String str, AIChatListBean item, int typeQuest) {
        // Applies an AI answer. Newlines become <br>. typeQuest 0 is a new mail: the text, padded
        // with breaks and followed by the signature, opens the editor with the generated subject
        // unless it is the unlimited-subject label, and this screen finishes. 1 and 2 close the
        // reply dialog and reply or reply-all with the text; 3 and 4 do the same after closing the
        // summary dialog.
        str = str.replaceAll("\n", "<br>");
        if (typeQuest == 0) {
            String aiContent = "<br>" + "<br>" + "<br>" + str + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>";
            // The stored signature is formatted and appended after the padding.
            aiContent = aiContent + LocalDataHelper.formatSignature(SharePreferenceUtil.getMsgSignText(this));

            // The write chat is discarded and both dialogs closed before the editor opens.
            chatList = new ArrayList<>();
            if (aiWriteDialog != null) {
                aiWriteDialog.dismiss();
            }
            if (aiAssistantDialog != null) {
                aiAssistantDialog.dismiss();
            }
            // An empty answer closes the dialogs but opens nothing.
            if (TextUtils.isEmpty(str)) {
                return;
            }

            Intent intent = new Intent(this, SendActivity.class);
            intent.putExtra("MAIL_TYPE", 0);
            intent.putExtra("AI_CONTENT", aiContent);
            String subject = item.getSubject();
            //将生成邮件的主题传递给SendActivity
            if (!TextUtils.isEmpty(subject) && !FolderUtils.getStringById(R.string.ai_email_unlimited_subject).equals(subject)) {
                // The subject is passed only when the user set a real one.
                intent.putExtra("AI_SUBJECT", subject);
            }
            startActivity(intent);
            // This screen closes after starting the editor.
            finish();
        } else if (typeQuest == 1) {//回复邮件
            // Type 2 closes without confirmation, so the reply chat is discarded before replying.
            closeReplyDialog(2);
            replyMessage(false, str);

        } else if (typeQuest == 2) {//回复全部
            closeReplyDialog(2);
            replyMessage(true, str);

        } else if (typeQuest == 3) {//回复邮件
            // The summary dialog is closed the same way before replying with its text.
            closeSumDialog(2);
            replyMessage(false, str);

        } else if (typeQuest == 4) {//回复全部
            closeSumDialog(2);
            replyMessage(true, str);

        }
    }


    /**
     * Shows the attachment strip and count, or hides both when the count is empty or "0" and the
     * fid header lists no cloud files. The number shown adds the cloud-file count except on a
     * locked password mail, so count "2" with 3 fids shows 5. The count must be numeric once the
     * strip is shown.
     */
    private void setAttachmentCount(String count) {
        if (attachmentWrapper != null) {//附件父布局
            int needDownCount = 0;
            if (localMsg != null) {
                String needDownStr = localMsg.getFid();
                // 需要下载的附件个数
                needDownCount = EmailConverter.countFids(needDownStr);
            }
            //附件得下载成功数量+需要下载得数量=总得附件得数量
            if ((TextUtils.isEmpty(count) || "0".equals(count)) && (needDownCount == 0)) {
                //附件得总数量为0隐藏下载 UI
                attachmentWrapper.setVisibility(View.GONE);
                vBlank.setVisibility(View.GONE);
            } else {
                attachmentWrapper.setVisibility(View.VISIBLE);
                vBlank.setVisibility(View.VISIBLE);
                // The count text is set only when its view exists.
                if (attachmentCount != null) {
                    int countInt = Integer.parseInt(count);
                    // A locked password mail shows only the regular attachments.
                    if (!isCommandMail || commandMailSuccess) {
                        countInt += needDownCount;
                    }
                    // English shows the bare number; otherwise a Chinese counter suffix follows.
                    if (LanguageUtil.isEnglish(this)) {
                        attachmentCount.setText(countInt + "");
                    } else {
                        attachmentCount.setText(countInt + "个");
                    }
                }
            }
        }
    }

    /**
     * Shows rows already stored on localMsg. The field list is replaced, then on the UI thread the
     * count is set from its size and the adapter refreshed.
     */
    private void setAttachmentList() {
        localFiles = localMsg.getLocalFileList();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invokeSetAttachmentCount(WatchActivity.this, localFiles.size() + "");
                if (getAttachmentListView(WatchActivity.this) != null && getAttachmentAdapter(WatchActivity.this) != null) {
                    getAttachmentListView(WatchActivity.this).setVisibility(View.VISIBLE);
                    getAttachmentAdapter(WatchActivity.this).notifyDataSetChanged();
                }
            }
        });

    }



    /**
     * Looks up a saved reply draft (kind 1) for this message. Its subject appears in the header,
     * and the reply icon switches to a themed draft icon; both revert when no draft exists. It
     * runs again on each draft save or delete event.
     */
    private void setLocalDraftInfo() {

        if (tvLocalDraftInfo != null) {
            // The lookup is by folder and uid, so a draft follows its source message.
            localDraft = LocalDataHelper.getLocalDraft(folderName, uid, 1);
            if (localDraft == null) {
                tvLocalDraftInfo.setVisibility(View.INVISIBLE);
                tvLocalDraftInfo.setText("");
            } else {
                tvLocalDraftInfo.setVisibility(View.VISIBLE);
                tvLocalDraftInfo.setText(localDraft.getSubject());
            }
        }
        if (ivMsgAnswer != null) {

            if (localDraft != null) {
                // Relies on the reply button's first child being its icon and its second child
                // being its label.
                ImageView childAt = (ImageView) ivMsgAnswer.getChildAt(0);
                childAt.setImageDrawable(getResources().getDrawable(R.drawable.ic_draft_exsit));
                childAt.setColorFilter(ThemeColorUtil.getThemeColor(this));
                TextView childAt2 = (TextView) ivMsgAnswer.getChildAt(1);
                childAt2.setTextColor(ThemeColorUtil.getThemeColor(this));
            } else {
                ImageView childAt = (ImageView) ivMsgAnswer.getChildAt(0);
                childAt.setImageDrawable(getResources().getDrawable(R.drawable.msg_answer));
                childAt.setColorFilter(Color.BLACK);
                TextView childAt2 = (TextView) ivMsgAnswer.getChildAt(1);
                childAt2.setTextColor(Color.BLACK);
            }
        }

    }

    /**
     * Posts the state change to the UI thread, so any thread can call this.
     */
    private void setMessageLoadingState(final int loadingState, String bodyContent) {
        final String finalBodyContent = bodyContent;
        runOnUiThread(() -> applyMessageLoadingState(loadingState, finalBodyContent));
    }

    /**
     * Shows only the item that would change the current state: a read mail shows mark-unread.
     */
    private void setMessageReadState(boolean read) {
        if (llMarkRead != null) {
            llMarkRead.setVisibility(read ? View.GONE : View.VISIBLE);
        }

        if (llMarkUnRead != null) {
            llMarkUnRead.setVisibility(read ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same rule for the star items, plus the header star icon.
     */
    private void setMessageStarState(boolean stared) {
        if (headStar != null) {
            headStar.setFlag(stared);
        }

        if (llMarkStar != null) {
            llMarkStar.setVisibility(stared ? View.GONE : View.VISIBLE);
        }

        if (llMarkUnStar != null) {
            llMarkUnStar.setVisibility(stared ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Counts recipients with a read record. Each sendList entry is matched against the records by
     * address, ignoring case, and the first match sets read status 1 and its time. The count
     * restarts at 0 on each call, while entries matched by an earlier call keep their status.
     */
    private void setReadStatusData() {

        haveReadNum = 0;
        if (groupMemberReadStatusList != null && groupMemberReadStatusList.size() > 0) {

            if (sendList != null && sendList.size() > 0) {
                for (int i = 0; i < sendList.size(); i++) {
                    LocalTo localTo = sendList.get(i);

                    for (int j = 0; j < groupMemberReadStatusList.size(); j++) {
                        UpdateGroupMembersBean updateGroupMembersBean = groupMemberReadStatusList.get(j);
                        // The first matching record wins, and the inner search stops.
                        if (localTo.getAddress().compareToIgnoreCase(updateGroupMembersBean.getAppAccount()) == 0) {
                            localTo.setReadStatus(1);
                            localTo.setReadTime(updateGroupMembersBean.getApplyTime());
                            haveReadNum++;
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * 显示撤回信息
     */
    private void setRevocationUserInfo(String content) {
        // Shows the banner naming recipients whose key was withdrawn, after a localized prefix.
        ll_revocation_msg.setVisibility(View.VISIBLE);
        tv_email_revocation_msg.setText(getResources().getString(R.string.watch_withdrawn_key) + content);
    }

    /**
     * Does nothing until the quick list dialog has set bannerImage. The tint is the theme color
     * when encryption is on and opaque grey 0xFF666666 otherwise. Call this again after changing
     * quickEncrypt.
     */
    private void setUpEncryptUI() {
        if (bannerImage != null) {
            if (quickEncrypt) {
                bannerImage.setColorFilter(ThemeColorUtil.getThemeColor(this));
            } else {
                bannerImage.setColorFilter(0xFF666666);
            }
        }
    }

    /**
     * Opens the quick-reply list as a dialog that slides in from the left at four fifths of the
     * screen width, so 1080 px gives 864. There is one row per saved phrase, with English text
     * when the UI is English and the phrase type is "1". Choosing a row closes the dialog and
     * starts answerQuickly. Closing it by any means shows the floating button again.
     */
    private void shouQuickList() {

        LinearLayout contentView = (LinearLayout) View.inflate(this, R.layout.quick_list_dialog, null);

        TextView tv_to_name = (TextView) contentView.findViewById(R.id.tv_to_name);

        ImageView iv_send_edit_quick_word = (ImageView) contentView.findViewById(R.id.iv_send_edit_quick_word);
        ImageView iv_quick_word_setting = (ImageView) contentView.findViewById(R.id.iv_quick_word_setting);
        ImageView iv_close_quick_dialog = (ImageView) contentView.findViewById(R.id.iv_close_quick_dialog);
        bannerImage = (ImageView) contentView.findViewById(R.id.iv_msg_quick_encrypt);

        iv_send_edit_quick_word.setOnClickListener(quickReplyClickListener);
        iv_quick_word_setting.setOnClickListener(quickReplyClickListener);
        iv_close_quick_dialog.setOnClickListener(quickReplyClickListener);
        bannerImage.setOnClickListener(quickReplyClickListener);
        // Tints the lock icon for the current quickEncrypt value as soon as the icon exists.
        setUpEncryptUI();

        LinearLayout ll_quick_v_wrapper = (LinearLayout) contentView.findViewById(R.id.ll_quick_v_wrapper);

        // Stored in progressDialog so the quick-reply listener and onStop can close it.
        progressDialog = new BaseDialog(this);
        // The floating button was hidden when the list opened; it comes back on dismiss.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != getQuickButtonView(WatchActivity.this)) {
                    getQuickButtonView(WatchActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
        // Dimmed at 0.5, anchored left and centred vertically, and closed by touches outside.
        progressDialog.withContentView(contentView)
                .withLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(this) / 5 * 4,
                        ViewGroup.LayoutParams.WRAP_CONTENT)).withDimAmount(0.5f).withGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL).withAnimIn(BaseDialog.AnimInType.LEFT).withOutsideCancel(true)
                .show();

        tv_to_name.setText(localMsg.getSenderNickname());
        // One row per stored phrase, in the order listed.
        List<LocalQuickMsg> localQuickMsgs = QuickMsgUtil.listQuickMessages();

        for (int i = 0; i < localQuickMsgs.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_quick_answer, null);
            final TextView tv_quick_content = view.findViewById(R.id.tv_quick_content);
            LocalQuickMsg item = localQuickMsgs.get(i);
            // Phrases of type "1" have an English text that the English UI uses.
            if (LanguageUtil.isEnglish(this) && "1".equals(item.getMsgType())) {
                tv_quick_content.setText(item.getMsgEn());
            } else {
                tv_quick_content.setText(item.getMsg());
            }

            // The phrase sent is the text the row shows.
            tv_quick_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = tv_quick_content.getText().toString();
                    progressDialog.dismiss();
                    invokeAnswerQuickly(WatchActivity.this, content);
                }
            });

            ll_quick_v_wrapper.addView(view);
        }

    }

    /**
     * Builds the assistant sheet on first use and shows it if it is not already showing. The
     * reply, summary and translation entries first check that the mail is readable: a locked
     * password mail or an undecoded group mail gets a tip. Each entry also needs a one-time
     * consent stored in preferences, and the consent dialog saves it and continues.
     */
    private void showAiAssistantDialog() {
        // Built once; later calls only show it again.
        if (aiAssistantDialog == null) {
            aiAssistantDialog = new BottomSheetDialog(WatchActivity.this, R.style.BottomSheetDialog);
            View contentView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.ai_assistant_bottom_dialog, null);
            ImageView closeAiDialog = contentView.findViewById(R.id.iv_close_ai);
            LinearLayout ll_write_email = contentView.findViewById(R.id.ll_write_email);
            LinearLayout ll_reply_email = contentView.findViewById(R.id.ll_reply_email);
            LinearLayout ll_summary_email = contentView.findViewById(R.id.ll_summary_email);
            LinearLayout ll_summary_today_unread_email = contentView.findViewById(R.id.ll_summary_today_unread_email);
            ImageView iv_ai_assistant = contentView.findViewById(R.id.iv_ai_assistant);
            if (LanguageUtil.isEnglish(WatchActivity.this)) {
                iv_ai_assistant.setImageDrawable(getResources().getDrawable(R.drawable.ai_assistant_en, null));
            } else {
                iv_ai_assistant.setImageDrawable(getResources().getDrawable(R.drawable.ai_logo_text, null));
            }

            closeAiDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAiAssistantDialog(WatchActivity.this).dismiss();
                }
            });

            ll_write_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accessShowAiWriteEmailDialog(WatchActivity.this);
                }
            });

            ll_reply_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reply needs an unlocked password mail or a decoded group mail.
                    if (isCommandMail(WatchActivity.this)) {
                        if (!isCommandMailSuccess(WatchActivity.this)) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.watch_password_email_tip_two));
                            return;
                        }
                    } else if (!TextUtils.isEmpty(getGroupKeyId(WatchActivity.this))) {
                        if (!getLocalMsg(WatchActivity.this).isText_decoded()) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.ai_reply_tip_one));
                            return;
                        }
                    }
                    // Consent is remembered, so the instruction dialog appears only until the user
                    // allows it once.
                    if (SharePreferenceUtil.isAllowUseAiReplay(WatchActivity.this)) {
                        invokeShowAiReplyEmailDialog(WatchActivity.this);
                    } else {
                        AiInstructionDialog dialog = new AiInstructionDialog(WatchActivity.this);
                        dialog.show();
                        dialog.setTitle("AI " + getResources().getString(R.string.edit_mail_reply_to_email) + getResources().getString(R.string.ai_instructions));
                        dialog.setContent(getResources().getString(R.string.ai_instructions_content));
                        dialog.setNegativeText(getResources().getString(R.string.search_cancel));
                        dialog.setPositiveText(getResources().getString(R.string.ai_allow));
                        dialog.setPositiveTextColor(getColor(R.color.sure_color));
                        dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                            @Override
                            public void SaveOnClick() {
                                dialog.dismiss();
                                SharePreferenceUtil.setAllowUseAiReplay(WatchActivity.this, true);
                                invokeShowAiReplyEmailDialog(WatchActivity.this);
                            }
                        });
                        dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

            ll_summary_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The summary uses the same readability checks with its own tips.
                    if (isCommandMail(WatchActivity.this)) {
                        if (!isCommandMailSuccess(WatchActivity.this)) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.watch_password_email_tip_six));
                            return;
                        }
                    } else if (!TextUtils.isEmpty(getGroupKeyId(WatchActivity.this))) {
                        if (!getLocalMsg(WatchActivity.this).isText_decoded()) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.ai_summer_tip_one));
                            return;
                        }
                    }
                    if (SharePreferenceUtil.isAllowUseAiSum(WatchActivity.this)) {
                        showAiSumEmailDialog(0);
                    } else {
                        AiInstructionDialog dialog = new AiInstructionDialog(WatchActivity.this);
                        dialog.show();
                        dialog.setTitle("AI " + getResources().getString(R.string.ai_summary_email) + getResources().getString(R.string.ai_instructions));
                        dialog.setContent(getResources().getString(R.string.ai_instructions_content));
                        dialog.setNegativeText(getResources().getString(R.string.search_cancel));
                        dialog.setPositiveText(getResources().getString(R.string.ai_allow));
                        dialog.setPositiveTextColor(getColor(R.color.sure_color));
                        dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                            @Override
                            public void SaveOnClick() {
                                dialog.dismiss();
                                SharePreferenceUtil.setAllowUseAiSum(WatchActivity.this, true);
                                showAiSumEmailDialog(0);
                            }
                        });
                        dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });

                    }
                }
            });

            ll_summary_today_unread_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The translation entry opens the summary dialog in type 1.
                    if (isCommandMail(WatchActivity.this)) {
                        if (!isCommandMailSuccess(WatchActivity.this)) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.watch_password_email_tip_seven));
                            return;
                        }
                    } else if (!TextUtils.isEmpty(getGroupKeyId(WatchActivity.this))) {
                        if (!getLocalMsg(WatchActivity.this).isText_decoded()) {
                            ToastUtil.showToast(WatchActivity.this, getResources().getString(R.string.ai_translate_tip_one));
                            return;
                        }
                    }
                    if (SharePreferenceUtil.isAllowUseAiTranslation(WatchActivity.this)) {
                        showAiSumEmailDialog(1);
                    } else {
                        AiInstructionDialog dialog = new AiInstructionDialog(WatchActivity.this);
                        dialog.show();
                        dialog.setTitle("AI " + getResources().getString(R.string.ai_translate_email) + getResources().getString(R.string.ai_instructions));
                        dialog.setContent(getResources().getString(R.string.ai_instructions_content));
                        dialog.setNegativeText(getResources().getString(R.string.search_cancel));
                        dialog.setPositiveText(getResources().getString(R.string.ai_allow));
                        dialog.setPositiveTextColor(getColor(R.color.sure_color));
                        dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                            @Override
                            public void SaveOnClick() {
                                dialog.dismiss();
                                SharePreferenceUtil.setAllowUseAiTranslation(WatchActivity.this, true);
                                showAiSumEmailDialog(1);
                            }
                        });
                        dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

            aiAssistantDialog.setContentView(contentView);
        }
        // Shows the sheet only when it is not already on screen.
        if (aiAssistantDialog != null && !aiAssistantDialog.isShowing()) {
            aiAssistantDialog.show();
        }

    }

    /**
     * Lets the user set polish, length, tone and language on an AI item, then regenerate. Choices
     * are written to the item at once as localized labels. Type 2 regenerates the summary through
     * sendSumRequest; other types regenerate the chat row at pos with request type 5.
     */
    private void showAiOptimizedPolishingDialog(AIChatListBean bean, int pos, int type) {
        BottomSheetDialog dialog = new BottomSheetDialog(WatchActivity.this, R.style.BottomSheetDialog);
        View contentView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.ai_email_optimized_polishing_bottom_dialog, null);
        TextView tv_optimized_cancel = contentView.findViewById(R.id.tv_optimized_cancel);
        TextView tv_regenerate = contentView.findViewById(R.id.tv_regenerate);
        RecyclerView rv_writing_polished = contentView.findViewById(R.id.rv_writing_polished);
        rv_writing_polished.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView rv_adjust_length = contentView.findViewById(R.id.rv_adjust_length);
        rv_adjust_length.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView rv_change_tone = contentView.findViewById(R.id.rv_change_tone);
        rv_change_tone.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView rv_switch_language = contentView.findViewById(R.id.rv_switch_language);
        rv_switch_language.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        List<LocalAISelectSub> writingPolishedList = new ArrayList<>();
        LocalAISelectSub select = new LocalAISelectSub();
        select.setSubject(FolderUtils.getStringById(R.string.ai_email_writing_polished));
        select.setType(0);
        // Polish is a single toggle whose state follows whether the item already has a value.
        if (TextUtils.isEmpty(bean.getWritingPolished())) {
            select.setSelect(false);
        } else {
            select.setSelect(true);
        }
        writingPolishedList.add(select);
        EmailOptimizeAdapter writingPolishedAdapter = new EmailOptimizeAdapter(WatchActivity.this, writingPolishedList);
        rv_writing_polished.setAdapter(writingPolishedAdapter);
        writingPolishedAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub selectSub, int index) {
                // Tapping flips the toggle and sets or clears the polish label on the item.
                if (writingPolishedList != null && writingPolishedList.size() > 0) {
                    if (index < writingPolishedList.size()) {
                        if (selectSub.isSelect()) {
                            bean.setWritingPolished("");
                        } else {
                            bean.setWritingPolished(FolderUtils.getStringById(R.string.ai_email_writing_polished));
                        }

                        writingPolishedList.get(index).setSelect(!selectSub.isSelect());
                        writingPolishedAdapter.setData(writingPolishedList);
                    }
                }
            }
        });

        // Five length options with auto preselected; a stored choice other than auto moves the
        // selection to the matching label.
        List<LocalAISelectSub> adjustLengthList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalAISelectSub subSelect = new LocalAISelectSub();
            subSelect.setSelect(false);
            subSelect.setType(i);
            if (i == 0) {
                subSelect.setSelect(true);
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_auto));
            } else if (i == 1) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_short));
            } else if (i == 2) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_intermediate));
            } else if (i == 3) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_long));
            } else {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_longer));
            }
            adjustLengthList.add(subSelect);
        }

        // A stored length that matches no label leaves every option unselected.
        if (!TextUtils.isEmpty(bean.getLengthType()) && !FolderUtils.getStringById(R.string.ai_email_auto).equals(bean.getLengthType())) {
            for (int i = 0; i < adjustLengthList.size(); i++) {
                LocalAISelectSub subSelect = adjustLengthList.get(i);
                if (subSelect.getSubject().equals(bean.getLengthType())) {
                    subSelect.setSelect(true);
                } else {
                    subSelect.setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter adjustLengthAdapter = new EmailOptimizeAdapter(WatchActivity.this, adjustLengthList);
        rv_adjust_length.setAdapter(adjustLengthAdapter);
        adjustLengthAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub selectSub, int index) {
                if (adjustLengthList != null && adjustLengthList.size() > 0) {
                    if (index < adjustLengthList.size()) {
                        for (int i = 0; i < adjustLengthList.size(); i++) {
                            // Single choice: the tapped index is selected and all others cleared,
                            // then the label is stored on the item.
                            if (index == i) {
                                adjustLengthList.get(i).setSelect(true);
                            } else {
                                adjustLengthList.get(i).setSelect(false);
                            }
                        }
                        bean.setLengthType(selectSub.getSubject());
                        adjustLengthAdapter.setData(adjustLengthList);
                    }
                }
            }
        });

        // Tone uses the same five-slot scheme, with auto first.
        List<LocalAISelectSub> changeToneList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LocalAISelectSub subSelect = new LocalAISelectSub();
            subSelect.setSelect(false);
            subSelect.setType(i);
            if (i == 0) {
                subSelect.setSelect(true);
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_auto));
            } else if (i == 1) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_profession));
            } else if (i == 2) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_formal));
            } else if (i == 3) {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_amicable));
            } else {
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_respect));
            }
            changeToneList.add(subSelect);
        }

        if (!TextUtils.isEmpty(bean.getTone()) && !FolderUtils.getStringById(R.string.ai_email_auto).equals(bean.getTone())) {
            for (int i = 0; i < changeToneList.size(); i++) {
                LocalAISelectSub subSelect = changeToneList.get(i);
                if (subSelect.getSubject().equals(bean.getTone())) {
                    subSelect.setSelect(true);
                } else {
                    subSelect.setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter toneAdapter = new EmailOptimizeAdapter(WatchActivity.this, changeToneList);
        rv_change_tone.setAdapter(toneAdapter);
        toneAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub selectSub, int index) {
                if (changeToneList != null && changeToneList.size() > 0) {
                    if (index < changeToneList.size()) {
                        for (int i = 0; i < changeToneList.size(); i++) {
                            if (index == i) {
                                changeToneList.get(i).setSelect(true);
                            } else {
                                changeToneList.get(i).setSelect(false);
                            }
                        }
                        bean.setTone(selectSub.getSubject());
                        toneAdapter.setData(changeToneList);
                    }
                }
            }
        });

        // Two language options with Chinese preselected, unless the item already names one.
        List<LocalAISelectSub> languageList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            LocalAISelectSub subSelect = new LocalAISelectSub();
            subSelect.setType(i);
            if (i == 0) {
                subSelect.setSelect(true);
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_chinese));
            } else {
                subSelect.setSelect(false);
                subSelect.setSubject(FolderUtils.getStringById(R.string.ai_email_english));
            }
            languageList.add(subSelect);
        }

        // Any stored language is compared with both labels, so an unknown value leaves neither
        // selected.
        if (!TextUtils.isEmpty(bean.getLanguageType())) {
            for (int i = 0; i < languageList.size(); i++) {
                LocalAISelectSub subSelect = languageList.get(i);
                if (subSelect.getSubject().equals(bean.getLanguageType())) {
                    subSelect.setSelect(true);
                } else {
                    subSelect.setSelect(false);
                }
            }
        }

        EmailOptimizeAdapter switchLanguageAdapter = new EmailOptimizeAdapter(WatchActivity.this, languageList);
        rv_switch_language.setAdapter(switchLanguageAdapter);
        switchLanguageAdapter.setOPCallback(new EmailOptimizeAdapter.OnOpItemClickListener() {
            @Override
            public void onItemClick(LocalAISelectSub selectSub, int index) {
                if (languageList != null && languageList.size() > 0) {
                    if (index < languageList.size()) {
                        for (int i = 0; i < languageList.size(); i++) {
                            if (index == i) {
                                languageList.get(i).setSelect(true);
                            } else {
                                languageList.get(i).setSelect(false);
                            }
                        }
                        bean.setLanguageType(selectSub.getSubject());
                        switchLanguageAdapter.setData(languageList);
                    }
                }
            }
        });

        tv_optimized_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_regenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is the summary dialog; every other type is a chat row, regenerated with
                // request type 5.
                if (type == 2) {
                    invokeRefreshSumStatus(WatchActivity.this, 0);
                    invokeSendSumRequest(WatchActivity.this, type, 0, bean);
                } else {
                    invokeSendRequest(WatchActivity.this, type, 5, bean, pos);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        // Touching outside does not close it, so the sheet is left only through cancel or
        // regenerate.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds a new AI reply dialog with an empty chat, the subject field filled from the header, a
     * 100-character subject limit and a 200-character question limit. Row actions apply an answer,
     * open polishing or regenerate. The new-message icon resets the chat, back and close ask
     * before discarding, and dismissing sets the shared stop flag.
     */
    private void showAiReplyEmailDialog() {
        aiReplyEmailDialog = new BottomSheetDialog(WatchActivity.this, R.style.BottomSheetDialog);
        View modelView = LayoutInflater.from(this).inflate(R.layout.ai_reply_email_dialog, null);
        ImageView iv_ai_write_dialog_back = modelView.findViewById(R.id.iv_ai_write_back);
        ImageView iv_ai_write_dialog_cancel = modelView.findViewById(R.id.iv_close_ai);
        tv_ai_reply_send = modelView.findViewById(R.id.tv_ai_reply_send);
        ImageView imv_ai_new_message = modelView.findViewById(R.id.iv_ai_new_message);
        tv_ai_reply_stop_generation = modelView.findViewById(R.id.tv_ai_reply_stop_generation);
        ImageView iv_ai_maximize = modelView.findViewById(R.id.iv_ai_maximize);
        et_ai_reply_keyword = modelView.findViewById(R.id.et_ai_reply_keyword);
        et_ai_reply_email_sub = modelView.findViewById(R.id.et_ai_reply_email_sub);
        ImageView iv_ai_reply = modelView.findViewById(R.id.iv_ai_reply);
        rv_ai_content_reply = modelView.findViewById(R.id.rv_ai_content_reply);
        if (LanguageUtil.isEnglish(WatchActivity.this)) {
            iv_ai_reply.setImageDrawable(getResources().getDrawable(R.drawable.ai_reply_log_en, null));
        } else {
            iv_ai_reply.setImageDrawable(getResources().getDrawable(R.drawable.ai_reply_log, null));
        }
        // The header subject fills the field and also becomes selectSub for new questions.
        if (tvSubject != null) {
            selectSub = tvSubject.getText().toString().trim();
            if (!TextUtils.isEmpty(selectSub)) {
                et_ai_reply_email_sub.setText(selectSub);
            }
        }

        // Every edit re-checks the limit and stores the trimmed subject.
        et_ai_reply_email_sub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString().trim();
                // Length is checked on the trimmed text but cut on the raw text, so 101 visible
                // characters become the first 100.
                if (!TextUtils.isEmpty(s)) {
                    int length = string.length();
                    if (length > 100) {
                        ToastUtil.show(WatchActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_three));
                        // 超过指定长度，截取前指定个字符作为 EditText 的文本内容
                        s.delete(100, length);
                    }
                    // The trimmed subject is stored in selectSub.
                    setSelectSub(WatchActivity.this,s.toString().trim());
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
                String string = s.toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    int length = string.length();
                    // The question limit is 200 characters, cut the same way.
                    if (length > 200) {
                        ToastUtil.show(WatchActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_four));
                        // 超过指定长度，截取前指定个字符作为 EditText 的文本内容
                        s.delete(200, length);
                    }
                }
            }
        });


        rv_ai_content_reply.setLayoutManager(new LinearLayoutManager(WatchActivity.this));
        // A new chat list and adapter each time the dialog opens.
        replyChatList = new ArrayList<>();
        aiReplyAdapter = new AiReplyEmailContentAdapter(WatchActivity.this, (ArrayList<AIChatListBean>) replyChatList);
        aiReplyAdapter.setMode(0);
        rv_ai_content_reply.setAdapter(aiReplyAdapter);

        // Applying an answer hands the row text to setAiContent.
        aiReplyAdapter.setApplyCallback(new AiReplyEmailContentAdapter.ApplyCallback() {
            @Override
            public void onApply(String content, AIChatListBean model, int position) {
                invokeSetAiContent(WatchActivity.this,content,model,position);
            }
        });

        aiReplyAdapter.setOptimizedCallback(new AiReplyEmailContentAdapter.OptimizedCallback() {
            @Override
            public void onOptimized(AIChatListBean model, int position) {
                invokeShowAiOptimizedPolishingDialog(WatchActivity.this,model, position, 1);
            }
        });

        // Regenerate resends the row's question with request type 4 at its position.
        aiReplyAdapter.setRegenerateCallback(new AiReplyEmailContentAdapter.RegenerateCallback() {
            @Override
            public void onRegenerate(AIChatListBean model, int position) {
                invokeSendRequest(WatchActivity.this,1, 4, model, position);
            }
        });

        // The adapter reports whether a reply is streaming, and that value becomes the shared stop
        // flag.
        aiReplyAdapter.setStopGenerationCallback(new AiReplyEmailContentAdapter.StopGenerationCallback() {
            @Override
            public void onStopGeneration(Boolean isReplying) {
                CodeLogin.stopInputStream = isReplying;
            }
        });
        // Type 1 asks before discarding, then reopens an empty dialog.
        imv_ai_new_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseReplyDialog(WatchActivity.this,1);
            }
        });
        // Back and close use type 0: confirm if needed, then close.
        iv_ai_write_dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseReplyDialog(WatchActivity.this,0);
            }
        });
        iv_ai_write_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseReplyDialog(WatchActivity.this,0);
            }
        });
        tv_ai_reply_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -100 is a placeholder; sendRequest replaces it with the last row for new
                // questions.
                invokeSendRequest(WatchActivity.this,1, 0, null, -100);
            }
        });
        // Sets the shared stop flag that ends the streaming answer.
        tv_ai_reply_stop_generation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeLogin.stopInputStream = (true);
            }
        });
        iv_ai_maximize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        aiReplyEmailDialog.setContentView(modelView);
        // Touching outside does not close the dialog.
        aiReplyEmailDialog.setCanceledOnTouchOutside(false);
        // Any dismissal stops an answer that is still streaming.
        aiReplyEmailDialog.setOnDismissListener(dialog -> stopInputOnAiReplyDismiss(dialog));
        aiReplyEmailDialog.show();
    }

    /**
     * Write-dialog counterpart of the reply dialog. Three suggestion prompts send request types 1
     * to 3, the send button sends type 0, and applying an answer calls setAiContent with 0, which
     * opens the editor with the generated mail.
     */
    private void showAiWriteEmailDialog() {
        aiWriteDialog = new BottomSheetDialog(WatchActivity.this, R.style.BottomSheetDialog);
        View modelView = LayoutInflater.from(this).inflate(R.layout.ai_write_email_dialog, null);
        ImageView iv_ai_write_dialog_back = modelView.findViewById(R.id.iv_ai_write_back);
        ImageView iv_ai_write_dialog_cancel = modelView.findViewById(R.id.iv_close_ai);
        rv_ai_content = modelView.findViewById(R.id.rv_ai_content);
        tv_ai_write_send = modelView.findViewById(R.id.tv_ai_write_send);
        TextView recommendedContentOne = modelView.findViewById(R.id.tv_recommended_content_one);
        TextView recommendedContentTwo = modelView.findViewById(R.id.tv_recommended_content_two);
        TextView recommendedContentThree = modelView.findViewById(R.id.tv_recommended_content_three);
        ImageView iv_ai_new_message = modelView.findViewById(R.id.iv_ai_new_message);
        tv_ai_stop_generation = modelView.findViewById(R.id.tv_ai_stop_generation);
        ImageView iv_ai_maximize = modelView.findViewById(R.id.iv_ai_maximize);
        et_ai_keyword = modelView.findViewById(R.id.et_ai_keyword);
        et_ai_email_sub = modelView.findViewById(R.id.et_ai_email_sub);
        ImageView iv_ai_identification = modelView.findViewById(R.id.iv_ai_identification);
        if (LanguageUtil.isEnglish(WatchActivity.this)) {
            iv_ai_identification.setImageDrawable(getResources().getDrawable(R.drawable.ai_write_email_en, null));
        } else {
            iv_ai_identification.setImageDrawable(getResources().getDrawable(R.drawable.ai_write_email, null));
        }

        // Same 100-character subject rule as the reply dialog.
        et_ai_email_sub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    int length = string.length();
                    if (length > 100) {
                        ToastUtil.show(WatchActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_three));
                        // 超过指定长度，截取前指定个字符作为 EditText 的文本内容
                        s.delete(100, length);
                    }

                    setSelectSub(WatchActivity.this, s.toString().trim());
                }
            }
        });
        et_ai_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    int length = string.length();
                    if (length > 200) {
                        ToastUtil.show(WatchActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_four));
                        // 超过指定长度，截取前指定个字符作为 EditText 的文本内容
                        s.delete(200, length);
                    }
                }
            }
        });

        rv_ai_content.setLayoutManager(new LinearLayoutManager(WatchActivity.this));
        // A new chat list and adapter each time the dialog opens.
        chatList = new ArrayList<>();
        aiWriteAdapter = new AiEmailContentAdapter(WatchActivity.this, (ArrayList<AIChatListBean>) chatList);
        rv_ai_content.setAdapter(aiWriteAdapter);

        // Always passes 0, so an applied answer becomes a new mail.
        aiWriteAdapter.setApplyCallback(new AiEmailContentAdapter.ApplyCallback() {
            @Override
            public void onApply(String content, AIChatListBean model) {
                invokeSetAiContent(WatchActivity.this, content, model, 0);
            }
        });
        aiWriteAdapter.setOptimizedCallback(new AiEmailContentAdapter.OptimizedCallback() {
            @Override
            public void onOptimized(AIChatListBean model, int position) {
                invokeShowAiOptimizedPolishingDialog(WatchActivity.this, model, position, 0);
            }
        });

        // Regenerate uses request type 4 on the write chat.
        aiWriteAdapter.setRegenerateCallback(new AiEmailContentAdapter.RegenerateCallback() {
            @Override
            public void onRegenerate(AIChatListBean model, int position) {
                invokeSendRequest(WatchActivity.this, 0, 4, model, position);
            }
        });

        aiWriteAdapter.setStopGenerationCallback(new AiEmailContentAdapter.StopGenerationCallback() {
            @Override
            public void onStopGeneration(Boolean isType) {
                CodeLogin.stopInputStream = isType;
            }
        });
        // Type 1 asks before discarding and reopens an empty write dialog.
        iv_ai_new_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseWriteDialog(WatchActivity.this, 1);
            }
        });
        iv_ai_write_dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseWriteDialog(WatchActivity.this, 0);
            }
        });
        iv_ai_write_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeCloseWriteDialog(WatchActivity.this, 0);
            }
        });
        tv_ai_write_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSendRequest(WatchActivity.this, 0, 0, null, -100);
            }
        });
        tv_ai_stop_generation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeLogin.stopInputStream = (true);
            }
        });
        iv_ai_maximize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The three suggestion rows send prompt types 1, 2 and 3.
        recommendedContentOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSendRequest(WatchActivity.this, 0, 1, null, -100);
            }
        });
        recommendedContentTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSendRequest(WatchActivity.this,0, 2, null, -100);
            }
        });
        recommendedContentThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeSendRequest(WatchActivity.this,0, 3, null, -100);
            }
        });
        aiWriteDialog.setContentView(modelView);
        aiWriteDialog.setCanceledOnTouchOutside(false);
        // Any dismissal stops an answer that is still streaming.
        aiWriteDialog.setOnDismissListener(dialog -> stopInputOnAiWriteDismiss(dialog));
        aiWriteDialog.show();
    }


    private void showAttachment() {
        // 收起标题栏并滚动到底部
        appBarLayout.setExpanded(false, true);
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * For a group mail the user sent, viewed from the sent folder, with revocation enabled, it
     * replaces reply, reply-all and forward with the revoke-key button and shows how many
     * recipients read it. Otherwise the normal buttons show, plus a tip for password mails the
     * user sent. Nothing happens when both the sender and the account are empty.
     */
    private void showBottomButton() {
        String senderAddress = localMsg.getSenderAddress();
        String currentMailFolderName = SharePreferenceUtil.getCurrentMailFolderName(this);
        EmailKit.Config config = EmailApplication.getConfig();
        String userName = "";
        if (config != null) {
            userName = config.getAccount();
        }
        // userName may be empty while the sender is not; the equality tests below then fail.
        if (TextUtils.isEmpty(senderAddress) && TextUtils.isEmpty(userName)) {
            return;
        }
        // The folder is compared by display name, and password mails never get the revoke button.
        if (!TextUtils.isEmpty(groupKeyId) && userName.equals(senderAddress) && currentMailFolderName.equals(getResources().getString(R.string.email_sent)) && !isCommandMail && !LanguageUtil.isRevocationDisabled()) {
            reRevocationKey.setVisibility(View.VISIBLE);
            reMsgAnswer.setVisibility(View.GONE);
            reMsgReplyAll.setVisibility(View.GONE);
            reMsgTransmit.setVisibility(View.GONE);
            // The read summary needs a non-empty recipient list.
            if (sendList != null && sendList.size() > 0) {
                ll_en_mail_read_status.setVisibility(View.VISIBLE);
                String readNum;
                // '--' stands in while no recipient has read the mail.
                if (haveReadNum != 0) {
                    readNum = haveReadNum + "";
                } else {
                    readNum = "--";
                }
                // Three recipients with one reader reads as: Send to 3 recipient, 1 of whom has
                // viewed your message.
                if (LanguageUtil.isEnglish(this)) {
                    tv_email_send_num.setText(Html.fromHtml("<font color='#848587' font-size='12px'>Send to </font>" +
                            "<font color='#07C160' font-size='12px' >" + sendList.size() + "</font>" +
                            "<font color='#848587' font-size='12px'> recipient，</font>" +
                            "<font color='#07C160' font-size='12px' bold>" + readNum + "</font>" +
                            "<font color='#848587' font-size='12px'> of whom has viewed your message.</font>"));
                } else {
                    tv_email_send_num.setText(Html.fromHtml("<font color='#848587' font-size='12px'>发送给 </font>" +
                            "<font color='#07C160' font-size='12px' >" + sendList.size() + "</font>" +
                            "<font color='#848587' font-size='12px'> 个收件人，其中 </font>" +
                            "<font color='#07C160' font-size='12px' bold>" + readNum + "</font>" +
                            "<font color='#848587' font-size='12px'> 人已查阅您的邮件。</font>"));
                }
            } else {
                ll_en_mail_read_status.setVisibility(View.GONE);
            }
        } else {
            ll_en_mail_read_status.setVisibility(View.GONE);
            reRevocationKey.setVisibility(View.GONE);
            reMsgAnswer.setVisibility(View.VISIBLE);
            reMsgReplyAll.setVisibility(View.VISIBLE);
            reMsgTransmit.setVisibility(View.VISIBLE);
            // The password tip shows only for password mails the user sent, viewed from the sent
            // folder.
            if (isCommandMail && userName.equals(senderAddress) && currentMailFolderName.equals(getResources().getString(R.string.email_sent))) {
                ll_command_tip.setVisibility(View.VISIBLE);
            } else {
                ll_command_tip.setVisibility(View.GONE);
            }
        }


    }

    // 附件名只保留最后一级文件名，保存位置始终在附件目录内
    private static String localFileName(String name) {
        // File.getName keeps the last '/'-separated segment, so x/y/z.pdf gives z.pdf.
        if (name == null) {
            return null;
        }
        String baseName = new File(name).getName();
        // '.' or '..' become '_', so the saved path cannot name the folder itself or its parent.
        if (baseName.equals(".") || baseName.equals("..")) {
            return "_";
        }
        return baseName;
    }

    // 显示云附件下载窗口
    private void showCloudFileDownloadDialog(int position) {
        // Opens or downloads the cloud file at position. A saved copy with a non-empty file opens
        // directly. Otherwise every entry gets the message uid, a final path in the external
        // attachments folder and an encrypted path in downloadPath. Plain mails download straight
        // to the final path; group and password mails first confirm, then download to the
        // encrypted path when online.
        if (uid <= 0) {
            return;
        }

        //先检测数据库中是否存在 且本地文件存在这个附件
        if (position < cloudFileList.size()) {
            // Saved copies are looked up in the database by uid and fid.
            String fid = cloudFileList.get(position).getFid();
            LocalCloudFile localCloudFile = LitePal.where("uid= ? and fid = ?", String.valueOf(uid), fid).findFirst(LocalCloudFile.class);
            // A record with a path counts only if the file exists and is not empty.
            if (localCloudFile != null && !TextUtils.isEmpty(localCloudFile.getPath())) {
                File file = new File(localCloudFile.getPath());
                if (file.exists() && file.length() > 0) {
                    FileOpenUtil.openFile(this, file, null);
                    return;
                }
            }
        }

        // The relative folder is package, user, account, folder and uid under external storage.
        String path = getPackageName() + "/attachments/" + SharePreferenceUtil.getUserAccount(this) + "/" + account + "/" + localMsg.getFolderName() + "/" + localMsg.getUID() + "/";
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + path;
        File dir = new File(dirPath);
        // A folder that cannot be created stops the download with a message.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                // 目录不存在且创建失败，提示创建失败
                showMessage(FolderUtils.getStringById(R.string.common_create_folder_failed), true);
                return;
            }
        }
        //设置保存路径
        for (int i = 0; i < cloudFileList.size(); i++) {
            // Paths are set on every entry, not only the clicked one.
            LocalCloudFile localCloudFile = cloudFileList.get(i);
            localCloudFile.setUID(uid);
            String localName = localFileName(localCloudFile.getName());
            localCloudFile.setPath(dirPath + localName);
            // The encrypted copy goes to this message's temp folder under the same name.
            localCloudFile.setEncryptPath(downloadPath + localName);
        }


        if (position < cloudFileList.size()) {
            String fileName = cloudFileList.get(position).getName();
            // Plain cloud files need no key, so they download without confirmation.
            if (TextUtils.isEmpty(groupKeyId) && !isCommandMail) {
                cloudFileDownload(position, fileName, cloudFileList.get(position).getPath(), cloudFileList.get(position).getFid(), cloudFileList.get(position).getSize());
            } else {
                // Encrypted files ask first and name the target folder in the message.
                ClearCacheDialog dialog = new ClearCacheDialog(this);
                dialog.show();
                String title = "是否下载并解密  " + fileName + "  文件？";
                String contentRelay = "该附件解密后将被保存至" + path + "文件夹下，请妥善保管（" + fileName + "）解密文件。";
                if (LanguageUtil.isEnglish(this)) {
                    title = "Do you want to download and decrypt" + fileName + "files?";
                    contentRelay = "The attachment will be saved to the" + dirPath + "folder after decryption, please keep (" + fileName + ") the decrypted file properly.";
                }
                dialog.setDialogTitle(title);
                dialog.setDialogContent(contentRelay);
                dialog.setCancelText(FolderUtils.getStringById(R.string.common_no));
                dialog.setConfirmText(FolderUtils.getStringById(R.string.common_yes));
                dialog.setCancelClickListener(new ClearCacheDialog.CancelClickListener() {
                    @Override
                    public void onCancelClick() {
                        dialog.dismiss();
                    }
                });
                dialog.setSaveClickListener(new ClearCacheDialog.SaveClickListener() {
                    @Override
                    public void SaveOnClick() {
                        dialog.dismiss();
                        // 下载云附件
                        if (NetworkUtil.isNetworkAvailable(WatchActivity.this)) {
                            // Downloads to the encrypted path; decryption follows through the
                            // progress callback.
                            invokeCloudFileDownload(WatchActivity.this,position, fileName, cloudFileList.get(position).getEncryptPath(), cloudFileList.get(position).getFid(), cloudFileList.get(position).getSize());
                        } else {
                            WatchActivity.this.showMessage(getResources().getString(R.string.watch_no_network_check), true);
                        }
                    }
                });
            }
        }
    }

	/**
	 * Shows the password form in place of the body, with a styled line naming the sender. The
	 * confirm button is highlighted while the trimmed input is 6 to 12 characters long, and on tap
	 * the same range is enforced before decryptCommand runs.
	 */
	private void showCommandInput() {
		ll_watch_command_parent.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		// Font size is 12 dp in pixels, written into the HTML font tags.
		String fontSize = ScreenUtil2.dp2px(WatchActivity.this, 12)+"";
		String enterpriseName = getResources().getString(R.string.common_gd);
		if (LanguageUtil.isEnglish(WatchActivity.this)){
			tv_command_title.setText(Html.fromHtml("<font color='#323233' font-size='"+fontSize+"px'>"+"This is a password email sent to you by "+"</font>"+"<font color='#1473E6' font-size='"+fontSize+"px' >"+localMsg.getSenderAddress()+"</font>"+"<font color='#323233' font-size='"+fontSize+"px'>"+" through "+enterpriseName+" Mail. "+"</font>"));
		}else {
			tv_command_title.setText(Html.fromHtml("<font color='#323233' font-size='"+fontSize+"px'>"+"这是由 "+"</font>"+"<font color='#1473E6' font-size='"+fontSize+"px' >"+localMsg.getSenderAddress()+"</font>"+"<font color='#323233' font-size='"+fontSize+"px'>"+" 通过"+enterpriseName+"密邮发给您的口令邮件。 "+"</font>"));
		}

		// The hint is sized at 14 dip through an absolute size span.
		SpannableString spannableString = new SpannableString(getResources().getString(R.string.watch_enter_password));
		AbsoluteSizeSpan ageSizeSpan = new AbsoluteSizeSpan(14, true);
		spannableString.setSpan(ageSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_command.setHint(spannableString);
		et_command.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				String pwd = s.toString().trim();
				// abc123, with 6 characters, highlights the button; abc12, with 5, does not.
				if (!TextUtils.isEmpty(pwd) && (pwd.length() >= 6 && pwd.length() <= 12)) {
					tv_command_sure.setTextColor(getColor(R.color.blue_theme_color));
					tv_command_sure.setBackground(getDrawable(R.drawable.key_type_selected_bg_border));
				} else {
					tv_command_sure.setTextColor(getColor(R.color.select_user_item_text));
					tv_command_sure.setBackground(getDrawable(R.drawable.watch_command_sure_bg_border));
				}
			}
		});

		tv_command_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed input becomes commandText before any check.
				setCommandText(WatchActivity.this,getEtCommand(WatchActivity.this).getText().toString().trim());
				if(TextUtils.isEmpty(getCommandText(WatchActivity.this))){
					ToastUtil.show(WatchActivity.this, getResources().getString(R.string.edit_mail_password_cannot_empty));
				}else {
					// Out-of-range lengths get a tip, and decryption is not attempted.
					if (getCommandText(WatchActivity.this).length() < 6 || getCommandText(WatchActivity.this).length() > 12){
						ToastUtil.show(WatchActivity.this, getResources().getString(R.string.edit_mail_password_length));
					}else {
						invokeDecryptCommand(WatchActivity.this);
					}
				}
			}
		});
	}

	/**
	 * Toggles the folder sheet; initFolderDialog must have built it.
	 */
	private void showHideFolder() {
		if (folderDialog.isShowing()) {
			folderDialog.dismiss();
		} else {
			folderDialog.show();
		}
	}

	/**
	 * Toggles the more sheet; initMoreDialog must have built it.
	 */
	private void showHideMore() {
		if (moreDialog.isShowing()) {
			moreDialog.dismiss();
		} else {
			moreDialog.show();
		}
	}

	/**
	 * Opens the summary (type 0) or translation (type 1) dialog and starts the first request at
	 * once. The body must have visible text once the HTML is stripped. Translation hides the
	 * polish entry. Regenerate and generate reset the buttons and resend. The apply buttons reply
	 * or reply-all with the edited result through setAiContent with 3 or 4.
	 */
	public void showAiSumEmailDialog(int type) {
		// A mail with no body text cannot be summarized.
		if(TextUtils.isEmpty(text)){
			showMessage(FolderUtils.getStringById(R.string.ai_copy_tip_two),false);
			return;
		}
		// Plain text of the current body is what the AI receives.
		String emailText = HtmlTextHelper.toPlainText(text);
		if (TextUtils.isEmpty(emailText)){
			showMessage(FolderUtils.getStringById(R.string.ai_copy_tip_two),false);
			return;
		}
		// A new dialog each time; its views replace the fields from the previous one.
		aiSumEmailDialog = new BottomSheetDialog(WatchActivity.this, R.style.BottomSheetDialog);
		View contentView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.ai_sum_email_dialog, null);
		ImageView iv_ai_write_back = contentView.findViewById(R.id.iv_ai_write_back);
		ImageView iv_close_ai = contentView.findViewById(R.id.iv_close_ai);
		ImageView iv_ai_new_message = contentView.findViewById(R.id.iv_ai_new_message);
		TextView tvTitle = contentView.findViewById(R.id.tv_ai_sum_email_sub);

		et_ai_sum_result = contentView.findViewById(R.id.et_ai_sum_result);
		iv_ai_sum_loading = contentView.findViewById(R.id.iv_ai_loading);
		tv_ai_sum_generate = contentView.findViewById(R.id.tv_ai_sum_generate);
		tv_ai_sum_stop_generation = contentView.findViewById(R.id.tv_ai_sum_stop_generation);
		rl_ai_sum_result_tool = contentView.findViewById(R.id.rl_ai_sum_result_tool);
		iv_ai_sum_copy = contentView.findViewById(R.id.iv_ai_sum_copy);
		iv_ai_sum_regenerate = contentView.findViewById(R.id.iv_ai_sum_regenerate);
		LinearLayout llApplyReply = contentView.findViewById(R.id.ll_ai_apply_reply);
		LinearLayout llApplyReplyAll = contentView.findViewById(R.id.ll_ai_apply_reply_all);
		LinearLayout llSumContent = contentView.findViewById(R.id.ll_ai_sum_content);
		TextView tvSumContent = contentView.findViewById(R.id.tv_ai_sum_content);
		ImageView iv_ai_sum = contentView.findViewById(R.id.iv_ai_sum);
		// Translation swaps the header logo.
		if (type == 1){
			Drawable drawable = getResources().getDrawable(R.drawable.ai_translate_log, null);
			iv_ai_sum.setImageDrawable(drawable);
		}

		String subjectText = FolderUtils.getStringById(R.string.common_none);
		if (tvSubject != null) {
			subjectText = tvSubject.getText().toString().trim();
			if (!TextUtils.isEmpty(subjectText)) {
				tvTitle.setText(subjectText);
			}
		}
		// The item carries the subject and body for this request and for regeneration.
		AIChatListBean chatBean = new AIChatListBean();
		chatBean.setLoading(0);
		chatBean.setSubject(subjectText);
		chatBean.setEmailContent(emailText);
		LinearLayout llOp = contentView.findViewById(R.id.ll_ai_op);
		// Translation has no polishing options.
		if (type == 1){
			llOp.setVisibility(View.GONE);
		}else {
			llOp.setVisibility(View.VISIBLE);

			llOp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invokeShowAiOptimizedPolishingDialog(WatchActivity.this,chatBean,0,2);
				}
			});
		}
		// The first request starts before the dialog is shown; its views are already bound.
		sendSumRequest(0, type,chatBean);
		// Sets the shared stop flag that ends the stream.
		tv_ai_sum_stop_generation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeLogin.stopInputStream = true;
			}
		});

		iv_ai_sum_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = getEtAiSumResult(WatchActivity.this).getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					ToastUtil2.showFailure(WatchActivity.this, FolderUtils.getStringById(R.string.ai_copy_tip_two));
					return;
				}
				// Copies the trimmed result to the clipboard as plain text.
				ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData myClip = ClipData.newPlainText(null, text);
				myClipboard.setPrimaryClip(myClip);
				ToastUtil2.showSuccess(WatchActivity.this, FolderUtils.getStringById(R.string.ai_copy_tip));
			}
		});
		// Regenerate and generate both resend with showType 0, so polishing choices are not
		// applied; only the polishing dialog sends showType 2.
		iv_ai_sum_regenerate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeRefreshSumStatus(WatchActivity.this, 0);
				invokeSendSumRequest(WatchActivity.this, 0,type,chatBean);
			}
		});
		tv_ai_sum_generate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeRefreshSumStatus(WatchActivity.this, 0);
				invokeSendSumRequest(WatchActivity.this, 0,type,chatBean);
			}
		});
		// Reply and reply-all use whatever text the user left in the result box.
		llApplyReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sumContent = getEtAiSumResult(WatchActivity.this).getText().toString().trim();
				invokeSetAiContent(WatchActivity.this, sumContent,chatBean,3);
			}
		});
		llApplyReplyAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sumContent = getEtAiSumResult(WatchActivity.this).getText().toString().trim();
				invokeSetAiContent(WatchActivity.this,sumContent,chatBean, 4);
			}
		});
		// Type 1 asks before discarding and reopens a new summary.
		iv_ai_new_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeCloseSumDialog(WatchActivity.this, 1);
			}
		});

		iv_ai_write_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeCloseSumDialog(WatchActivity.this, 0);
			}
		});
		iv_close_ai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeCloseSumDialog(WatchActivity.this, 0);
			}
		});
		aiSumEmailDialog.setContentView(contentView);
		aiSumEmailDialog.setCanceledOnTouchOutside(false);
		// Any dismissal stops an answer that is still streaming.
		aiSumEmailDialog.setOnDismissListener(dialogInterface -> stopInputOnAiSumDismiss(dialogInterface));
		aiSumEmailDialog.show();
	}

	/**
	 * Builds a forward draft with empty recipients, the prefixed subject and the quoted body, and
	 * opens the editor as type 2. Mails whose forward flag is "false", or whose body is over
	 * 349525 characters, are refused. Like replyMessage, it fetches the plain cloud-file key first
	 * when the forward must stay encrypted and none is cached.
	 */
	private void transmitMsg() {
		if (moreDialog != null) {
			moreDialog.dismiss();
		}
		// A mail marked not forwardable is refused with a tip.
		if ("false".equals(localMsg.getXForward())) {
			showMessage(getResources().getString(R.string.watch_email_tip_six), false);
			return;
		}
		String text = localMsg.getText();
		// Same length limit as replies.
		if (text.length() > 349525) {
			showMessage(getResources().getString(R.string.watch_password_email_tip_five), false);
			return;
		}
		Set<String> attachmentSet = new LinkedHashSet<>();
		String address = localMsg.getSenderAddress();
		attachmentSet.add(address);
		// The stored prefix is converted with code 2 for forwarding.
		String prefix = TextUtil.convert(SharePreferenceUtil.getReplyTransmitPre(this), 2);
		// prefix ++ mime subject
		String subject =
				TextUtils.isEmpty(PartUtil.decodeText(localMsg.getSubject()))?getResources().getString(R.string.watch_subject_free):PartUtil.decodeText(localMsg.getSubject());
		// Falls back to the no-subject text if decoding returns null.
		if (subject == null) {
			subject = getResources().getString(R.string.watch_subject_free);
		}
		// The quoted body includes the signature and the original.
		Draft draft = new Draft().setSubject(prefix + subject).setText(LocalDataHelper.buildForwardText(localMsg, true, prefix, signText,""));
		// Group mails forward encrypted; password mails are flagged as command mails.
		if (TextUtils.isEmpty(groupKeyId)) {
			draft.setEncrypt(false);
			if (isCommandMail) {
				draft.setCommandMail(true);
			}
		} else {
			draft.setEncrypt(true);
		}
		// Command key and salt feed the key request for password mails.
		String commandKey = "";
		String salt = "";
		if (localMsg != null) {
			commandKey = localMsg.getCommandKey();
			salt = localMsg.getSalt();
			draft.setOriginalText(localMsg.getText());
			draft.setUid(localMsg.getUID());
			draft.setFolderName(localMsg.getFolderName());
			String fid = localMsg.getFid();
			if (!TextUtils.isEmpty(fid)) {
				draft.setFid(fid);
			}
		}
		if (cloudFileList != null && cloudFileList.size() > 0) { // 有 云附件
			if (isCommandMail || draft.isEncrypt()) { // 加密转发
				if (decryptFileKey == null || decryptFileKey.length != 16) { // 没有密钥，就去获取密钥
					TextDecoder.decode(isCommandMail ? 2 : 1, cloudFileList.get(0).getFileKey(), groupKeyId, commandSessionHandle, commandKey, salt, new TextDecoder.Callback() {
						@Override
						public void onFailed(String msg) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									WatchActivity.this.showMessage(msg, false);
								}
							});
						}

						@Override
						public void onSuccess(byte[] randomKey) {
							setDecryptFileKey(WatchActivity.this,randomKey);
							draft.setFileKey(randomKey); // 保存 解密的 附件密钥
							goSendActivity(draft, 2);
						}
					});
					return;
				}
			}
		}
		// Without encrypted cloud files, the cached key, possibly null, goes with the draft.
		draft.setFileKey(decryptFileKey);
		goSendActivity(draft, 2);
	}

	/**
	 * 保存内容到本地，采用webview 加载本地html的方式
	 */
	private void webviewLoadBigContent() {
		FileWriter fw = null;
		try {
			// Bodies over textSizeLimit are written as a wrapped page to a per-folder file named
			// uid.html and loaded by file URL; shorter bodies are passed as a string. In both
			// cases richTextTwo follows on the UI thread.
			if (text.length() > textSizeLimit) {
				String SDPATH = Environment.getDataDirectory().getPath();
				String name=SharePreferenceUtil.getUserAccount(WatchActivity.this);
				// Folder: data directory, package, user, attachments/mailBigText, account and
				// folder.
				final String saveBigTextPath =SDPATH+ "/data/" + getPackageName()+"/"+name  + "/attachments/mailBigText/" + account + "/" + folderName + "/";
				File saveBigTextFolder = new File(saveBigTextPath);
				if (!saveBigTextFolder.exists()) {
					saveBigTextFolder.mkdirs();
				}
				// One file per uid, so the same message reuses its page.
				final String fileName = uid + ".html";
				final String filePath = saveBigTextPath + fileName;
				final File file = new File(filePath);
				// An existing file is reused unless it is under half the body length: a
				// 200000-byte file for a 600000-character body is rewritten.
				if (!file.exists()) {
					fw = new FileWriter(filePath);
					fw.write(adaptScreen(text));
				} else {
					if (file.length() < text.length()/2) {
						file.delete();
						fw = new FileWriter(filePath);
						fw.write(adaptScreen(text));
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A missing file falls back to an empty wrapped page.
						if (file.exists()) {
							getWebView(WatchActivity.this).loadUrl("file://" + filePath);
						} else {
							String html = invokeAdaptScreen(WatchActivity.this,"");
							getWebView(WatchActivity.this).loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
						}
						invokeRichTextTwo(WatchActivity.this);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Short bodies are wrapped on the UI thread from the current text.
						String content = adaptScreen(getText2(WatchActivity.this));
						if (TextUtils.isEmpty(content)) {
							content = "";
						}
						getWebView(WatchActivity.this).loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
						invokeRichTextTwo(WatchActivity.this);
					}
				});
			}
		} catch (IOException e) {
			// 保存HTML文件时出错，不加载页面
		}finally {
			// Closing the writer flushes what was written to the page file.
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Forwards only to the write adapter, and does nothing before the write dialog has been
	 * opened.
	 */
	private void stopPlay(int position) {
		if (aiWriteAdapter != null) {
			aiWriteAdapter.stopPlay(position);
		}
	}


	/**
	 * For a group mail the user sent, viewed from the sent folder, requests the group member list
	 * and read records unless group queries are disabled. The onMessageEvent handlers below
	 * consume the GetGroupMembers and ApplyRecordsWithGroupID events.
	 */
	private void verifyData() {
		String sender = localMsg.getSenderAddress();
		String message = SharePreferenceUtil.getCurrentMailFolderName(this);
		String account = "";
		EmailKit.Config config = EmailApplication.getConfig();
		if (config != null) {
			account = config.getAccount();
		}
		// Skipped only when both the sender and the account are empty.
		if (!TextUtils.isEmpty(sender) || !TextUtils.isEmpty(account)) {
			if (!TextUtils.isEmpty(groupKeyId) && account.equals(sender) && message.equals(getResources().getString(R.string.email_sent))) {
				if (!LanguageUtil.isGroupQueryDisabled()) {
					// Both requests use the message's group key id; the second passes 1.
					CipherCache.getInquireGroupMembers(groupKeyId);
					CipherCache.getApplyRecordsWithGroupID(groupKeyId, 1);
				}
			}
		}
	}

	/**
	 * Replaces every occurrence of one string in the body, saves the result and reloads the page
	 * on the UI thread; richTextTwo and showRichImage use it to swap cid or URL references for
	 * local files.
	 */
	private void updateMessageContentUI(String originalText, String decodeText) {
		text = text.replace(originalText, decodeText);
		localMsg.setText(text).save();
		runOnUiThread(() -> reloadWebContent());
	}

	/**
	 * Opens the read-status list for sendList; the cast needs sendList to be an ArrayList, which
	 * sendListData creates.
	 */
	private void viewEnEmailReadStatus() {
		Intent intent = new Intent(WatchActivity.this, EnEmailReadStatusActivity.class);
		intent.putParcelableArrayListExtra("sendList", (ArrayList<? extends Parcelable>) sendList);
		intent.putExtra("groupKeyId", groupKeyId);
		startActivity(intent);
	}
	/**
	 * Loads and shows the current message. It resets mail_load_err, creates this uid's folders and
	 * the draft label, then either fetches the message on the executor when no record exists or
	 * draws head, body, buttons and attachments from the record. sendListData and initMoreDialog
	 * run in both cases, so without a record they see the current lists before reloadInfo
	 * finishes.
	 */
	@Override
	public void onIdleFinish() {
		// Looks up the record only when none is held, so after a switch the neighbour record is
		// used as it is.
		if (localMsg==null) {
			localMsg = LocalDataHelper.findLocalMsg(folderName, uid);
		}
		// A new message starts with no fetch error, so a missing body is fetched again.
		mail_load_err = 0;
		// Folders are created before anything can save files into them.
		createFilePath();
		setLocalDraftInfo();
		// No local record: fetch, parse and save on the shared executor.
		if (localMsg == null) {
			obtainExecutor().execute(()->reloadInfoOnInit());
		} else {
			loadMessageHead();
			loadMessageBody();
			showBottomButton();
			// A count of "0" hides the strip; anything else goes to loadAttachFile.
			if("0".equals(localMsg.getAttachmentCount())){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						invokeSetAttachmentCount(WatchActivity.this, "0");
						getAttachmentListView(WatchActivity.this).setVisibility(View.GONE);
					}
				});
			}else {
				loadAttachFile(null);
			}
		}
		// Both run whether or not a record was found.
		sendListData();
		initMoreDialog();
	}

	/**
	 * Opens the mail-link sheet for an address clicked in the page, building the sheet on first
	 * use. The address is normalized before it is shown and before the write action uses it.
	 */
	private void showMailClick(String address) {
		if (mailLinkDialog == null) {
			initMailDialog();
		}
		String newAddress = HtmlTextHelper.normalizeAddress(address);
		tvMailAddress.setText(newAddress);
		// The write action captures this address; a later tap on another address sets a new one.
		writeMsg.setOnClickListener(view -> sendMailToAddress(newAddress, view)); // 写邮件
		mailLinkDialog.show();
	}

    /**
     * Sets up the screen: reads folder, uid and flags from the intent, opens the IMAP folder,
     * binds views, configures the WebView and its JavaScript bridge, wires clicks, and asks for
     * storage access if it is missing. onIdleFinish uses the views and the folder bound here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onIdlePrepare() {
        setContentView(R.layout.activity_watch);

        // A missing extra gives null, which flows into paths and the folder lookup.
        folderName = getIntent().getStringExtra("folderName");
        showMailNext = getIntent().getBooleanExtra("SHOW_MAIL_NEXT", true);
        // Defaults to -1 when the caller passes no uid.
        uid = getIntent().getLongExtra("uid", -1);
        sameMailServer = getIntent().getBooleanExtra("sameMailServer", true);
        mailType = getIntent().getStringExtra("mailType");

        signText = SharePreferenceUtil.getMsgSignText(this);
        try {
            // A missing config throws here and leaves account empty.
            account = EmailApplication.getConfig().getAccount().split("@")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The IMAP folder object is opened once for the screen; neighbour switches stay in the
        // same folder.
        folder = EmailKit.useIMAPService(EmailApplication.getConfig()).getFolder(folderName);

        tvSubject = findViewById(R.id.activity_watch_subject_tv);
        appBarLayout = findViewById(R.id.app_bar_layout);
        tvHeadTitle = findViewById(R.id.title_bar_title_tv);
        tvSendDate = findViewById(R.id.activity_watch_date_tv);
        rlLoadingContainer = findViewById(R.id.rl_loading_container);
        tvMsgState = findViewById(R.id.tv_msg_state);
        pbMsgLoading = findViewById(R.id.pb_msg_loading);
        attachmentListView = findViewById(R.id.activity_watch_attachment_rv);
        toContainer = findViewById(R.id.to_container);
        ccContainer = findViewById(R.id.cc_container);
        bcContainer = findViewById(R.id.bc_container);

        senderInfo = findViewById(R.id.sender_info);
        ivMsgAnswer = findViewById(R.id.iv_msg_answer);
        ivMsgMore = findViewById(R.id.iv_msg_more);
        vImagePre = findViewById(R.id.v_img_pre);

        ivMsgReplyAll = findViewById(R.id.iv_msg_reply_all);
        ivMsgTransmit = findViewById(R.id.iv_msg_transmit);
        back = findViewById(R.id.title_bar_back_iv);

        ivMsgNext = findViewById(R.id.iv_msg_next);
        ivMsgPre = findViewById(R.id.iv_msg_pre);
        headStar = findViewById(R.id.head_star);
        iv_msg_ai = findViewById(R.id.iv_msg_ai);
        ivLock = findViewById(R.id.iv_msg_encrypt_mark);
        tvLocalDraftInfo = findViewById(R.id.tv_local_draft_title);
        tvSenderHead = findViewById(R.id.tv_message_sender_head);
        tvSendTo = findViewById(R.id.tv_send_to);
        closeOpen = findViewById(R.id.tv_send_to_close_open);
        llSendToDetail = findViewById(R.id.ll_to_cc_detail);

        attachmentWrapper = findViewById(R.id.attachment_wrapper);
        attachmentCount = findViewById(R.id.attchment_count);
        toWrapper = findViewById(R.id.to_wrapper);
        ccWrapper = findViewById(R.id.cc_wrapper);
        bcWrapper = findViewById(R.id.bc_wrapper);
        ivDetailSameServer = findViewById(R.id.iv_detail_same_server);

        reMsgAnswer = findViewById(R.id.re_msg_answer);
        reMsgReplyAll = findViewById(R.id.re_msg_reply_all);
        reMsgTransmit = findViewById(R.id.re_msg_transmit);

        reRevocationKey = findViewById(R.id.re_revocation_key);
        tv_email_read_status = findViewById(R.id.tv_email_read_status);
        ll_en_mail_read_status = findViewById(R.id.ll_en_mail_read_status);
        ll_revocation_msg = findViewById(R.id.ll_revocation_msg);
        ll_revocation_tip_msg = findViewById(R.id.ll_revocation_tip_msg);
        tv_email_revocation_msg = findViewById(R.id.tv_email_revocation_msg);
        tv_email_send_num = findViewById(R.id.tv_email_send_num);
        vBlank = findViewById(R.id.v_blank);

        ll_watch_command_parent = findViewById(R.id.ll_watch_command_parent);
        tv_command_title = findViewById(R.id.tv_command_title);
        et_command = findViewById(R.id.et_command);
        tv_command_sure = findViewById(R.id.tv_command_sure);
        ll_watch_bottom_button = findViewById(R.id.ll_watch_bottom_button);
        ll_command_tip = findViewById(R.id.ll_command_tip);
        ll_mail_err_tip = findViewById(R.id.ll_mail_err_tip);
        ll_mail_content_err_tip = findViewById(R.id.ll_mail_content_err_tip);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Attachments scroll horizontally.
        attachmentListView.setLayoutManager(layoutManager);
        attachmentAdapter = new AttachmentAdapter(this);
        attachmentListView.setAdapter(attachmentAdapter);

        webView = findViewById(R.id.activity_watch_content_wv);
        scrollView = findViewById(R.id.nsv_container);
        // Records scroll position for the getter below.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                WatchActivity.setScrollViewPosition(WatchActivity.this, scrollY);
            }
        });

        // Mail type "1" shows a yellow corner mark; any other type except "0" and "4" a red one;
        // empty, "0" and "4" hide it.
        if (!TextUtils.isEmpty(mailType) && !"4".equals(mailType) && !"0".equals(mailType)) {
            ivDetailSameServer.setVisibility(View.VISIBLE);
            if ("1".equals(mailType)) {
                ivDetailSameServer.setBackgroundResource(R.drawable.triangle_left_top_yellow);
            } else {
                ivDetailSameServer.setBackgroundResource(R.drawable.triangle_left_top_red);
            }
        } else {
            ivDetailSameServer.setVisibility(View.GONE);
        }

        headHeight = ScreenUtil2.dp2px(this, 100);
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);   //支持自动加载图片
        // The click scripts injected after each page load need JavaScript.
        settings.setJavaScriptEnabled(true); //支持js
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setAllowContentAccess(true);
        settings.setUseWideViewPort(true); // 调整图片至适合webView大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
        settings.setSupportZoom(false); //不支持缩放
        settings.setBuiltInZoomControls(false); // 是否显示缩放按钮
        settings.setDisplayZoomControls(false);//隐藏缩放条
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The initial scale is a percentage, so 160 means 1.6 times.
        webView.setInitialScale(160);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the overlay as soon as loading passes 25 %.
                if (newProgress > 25) {
                    WatchActivity.invokeSetMessageLoadingState(WatchActivity.this, 6, "");
                }
            }
        });

        // MyWebViewClient injects the click scripts after each page load. They call the bridge
        // registered as window.imagelistener, so that name must match the scripts.
        webView.setWebViewClient(new MyWebViewClient());
        /**
         * 本地java方法添加到js中，可以供js调用
         */
        webView.addJavascriptInterface(new WebJsBridge(this), "imagelistener");

        // One shared listener serves every bottom and header button.
        ivMsgAnswer.setOnClickListener(clickListener);
        attachmentWrapper.setOnClickListener(clickListener);
        ivMsgMore.setOnClickListener(clickListener);
        back.setOnClickListener(clickListener);
        ivMsgNext.setOnClickListener(clickListener);
        ivMsgPre.setOnClickListener(clickListener);
        closeOpen.setOnClickListener(clickListener);
        ivMsgTransmit.setOnClickListener(clickListener);
        ivMsgReplyAll.setOnClickListener(clickListener);
        tvLocalDraftInfo.setOnClickListener(clickListener);
        headStar.setOnClickListener(clickListener);
        reRevocationKey.setOnClickListener(clickListener);
        tv_email_read_status.setOnClickListener(clickListener);
        // AI 入口
        if (AppConfig.aiEnabled.equals("1") && !LanguageUtil.isEnglish(this)) {
            iv_msg_ai.setVisibility(View.VISIBLE);
        } else {
            iv_msg_ai.setVisibility(View.GONE);
        }
        // The AI icon is wired even when hidden.
        iv_msg_ai.setOnClickListener(clickListener);
        // Read once; later theme changes are not picked up by this screen.
        themeColor = ThemeColorUtil.getThemeColor(this);
        // The folder sheet is built once per screen.
        initFolderDialog();
        initScrollListener();

        // Without neighbours, the previous button is removed from the layout and the next one only
        // hidden, so it keeps its space.
        if (!showMailNext) {
            try {
                ivMsgPre.setVisibility(View.GONE);
                ivMsgNext.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                LogUtil.debug(e.getMessage());
            }
        }
        // 获取存储访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// Android 11
            // On Android 11 and later all-files access is checked. Without it, the consent dialog
            // sends the user to the system setting for this package.
            if(Environment.isExternalStorageManager()){
                startService(new Intent(this, ImageLoadService.class));
            }else{
                // The prompt appears only while the user has not declined it before.
                if(SharePreferenceUtil.isShowPermissionApplication(this)){
                    PermissionDialog.show(this, getResources().getString(R.string.common_permission_title_storage), getResources().getString(R.string.common_permission_info_storage), new PermissionDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:"+getPackageName()));
                            startActivity(intent);
                        }
                    }, new PermissionDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            SharePreferenceUtil.setShowPermissionApplication(WatchActivity.this, false);
                        }
                    });
                }
            }
        } else {
            // Older versions use the runtime storage permission; the result comes back in
            // onRequestPermissionsResult.
            if (PermissionManager.checkStorage(this)) {
                startService(new Intent(this, ImageLoadService.class));
            } else {
                if(SharePreferenceUtil.isShowPermissionApplication(this)){
                    PermissionDialog.show(this, getResources().getString(R.string.common_permission_title_storage), getResources().getString(R.string.common_permission_info_storage), new PermissionDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionManager.requestStorage(WatchActivity.this);
                        }
                    }, new PermissionDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            SharePreferenceUtil.setShowPermissionApplication(WatchActivity.this, false);
                        }
                    });
                }
            }
        }

    }

    /**
     * Read-once mails are removed before the screen closes.
     */
    @Override
    public void onBackPressed() {
        firedEmail();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Blanks, detaches and destroys the WebView before the activity goes, then removes read-once
     * mails, cancels a pending download and closes the floating button.
     */
    @Override
    public void onDestroy() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.removeAllViews();
            // The field is cleared, so later code that checks for null skips the WebView.
            this.webView.destroy();
            this.webView = null;
        }
        // Second read-once check after onBackPressed.
        firedEmail();
        // 取消未完成的下载请求
        Call call = OKHttpDownloadUtil.currentCall;
        // Cancels the shared download call if one is in progress.
        if (call != null) {
            call.cancel();
        }
        try {
            // The floating button is closed only if it is showing.
            QuickReplyView quickButtonView = this.quickButtonView;
            if (quickButtonView != null && quickButtonView.isShowing()) {
                this.quickButtonView.dismiss();
                this.quickButtonView = null;
            }
        } catch (Throwable e) {
            LogUtil.error("WatchActivity onStop :" + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Sticky subscription: a draft event posted before this screen registered is still delivered,
     * so the draft label is current on open.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DraftSaveDeleteEvent event) {
        setLocalDraftInfo();
    }

    /**
     * Request code 200 with the first result 0, PERMISSION_GRANTED, starts the image service. Any
     * other result, including other request codes, shows the storage error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == 0) {
            startService(new Intent(this, ImageLoadService.class));
        } else {
            showMessage(getResources().getString(R.string.common_permission_err_storage), true);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so turning the switch off keeps the button away next time.
        autoLoad = SharePreferenceUtil.isShowQuickReply(this);
        if (autoLoad) {
            try {
                QuickReplyView quickButtonView = this.quickButtonView;
                // The floating button is created once, then only shown again.
                if (quickButtonView == null) {
                    this.quickButtonView = new QuickReplyView(this);
                    int alpha = SharePreferenceUtil.getQuickSphereAlpha(this);
                    // The stored alpha is on a 0 to 100 scale, so 60 gives 0.6.
                    this.quickButtonView.setIdleAlpha(alpha / 100.0F);
                    this.quickButtonView.show();
                    LanguageUtil.lastClickTime = 0L;
                    this.quickButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (LanguageUtil.isClickAllowed(1000)) {
                                // 命令邮件需先处理成功才能快捷回复
                                if (WatchActivity.isCommandMail(WatchActivity.this)) {
                                    if (WatchActivity.isCommandMailSuccess(WatchActivity.this)) {
                                        WatchActivity.invokeShouQuickList(WatchActivity.this);
                                        WatchActivity.getQuickButtonView(WatchActivity.this).setVisibility(View.GONE);
                                    } else {
                                        AppCompatActivity activity = WatchActivity.this;
                                        ToastUtil.show(activity,
                                                activity.getResources().getString(R.string.watch_password_email_tip_two));
                                    }
                                } else {
                                    WatchActivity.invokeShouQuickList(WatchActivity.this);
                                    WatchActivity.getQuickButtonView(WatchActivity.this).setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                } else if (!quickButtonView.isShowing()) {
                    this.quickButtonView.show();
                }
            } catch (Throwable e) {
                LogUtil.error("WatchActivity onResume quickButtonView:" + e.getMessage());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GetGroupMembers members) {
        String json = members.data;
        Map<String, Object> map = ResponseParser.parse(json);
        if (((Double) map.get("result")).doubleValue() == 0.0) {
            currentGroupMemberList = (ArrayList) new Gson()
                    .fromJson((String) map.get("groupMembers"),
                    new TypeToken<ArrayList<UpdateGroupMembersBean>>() {}.getType());
            this.revocationKeyText = "";
            fillHeadParentContact();
            if (!TextUtils.isEmpty(this.revocationKeyText)) {
                // 去掉末尾一个字符
                String revocationKeyText = this.revocationKeyText;
                this.revocationKeyText = revocationKeyText.substring(0, revocationKeyText.length() - 1);
                setRevocationUserInfo(this.revocationKeyText);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApplyRecordsWithGroupID id) {
        String json = id.data;
        Map<String, Object> map = ResponseParser.parse(json);
        if (((Double) map.get("result")).doubleValue() == 0.0) {
            groupMemberReadStatusList = (ArrayList) new Gson()
                    .fromJson((String) map.get("records"),
                    new TypeToken<ArrayList<UpdateGroupMembersBean>>() {}.getType());
            setReadStatusData();
            showBottomButton();
        }
    }

    public static RecyclerView getAttachmentListView(WatchActivity watchActivity) {
        return watchActivity.attachmentListView;
    }

    public static void setDecryptFileKey(WatchActivity watchActivity, byte[] decryptFileKey) {
        watchActivity.decryptFileKey = decryptFileKey;
    }

    public static void accessShowAiWriteEmailDialog(WatchActivity watchActivity) {
        watchActivity.showAiWriteEmailDialog();
    }

    public static List getBcList(WatchActivity watchActivity) {
        return watchActivity.bcList;
    }

    public static void setGroupKeyId(WatchActivity watchActivity, String groupKeyId) {
        watchActivity.groupKeyId = groupKeyId;
    }

    public static void accessShowBottomButton(WatchActivity watchActivity) {
        watchActivity.showBottomButton();
    }

    public static List getCcList(WatchActivity watchActivity) {
        return watchActivity.ccList;
    }

    public static void setHrefClickMillis(WatchActivity watchActivity, long hrefClickMillis) {
        watchActivity.hrefClickMillis = hrefClickMillis;
    }

    public static void accessShowCloudFileDownloadDialog(WatchActivity watchActivity, int flag) {
        watchActivity.showCloudFileDownloadDialog(flag);
    }

    public static List<AIChatListBean> getChatList(WatchActivity watchActivity) {
        return watchActivity.chatList;
    }

    public static void setHrefUri(WatchActivity watchActivity, Uri hrefUri) {
        watchActivity.hrefUri = hrefUri;
    }

    public static void accessShowHideFolder(WatchActivity watchActivity) {
        watchActivity.showHideFolder();
    }

    public static TextView getCloseOpen(WatchActivity watchActivity) {
        return watchActivity.closeOpen;
    }

    public static void setMailLoadErr(WatchActivity watchActivity, long mail_load_err) {
        watchActivity.mail_load_err = mail_load_err;
    }

    public static void accessShowHideMore(WatchActivity watchActivity) {
        watchActivity.showHideMore();
    }

    public static boolean isCommandMailSuccess(WatchActivity watchActivity) {
        return watchActivity.commandMailSuccess;
    }
    public float textScale;

// -------------------------------------------------------------------------
// Static accessors used by the inner classes to reach private fields and
// operations of this activity.
// -------------------------------------------------------------------------

    public static void setNumR(WatchActivity activity, int numR) {
        activity.numR = numR;
    }

    public static void invokeShowMailClick(WatchActivity activity,String data) {
        activity.showMailClick(data);
    }

    public static String getCommandSessionHandle(WatchActivity activity) {
        return activity.commandSessionHandle;
    }

    public static void setReplyChatList(WatchActivity activity,List data) {
        activity.replyChatList = data;
    }

    public static void invokeStopPlay(WatchActivity activity,int data) {
        activity.stopPlay(data);
    }

    public static String getCommandText(WatchActivity activity) {
        return activity.commandText;
    }

    public static void setScrollViewPosition(WatchActivity activity,int data) {
        activity.scrollViewPosition = data;
    }

    public static void invokeTransmitMsg(WatchActivity activity) {
        activity.transmitMsg();
    }

    public static ArrayList getCurrentGroupMemberList(WatchActivity activity) {
        return activity.currentGroupMemberList;
    }

    public static void setSelectSub(WatchActivity activity,String data) {
        activity.selectSub = data;
    }

    public static void invokeUpdateMessageContentUI(WatchActivity activity,String data, String data2) {
        activity.updateMessageContentUI(data, data2);
    }

    public static EditText getEtAiSumResult(WatchActivity activity) {
        return activity.et_ai_sum_result;
    }

    public static void setSendToDetailOpen(WatchActivity activity,boolean data) {
        activity.sendToDetailOpen = data;
    }

    public static void invokeViewEnEmailReadStatus(WatchActivity activity) {
        activity.viewEnEmailReadStatus();
    }

    public static EditText getEtCommand(WatchActivity activity) {
        return activity.et_command;
    }

    public static void setText2(WatchActivity activity,String data) {
        activity.text = data;
    }

    public static void invokeWebviewLoadBigContent(WatchActivity activity) {
        activity.webviewLoadBigContent();
    }

    public static BottomSheetDialog getFolderDialog(WatchActivity activity) {
        return activity.folderDialog;
    }

    public static String invokeAdaptScreen(WatchActivity activity,String data) {
        return activity.adaptScreen(data);
    }

    public static String getTag() {
        return TAG;
    }

    public static String getFolderName(WatchActivity activity) {
        return activity.folderName;
    }

    public static void invokeAnalyzeMailFile(WatchActivity activity,Message data) {
        activity.analyzeMailFile(data);
    }

    public static String getGroupKeyId(WatchActivity activity) {
        return activity.groupKeyId;
    }

    public static void invokeAnswerQuickly(WatchActivity activity,String data) {
        activity.answerQuickly(data);
    }

    public static int getHeadHeight(WatchActivity activity) {
        return activity.headHeight;
    }

    public static void invokeCloseReplyDialog(WatchActivity activity,int data) {
        activity.closeReplyDialog(data);
    }

    public static long getHrefClickMillis(WatchActivity activity) {
        return activity.hrefClickMillis;
    }

    public static void invokeCloseSumDialog(WatchActivity activity,int data) {
        activity.closeSumDialog(data);
    }

    public static Uri getHrefUri(WatchActivity activity) {
        return activity.hrefUri;
    }

    public static void invokeCloseWriteDialog(WatchActivity activity,int data) {
        activity.closeWriteDialog(data);
    }

    public static boolean isCommandMail(WatchActivity activity) {
        return activity.isCommandMail;
    }

    public static void invokeCloudFileDecode(WatchActivity activity,CloudFileKeyInfo data, LocalCloudFile data2, int data3) {
        activity.cloudFileDecode(data, data2, data3);
    }

    public static ImageView getIvAiSumLoading(WatchActivity activity) {
        return activity.iv_ai_sum_loading;
    }

    public static void invokeCloudFileDownload(WatchActivity activity,int data, String data2, String data3, String data4, long data5) {
        activity.cloudFileDownload(data, data2, data3, data4, data5);
    }

    public static LinearLayout getLlSendToDetail(WatchActivity activity) {
        return activity.llSendToDetail;
    }

    public static void invokeCloudFileKeyDecode(WatchActivity activity,CloudFileKeyInfo data, int data2) {
        activity.cloudFileKeyDecode(data, data2);
    }

    public static LinearLayout getLlWatchCommandParent(WatchActivity activity) {
        return activity.ll_watch_command_parent;
    }

    public static void invokeDecodeContent(WatchActivity activity,String data) {
        activity.decodeContent(data);
    }

    public static LocalMsg getLocalMsg(WatchActivity activity) {
        return activity.localMsg;
    }

    public static void invokeDecryptCommand(WatchActivity activity) {
        activity.decryptCommand();
    }

    public static Logger getLogger(WatchActivity activity) {
        return activity.logger;
    }

    public static void invokeDelete(WatchActivity activity,boolean data) {
        activity.delete(data);
    }

    public static BottomSheetDialog getMailLinkDialog(WatchActivity activity) {
        return activity.mailLinkDialog;
    }

    public static void invokeDownLoadNormalFile(WatchActivity activity,LocalFile data, int data2) {
        activity.downLoadNormalFile(data, data2);
    }

    public static BottomSheetDialog getMoreDialog(WatchActivity activity) {
        return activity.moreDialog;
    }

    public static void invokeExtracted(WatchActivity activity,Message data, TextContentResult data2, MessageHeaderResult data3, int data4) {
        activity.extracted(data, data2, data3, data4);
    }

    public static int getNumR(WatchActivity activity) {
        return activity.numR;
    }

    public static void invokeGoSendActivity(WatchActivity activity,Draft data, int data2) {
        activity.goSendActivity(data, data2);
    }

    public static QuickReplyView getQuickButtonView(WatchActivity activity) {
        return activity.quickButtonView;
    }

    public static void invokeGoWithoutView(WatchActivity activity,String data) {
        activity.goWithoutView(data);
    }

    public static List<AIChatListBean> getReplyChatList(WatchActivity activity) {
        return activity.replyChatList;
    }

    public static void invokeLoadAttachFile(WatchActivity activity,Message data) {
        activity.loadAttachFile(data);
    }

    public static String getRichPath(WatchActivity activity) {
        return activity.richPath;
    }

    public static void invokeLoadMessageBody(WatchActivity activity) {
        activity.loadMessageBody();
    }

    public static RecyclerView getRvAiContent(WatchActivity activity) {
        return activity.rv_ai_content;
    }

    public static void invokeLoadMessageHead(WatchActivity activity) {
        activity.loadMessageHead();
    }

    public static RecyclerView getRvAiContentReply(WatchActivity activity) {
        return activity.rv_ai_content_reply;
    }

    public static void invokeLoadNeighbourMail(WatchActivity activity,boolean data) {
        activity.loadNeighbourMail(data);
    }

    public static NestedScrollView getScrollView(WatchActivity activity) {
        return activity.scrollView;
    }

    public static void invokeMarkReadState(WatchActivity activity,boolean data) {
        activity.markReadState(data);
    }

    public static int getScrollViewPosition(WatchActivity activity) {
        return activity.scrollViewPosition;
    }

    public static void invokeMarkStarState(WatchActivity activity,boolean data) {
        activity.markStarState(data);
    }

    public static String getSelectSub(WatchActivity activity) {
        return activity.selectSub;
    }

    public static void invokeMove(WatchActivity activity,String data) {
        activity.move(data);
    }

    public static boolean isSendToDetailOpen(WatchActivity activity) {
        return activity.sendToDetailOpen;
    }

    public static void invokeOpenAllFile(WatchActivity activity,LocalFile data, RoundImageView data2) {
        activity.openAllFile(data, data2);
    }

    public static String getSignText(WatchActivity activity) {
        return activity.signText;
    }

    public static void invokeRefreshFileAdapter(WatchActivity activity,int data) {
        activity.refreshFileAdapter(data);
    }

    public static String getText2(WatchActivity activity) {
        return activity.text;
    }

    public static void invokeRefreshStatus(WatchActivity activity,int data, int data2, StringBuilder data3, int data4) {
        activity.refreshStatus(data, data2, data3, data4);
    }

    public static int getThemeColor(WatchActivity activity) {
        return activity.themeColor;
    }

    public static void invokeRefreshSumStatus(WatchActivity activity,int data3) {
        activity.refreshSumStatus(data3);
    }

    public static List getToList(WatchActivity activity) {
        return activity.toList;
    }

    public static void invokeReloadInfo(WatchActivity activity) {
        activity.reloadInfo();
    }

    public static TextView getTvHeadTitle(WatchActivity activity) {
        return activity.tvHeadTitle;
    }

    public static void invokeReplyMessage(WatchActivity activity,boolean data, String data2) {
        activity.replyMessage(data, data2);
    }

    public static TextView getTvLocalDraftInfo(WatchActivity activity) {
        return activity.tvLocalDraftInfo;
    }

    public static void invokeRichTextPicture(WatchActivity activity) {
        activity.richTextPicture();
    }

    public static TextView getTvSubject(WatchActivity activity) {
        return activity.tvSubject;
    }

    public static void invokeRichTextTwo(WatchActivity activity) {
        activity.richTextTwo();
    }

    public static String getAccount2(WatchActivity activity) {
        return activity.account;
    }

    public static TextView getTvCommandSure(WatchActivity activity) {
        return activity.tv_command_sure;
    }

    public static void invokeSendRequest(WatchActivity activity,int data, int data2, AIChatListBean data3, int data4) {
        activity.sendRequest(data, data2, data3, data4);
    }

    public static BottomSheetDialog getAiAssistantDialog(WatchActivity activity) {
        return activity.aiAssistantDialog;
    }

    public static long getUid(WatchActivity activity) {
        return activity.uid;
    }

    public static void invokeSendSumRequest(WatchActivity activity,int data, int data2, AIChatListBean data3) {
        activity.sendSumRequest(data, data2, data3);
    }

    public static AiReplyEmailContentAdapter getAiReplyAdapter(WatchActivity activity) {
        return activity.aiReplyAdapter;
    }

    public static List getUnLoadList(WatchActivity activity) {
        return activity.unLoadList;
    }

    public static void invokeSetAiContent(WatchActivity activity,String data, AIChatListBean data2, int data3) {
        activity.setAiContent(data, data2, data3);
    }

    public static BottomSheetDialog getAiReplyEmailDialog(WatchActivity activity) {
        return activity.aiReplyEmailDialog;
    }

    public static View getVImagePre(WatchActivity activity) {
        return activity.vImagePre;
    }

    public static void invokeSetAttachmentCount(WatchActivity activity,String data) {
        activity.setAttachmentCount(data);
    }

    public static BottomSheetDialog getAiSumEmailDialog(WatchActivity activity) {
        return activity.aiSumEmailDialog;
    }

    public static WebView getWebView(WatchActivity activity) {
        return activity.webView;
    }

    public static void invokeSetMessageLoadingState(WatchActivity activity,int data4, String data5) {
        activity.setMessageLoadingState(data4, data5);
    }

    public static AiEmailContentAdapter getAiWriteAdapter(WatchActivity activity) {
        return activity.aiWriteAdapter;
    }

    public static void setAppBarOffset(WatchActivity activity,int data) {
        activity.appBarOffset = data;
    }

    public static void invokeSetUpEncryptUI(WatchActivity activity) {
        activity.setUpEncryptUI();
    }

    public static BottomSheetDialog getAiWriteDialog(WatchActivity activity) {
        return activity.aiWriteDialog;
    }

    public static void setChatList(WatchActivity activity,List data) {
        activity.chatList = data;
    }

    public static void invokeShouQuickList(WatchActivity activity) {
        activity.shouQuickList();
    }

    public static AppBarLayout getAppBarLayout(WatchActivity activity) {
        return activity.appBarLayout;
    }

    public static void setCommandMailSuccess(WatchActivity activity,boolean data) {
        activity.commandMailSuccess = data;
    }

    public static void invokeShowAiAssistantDialog(WatchActivity activity) {
        activity.showAiAssistantDialog();
    }

    public static int getAppBarOffset(WatchActivity activity) {
        return activity.appBarOffset;
    }

    public static void setCommandSessionHandle(WatchActivity activity,String data) {
        activity.commandSessionHandle = data;
    }

    public static void invokeShowAiOptimizedPolishingDialog(WatchActivity activity,AIChatListBean data, int data2, int data3) {
        activity.showAiOptimizedPolishingDialog(data, data2, data3);
    }

    public static AttachmentAdapter getAttachmentAdapter(WatchActivity activity) {
        return activity.attachmentAdapter;
    }

    public static void setCommandText(WatchActivity activity,String data) {
        activity.commandText = data;
    }

    public static void invokeShowAiReplyEmailDialog(WatchActivity activity) {
        activity.showAiReplyEmailDialog();
    }

    // Rethrows any throwable without it having to be declared
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // JavaScript interface injected into the mail webview
    public class WebJsBridge{
        public WebJsBridge(Context context){

        }
        @JavascriptInterface
        public void mailClick(String data){
            invokeShowMailClick(WatchActivity.this,data);
        }
        @JavascriptInterface
        public void openImage(String src, int width, int height, int left, int top, int maxWidth, int maxHeight){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent imgIntent = new Intent(WatchActivity.this, ImagePreActivity.class);
                    // 预览webview图片，记录图片位置、宽高
                    imgIntent.putExtra(Constant.IMGSRC, src);
                    imgIntent.putExtra(Constant.IMGWIDTH, width);
                    imgIntent.putExtra(Constant.IMGHEIGHT, height);
                    imgIntent.putExtra(Constant.IMGCENTERX, left + (width / 2));
                    imgIntent.putExtra(Constant.IMGCENTERY, top + (height / 2));
                    // 图片位置进行偏移，点击位置向左上偏移形成距离
                    imgIntent.putExtra(Constant.IMGSCREENCENTERX, maxWidth - (width / 2));
                    imgIntent.putExtra(Constant.IMGSCREENCENTERY, maxHeight - (height / 2));
                    startActivity(imgIntent);
                    overridePendingTransition(R.anim.img_pre_alpha_before, 0);
                }
            },70L);
        }
        @JavascriptInterface
        public void cloudFileClick(int handle){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WatchActivity.accessShowCloudFileDownloadDialog(WatchActivity.this,handle);
                }
            });
        }
        @JavascriptInterface
        public void hrefClick(String content){
            WatchActivity.setHrefClickMillis(WatchActivity.this, new Date().getTime());
            if(mailLinkDialog!= null && mailLinkDialog.isShowing()){
                return;
            }
            if(content != null && (AddressNameUtil.isUrl(content) || (hrefUri!=null && AddressNameUtil.isUrl(hrefUri.toString())))){
                invokeGoWithoutView(WatchActivity.this,content);
            }
        }
    }

    public class MyWebViewClient extends WebViewClient {
        public MyWebViewClient(){
        }

        // 添加云文件解码事件
        public final void addCloudFileClickListener(WebView webView) {
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"code\"); " +
                    "for(var i=0;i<objs.length;i++) {" +
                    "if (objs[i].className == \"qt-cloud-file\"){" +
                    "var id = objs[i].id; " +
                    " (function(index) { " +
                    "  document.getElementById('qtCloudFile_' + index).addEventListener('click', function() { " +
                    " window.imagelistener.cloudFileClick(index); " +
                    " }); " +
                    "})(i);" +
                    "}}" +
                    "})()");
        }

        /*
        遍历网页中的<a>元素，并且添加onclick事件，把超链接的点击交给JS接口处理
         */
        public final void addHrefClickListener(WebView webView) {
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"a\"); " +
                    "for(var i=0;i<objs.length;i++) { " +
                    "objs[i].onclick=function(e) " +
                    " { " +
                    "  window.imagelistener.hrefClick(this.innerHTML); " +
                    " } " +
                    "}" +
                    "})()");
        }

        // 添加图片点击事件
        public final void addImageClickListener(WebView webView) {
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"img\"); " +
                    "for(var i=0;i<objs.length;i++) {" +
                    " objs[i].onclick=function(e) " +
                    " { window.imagelistener.openImage(this.src,this.width,this.height,this.offsetLeft,this.offsetTop,e.screenX,e.screenY); " +
                    " } " +
                    "}" +
                    "})();");
        }

        // 添加邮件点击事件
        public final void addMailClickListener(WebView webView) {
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"span\"); " +
                    "for(var i=0;i<objs.length;i++) {" +
                    "if (objs[i].className == \"content-mail\"){ " +
                    "objs[i].onclick=function(e) " +
                    " { " +
                    "  window.imagelistener.mailClick(this.innerHTML); " +
                    " } " +
                    "}" +
                    "}" +
                    "})()");
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            addImageClickListener(webView);
            addHrefClickListener(webView);
            addMailClickListener(webView);
            addCloudFileClickListener(webView);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            WatchActivity.setHrefUri(WatchActivity.this, request.getUrl());
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onScaleChanged(WebView webView, float oldScale, float newScale) {
            super.onScaleChanged(webView, oldScale, newScale);
            try {
                WatchActivity activity = WatchActivity.this;
                activity.textScale = activity.textScale * newScale / oldScale;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class AttachmentAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;

        public AttachmentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttachmentViewHolder(inflater.inflate(R.layout.item_local_attachment, parent, false));
        }

        @Override
        public int getItemCount() {
            List<LocalFile> files = WatchActivity.this.localFiles;
            if (files == null) {
                return 0;
            }
            return files.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            AttachmentViewHolder myHolder = (AttachmentViewHolder) holder;
            if (position < localFiles.size()) {
                LocalFile attachment = localFiles.get(position);

                String fileName = attachment.getName();
                myHolder.fileNameText.setText(fileName);
                String attachmentFileState = attachment.getLoadState();
                // -1 means the file is an image and is previewed from its own path
                int fileType = FileUtils.getFileTypeIcon(fileName);
                if (attachmentFileState.equals("0")) {
                    myHolder.loadingIndicator.setVisibility(View.VISIBLE);
                    myHolder.clickLoadText.setVisibility(View.GONE);
                    Glide.with(WatchActivity.this)
                            .asBitmap()
                            .load(fileType)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(GlideOptions.LOADING_STRATEGY)
                            .into(myHolder.thumbnailImage);
                    myHolder.previewImage.setVisibility(View.GONE);
                    myHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg_blue);

                } else {
                    myHolder.loadingIndicator.setVisibility(View.GONE);
                    myHolder.clickLoadText.setVisibility(View.VISIBLE);

                    if (attachmentFileState.equals("1")) {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.watch_encryption));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg_blue);
                    } else if (attachmentFileState.equals("3")) {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.watch_decrypted));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg_gray);
                    } else if (attachmentFileState.equals("5")) {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.watch_decryption_failure));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg);
                    } else if (attachmentFileState.equals("6")) {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.common_download_failed));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg);
                    } else {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.watch_loaded));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg_gray);
                    }
                    if (fileType == -1) {
                        try {
                            String path = attachment.getPath();
                            Glide.with(WatchActivity.this)
                                    .asBitmap()
                                    .load(path)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(GlideOptions.LOADED_STRATEGY)
                                    .error(R.drawable.bga_pp_ic_holder_dark)
                                    .into(myHolder.previewImage);
                            myHolder.previewImage.setVisibility(View.VISIBLE);
                            myHolder.thumbnailImage.setVisibility(View.GONE);
                        } catch (Exception e) {
                            myHolder.previewImage.setVisibility(View.GONE);
                            myHolder.thumbnailImage.setVisibility(View.VISIBLE);
                            Glide.with(WatchActivity.this)
                                    .asBitmap()
                                    .load(fileType)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(GlideOptions.LOADED_STRATEGY)
                                    .into(myHolder.thumbnailImage);
                        }
                    } else {
                        Glide.with(WatchActivity.this)
                                .asBitmap()
                                .load(fileType)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(GlideOptions.LOADED_STRATEGY)
                                .into(myHolder.thumbnailImage);

                        myHolder.previewImage.setVisibility(View.GONE);
                        myHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    }
                }
                long fileSize = attachment.getSize();
                String fileSizeString = FileUtils.formatFileSize(fileSize);
                myHolder.fileSizeText.setText(fileSizeString);
                myHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EmailWidgetHelper.isFastDoubleClick()) {
                            return;
                        }
                        if (attachmentFileState.equals("1")) {
                            dialogThread(getResources().getString(R.string.watch_decryption), myHolder, attachment, position, fileName, "remoteEncryptAttaDownByIndex");//带解密下载
                        } else if (attachmentFileState.equals("2") || attachmentFileState.equals("5")) {
                            dialogThread(getResources().getString(R.string.watch_attachment_loading), myHolder, attachment, position, fileName, "remoteDownByIndex");//不带解密的下载
                        } else if (attachmentFileState.equals("3")) {
                            dialogThread(getResources().getString(R.string.watch_attachment_loading), myHolder, attachment, position, fileName, "remoteEncryptAttaDownAndDecryByIndex");//带解密下载
                        } else if (attachmentFileState.equals("6")) {
                            dialogThread(getResources().getString(R.string.common_watch_downloading), myHolder, attachment, position, fileName, "remoteEncryptAttaDownAndDecryByIndex");//失败重新从新下载
                        } else if (attachmentFileState.equals("4")) {
                            openAllFile(attachment, myHolder.previewImage);
                        }
                    }
                });

            }
        }

        public class AttachmentViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView fileNameText;
            public TextView fileSizeText;
            public AVLoadingIndicatorView loadingIndicator;
            public ImageView thumbnailImage;
            public RoundImageView previewImage;
            public TextView clickLoadText;
            public RelativeLayout loadingBackground;

            public AttachmentViewHolder(View v) {
                super(v);
                rootView = v;
                fileNameText = (TextView) v.findViewById(R.id.item_attachment_filename);
                fileSizeText = (TextView) v.findViewById(R.id.item_attachment_size);
                clickLoadText = (TextView) v.findViewById(R.id.item_click_load);
                loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.item_attachment_loading);
                thumbnailImage = (ImageView) v.findViewById(R.id.item_head_image);
                previewImage = (RoundImageView) v.findViewById(R.id.iv_main_browse);
                loadingBackground = (RelativeLayout) v.findViewById(R.id.re_load_bg);
            }
        }
    }
}
