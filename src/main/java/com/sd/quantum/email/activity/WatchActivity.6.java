package com.sd.quantum.email.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.decoder.TextDecoder;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.imagepicker.PhotoSinglePreviewActivity;
import com.sd.quantum.email.kit.BatchMessageTask;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.EmailUtils;
import com.sd.quantum.email.kit.Folder;
import com.sd.quantum.email.kit.ImageLoader;
import com.sd.quantum.email.kit.MailUtils;
import com.sd.quantum.email.kit.MessageHeaderResult;
import com.sd.quantum.email.kit.MessageOperator;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.kit.TextContentResult;
import com.sd.quantum.email.table.LocalBc;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalRichImg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import javax.mail.Message;
import unnamed.AddressNameUtil;
import unnamed.FileOpenUtil;
import unnamed.FileTypeHelper;
import unnamed.HtmlTextHelper;
import unnamed.LinkImageHelper;
import unnamed.LocalDataHelper;
import unnamed.MessageOperationCallback;
import unnamed.NetworkUtil;
import unnamed.ReplySubjectHelper;
import unnamed.SummaryUtil;

public class WatchActivity extends BaseActivity {
    private BottomSheetDialog moreDialog;
    private TextView tv_ai_sum_generate, tv_ai_sum_stop_generation;
    private ImageView iv_ai_sum_copy, iv_ai_sum_regenerate;
    private RelativeLayout rl_ai_sum_result_tool;
    private TextView tv_ai_write_send, tv_ai_stop_generation;
    private TextView tv_ai_reply_send, tv_ai_reply_stop_generation;
    private EditText et_ai_email_sub, et_ai_keyword, et_ai_reply_keyword;

    private void move(String destFolder) {
        // Moving into the folder the message already sits in is refused case-insensitively; a null
        // target skips this check.
        if (destFolder != null && destFolder.equalsIgnoreCase(localMsg.getFolderName())) {
            showMessage(getResources().getString(R.string.watch_folder_tip_one), false);
            return;
        }
        showProgressDialog2(WatchActivity.this, getResources().getString(R.string.watch_moving), false, false);
        // The source is the folderName field, which defaults to INBOX, not the folder stored on
        // the message.
        MessageOperator.moveMsg(folderName, destFolder, localMsg.getUID(), new MessageOperationCallback() {
            @Override
            public void onSuccess() {
                // On success the list is flagged for refresh and the screen is left on the UI
                // thread.
                setRefreshing(WatchActivity.this, true);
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
                setProgressVisible(WatchActivity.this, true);
                showMailAlert(WatchActivity.this, getResources().getString(R.string.watch_move_failed) + reason, true);
            }
        });
    }

    public static void postTipMessage(WatchActivity watchActivity, String str, boolean z) {
        watchActivity.showMessage(str, z);
    }

    private String folderName = "INBOX";
    private List<String> unLoadList;
    private String linksImgPath;
    private String account = "";

    public static void postTipAlert(WatchActivity watchActivity, String str, boolean z) {
        watchActivity.showMessage(str, z);
    }

    /**
     * Paths ending in an image suffix, in lower or upper case, open in the single-photo preview.
     * The loop stops at the first matching suffix. Everything else goes to openFile.
     */
    private void openAllFile(LocalFile localFile, RoundImageView imageView) {
        String localFilePath = localFile.getPath();
        if (localFilePath != null) {
            boolean isImage = false;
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
        File file = new File(localFilePath);
        openFile(file, localFile.getType());
    }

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
        FileOpenUtil.open(WatchActivity.this, file, str, finalPath);
    }

    public static void postTipError(WatchActivity watchActivity, String str, boolean z) {
        watchActivity.showMessage(str, z);
    }

    public static void postTipWarning(WatchActivity watchActivity, String str, boolean z) {
        watchActivity.showMessage(str, z);
    }

    public static void showProgressDialogFor(WatchActivity watchActivity, Context context, String str, boolean z, boolean z2) {
        watchActivity.showProgressDialog2(context, str, z, z2);
    }

