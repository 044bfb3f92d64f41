package com.sd.quantum.email.activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.appbar.AppBarLayout;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.decoder.TextDecoder;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.MsgReadEvent;
import com.sd.quantum.email.event.QueueEmptyEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.BatchMessageTask;
import com.sd.quantum.email.kit.MessageOperator;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.table.LocalBc;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.utils.Base64;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.utils.Watermark;
import com.sd.quantum.email.widget.BaseDialog;
import com.smailnet.microkv.MicroKV;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import unnamed.DateUtil;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.AddressNameUtil;
import unnamed.LocalDataHelper;
import unnamed.AppConfig;
import unnamed.ToastUtil;
import unnamed.HtmlTextHelper;
import unnamed.MessageOperationCallback;
import unnamed.ByteUtil;

/**
 * Screen for one stored message: header, body, attachments, and stepping to the previous or next
 * message in the same folder. The body path depends on the group key id, the email type and
 * whether the stored text was already loaded or decoded.
 */
public class WatchActivity extends BaseActivity {

    public View content_watch_mail;
    private AppBarLayout appBarLayout;
    private String folderName = "INBOX";
    private long uid;                                            //当前查看邮件 uid
    private String account = "";
    private NestedScrollView scrollView;
    private TextView senderInfo;
    private TextView tvSenderHead;
    private TextView tvSubject;
    private TextView attachmentCount;
    private TextView tvSendDate;
    private TextView tvSendTo;
    private WebView webView;
    private LocalMsg localMsg;
    private List<LocalTo> toList = new ArrayList<>();
    private List<LocalCc> ccList = new ArrayList<>();
    private List<LocalBc> bcList = new ArrayList<>();
    public List<LocalFile> localFiles = new LinkedList<>();
    public List<LocalFile> attachmentFiles = new LinkedList<>();
    public List<LocalCloudFile> cloudFileList = new ArrayList<>();
    public androidx.appcompat.app.b alertDialog;
    public BaseDialog progressDialog;

    private TextView tvHeadTitle;
    public ImageView bannerImage;
    private ImageView ivLock;

    private LinearLayout ll_command_tip;
    private LinearLayout ll_revocation_msg;
    private LinearLayout ll_mail_err_tip;
    private LinearLayout ll_mail_content_err_tip;

    private LinearLayout ll_watch_command_parent;
    private EditText et_command;
    private String groupKeyId;

    public boolean autoLoad = true;

    private String sendToText = "";

    //分组邮件口令邮件相关
    private boolean isCommandMail = false;
    private boolean commandMailSuccess = false;

    private String commandSessionHandle;

    private long mail_load_err = 0;

    private String commandText;

    private String text = "";

    private byte[] decryptFileKey;

    public View.OnClickListener clickListener;

    public boolean dialogShown;

