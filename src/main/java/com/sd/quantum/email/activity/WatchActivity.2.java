package com.sd.quantum.email.activity;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.CloudFileHeadBean;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.AttachmentDecryptLoader;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.EmailUtils;
import com.sd.quantum.email.kit.Folder;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.OKHttpDownloadUtil;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.WaveCountDownView;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import org.litepal.LitePal;
import unnamed.AiInstructionDialog;
import unnamed.CloudFileDecryptor;
import unnamed.CloudFileKeyInfo;
import unnamed.FileUtils;
import unnamed.FolderUtils;
import unnamed.LocalDataHelper;
import unnamed.ScreenUtil2;

/*
 * 邮件详情页：显示邮件正文与附件，支持快捷回复和 AI 助手对话框。
 */
public class WatchActivity extends BaseActivity {

    private BottomSheetDialog aiAssistantDialog;
    private BottomSheetDialog aiReplyEmailDialog;
    private BottomSheetDialog aiSumEmailDialog;
    private BottomSheetDialog aiWriteDialog;
    private EditText et_ai_sum_result;

    public AlertDialog alertDialog;
    private LocalMsg localMsg;
    private String groupKeyId;
    public boolean encryptEnabled;
    private Folder folder;
    private String path;
    private String downloadPath;


    public List<LocalFile> localFiles = new LinkedList<>();
    public List<LocalFile> attachmentFiles = new LinkedList<>();
    public List<LocalCloudFile> cloudFileList = new ArrayList<>();

    private boolean isCommandMail = false;
    private List<AIChatListBean> chatList = new ArrayList<>();
    private List<AIChatListBean> replyChatList = new ArrayList<>();

    private byte[] decryptFileKey;

    /**
     * Runnable that handles the file whose index in files is the running thread's name.
     */
    public class AttachmentLoadTask implements Runnable {

        public LocalFile currentFile;
        public List<LocalFile> files;

        public AttachmentLoadTask(List<LocalFile> files) {
            this.files = files;
        }

        @Override
        public void run() {
            // Each thread is started with its list index as its name, so the name is parsed back
            // here to pick the file. A thread name that is not a decimal integer throws
            // NumberFormatException.
            String curI = Thread.currentThread().getName();
            int index = Integer.parseInt(curI);
            int x = files.size();
            new StringBuilder().append(curI).append("线程开始---------");
            // An index past the end leaves currentFile as it was, and while it is null nothing is
            // handled.
            if (index < x) {
                currentFile = files.get(index);
            }
            if (currentFile != null) {
                AttachmentDecryptLoader.handleAttachment(attachmentFiles, getGroupKeyId(WatchActivity.this), getCommandSessionHandle(WatchActivity.this), currentFile, new AttachmentLoadCallback() {
                    @Override
                    public void onResult(String str) {
                        // Success marks the file "5" and failure marks it "4"; only the failure
                        // path refreshes the adapter row.
                        currentFile.setLoadState("5").save();
                    }

                    @Override
                    public void onError(String str) {
                        currentFile.setLoadState("4").save();
                        refreshFileAdapter(index);
                    }
                });
            }
            new StringBuilder().append(curI).append("线程结束---------");
        }
    }


    /*
     * 渲染邮件正文，并在其后附上云附件列表*/

