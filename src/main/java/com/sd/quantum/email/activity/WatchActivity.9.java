package com.sd.quantum.email.activity;

import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.litepal.LitePal;
import unnamed.ClearCacheDialog;
import unnamed.FileOpenUtil;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.NetworkUtil;
import unnamed.ToastUtil;

public class WatchActivity extends BaseActivity {
    private TextView tv_email_send_num;
    private TextView tv_ai_stop_generation;
    private TextView tv_ai_write_send;
    private TextView tv_ai_reply_stop_generation;
    private TextView tv_ai_reply_send;
    private TextView tvSubject;
    private RelativeLayout reMsgTransmit, reMsgAnswer, reMsgReplyAll;
    private LinearLayout ll_en_mail_read_status;
    private RelativeLayout reRevocationKey;
    private AppBarLayout appBarLayout;
    private NestedScrollView scrollView;
    private LocalMsg localMsg;
    private String account = "";
    public List<LocalFile> localFiles = new LinkedList<>();
    private String selectSub;

    private RecyclerView rv_ai_content, rv_ai_content_reply;
    private BottomSheetDialog aiWriteDialog, aiReplyEmailDialog;
    private AiEmailContentAdapter aiWriteAdapter;
    private AiReplyEmailContentAdapter aiReplyAdapter;
    private String groupKeyId;
    private long uid;
    public List<LocalCloudFile> cloudFileList = new ArrayList<>();
    private String downloadPath;
    private int haveReadNum = 0;
    private List<LocalTo> sendList;
    private EditText et_ai_keyword, et_ai_reply_keyword, et_ai_email_sub, et_ai_reply_email_sub;
    private LinearLayout ll_command_tip;
    private boolean isCommandMail = false;
    private List<AIChatListBean> chatList = new ArrayList<>();
    private List<AIChatListBean> replyChatList = new ArrayList<>();