    private void refreshFileAdapter(int fileIndex) {
        WatchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An index past the adapter's end falls back to a full refresh instead of a
                // single-item update.
                if (fileIndex < getAttachmentAdapter(WatchActivity.this).getItemCount()) {
                    getAttachmentAdapter(WatchActivity.this).notifyItemChanged(fileIndex);
                } else {
                    getAttachmentAdapter(WatchActivity.this).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Type 0 updates the AI write panel and any other value the reply panel. Positions beyond the
     * list are skipped, but the buttons and inputs are still reset.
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
            if (position < chatList.size()) {
                AIChatListBean chatBean = chatList.get(position);
                // Loading state 2 marks the item as finished with the given status and text.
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
     * State 0 shows the stop button and hides the result tools while generating. Any other value
     * restores generate, copy and regenerate.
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

    private void reloadInfo() {
        setMessageLoadingState(1, "");
        folder.getRawMsg(uid, new EmailKit.RawMsgCallback() {
            @Override
            public void onSuccess(Message message) {
                // Without a local record, the message is used only if its text was read and its
                // header uid matches the one being viewed. Otherwise the callback returns silently
                // and the loading state set above is not changed here.
                if (getLocalMsg(WatchActivity.this) == null) {
                    TextContentResult contentResult = MailUtils.getMailTextContent(message);
                    if (!contentResult.get_success) {
                        return;
                    }
                    MessageHeaderResult headerResult = MailUtils.getMessageHeaders(message);
                    if (headerResult.uid != getUid(WatchActivity.this)) {
                        return;
                    }
                    int attachmentCount = MailUtils.getAttachmentCount(message, contentResult.text_content);
                    setGroupKeyId2(WatchActivity.this, headerResult.groupKeyId);
                    invokeExtracted(WatchActivity.this, message, contentResult, headerResult, attachmentCount);
                } else {
                    MessageHeaderResult headerResult2 = MailUtils.getMessageHeaders(message);
                    if (!TextUtils.isEmpty(headerResult2.groupKeyId)) {
                        setGroupKeyId2(WatchActivity.this, headerResult2.groupKeyId);
                    }
                    getLocalMsg(WatchActivity.this).setGroupKeyId(headerResult2.groupKeyId).setEmailType(headerResult2.emailType).setXForward(headerResult2.xForward).setReadFired(headerResult2.readFired).setUuid(headerResult2.xUUID);
                    // Text is extracted again only when either the plain or the encoded copy is
                    // missing; otherwise the stored text counts as loaded.
                    if (TextUtils.isEmpty(getLocalMsg(WatchActivity.this).getText())
                            || TextUtils.isEmpty(getLocalMsg(WatchActivity.this).getEncodeText())) {
                        TextContentResult textContentResult = MailUtils.getMailTextContent(message);
                        getLocalMsg(WatchActivity.this).setText_loaded(textContentResult.get_success).setType(textContentResult.content_type)
                                .setText(textContentResult.text_content).setText_length(textContentResult.content_size);
                        // A content uid of -2 is passed on as load error -2, while the partial
                        // text is still stored.
                        if (textContentResult.uid == -2) {
                            setMailLoadErr(WatchActivity.this, -2);
                        }
                        // The encoded copy is kept only for group-key mail, so it can be decoded
                        // later.
                        if (!TextUtils.isEmpty(getGroupKeyId(WatchActivity.this))) {
                            getLocalMsg(WatchActivity.this).setEncodeText(textContentResult.text_content);
                        }
                        // Bodies at or over the batch size limit get a fixed "more content"
                        // summary instead of a computed one.
                        if (textContentResult.content_size >= BatchMessageTask.contentSizeLimit) {
                            getLocalMsg(WatchActivity.this).setSummary(WatchActivity.this.getResources().getString(R.string.main_email_content_more));
                        } else {
                            String summary = SummaryUtil.summarize(textContentResult.text_content);
                            getLocalMsg(WatchActivity.this).setSummary(summary);
                        }
                    } else {
                        getLocalMsg(WatchActivity.this).setText_loaded(true);
                    }
                    localFiles = getLocalMsg(WatchActivity.this).getLocalFileList();
                    // Type 2 mail is always marked undecoded. Other mail counts as decoded only
                    // when there is no group key, despite the local name isEmpty meaning "has a
                    // key".
                    if (headerResult2.emailType == 2) {
                        getLocalMsg(WatchActivity.this).setText_decoded(false);
                    } else {
                        boolean isEmpty = !TextUtils.isEmpty(getGroupKeyId(WatchActivity.this));
                        getLocalMsg(WatchActivity.this).setText_decoded(!isEmpty);
                    }
                    getLocalMsg(WatchActivity.this).setAttachmentCount("" + localFiles.size());
                    // With zero local files the attachments count as already loaded.
                    getLocalMsg(WatchActivity.this).setFile_loaded(localFiles.size() == 0);
                    getLocalMsg(WatchActivity.this).save();
                }
                // Header, body and bottom buttons are drawn on the UI thread, while the attachment
                // load below stays on the callback's thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        invokeLoadMessageHead(WatchActivity.this);
                        invokeLoadMessageBody(WatchActivity.this);
                        triggerShowBottomButton(WatchActivity.this);
                    }
                });
                // The attachment count is a string, so "0" is compared by text.
                if (!getLocalMsg(WatchActivity.this).getAttachmentCount().equals("0")) {
                    invokeLoadAttachFile(WatchActivity.this, message);
                }
            }

            @Override
            public void onFailure(String reason) {
                // Offline, the reason is replaced first, so the literal match below never hits and
                // state 3 is used.
                if (!NetworkUtil.isNetworkAvailable(WatchActivity.this)) {
                    reason = getResources().getString(R.string.watch_no_network_check);
                }
                // Only this exact server reason text maps to state 7; any other reason gives state
                // 3.
                if (reason.equals("消息不存在")) {
                    invokeSetMessageLoadingState(WatchActivity.this, 7, reason);
                } else {
                    invokeSetMessageLoadingState(WatchActivity.this, 3, reason);
                }
                new StringBuilder().append("result===").append(reason);
            }
        });
    }