    private String adaptScreen(String data) {

        try {
            StringBuilder sb = new StringBuilder();
            // The two heads differ only in the body style. When XForward is exactly "false"
            // (case-sensitive), text selection is also turned off with user-select:none.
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

            String finalText = handleMailLink(data);
            sb.append(finalText);
            String fid = localMsg.getFid();
            if (!TextUtils.isEmpty(fid)) {
                // Every CRLF pair and every space is removed before parsing, including spaces
                // inside JSON string values.
                String fidJson = fid.replaceAll("\\r\\n", "").replaceAll(" ", "");
                CloudFileHeadBean cloudFileBean = null;
                if (!TextUtils.isEmpty(fidJson)) {
                    try {
                        // If parsing fails, cloudFileBean stays null and this header adds no cloud
                        // files.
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

                    if (fidArrBeans != null && fidArrBeans.size() > 0) {
                        for (int i = 0; i < fidArrBeans.size(); i++) {
                            CloudFileHeadBean.FidArrBean bean = fidArrBeans.get(i);
                            LocalCloudFile cloudFile = new LocalCloudFile();
                            cloudFile.setSize(bean.getSize());
                            cloudFile.setFid(bean.getFid());
                            String timeString = "";
                            try {
                                // URLDecoder turns both "%20" and "+" into spaces, so "a%20b+c"
                                // becomes "a b c". A null time or filename throws
                                // NullPointerException, which only the outer catch handles, and
                                // the method then returns an empty string.
                                timeString = URLDecoder.decode(bean.getTime(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String filename = "";
                            try {
                                filename = URLDecoder.decode(bean.getFilename(), "UTF-8");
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
                            // cloudFileList is a field that outlives this call, so beans are added
                            // only while it is smaller than the fid array. With 3 fids, the first
                            // render adds 3 entries and a second render adds none.
                            if (cloudFileList.size() < fidArrBeans.size()) {
                                cloudFileList.add(cloudFile);
                            }
                        }
                    }
                }
                // This tests the field list, so cloud files kept from an earlier call are still
                // listed even when this call parsed none.
                if (cloudFileList != null && cloudFileList.size() > 0) {
                    sb.append("<br><br>");
                    sb.append(LocalDataHelper.buildCloudFileListHtml(cloudFileList));
                    sb.append("<br><br><br>");
                }
            }

            sb.append("</div></body>\n" +
                    "</html>");
            return sb.toString();
        } catch (Exception e) {

        }

        return "";

    }

    /*
     * 加载邮件附件列表，并为每个附件单独开线程读取
     * */
    private void analyzeMailFile(Message message) {

        List<BodyPart> bodyPartList = new ArrayList<>();
        try {
            /*获取该邮件全部附件*/
            List<BodyPart> attachmentPart = PartUtil.getAttachmentPart(message, bodyPartList);
            // With no attachments the message is saved as loaded with count "0", the list is
            // hidden, and no thread is started.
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachmentListView(WatchActivity.this).setVisibility(View.VISIBLE);
                        invokeSetAttachmentCount(WatchActivity.this, attachmentPart.size() + "");
                    }
                });

            }
            new StringBuilder().append("加载附件列表数量===").append(attachmentPart.size());

            localMsg.setAttachmentCount(attachmentPart.size() + "").save();
            // Clearing here keeps positions in localFiles aligned with positions in
            // attachmentPart.
            localFiles.clear();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String curI = Thread.currentThread().getName();
                    int index = Integer.parseInt(curI);
                    int x = attachmentPart.size();
                    if (index < x) {
                        BodyPart bodyPart = attachmentPart.get(index);
                        //解析每一个附件
                        if (bodyPart != null) {

                            try {
                                EmailKit.Config config = EmailApplication.getConfig();
                                IMAPStore store = EmailUtils.getStore(config);
                                // Each thread gets its own store and folder, and opens the folder
                                // read-write if it is closed.
                                IMAPFolder folder = EmailUtils.getFolder(getFolderName(WatchActivity.this), store, config);
                                if (folder != null && !folder.isOpen()) {
                                    folder.open(javax.mail.Folder.READ_WRITE);
                                }
                                InputStream inputStream = bodyPart.getInputStream();
                                // Thread i is started only after entry i was added to localFiles,
                                // and localFiles was cleared first, so one index addresses both
                                // the body part and its LocalFile.
                                if (index < localFiles.size()) {
                                    LocalFile localFile = localFiles.get(index);
                                    if (inputStream == null) {
                                        // A part with no input stream is marked "6" and its row is
                                        // refreshed; otherwise the stream is handed to the
                                        // download step.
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

                    // Every thread increments this counter once, whether its part loaded, was null
                    // or threw. The thread that brings it up to the attachment count persists the
                    // whole list and resets it to 0. With 3 attachments, the third increment
                    // triggers the save.
                    setNumR(WatchActivity.this, getNumR(WatchActivity.this) + 1);

                    if (getNumR(WatchActivity.this) == attachmentPart.size()) {
                        getLocalMsg(WatchActivity.this).setAttachmentCount(attachmentPart.size() + "").save();
                        LitePal.saveAll(localFiles);
                        getLocalMsg(WatchActivity.this).setLocalFileList(localFiles).save();
                        getLocalMsg(WatchActivity.this).setFile_loaded(true).save();
                        setNumR(WatchActivity.this, 0);
                        // Only for a command mail that succeeded, a second pass starts one thread
                        // per file, each named by its index and all running one
                        // AttachmentLoadTask.
                        if (isCommandMail(WatchActivity.this) && isCommandMailSuccess(WatchActivity.this)) {
                            AttachmentLoadTask attachmentLoadTask = new AttachmentLoadTask(localFiles);
                            if (localFiles != null && localFiles.size() > 0) {
                                for (int i = 0; i < localFiles.size(); i++) {
                                    new Thread(attachmentLoadTask, "" + i).start();
                                }
                            }
                        }
                    }
                }
            };


            /*遍历邮件的每个附件，进行个别加载*/
            for (int i = 0; i < attachmentPart.size(); i++) {
                BodyPart bodyPart = attachmentPart.get(i);
                String mineType = PartUtil.getMimeType(bodyPart.getFileName());
                String decodeFileName = PartUtil.decodeText(bodyPart.getFileName());
                // Only the last path segment of the decoded name is used for the local file.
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
                refreshFileAdapter(i);
                new Thread(runnable, "" + i).start();
            }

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
        // Null gives null. The cut falls after whichever of '/' or '\' comes last: "dir/sub\a.pdf"
        // gives "a.pdf". "a.pdf" stays "a.pdf", since both indexes are -1 and the cut starts at 0.
        // "dir/" gives an empty string.
        if (name == null) {
            return null;
        }
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    /*
     * 邮件快捷回复：倒计时结束后自动发送*/
    private void answerQuickly(String answerContent) {
        RelativeLayout rl = (RelativeLayout) View.inflate(this, R.layout.quick_answer_progress_dialog, null);
        WaveCountDownView waveCountDownView = rl.findViewById(R.id.wave_count_down);

        alertDialog = new AlertDialog.Builder(this, R.style.CustomProgressDialog).create();
        alertDialog.setView(rl);
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.CENTER);
        alertDialog.show();

        WindowManager.LayoutParams windowManagerParams = dialogWindow.getAttributes();
        // This uses integer division: on a 1080 by 2340 screen the dialog is 1080/4*3 = 810 wide
        // and 2340/6 = 390 high. The size is applied after show().
        windowManagerParams.width = ScreenUtil2.getScreenWidth(this) / 4 * 3;
        windowManagerParams.height = ScreenUtil2.getScreenHeight(this) / 6;
        dialogWindow.setAttributes(windowManagerParams);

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
                // With 3 seconds left the label reads the cancel text followed by "（3s）".
                tvLeftTime.setText(getResources().getString(R.string.search_cancel) + "（" + seconds + "s）");
            }

            @Override
            public void onFinish() {
                waveCountDownView.stopCountDown();
                alertDialog.dismiss();
                String nickName = EmailApplication.getConfig().getNickName();
                // Only a null nickname falls back to the account; an empty one is kept.
                if (nickName == null) {
                    nickName = EmailApplication.getConfig().getAccount();
                }
                boolean isAttachSource = SharePreferenceUtil.isSendAppendSrcMessage(WatchActivity.this);
                Draft draft = new Draft()
                        .setNickname(nickName)
                        .setTo(getLocalMsg(WatchActivity.this).getSenderAddress())//发件给邮箱地址
                        .setSubject(getResources().getString(R.string.watch_reply) + "：" + getLocalMsg(WatchActivity.this).getSubject())
                        .setText(LocalDataHelper.buildReplyText(getLocalMsg(WatchActivity.this), isAttachSource, answerContent, getSignText(WatchActivity.this), ""))
                        .setEncrypt(encryptEnabled)
                        .setXForward(!"false".equalsIgnoreCase(getLocalMsg(WatchActivity.this).getXForward()))
                        .setAttachmentList(null);
                showProgressDialogFor(WatchActivity.this, WatchActivity.this, getResources().getString(R.string.common_email_being_sent), false, false);
                // The send runs on a new thread, not on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        EmailKit.useSMTPService(EmailApplication.getConfig())
                                .send(draft, new EmailKit.GetSendCallback() {
                                    @Override
                                    public void onFailure(String errorMessage) {
                                        updateLoadingState(WatchActivity.this, true);
                                        showWarnTip(WatchActivity.this, errorMessage, true);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        applyBoolState(WatchActivity.this, true);
                                        showTip(WatchActivity.this, getResources().getString(R.string.common_has_been_sent), true);
                                    }
                                });
                    }
                }.start();
            }
        });
        waveCountDownView.startCountDown();
    }


