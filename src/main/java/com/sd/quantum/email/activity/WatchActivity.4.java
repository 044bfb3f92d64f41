package com.sd.quantum.email.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.event.EventDispatcher;
import com.sd.quantum.email.event.QueueEmptyEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.AttachmentDecryptLoader;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.Folder;
import com.sd.quantum.email.kit.MessageOperator;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.model.FolderItem;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalRichImg;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.EmailWidgetHelper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.Message;
import org.litepal.LitePal;
import unnamed.AddressNameUtil;
import unnamed.AppConfig;
import unnamed.ClearCacheDialog;
import unnamed.FolderUtils;
import unnamed.HtmlTextHelper;
import unnamed.LanguageUtil;
import unnamed.LocalDataHelper;
import unnamed.MessageOperationCallback;
import unnamed.ScreenUtil2;
import unnamed.ToastUtil2;

public class WatchActivity extends BaseActivity {

    private AppBarLayout appBarLayout;
    private LinearLayout ll_revocation_tip_msg;
    private LinearLayout llHeadAnswer;
    public View.OnClickListener clickListener;
    public View.OnClickListener dialogClickListener;
    public View contentView;
    private WebView webView;
    private TextView tvMsgState, tvBottomMoreCancel, tvDialogTitle, tvDialogSender, tvMailAddress;
    private LinearLayout llBottomMove, llMarkStar, llMarkUnStar, llMarkRead, llMarkUnRead, llDelete, llHeadReplyAll, llHeadTransmit,ll_ai_assistant,llHeadDelete;
    private LinearLayout llDeleteComplete;
    private RelativeLayout rlLoadingContainer;
    private ProgressBar pbMsgLoading;
    private Folder folder;
    private LocalMsg localMsg;
    private long uid;
    private String path;
    private  LinearLayout writeMsg;
    private View mailLinkLayout;
    private BottomSheetDialog moreDialog, folderDialog,mailLinkDialog;
    private RecyclerView attachmentListView;
    /**
     * Defaults to the inbox when no folder is provided; the move dialog and deletes use it as the
     * folder path.
     */
    private String folderName = "INBOX";

    /**
     * This list is shared with every attachment decrypt task, so replacing it during loading
     * changes which list they update.
     */
    public List<LocalFile> attachmentFiles = new LinkedList<>();
    private boolean isCommandMail = false, commandMailSuccess = false;
    private String text = "";