    public static void applyBoolState(WatchActivity watchActivity, boolean z) {
        watchActivity.dismissProgressDialog(z);
    }

    private void replyMessage(boolean replyAll, String translateText) {
        if (this.moreDialog != null) {
            this.moreDialog.dismiss();
        }
        // Replies are refused when the original text is longer than 349525 characters; the user
        // only gets a tip and no draft is built.
        if (this.localMsg.getText().length() > 349525) {
            this.showMessage(this.getResources().getString(R.string.watch_password_email_tip_five), false);
            return;
        }
        // LinkedHashSet keeps the sender first and drops exact duplicates. Case-insensitive
        // filtering is done only against the sender and the own account, so two spellings of one
        // other address both stay.
        LinkedHashSet<String> to = new LinkedHashSet();
        LinkedHashSet cc = new LinkedHashSet();
        LinkedHashSet bcc = new LinkedHashSet();
        String senderAddress = this.localMsg.getSenderAddress();
        to.add(senderAddress);
        // On reply-all, Cc and Bcc recipients of the original are all put into To. The cc and bcc
        // sets of the draft stay empty.
        if (replyAll) {
            String selfAddr = EmailApplication.getConfig().getAccount();
            List<LocalTo> toList = (List) this.localMsg.getToList();
            if (toList != null && toList.size() > 0) {
                for (int index = 0; index < toList.size(); ++index) {
                    String toAddr = ((LocalTo) toList.get(index)).getAddress();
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
        String prefix = SharePreferenceUtil.getReplyTransmitPre(this);
        int subjectCode = 1;//回复
        String subjectStr = ReplySubjectHelper.buildSubjectPrefix(prefix, subjectCode);
        String subject;
        String decodeText = PartUtil.decodeText(this.localMsg.getSubject());
        // An undecodable or empty subject falls back to the "no subject" text, and the reply
        // prefix is still put in front.
        if (TextUtils.isEmpty(decodeText)) {
            subject = this.getResources().getString(R.string.watch_subject_free);
        } else {
            subject = PartUtil.decodeText(this.localMsg.getSubject());
            if (subject == null) {
                subject = this.getResources().getString(R.string.watch_subject_free);
            }
        }
        boolean sendAppendSrc = SharePreferenceUtil.isSendAppendSrcMessage(this);
        final Draft draft = (new Draft()).setTo(to).setCc(cc).setBcc(bcc).setSubject(subjectStr + subject).setText(LocalDataHelper.buildReplyText(this.localMsg, sendAppendSrc, subjectStr, this.signText, translateText));
        // A non-empty group key alone decides encryption. The command-mail flag is set only on the
        // unencrypted path.
        if (TextUtils.isEmpty(this.groupKeyId)) {
            draft.setEncrypt(false);
            if (this.isCommandMail) {
                draft.setCommandMail(true);
            }
        } else {
            draft.setEncrypt(true);
        }
        if (!TextUtils.isEmpty(translateText)) {
            draft.setAiContentReply(translateText);
        }
        String mode = "";
        String ak = "";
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
        // A file key is needed only when cloud files exist and the reply is encrypted or a command
        // mail. A cached 16-byte key is reused, so the decode below runs at most once per
        // successful fetch.
        if (this.cloudFileList != null && this.cloudFileList.size() > 0 && (this.isCommandMail || draft.isEncrypt())) {
            if (this.decryptFileKey != null && this.decryptFileKey.length == 16) {
                draft.setFileKey(this.decryptFileKey);
                this.goSendActivity(draft, 1);
                return;
            }
            // Only the first cloud file's key is decoded. Mode 2 is used for command mail and 1
            // otherwise, and the result then serves every attachment of the reply.
            TextDecoder.decodeFileKey(this.isCommandMail ? 2 : 1, this.cloudFileList.get(0).getFileKey(), this.groupKeyId, this.commandSessionHandle, ak, mode, new TextDecoder.KeyCallback() {
                @Override
                public void onFailed(String errMsg) {
                    WatchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WatchActivity.postTipError(WatchActivity.this, errMsg, false);
                        }
                    });
                }

                @Override
                public void onSuccess(byte[] decryptedFileKey) {
                    // The key is cached before the draft goes out, so later replies and forwards
                    // take the length-16 shortcut above.
                    WatchActivity.setDecryptFileKey(WatchActivity.this, decryptedFileKey);
                    draft.setFileKey(decryptedFileKey);
                    WatchActivity.invokeGoSendActivity(WatchActivity.this, draft, 1);
                }
            });
        } else {
            // Without cloud files, or when unencrypted, the cached key is passed as is and may
            // still be null.
            draft.setFileKey(this.decryptFileKey);
            this.goSendActivity(draft, 1);
        }
    }