    private void showAiReplyEmailDialog() {
        // Each call builds a new sheet and rebinds the view fields to it, so those fields always
        // refer to the most recently opened reply sheet.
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
        // The header image follows the app language, not the message language.
        if (LanguageUtil.isEnglish(WatchActivity.this)) {
            iv_ai_reply.setImageDrawable(getResources().getDrawable(R.drawable.ai_reply_log_en, null));
        } else {
            iv_ai_reply.setImageDrawable(getResources().getDrawable(R.drawable.ai_reply_log, null));
        }
        // The subject box is prefilled from the open message only when that subject is not blank.
        if (tvSubject != null) {
            selectSub = tvSubject.getText().toString().trim();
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
                String string = s.toString().trim();
                // The emptiness test uses the raw text, so whitespace-only input gets through and
                // setSelectSub receives an empty string. Clearing the field skips the call, so the
                // previous subject stays.
                if (!TextUtils.isEmpty(s)) {
                    int length = string.length();
                    // Deleting text inside afterTextChanged fires this watcher again before the
                    // outer call returns, so setSelectSub can run twice for one edit.
                    if (length > 100) {
                        ToastUtil.show(WatchActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_three));
                        // 超过指定长度，截取前指定个字符作为 EditText 的文本内容
                        s.delete(100, length);
                    }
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
                    // The keyword box has a 200-character limit, and its text is not passed to
                    // setSelectSub.
                    if (length > 200) {
                        ToastUtil.show(WatchActivity.this, FolderUtils.getStringById(R.string.ai_write_dialog_tip_four));
                        // 超过指定长度，截取前指定个字符作为 EditText 的文本内容
                        s.delete(200, length);
                    }
                }
            }
        });


        rv_ai_content_reply.setLayoutManager(new LinearLayoutManager(WatchActivity.this));
        // Each time the sheet opens it gets a fresh list, and the adapter holds this same
        // instance. Later changes must go to replyChatList itself, and the cast holds only while
        // it stays an ArrayList.
        replyChatList = new ArrayList<>();
        aiReplyAdapter = new AiReplyEmailContentAdapter(WatchActivity.this, (ArrayList<AIChatListBean>) replyChatList);
        aiReplyAdapter.setMode(0);
        rv_ai_content_reply.setAdapter(aiReplyAdapter);

        aiReplyAdapter.setApplyCallback(new AiReplyEmailContentAdapter.ApplyCallback() {
            @Override
            public void onApply(String content, AIChatListBean model, int position) {
                invokeApplyAiContent(WatchActivity.this,content,model,position);
            }
        });

        aiReplyAdapter.setOptimizedCallback(new AiReplyEmailContentAdapter.OptimizedCallback() {
            @Override
            public void onOptimized(AIChatListBean model, int position) {
                // The last argument 1 marks the reply sheet; the write sheet passes 0 to the same
                // call.
                invokeShowAiOptimizedPolishingDialog(WatchActivity.this,model, position, 1);
            }
        });

        aiReplyAdapter.setRegenerateCallback(new AiReplyEmailContentAdapter.RegenerateCallback() {
            @Override
            public void onRegenerate(AIChatListBean model, int position) {
                // Regenerate passes mode 4 together with the item and its position. A fresh send
                // passes mode 0 with no item and -100 as the position.
                invokeSendRequest(WatchActivity.this,1, 4, model, position);
            }
        });

        aiReplyAdapter.setStopGenerationCallback(new AiReplyEmailContentAdapter.StopGenerationCallback() {
            @Override
            public void onStopGeneration(Boolean isReplying) {
                // CodeLogin.stopInputStream is one static flag shared by both AI sheets, and the
                // adapter's value is written through as given.
                CodeLogin.stopInputStream = isReplying;
            }
        });
        imv_ai_new_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-message button passes 1, while back and close pass 0.
                invokeCloseReplyDialog(WatchActivity.this,1);
            }
        });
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
                // The first argument 1 marks the reply sheet; the write sheet passes 0.
                invokeSendRequest(WatchActivity.this,1, 0, null, -100);
            }
        });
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
        // Tapping outside does not close the sheet, but the dismiss listener still runs however
        // the sheet is closed.
        aiReplyEmailDialog.setCanceledOnTouchOutside(false);
        aiReplyEmailDialog.setOnDismissListener(dialog -> onAiReplyDialogDismiss(dialog));
        aiReplyEmailDialog.show();
    }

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

        et_ai_email_sub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same rules as the reply subject box apply here: a 100-character limit,
                // whitespace-only text still reaches setSelectSub, and an emptied field keeps the
                // previous subject.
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
        // A fresh list for each write sheet; the adapter keeps this instance, so the same
        // ArrayList rule as replyChatList applies.
        chatList = new ArrayList<>();
        aiWriteAdapter = new AiEmailContentAdapter(WatchActivity.this, (ArrayList<AIChatListBean>) chatList);
        rv_ai_content.setAdapter(aiWriteAdapter);

        aiWriteAdapter.setApplyCallback(new AiEmailContentAdapter.ApplyCallback() {
            @Override
            public void onApply(String content, AIChatListBean model) {
                // The write adapter reports no position, so 0 is passed in its place.
                invokeApplyAiContent(WatchActivity.this, content, model, 0);
            }
        });
        aiWriteAdapter.setOptimizedCallback(new AiEmailContentAdapter.OptimizedCallback() {
            @Override
            public void onOptimized(AIChatListBean model, int position) {
                invokeShowAiOptimizedPolishingDialog(WatchActivity.this, model, position, 0);
            }
        });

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
        recommendedContentOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three recommendation chips send modes 1 to 3; the typed send button uses 0.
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
        aiWriteDialog.setOnDismissListener(dialog -> onAiWriteDialogDismiss(dialog));
        aiWriteDialog.show();
    }


    private void showAttachment() {
        // 收起标题栏并滚动到底部
        appBarLayout.setExpanded(false, true);
        scrollView.g(130);
    }

    private void showBottomButton() {
        String senderAddress = localMsg.getSenderAddress();
        String currentMailFolderName = SharePreferenceUtil.getCurrentMailFolderName(this);
        EmailKit.Config config = EmailApplication.getConfig();
        String userName = "";
        if (config != null) {
            userName = config.getAccount();
        }
        // This returns only when both addresses are empty. If just one is empty, the equals checks
        // below fail and the reply buttons are shown.
        if (TextUtils.isEmpty(senderAddress) && TextUtils.isEmpty(userName)) {
            return;
        }
        // Revoking is offered only for a message with a group key that this account sent, viewed
        // from the sent folder, that is not a command mail, while revocation is enabled. The sent
        // folder is recognised by its localised name, so the stored folder name must match
        // R.string.email_sent in the current language.
        if (!TextUtils.isEmpty(groupKeyId) && userName.equals(senderAddress) && currentMailFolderName.equals(getResources().getString(R.string.email_sent)) && !isCommandMail && !LanguageUtil.isRevocationDisabled()) {
            reRevocationKey.setVisibility(View.VISIBLE);
            reMsgAnswer.setVisibility(View.GONE);
            reMsgReplyAll.setVisibility(View.GONE);
            reMsgTransmit.setVisibility(View.GONE);
            // The read-status line appears only when the recipient list is non-empty.
            if (sendList != null && sendList.size() > 0) {
                ll_en_mail_read_status.setVisibility(View.VISIBLE);
                String readNum;
                // A read count of zero shows "--", so "nobody has read it yet" and "count unknown"
                // look the same. Example: 3 recipients with 2 reads gives "Send to 3 recipient，2
                // of whom has viewed your message."
                if (haveReadNum != 0) {
                    readNum = haveReadNum + "";
                } else {
                    readNum = "--";
                }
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
            // A command mail sent by this account, seen from the sent folder, gets the command tip
            // instead of the revoke controls.
            if (isCommandMail && userName.equals(senderAddress) && currentMailFolderName.equals(getResources().getString(R.string.email_sent))) {
                ll_command_tip.setVisibility(View.VISIBLE);
            } else {
                ll_command_tip.setVisibility(View.GONE);
            }
        }


    }

    // 附件名只保留最后一级文件名，保存位置始终在附件目录内
    private static String localFileName(String name) {
        // A null name comes back as null; when the caller concatenates it into a path, Java turns
        // it into the text "null".
        if (name == null) {
            return null;
        }
        // Only the last path segment is kept, so a name such as "a/b/report.pdf" becomes
        // "report.pdf" and the file is saved directly in the attachment folder.
        String baseName = new File(name).getName();
        // "." and ".." would name the folder itself or its parent rather than a file, so they
        // become "_".
        if (baseName.equals(".") || baseName.equals("..")) {
            return "_";
        }
        return baseName;
    }

    // 显示云附件下载窗口
    private void showCloudFileDownloadDialog(int position) {
        // Without a positive uid there is no key for the cached-file lookup, so nothing is opened
        // or downloaded.
        if (uid <= 0) {
            return;
        }

        //先检测数据库中是否存在 且本地文件存在这个附件
        if (position < cloudFileList.size()) {
            String fid = cloudFileList.get(position).getFid();
            LocalCloudFile localCloudFile = LitePal.where("uid= ? and fid = ?", String.valueOf(uid), fid).findFirst(LocalCloudFile.class);
            if (localCloudFile != null && !TextUtils.isEmpty(localCloudFile.getPath())) {
                File file = new File(localCloudFile.getPath());
                if (file.exists() && file.length() > 0) {
                    FileOpenUtil.openFile(this, file, null);
                    return;
                }
            }
        }

        // The folder layout is package/attachments/<user account>/<account>/<folder>/<message
        // UID>/, so the same attachment name in different messages does not collide.
        String path = getPackageName() + "/attachments/" + SharePreferenceUtil.getUserAccount(this) + "/" + account + "/" + localMsg.getFolderName() + "/" + localMsg.getUID() + "/";
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + path;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // If mkdirs fails, the method stops before any path is assigned.
            if (!dir.mkdirs()) {
                // 目录不存在且创建失败，提示创建失败
                showMessage(FolderUtils.getStringById(R.string.common_create_folder_failed), true);
                return;
            }
        }
        //设置保存路径
        for (int i = 0; i < cloudFileList.size(); i++) {
            LocalCloudFile localCloudFile = cloudFileList.get(i);
            localCloudFile.setUID(uid);
            String localName = localFileName(localCloudFile.getName());
            localCloudFile.setPath(dirPath + localName);
            localCloudFile.setEncryptPath(downloadPath + localName);
        }


        // An index past the end of the list still creates the folder and sets the paths above, but
        // starts no download.
        if (position < cloudFileList.size()) {
            String fileName = cloudFileList.get(position).getName();
            // A message with no group key that is not a command mail downloads straight to the
            // plain path without asking. Any other message asks for confirmation first and uses
            // the encrypt path.
            if (TextUtils.isEmpty(groupKeyId) && !isCommandMail) {
                cloudFileDownload(position, fileName, cloudFileList.get(position).getPath(), cloudFileList.get(position).getFid(), cloudFileList.get(position).getSize());
            } else {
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
                        // The network is checked only after the user confirms. With no connection,
                        // a tip is shown and nothing is downloaded.
                        dialog.dismiss();
                        // 下载云附件
                        if (NetworkUtil.isNetworkAvailable(WatchActivity.this)) {
                            invokeCloudFileDownload(WatchActivity.this,position, fileName, cloudFileList.get(position).getEncryptPath(), cloudFileList.get(position).getFid(), cloudFileList.get(position).getSize());
                        } else {
                            showNoticeTip(WatchActivity.this,getResources().getString(R.string.watch_no_network_check), true);
                        }
                    }
                });
            }
        }
    }
}