    /**
     * Type 2 drops the reply conversation and closes both the reply and assistant dialogs without
     * asking. Types 0 and 1 ask first when a conversation exists and close at once when it is
     * empty. Only type 1 reopens the reply dialog afterwards. Type 0 uses the first title and tip,
     * and any other type uses the second.
     */
    private void closeReplyDialog(int type) {
        if (type == 2) {
            replyChatList = new ArrayList<>();
            if (aiReplyEmailDialog != null) {
                aiReplyEmailDialog.dismiss();
                stopPlay(2);
            }
            if (aiAssistantDialog != null) {
                aiAssistantDialog.dismiss();
            }
        } else {
            if (replyChatList != null && replyChatList.size() > 0) {
                AiInstructionDialog instructionDialog = new AiInstructionDialog(WatchActivity.this);
                AiInstructionDialog finalInstructionDialog = instructionDialog;
                instructionDialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                    @Override
                    public void SaveOnClick() {
                        // The conversation is cleared before the dialogs close, so the list is
                        // already empty when type 1 reopens the reply dialog.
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
                if (type == 0) {
                    instructionDialog.setTitleText(FolderUtils.getStringById(R.string.ai_write_dialog_title));
                    instructionDialog.setTipText(FolderUtils.getStringById(R.string.ai_write_dialog_tip));
                } else {
                    instructionDialog.setTitleText(FolderUtils.getStringById(R.string.ai_write_dialog_title_two));
                    instructionDialog.setTipText(FolderUtils.getStringById(R.string.ai_write_dialog_tip_two));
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
     * This does nothing when the summary dialog does not exist. Type 2 closes it and the assistant
     * dialog without asking. Other types ask only when the trimmed result text is non-empty, and a
     * missing result field counts as empty. Type 1 then reopens it with showAiSumEmailDialog(0).
     */
    private void closeSumDialog(int type) {
        if (aiSumEmailDialog != null) {
            if (type == 2) {
                aiSumEmailDialog.dismiss();
                if (aiAssistantDialog != null) {
                    aiAssistantDialog.dismiss();
                }
            } else {
                String pgContent = et_ai_sum_result != null ? et_ai_sum_result.getText().toString().trim() : "";
                if (TextUtils.isEmpty(pgContent)) {
                    aiSumEmailDialog.dismiss();
                    if (type == 1) {
                        showAiSumEmailDialog(0);
                    }
                } else {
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
     * Types 0 and 1 follow the same rules as in closeReplyDialog, but there is no type 2 branch.
     * The confirmation is shown whenever chatList is non-empty, whatever the type.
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
                            triggerShowAiWriteEmailDialog(WatchActivity.this);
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
        new StringBuilder().append("文件密钥明文=== ").append(new Gson().toJson(decryptFileKey));
        CloudFileDecryptor.decrypt(decryptFileKey, localCloudFile, new AttachmentUploadCallback(this, cloudDiskKeyInfo, position));
    }

    private void cloudFileDownload(int position, String downloadFileName, String downloadFilePath, String url, long size) {
        // Both checks return before the progress dialog is created, so an empty path or URL shows
        // only a toast.
        if (TextUtils.isEmpty(downloadFilePath)) {
            showToast(FolderUtils.getStringById(R.string.common_create_folder_failed), true);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            showToast(FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_two), true);
            return;
        }
        File file = new File(downloadFilePath);
        CloudFileKeyInfo cloudDiskKeyInfo = new CloudFileKeyInfo(WatchActivity.this);
        cloudDiskKeyInfo.show();
        cloudDiskKeyInfo.setFileInfo(downloadFileName, FileUtils.formatSize(size));
        cloudDiskKeyInfo.setPercent(0.0F);
        cloudDiskKeyInfo.setSpeed(0.0F);
        String baseUrl = UrlManager.APP_LOGIN_URL;
        String endUri = UrlManager.getEndUri(10);
        // The request goes to the fixed login base plus endpoint 10, and the file's own URL is
        // passed as a separate argument.
        String inputUrl = baseUrl + endUri;
        OKHttpDownloadUtil.getInstance().download(this, inputUrl, file, url, new DownloadProgressCallback(this, cloudDiskKeyInfo, file, position));
    }


    /**
     * Both helpers let static or nested code show a toast through the given activity, and they
     * behave the same.
     */
    public static void showToastOn(WatchActivity mContext, String text, final boolean length_short) {
        mContext.showToast(text, length_short);
    }

    public static void showMessageOn(WatchActivity mContext, String text, final boolean length_short) {
        mContext.showToast(text, length_short);
    }


}