    private void richTextPicture() {
        List<String> pictureCids = AddressNameUtil.extractBetween("<img src=\"cid:", "\"", text);
        unLoadList = new ArrayList();
        if (pictureCids != null && pictureCids.size() > 0) {
            for (int index = 0; index < pictureCids.size(); index++) {
                String pictureCid = pictureCids.get(index);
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
                    text = text.replace(cidStr, pathStr);
                } else {
                    unLoadList.add(pictureCid);
                }
            }
        }
        localMsg.setText(text).save();
    }

    private void richTextTwo() {
        // Runs only after richTextPicture has created unLoadList. The raw message fetch is
        // asynchronous, so the scan below runs while it is pending and appends to the same list.
        if (unLoadList != null) {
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
                    new StringBuilder().append("result===").append(reason);
                }
            });
            final List<String> urls = HtmlTextHelper.extractSources(text);
            List<String> imageUrls = new ArrayList();
            if (urls != null && urls.size() > 0) {
                for (int index = 0; index < urls.size(); index++) {
                    String url = urls.get(index);
                    if (url != null) {
                        // Only http(s) sources that look like images are downloaded. cid: sources
                        // are added to the pending list with their prefix intact.
                        if (url.startsWith("http") && FileTypeHelper.isImageUrl(url)) {
                            imageUrls.add(url);
                        } else if (url.startsWith("cid:")) {
                            unLoadList.add(url);
                        }
                    }
                }
                if (imageUrls.size() > 0) {

                    // This local account shadows the field of the same name for the downloads
                    // below.
                    String account = SharePreferenceUtil.getUserAccount(this);
                    String email = EmailApplication.getConfig().getAccount();
                    for (String imageUrl : imageUrls) {
                        LinkImageHelper.downloadImage(imageUrl, linksImgPath, account, email, folderName, localRichImg -> onLinkImageLoaded(imageUrl, localRichImg));
                    }
                }
            }
        }
    }

    private long uid;
    private List<LocalTo> toList = new ArrayList();
    private List<LocalCc> ccList = new ArrayList();
    private List<LocalBc> bcList = new ArrayList();
    public List<LocalFile> localFiles = new LinkedList();
    public List<LocalCloudFile> cloudFileList = new ArrayList();
    private String commandSessionHandle;
    private String groupKeyId;
    private boolean isCommandMail = false;
    private Folder folder;
    private LocalMsg localMsg;
    private String text = "";
    private byte[] decryptFileKey;
    private List<AIChatListBean> chatList = new ArrayList();
    private List<AIChatListBean> replyChatList = new ArrayList();
    private AiReplyEmailContentAdapter aiReplyAdapter;
    private AiEmailContentAdapter aiWriteAdapter;
    private TextView attachmentCount;
    private String signText;
}