    /**
     * Reads the cipher pull result on the calling thread, then does the cache work on a fresh
     * single-thread executor. Every toast goes back through runOnUiThread because the callbacks
     * run off the main thread.
     */
    private void loadCipherInfo() {
        String pullResult = MicroKV.d(SharePreferenceUtil.getUserAccount(this), true).g("cipher_pull_result");
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if ("success".equals(pullResult)) {
                    if (CipherCache.checkPath(WatchActivity.this)) {
                        // Clears the success flag before init so the cache is loaded again rather
                        // than treated as already done.
                        if (CipherCache.isSucceed()) {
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
                                // Once the cache is ready, the stored encoded text of the current
                                // message is decoded.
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
     * Fills the header views from localMsg. It must run after localMsg is set, because every field
     * is read from it without a null check.
     */
    private void loadMessageHead() {
        // load subject
        String subject = localMsg.getSubject();

        // An empty decoded subject falls back to the placeholder resource; only the decoded form
        // is shown.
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
        long sendDateMillis = localMsg.getSendDateMillis();

        // A send time of zero or below is shown as "UNKNOWN" instead of being formatted as an
        // epoch date.
        if (sendDateMillis > 0) {
            sendDate = DateUtil.formatDate(sendDateMillis);
        } else {
            sendDate = "UNKNOWN";
        }
        tvSendDate.setText(sendDate);

        String sender = localMsg.getSenderNickname();
        // With no nickname the raw address is shown, and only a nickname goes through
        // decodeNickName.
        if (TextUtils.isEmpty(sender)) {
            sender = localMsg.getSenderAddress();
        } else {
            sender = PartUtil.decodeNickName(sender);
        }


        String senderHead = AddressNameUtil.getHeadName(sender);
        tvSenderHead.setText(senderHead);

        //收件人、抄送人、密送人
        sendToText = getResources().getString(R.string.watch_send_to);

        toList = localMsg.getToList();
        ccList = localMsg.getCcList();
        bcList = localMsg.getBcList();

        fillHeadParentContact();
        // Drops the final character of the text built by fillHeadParentContact. This throws if
        // sendToText is empty at this point.
        sendToText = sendToText.substring(0, sendToText.length() - 1);
        tvSendTo.setText(sendToText);

        // load sender info
        senderInfo.setText(localMsg.getSenderAddress());

        //水印处理
        if ("false".equals(localMsg.getXForward())) {
            // Falls back to the sender address when no account is configured, so the watermark
            // always has text.
            String userMail = EmailApplication.getConfig().getAccount();
            if(TextUtils.isEmpty(userMail)){
                userMail = localMsg.getSenderAddress();
            }
            Watermark.getInstance().showWatermark(WatchActivity.this, userMail);
            //防截屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                android.view.Window window = getWindow();
                if (null != window) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                    final WindowManager wm = getWindowManager();
                    // The decor view is removed and added again so the flag reaches a window that
                    // is already attached; setting it alone may not apply until the next attach.
                    wm.removeViewImmediate(window.getDecorView());
                    wm.addView(window.getDecorView(), window.getAttributes());
                }
            }
        }
    }

    /**
     * Decides how to show the body. Over-length mail gets the content error tip, password
     * (command) mail gets the password input, plain mail renders the stored text, and group mail
     * decodes or reloads. The lock icon is hidden at the end when the language setting asks for
     * it, except on the early return.
     */
    private void loadMessageBody() {
        groupKeyId = localMsg.getGroupKeyId();

        int emailType = localMsg.getEmailType();
        String text = localMsg.getText();
        // At or above MailReadLimitEn only the content error tip is shown. The message is then not
        // marked read, and nothing else below runs.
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
                // 02 is an octal literal equal to 2, the command mail type.
                if (emailType == 02) {
                    isCommandMail = true;
                } else {
                    //判断是口令邮件
                    if (!TextUtils.isEmpty(text) && text.contains("id=\"QPasswordMail\">")
                            && text.contains("name=\"QSalt\"")) {
                        // Treats the text as command mail only if the marker div holds Base64 once
                        // HTML is cleaned. Type 2 is then saved, so later opens skip this scan.
                        String tempCommand = StringUtils.substringBetween(text, "id=\"QPasswordMail\">", "</div>");
                        if (!TextUtils.isEmpty(tempCommand) && AddressNameUtil.isBase64(HtmlTextHelper.cleanText(tempCommand))) {
                            isCommandMail = true;
                            //置为口令邮件
                            this.localMsg.setEmailType(02).save();
                        }
                    } else {
                        isCommandMail = false;
                    }
                }
            }
            //点开邮件是未读的话，将状态改为已读
            markReadState(true);
            EventDispatcher.post(new MsgReadEvent(localMsg.getUID(), true));

            //如果是口令邮件
            if (isCommandMail && TextUtils.isEmpty(groupKeyId)) {
                ivLock.setVisibility(View.VISIBLE);
                //口令邮件如果已经展示过了并且口令也是正确的，不再显示口令输入框，口令不正确需要重新输入口令
                if (localMsg.isText_loaded() && !TextUtils.isEmpty(localMsg.getText())) {
                    ll_mail_err_tip.setVisibility(View.GONE);
                    //口令不为空，并且口令正确，就展示邮件
                    String tempCommand = StringUtils.substringBetween(localMsg.getText(), "id=\"QPasswordMail\">", "</div>");
                    if (!TextUtils.isEmpty(tempCommand)) {
                        tempCommand = tempCommand.replaceAll("\\s*", "");
                    }
                    if (localMsg.isText_decoded() && !TextUtils.isEmpty(tempCommand) && !AddressNameUtil.isBase64(tempCommand)) {
                        //是口令邮件,解析成功并且口令正确,赋值获得的口令内容，展示
                        this.text = localMsg.getText();
                        commandMailSuccess = true;
                        ll_watch_command_parent.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        richTextPicture();
                        webviewLoadBigContent();
                    } else {
                        showCommandInput();
                    }
                } else {
                    // A load error of -2 shows the error tip instead of another reload, so a
                    // failing message is not fetched over and over.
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

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWatchCommandParent(WatchActivity.this).setVisibility(View.GONE);
                        getScrollView(WatchActivity.this).setVisibility(View.VISIBLE);
                    }
                });

                if (TextUtils.isEmpty(groupKeyId)) {
                    //不是分组邮件
                    ivLock.setVisibility(View.GONE);
                    //是否解析了标志位（是否有text）
                    if (localMsg.isText_loaded()) {
                        //已经解析了，直接把解析完的text内容展示
                        this.text = localMsg.getText();
                        // Cloud file blocks are removed non-greedily, one block at a time, before
                        // rendering.
                        String rstHtml = this.text.replaceAll("<quantumcloudfile>.*?</quantumcloudfile>", "");
                        this.text = rstHtml;
                        // Rendering runs on the shared executor. shutdownNow in loadNeighbourMail
                        // cancels it when the user moves to another message.
                        BaseActivity.obtainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                richTextPicture();
                                webviewLoadBigContent();
                            }
                        });
                    } else {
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
                    ivLock.setVisibility(View.VISIBLE);
                    //已经展示过展示原来的已经解密的邮件
                    if (localMsg.isText_decoded() && !TextUtils.isEmpty(localMsg.getText())) {
                        String rstHtml = localMsg.getText();
                        // Here the NOTICE_PATTERN values are applied as regular expressions. In
                        // loadMessageView the same values go through literal replace.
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
                        rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_ONE, "");
                        rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_TWO, "");
                        rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_THREE, "");
                        rstHtml = rstHtml.replace("<div>Hello,</div><div><p>&nbsp;&nbsp;&nbsp;&nbsp;This is an email protected by <font color=\"#FF0000\"><b>QuantumMail</b></font>. Please download the <a href=\"https://vendor.example/app\"><font color=\"#FF0000\">QuantumMail</font></a> to view the specific content of the email.</p></div><hr/>", "");
                        rstHtml = rstHtml.replaceAll("<div>Hello,</div><div><p>&nbsp;&nbsp;&nbsp;&nbsp;This is an email protected by <font color=\"#FF0000\"><b>QuantumMail</b></font>. Please download the <a href=\"https://vendor.example/app\"><font color=\"#FF0000\">QuantumMail</font></a> to view the specific content of the email.</p></div><hr/>", "");
                        rstHtml = rstHtml.replace(AppConfig.NOTICE_TEXT_FOUR, "");
                        // substringBetween returns null when either marker is missing, so the
                        // greeting block is removed only when both are present. The markers are
                        // added back so the whole block, tags included, is replaced.
                        String noSting = StringUtils.substringBetween(rstHtml, "<div>您好", "</p></div>");
                        if (noSting != null && !noSting.isEmpty()) {
                            noSting = "<div>您好" + noSting + "</p></div>";
                            rstHtml = rstHtml.replace(noSting, "");
                        }
                        rstHtml = rstHtml.replaceAll("<div><hr/></div>", "");
                        rstHtml = rstHtml.replaceAll("</p></div><hr/></div>", "");
                        rstHtml = rstHtml.replaceAll("<quantumcloudfile>.*?</quantumcloudfile>", "");
                        // Only one leading rule is removed, left behind after the notices are
                        // stripped.
                        if (rstHtml.startsWith("<hr/>")) {
                            rstHtml = rstHtml.replaceFirst("<hr/>", "");
                        }
                        this.text = rstHtml;
                        BaseActivity.obtainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                richTextPicture();
                                webviewLoadBigContent();
                            }
                        });
                    } else {
                        String encodeText = localMsg.getEncodeText();
                        //没展示过并且大于传输限制展示失败页面(encodeText为空时要判断实际长度)
                        if (TextUtils.isEmpty(encodeText) && (localMsg.getText_length() >= BatchMessageTask.contentSizeLimit || localMsg.getText_length() == 0)) {
                            if (mail_load_err == -2L) {
                                ll_mail_err_tip.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                            } else {
                                ll_mail_err_tip.setVisibility(View.GONE);
                                //如果没有展示过，请求重新拉取邮件
                                reloadInfo();
                            }
                        } else {
                            decodeContent(encodeText);
                        }
                    }
                }
            }
        }
        //不显示隐私锁
        if (LanguageUtil.isLockHidden()) {
            ivLock.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the text. A group-encrypted block marked QuantumEnc is decoded first, unless a group
     * key id is already set. Any parsing miss falls back to rendering the text as it is.
     */
    private void loadMessageView() {
        if (webView == null) {
            return;
        }
        // groupKeyId must be non-null here whenever the text holds the marker, or isEmpty throws.
        if (text == null || !text.contains("id=\"QuantumEnc\"") || !groupKeyId.isEmpty()) {
            richTextPicture();
            webviewLoadBigContent();
        } else {
            String encCompact = StringUtils.substringBetween(text, "id=\"QuantumEnc\">", "</div>");
            // Whitespace is stripped so line-wrapped Base64 passes the check and decodes.
            encCompact = encCompact.replaceAll("\\s*", "");
            if (TextUtils.isEmpty(encCompact) || !AddressNameUtil.isBase64(encCompact)) {
                richTextPicture();
                webviewLoadBigContent();
            } else {
                byte[] cipherBytes = Base64.getInstance().decode(encCompact);
                String decData = new String(cipherBytes);
                String groupID = "";
                String encData = "";
                if (!decData.isEmpty()) {
                    // The decoded block holds an HTML-escaped JSON hidden input with a group id
                    // and a data field. The data field is Base64 again and is decoded into the
                    // cipher text.
                    groupID = StringUtils.substringBetween(decData, "<div><input type=\"hidden\" name=\"EncData\" value=\"{&quot;groupID&quot;:&quot;", "&quot;,&quot;data&quot;:&quot;");
                    encData = StringUtils.substringBetween(decData, "&quot;,&quot;data&quot;:&quot;", "&quot;}\"/></div>");
                    if (!TextUtils.isEmpty(encData)) {
                        byte[] dataBytes = Base64.getInstance().decode(encData);
                        encData = ByteUtil.bytesToString(dataBytes);
                    }
                }
                if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(encData)) {
                    richTextPicture();
                    webviewLoadBigContent();
                } else {
                    String finalEncCompact = encCompact;
                    TextDecoder.decodeGroupText(this, encData, groupID, account, folderName, new TextDecoder.Callback() {
                        @Override
                        public void onSuccess(String data) {
                            // Swaps the whitespace-stripped encoded block in the current text for
                            // the decrypted data, then strips the notices with literal
                            // replacements.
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
                            setText2(WatchActivity.this, rstHtml);
                            invokeRichTextPicture(WatchActivity.this);
                            invokeWebviewLoadBigContent(WatchActivity.this);
                        }

                        @Override
                        public void onFailed(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty error changes no loading state. Otherwise the error
                                    // text picks which loading state is shown.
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
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getAttachmentListView(WatchActivity.this).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private long lastClickTime;

    /**
     * Moves to the neighbouring message in folderName. It refuses while a click came within the
     * last second or while attachments are still loading.
     */
    private void loadNeighbourMail(boolean hasNext) {
        long clickTime = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so changing the wall clock cannot open or lock this
        // one-second window.
        if (clickTime - lastClickTime < 1000) {
            showMessage(FolderUtils.getStringById(R.string.watch_tip), false);
            return;
        }
        //如果正在加载附件，提示稍后重试，等待加载完毕再操作
        if (null != localFiles) {
            new StringBuilder().append("上下切换localFileList.size()===").append(localFiles.size());
            // Command mail that opened successfully and expects attachments but has none listed
            // yet, with no fid, is taken as still loading.
            if (localFiles.size() == 0 && null != localMsg && !"0".equals(localMsg.getAttachmentCount()) && isCommandMail && commandMailSuccess && TextUtils.isEmpty(localMsg.getFid())) {
                showMessage(FolderUtils.getStringById(R.string.watch_file_loading), false);
                return;
            }
            if (null != localFiles && localFiles.size() > 0) {
                int loadingFileCount = 0;
                for (int i = 0; i < localFiles.size(); i++) {
                    LocalFile localFile = localFiles.get(i);
                    // A load state of "0" counts as still loading; any one such file blocks
                    // navigation.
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

        // Cancels pending render and decode work for the current message so it cannot draw over
        // the next one. The executor is shut down even when no neighbour is found.
        BaseActivity.obtainExecutor().shutdownNow();
        commandText = "";
        isCommandMail = false;
        commandMailSuccess = false;
        commandSessionHandle = "";
        if (et_command != null) {
            et_command.setText("");
        }
        cloudFileList = new ArrayList<>();
        decryptFileKey = null;
        localFiles = new LinkedList<>();

        // The per-message state above is reset before the lookup, so it is already cleared when
        // this returns null.
        LocalMsg localMsgFind = LocalDataHelper.findNeighbourMsg(folderName, uid, hasNext);

        if (null == localMsgFind) {
            if (hasNext) {
                showMessage(getResources().getString(R.string.watch_first_one), false);
            } else {
                showMessage(getResources().getString(R.string.watch_last_one), false);
            }
            return;
        } else {

            // Reads the watermark flag from the message being left. This must happen before
            // localMsg is replaced below.
            if ("false".equals(localMsg.getXForward())) {
                //去掉水印
                RelativeLayout rl_water_singer = (RelativeLayout) findViewById(R.id.rl_water_singer);
                int childCount = rl_water_singer.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childAt = rl_water_singer.getChildAt(i);
                        // Only the first child tagged as a watermark is removed.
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

            localMsg = localMsgFind;
            this.uid = localMsg.getUID();
            // reset and expand the app bar
            if (appBarLayout != null) {
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
                if (behavior != null) {
                    behavior.G(0);
                    appBarLayout.setExpanded(true, true);
                }
            }
            // clear webView
            if (webView != null) {
                // Blanks the page so the previous body is not shown while the next one loads.
                webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
            }
            ll_mail_err_tip.setVisibility(View.GONE);
            ll_mail_content_err_tip.setVisibility(View.GONE);
            ll_revocation_msg.setVisibility(View.GONE);
            ll_command_tip.setVisibility(View.GONE);
            onIdleFinish();
        }
        // Only successful moves update the timestamp; rejected clicks and end-of-list hits do not
        // restart the one-second window.
        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * show  message on screen
     */
    public static void showToast2(WatchActivity ths, String message, boolean quit) {
        ths.showMessage(message, quit);
    }

    /**
     * Saves the read flag locally and notifies listeners before the server call. The server update
     * is skipped when the folder is empty or the resolved uid is not positive.
     */
    private void markReadState(boolean read) {
        //点开邮件是否已读
        localMsg.setRead(read);
        localMsg.save();
        EventDispatcher.post(new QueueEmptyEvent());
        long uid = this.uid;
        if (this.uid < 0) {
            uid = localMsg.getUID();
        }
        if (!TextUtils.isEmpty(folderName) && uid > 0) {
            MessageOperator.readMessage(folderName, this.uid, read, new MessageOperationCallback());
        }
        this.setMessageReadState(read);
    }

    /**
     * Saves the star flag locally, notifies listeners, then sends it to the server with the
     * current uid, which has no positive check here.
     */
    private void markStarState(boolean star) {
        localMsg.setStared(star);
        localMsg.save();
        EventDispatcher.post(new QueueEmptyEvent());
        MessageOperator.starMessage(folderName, this.uid, star, new MessageOperationCallback());
        this.setMessageStarState(star);
    }

}