    private String handleMailLink(String content) {
        // Null content is returned unchanged as null.
        if (content != null) {
            content = AddressNameUtil.formatText(content);
            String[] segments = HtmlTextHelper.extractTextSegments(content);
            if (segments != null && segments.length > 0) {
                int i;
                for (i = 0; i < segments.length; ++i) {
                    String segment = segments[i];
                    if (!TextUtils.isEmpty(segment)) {
                        // Matches are collected per segment but replaced across the whole content
                        // string, so an address found in one segment is converted everywhere it
                        // appears.
                        Matcher matcher = Pattern.compile(AddressNameUtil.linkRegex).matcher(segment);
                        List addressList = new ArrayList();
                        while (matcher.find()) {
                            String match = matcher.group();
                            // Duplicates are dropped so that each distinct address is converted
                            // only once for this segment.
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

    public class AttachmentLoadTask implements Runnable
    {
        public LocalFile currentFile;
        public List<LocalFile> files;
        public AttachmentLoadTask(List<LocalFile> files){
            this.files = files;
        }

        @Override
        public void run() {
            String threadName = Thread.currentThread().getName();
            // The worker thread's name must be a plain decimal index into files, such as "0" or
            // "3"; any other name makes parseInt throw before any work is done.
            int ind = Integer.parseInt(threadName);
            StringBuilder log = (new StringBuilder()).append(threadName);
            log.append("线程开始---------");
            // An index past the end of the list leaves currentFile as it was, so the task then
            // does nothing unless an earlier run set it.
            if (ind < files.size()) {
                currentFile = files.get(ind);
            }

            if (currentFile != null) {
                LocalFile file = currentFile;
                AttachmentDecryptLoader
                        .handleAttachment(WatchActivity.this
                                .attachmentFiles, 
                                getGroupKeyId(WatchActivity.this), 
                                getCommandSessionHandle(WatchActivity.this), 
                                file,new DecryptCallback(this, ind));
            }
            log = (new StringBuilder()).append(threadName);
            log.append("线程结束---------");
        }

    }
    private void sendMailToAddress(String mailAddress, View view) {
        // The link dialog is closed before leaving, so it is not showing on return.
        this.mailLinkDialog.dismiss();
        Set to = new LinkedHashSet();
        Set cc = new LinkedHashSet();
        to.add(mailAddress);
        // The new draft has one recipient, an empty Cc list, and blank lines before the signature
        // so the user types above it.
        Draft draft = new Draft().setTo(to).setCc(cc).setSubject("").setText("<br><br><br><br><br><br><br>" + LocalDataHelper.getSignature(""));
        Intent intent = new Intent(this, SendActivity.class);
        intent.putExtra("draft", draft);
        this.startActivity(intent);
    }
    private void loadAttachFile(Message attach) {
        // When files were already loaded, the stored list is used. A command mail shows
        // attachments only if its command succeeded; otherwise the list is hidden.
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

    private void loadAttachmentList(Message attach) {
        // The stored file list is set before analysis so that the decrypt tasks see the same list.
        this.attachmentFiles = localMsg.getLocalFileList();
        // Without a Message in hand, the raw message is fetched by uid and analysed in the
        // callback; on failure, only a log string is built.
        if(attach == null) {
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

    private void reloadWebContent() {
        if(this.webView != null) {
            try {
                // The blank base URL means relative links in the mail body resolve against
                // nothing; load errors are ignored and the old content stays.
                this.webView.loadDataWithBaseURL("about:blank", this.adaptScreen(this.text), "text/html", "utf-8", null);
            } catch(Exception e) {
            }
        }
    }
    private static void stopInputOnAiReplyDismiss(DialogInterface it) {
        // Setting this flag on dismiss asks any running AI reply stream to stop.
        CodeLogin.stopInputStream = true;
    }
    private void goSendActivity(Draft draft,int type) {
        Intent intent = new Intent(this, SendActivity.class);
        intent.putExtra("draft", draft);
        intent.putExtra("MAIL_SRC_UID", this.uid);
        //回复/转发原邮件文件夹属性
        intent.putExtra("MAIL_SRC_FOLDER", this.folderName);
        // Source-mail extras are sent only when the local record exists; the receiving screen must
        // cope with them being absent.
        if (localMsg != null) {
            //是否允许转发源邮件
            intent.putExtra("MAIL_SRC_CAN_FORWARD", localMsg.getXForward());
            //源邮件群组key
            intent.putExtra("MAIL_SRC_GROUP_KEY",localMsg.getGroupKeyId());
            //传递解密状态
            intent.putExtra("decodeStatus", localMsg.isText_decoded());
        }
        // The source file path is attached only for forwards and only when the preference to
        // append attachments is on.
        if (type==2 && SharePreferenceUtil.isRtAppendAttachment(this)){
            intent.putExtra("filePath", this.path);
        }
        // Type 1 means reply; any other value is treated as a forward.
        if (type==1){
            intent.putExtra("DRAFT_TYPE", 1); //回复正文
            intent.putExtra("MAIL_TYPE", 1); //回复邮件
        }else {
            intent.putExtra("DRAFT_TYPE", 2); //转发正文
            intent.putExtra("MAIL_TYPE", 2); //转发邮件
        }
        this.startActivity(intent);
    }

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
                resolveUri:
                {
                    // A valid href takes priority; the labelled break skips the handledUrl check
                    // entirely.
                    if(getHrefUri(WatchActivity.this) != null) {
                        if(AddressNameUtil.isValidUrl(getHrefUri(WatchActivity.this).toString())) {
                            uri = getHrefUri(WatchActivity.this);
                            break resolveUri;
                        }
                    }

                    // If neither value is a valid URL, the user sees a toast and the return leaves
                    // the dialog open.
                    if(!AddressNameUtil.isValidUrl(handledUrl)) {
                        ToastUtil2.show(WatchActivity.this, WatchActivity.this.getResources().getString(R.string.watch_address_abnormal));
                        return;
                    }

                    uri = Uri.parse(handledUrl);
                }

                // The dialog is dismissed only once a usable uri is known.
                phoneDialog.dismiss();
                StringBuilder log = (new StringBuilder()).append("handleMailLink 最终uri===  ");
                if(uri != null) {
                    log.append(uri.toString());
                }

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



    private void applyMessageLoadingState(int state, String errorMsg) {
        // Nothing happens if the loading views have not been bound yet.
        if(this.rlLoadingContainer != null && this.tvMsgState != null) {
            // The revocation tip is hidden for every state, so only state 8 leaves it showing; an
            // unlisted state does nothing else.
            this.ll_revocation_tip_msg.setVisibility(View.GONE);
            // States: 1 loading, 3 load error with retry, 4 decrypting, 5 decrypt failure with
            // retry, 6 hide, 7 load failure while the list refreshes, 8 revoked, 9 encoded-text
            // notice, 10 decrypt failure without retry.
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
                // Resetting the last click time lets the first retry tap through at once; after
                // that, retries are at least 4000 ms apart.
                LanguageUtil.lastClickTime = 0L;
                this.tvMsgState.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if(LanguageUtil.isClickAllowed(4000)) {
                            final String encodeText = WatchActivity.getLocalMsg(WatchActivity.this).getEncodeText();
                            // Decrypting again needs the stored encoded text; without it, only a
                            // tip is shown.
                            if(encodeText != null) {
                                WatchActivity.invokeDecodeContent(WatchActivity.this, encodeText);
                            } else {
                                WatchActivity.showInfoTip(WatchActivity.this, WatchActivity.this.getResources().getString(R.string.watch_en_text_tip_failed), true);
                            }
                        }

                    }
                });
            } else if(state == 10) {
                this.pbMsgLoading.setVisibility(View.INVISIBLE);
                this.rlLoadingContainer.setVisibility(View.VISIBLE);
                this.tvMsgState.setText(this.getResources().getString(R.string.watch_decryption_failed_three));
            } else if(state == 7) {
                this.pbMsgLoading.setVisibility(View.INVISIBLE);
                this.rlLoadingContainer.setVisibility(View.VISIBLE);
                this.tvMsgState.setText(this.getResources().getString(R.string.common_load_failed) + ":" + errorMsg + this.getResources().getString(R.string.watch_refreshing_list));
            } else if(state == 8) {
                this.ll_revocation_tip_msg.setVisibility(View.VISIBLE);
                this.pbMsgLoading.setVisibility(View.INVISIBLE);
                this.rlLoadingContainer.setVisibility(View.GONE);
            } else if(state == 9) {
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
                // State 9 shows the still-encoded text in the web view after the notice dialog
                // opens.
                String encodeText = this.localMsg.getEncodeText();
                this.webView.loadDataWithBaseURL("about:blank", this.adaptScreen(encodeText), "text/html", "utf-8", null);
            }

        }
    }

    private void initFolderDialog(){
        folderDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.batch_bottom_move_dialog, null);
        view.findViewById(R.id.tv_batch_bottom_move_cancel).setOnClickListener(clickListener);

        LinearLayout layout = view.findViewById(R.id.move_folder_container);
        List<FolderItem> folders = new ArrayList<>();
        folders.addAll(FolderUtils.getDefaultFolders());
        folders.addAll(FolderUtils.getUserFolders());
        if (folders.size() > 0) {
            for (int i = 0; i < folders.size(); i++) {
                FolderItem folder = folders.get(i);
                final String folderName = folder.chName;
                final String folderPath = folder.enName;
                //草稿箱不显示
                if ("草稿箱".equals(folderName)) {
                    continue;
                }
                //当前文件夹不显示
                if (!this.folderName.equals(folderPath)) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.item_move_target_folder, null);
                    TextView tvFolderName = itemView.findViewById(R.id.target_folder_name);
                    tvFolderName.setText(folderName);
                    final ImageView ivFolderIcon = itemView.findViewById(R.id.iv_folder_icon);
                    ivFolderIcon.setImageDrawable(FolderUtils.getFolderIcon(this, folder.chName));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is toggled closed before the move starts.
                            triggerShowHideFolder(WatchActivity.this);
                            invokeMove(WatchActivity.this, folderPath);
                        }
                    });
                    layout.addView(itemView);
                }
            }
        }
        folderDialog.setContentView(view);
    }


    private void initMailDialog() {
        mailLinkDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        mailLinkLayout = LayoutInflater.from(this).inflate(R.layout.mail_click_dialog, null);
        View tvMoreCancel = mailLinkLayout.findViewById(R.id.tv_mail_dialog_cancel);
        View vdialogHead = mailLinkLayout.findViewById(R.id.v_head);
        vdialogHead.setOnClickListener((view)->{
            dismissMailLinkDialog(view);
        });
        tvMoreCancel.setOnClickListener(dialogClickListener);
        tvMailAddress = (TextView)mailLinkLayout.findViewById(R.id.tv_dialog_mail);
        writeMsg = (LinearLayout) mailLinkLayout.findViewById(R.id.ll_write_msg);
        mailLinkDialog.setContentView(mailLinkLayout);
    }


    private void initMoreDialog() {

        // The record is loaded lazily so the dialog can still be built when the activity was
        // opened without one.
        if(null == localMsg) {
            localMsg = LocalDataHelper.findLocalMsg(folderName,uid);
        }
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
        String ss = SharePreferenceUtil.getCurrentMailFolderName(WatchActivity.this);
        // The AI assistant entry replaces the header delete entry when the AI switch is "1" and
        // the UI language is not English.
        if (AppConfig.aiSwitch.equals("1") && !LanguageUtil.isEnglish()) {
            rv_head_ai.setVisibility(View.VISIBLE);
            rv_head_del.setVisibility(View.GONE);
        } else {
            // The folder is compared by its localized display name; in the deleted folder, delete
            // entries are hidden because mail there is removed with the complete-delete action.
            if (ss.equals(getResources().getString(R.string.email_deleted))) {
                rv_head_del.setVisibility(View.GONE);
            } else {
                rv_head_del.setVisibility(View.VISIBLE);
            }
            rv_head_ai.setVisibility(View.GONE);
        }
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
            // An empty decoded subject falls back to the "no subject" text.
            if (TextUtils.isEmpty(subject)) {
                //无主题
                subject = getResources().getString(R.string.watch_subject_free);
            }
            tvDialogTitle.setText(subject);
            String name = localMsg.getSenderNickname();
            // A missing nickname falls back to the address, so the address may appear twice.
            if (name == null || name.isEmpty()) {
                name = localMsg.getSenderAddress();
            }
            tvDialogSender.setText(name + "    " + localMsg.getSenderAddress());


            setMessageReadState(localMsg.isRead());
            setMessageStarState(localMsg.isStared());

        }
    }

    private void initScrollListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
                // Worked example: range 200 and offset 150 give percentage 0.25 and alpha 0.75, so
                // the subject is scaled to 0.25 + 0.3 = 0.55. Fully expanded gives 1.0, and fully
                // collapsed gives 0.4.
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                float abVerticalOffset = Math.abs(verticalOffset);
                setAppBarOffset(WatchActivity.this, (int) abVerticalOffset);
                //折叠状态时 alpha为1
                float percentage = (totalScrollRange - abVerticalOffset) / totalScrollRange;
                float alpha = 1 - percentage;

                getTvHeadTitle(WatchActivity.this).setAlpha(alpha);
                getTvLocalDraftInfo(WatchActivity.this).setAlpha(alpha);



                // The draft info stays visible only while the bar is more than half collapsed.
                if (alpha > 0.5f) {
                    getTvLocalDraftInfo(WatchActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getTvLocalDraftInfo(WatchActivity.this).setVisibility(View.INVISIBLE);
                }

                getTvSubject(WatchActivity.this).setScaleY(percentage + 0.4f * alpha);
                // With a white theme color the subject text keeps its color; otherwise it blends
                // between black and white as the bar collapses.
                if (getThemeColor(WatchActivity.this) != Color.WHITE) {
                    getTvSubject(WatchActivity.this).setTextColor(ScreenUtil2.blendColor(Color.BLACK, Color.WHITE, alpha));
                }
            }
        });
    }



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
        // The image path is turned into a file URI so the web view can load it from local storage.
        updateMessageContentUI(content, "file://" + img.getPath());
    }

    /**
     * Same stop request as for the reply dialog, for the AI write dialog.
     */
    private static void stopInputOnAiWriteDismiss(DialogInterface it) {
        CodeLogin.stopInputStream = true;
    }

    /**
     * Same stop request, for the AI summary dialog.
     */
    private static void stopInputOnAiSumDismiss(DialogInterface it) {
        CodeLogin.stopInputStream = true;
    }

    private void firedEmail() {
        try {
            String readFired = localMsg.getReadFired();
            // Only mail marked "read_fired" is removed after viewing.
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
    /**
     * All relay methods pass the text and flag to showMessage unchanged; they differ only in name.
     */
    public static void relayMessageState(WatchActivity activity, String m, boolean d) {
        activity.showMessage(m, d);

    }
    public static void relayMessageFolder(WatchActivity activity, String m, boolean d) {
        activity.showMessage(m, d);

    }
    public static void relayMessageStar(WatchActivity activity, String m, boolean d) {
        activity.showMessage(m, d);

    }
    public static void relayMessageSync(WatchActivity activity, String m, boolean d) {
        activity.showMessage(m, d);

    }
    public static void relayMessageRefresh(WatchActivity activity, String m, boolean d) {
        activity.showMessage(m, d);

    }
    public static void relayMessageReadFlag(WatchActivity activity, String m, boolean d) {
        activity.showMessage(m, d);

    }


}
