package com.sd.quantum.email.activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.AIOLLAMA72bResultBean;
import com.sd.quantum.email.bean.HistoryBean;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.richeditor.RichEditor;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.ScrollEditText;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import unnamed.TipDialog;
import unnamed.FolderUtils;
import unnamed.NetworkUtil;
import unnamed.AddressNameUtil;
import unnamed.LocalDataHelper;
import unnamed.LogUtil;
import unnamed.SimpleTextWatcher;
import unnamed.DraftHelper;

/**
 * Compose screen that runs the AI writing, reply and rewrite dialogs, and the bottom sheet that
 * sets a command for encrypted mail.
 */
@SuppressWarnings("unused")
public class SendActivity extends BaseActivity {
    public List<FileEntity> attachmentList = new ArrayList<>();
    private String selectSub;

    private BottomSheetDialog aiWriteDialog;
    private BottomSheetDialog aiReplyEmailDialog;
    private BottomSheetDialog aiResultDialog;
    private BottomSheetDialog aiWriteAssistantDialog;
    private List<AIChatListBean> chatList = new ArrayList<>();
    private List<AIChatListBean> replyChatList= new ArrayList<>();
    private RecyclerView rv_ai_content;
    private RecyclerView rv_ai_content_reply;
    private ScrollEditText et_ai_keyword;
    private EditText et_ai_reply_keyword;
    private TextView tv_ai_write_send;
    private TextView tv_ai_stop_generation;
    private TextView tv_ai_reply_send;
    private TextView tv_ai_reply_stop_generation;
    private AiEmailContentAdapter aiWriteAdapter;
    private AiReplyEmailContentAdapter aiReplyAdapter;

    private Draft draft;
    private EditText etSubject;
    private RichEditor mEditor;
    private String aiContent;
    /**
     * Static flags are shared by every instance of this screen and stay set across instances.
     */
    public static class EditorStateFlags {
        public static boolean editorActive = false;
        public static boolean editorFocused = false;
        public static boolean boldOn = false;
        public static boolean italicOn = false;
        public static boolean underlineOn = false;
        public static boolean strikethroughOn = false;
        public static boolean alignCenterOn = false;

    }
    private TextView richBold;
    private ImageView richAlignCenter;
    private String commandText = "";
    private ImageView iv_command_bottom_et_eyes;
    private BottomSheetDialog commandDialog;
    private int mailType = 0;
    private String folderName = "INBOX";
    private EditText et_keyword_bottom;
    private boolean hindCommand = true;

    /**
     * 续写、润色、缩写、扩写 角标选项 0续写 1润色 2缩写 3扩写 4校对 5翻译
     */
    private void sendAIOpRequest(int sceneType, int position, AIChatListBean subject){
        List<HistoryBean> data = new ArrayList<>();
        HistoryBean historyBean = new HistoryBean();
        historyBean.setRole("user");
        // The prompt is the entry's email content, then "。", then a suffix chosen by position. Any
        // position outside 0–4 falls to the translate suffix.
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
        // Shared by every streamed callback of one request. Each chunk is appended and the whole
        // text is written back into the result field, so after chunks "Hel" and "lo" the field
        // shows "Hello".
        StringBuilder result = new StringBuilder();
        CodeLogin.getAIAnswerContentOLLAMA(data, new CodeLogin.AIRequestCallBack() {
            @Override
            public void failed(String str, String codeDeString) {
                runOnUiThread(() -> {
                    if(CodeLogin.AI_ERR_CODE_1001.equals(codeDeString)
                            || CodeLogin.AI_ERR_CODE_5001.equals(codeDeString)){
                        // For codes 1001 and 5001 the tip is chosen by matching text inside the
                        // message.
                        if(TextUtils.isEmpty(str)){
                            showTipSend(SendActivity.this, FolderUtils.getStringById(R.string.ai_write_err), false);
                        } else {
                            if(str.contains("timeout")){
                                showTipFile(SendActivity.this, FolderUtils.getStringById(R.string.login_tip_ten), false);
                            } else if(str.contains("failed to connect to")){
                                showTipAttach(SendActivity.this, FolderUtils.getStringById(R.string.ai_server_tip), false);
                            } else{
                                showTipKey(SendActivity.this, str, false);
                            }
                        }
                    } else if(CodeLogin.AI_ERR_CODE_1000.equals(codeDeString)){
                        showTipContact(SendActivity.this, FolderUtils.getStringById(R.string.ai_play_data_tip), false);
                    }  else if(CodeLogin.AI_ERR_CODE_404.equals(codeDeString)){
                        showTipPhoto(SendActivity.this, FolderUtils.getStringById(R.string.ai_servers_err), false);
                    } else{
                        LogUtil.log(" failed==================");
                        showTipDialog(SendActivity.this, FolderUtils.getStringById(R.string.ai_write_err), false);
                    }
                    // Every failure path, whatever its tip, ends by refreshing the result status
                    // with 1.
                    invokeRefreshAiResultStatus(SendActivity.this,1);
                });
            }

            @Override
            public void success(String str) {
                runOnUiThread(() -> {
                    if(!TextUtils.isEmpty(str)){
                        // The loading indicator is hidden on the first non-empty callback, even if
                        // it turns out to be the end marker.
                        if (getIvAiOpLoading(SendActivity.this) != null) {
                            getIvAiOpLoading(SendActivity.this).setVisibility(View.GONE);
                        }
                        // stopMark is the end-of-stream marker, not content, so it only refreshes
                        // the status.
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
                                        // Chunks with no done_reason are appended to the result.
                                        // Any non-empty done_reason ends the generation and
                                        // refreshes the status instead of appending.
                                        if (TextUtils.isEmpty(doneReason) && !"stop".equals(doneReason)) {
                                            AIOLLAMA72bResultBean.MessageBean resultBeanMessage = resultBean.getMessage();
                                            // A reply with no message is an error body. Its msg is
                                            // shown when present, otherwise a generic tip.
                                            if (resultBeanMessage == null) {
                                                //进行code判断异常情况
                                                int errCode = resultBean.getCode();
                                                String errMsg = resultBean.getMsg();
                                                if(TextUtils.isEmpty(errMsg)){
                                                    LogUtil.log(" SendActivity messageBean == null返回的data"+str);
                                                    forwardErrorTip(SendActivity.this, FolderUtils.getStringById(R.string.ai_play_data_tip_five), false);
                                                } else{
                                                    LogUtil.log(" SendActivity messageBean == null返回报错信息 code:"+errCode
                                                    +"----errMsg:"+errMsg);
                                                    showTipDraft(SendActivity.this, errMsg, false);
                                                }
                                            } else {
                                                String content = resultBeanMessage.getContent();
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
     * dataType 0 is the write dialog and any other value is the reply dialog. actionType 1–3 take
     * a preset keyword, 4–5 take the keyword of the given entry, and anything else reads the
     * keyword field of that dialog.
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
        // Only the write dialog rejects an empty keyword. The reply dialog goes ahead with an
        // empty one.
        if(dataType==0 && TextUtils.isEmpty(kwStr)){
            showMessage(FolderUtils.getStringById(R.string.setting_keyword_cannot_empty), false);
            return;
        }
        // Stops playback of the first playing entry only, then leaves the loop.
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
        // actionType below 4 adds a new entry. Only actionType 0 takes the selected subject; the
        // others get the placeholder subject.
        if(actionType<4){ //撰写、推荐选项一、推荐2、推荐3
            AIChatListBean aiChatListBean1 = new AIChatListBean();
            if(actionType==0){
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
                // The entry is reset only when the index is in range, but the request below is
                // still sent.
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
            // Regenerate and keyword edits reuse the caller's index. An index past the end falls
            // back to 0.
            if(position>=itemCount){
                position = 0;
            }
        } else{
            // New entries are always appended, so the request targets the last row. With 3 rows
            // that is index 2.
            position = itemCount-1;
            if(dataType==0){
                rv_ai_content.H0(position);
            } else{
                rv_ai_content_reply.H0(position);
            }
        }
        // Each call starts a new Timer and runs the request 500 ms later, after the list entry and
        // scroll position above are set.
        new Timer().schedule(new AiRequestTask(this, dataType, position,
                actionType,kwStr,aiChatListBean),500);
    }


    /**
     * Confirming sends the trimmed subject on; cancelling only closes the dialog.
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
     * Puts the generated text into the editor. dataType 0, 4 and 5 build a fresh body with the
     * signature, and every other value builds a reply body from the draft's stored message.
     */
    private void setAiContent(String aiContent, AIChatListBean aiChatListBean, int dataType){
        this.aiContent = aiContent;
        // Line breaks become HTML breaks, so "a\nb" turns into "a<br>b".
        this.aiContent = aiContent.replaceAll("\n", "<br>");
        String content = "";
        if(dataType==0 || dataType==4 || dataType==5){
            if(dataType==5){
                // dataType 5 keeps the entry's original email content above the generated text.
                content = "<br><br><br>"+aiChatListBean.getEmailContent()+"<br><br>"+this.aiContent+"<br><br><br><br><br>";
            } else{
                content = "<br><br><br>"+this.aiContent+"<br><br><br><br><br>";
            }
            content += LocalDataHelper.buildSignatureHtml(SharePreferenceUtil.getSignature(this));
            if(dataType==0){
                // A new list is assigned, so the write dialog's entries are dropped after the text
                // is applied.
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
            if(draft!=null){
                String draftFolder = draft.getFolderName();
                long draftUId = draft.getUid();
                // A uid of 0 or an empty folder counts as no stored draft. content then stays
                // empty and the editor is cleared.
                if(!TextUtils.isEmpty(draftFolder) && draftUId!=0){
                    LocalMsg localMsg = LocalDataHelper.getLocalMsg(draftFolder, draftUId);
                    if(localMsg!=null){
                        boolean signSwitch = SharePreferenceUtil.getSignSwitch(SendActivity.this);
                        String attachContent = "";
                        // Only mailType 1 and 2 add attach content to the reply. Other types pass
                        // an empty string.
                        if(mailType==1){
                            attachContent = DraftHelper.getAttachContent(SharePreferenceUtil.getCurrentUser(SendActivity.this), 1);
                        } else if(mailType==2){
                            attachContent = DraftHelper.getAttachContent(SharePreferenceUtil.getCurrentUser(SendActivity.this), 2);
                        }
                        content = LocalDataHelper.buildReplyHtml(localMsg, signSwitch, attachContent,
                                SharePreferenceUtil.getSignature(SendActivity.this), this.aiContent);
                    }
                }
            }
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
            // The placeholder subject is never copied into the subject field.
            if(!TextUtils.isEmpty(subjectStr) && !FolderUtils.getStringById(R.string.ai_email_unlimited_subject).equals(subjectStr)){
                this.etSubject.setText(subjectStr);
                this.etSubject.setSelection(this.etSubject.getText().length());
            }
        }
    }

    /**
     * The bold button's colour and typeface follow the static bold flag.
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


    /**
     * The center-align icon is tinted from the static flag.
     */
    private void setAlignCenterState(){
        if(EditorStateFlags.alignCenterOn){
            richAlignCenter.setColorFilter(primaryColor);
        } else{
            richAlignCenter.setColorFilter(Color.BLACK);
        }
    }

    private void setCommandDialog(){
        // The sheet is built once and reused. Its listeners keep the views from this first
        // inflation.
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
                    // The empty check uses the untrimmed text, so spaces count as characters here
                    // and in the length rule below.
                    if(TextUtils.isEmpty(keyworkdStr)){
                        tv_err_tip.setVisibility(View.VISIBLE);
                        tv_err_tip.setText(getResources().getString(R.string.edit_mail_password_cannot_empty));
                        return;
                    } else{
                        tv_err_tip.setVisibility(View.GONE);
                        tv_err_tip.setText("");
                    }
                    // Length must be 6 to 12 inclusive. A 5-character command is rejected and a
                    // 12-character one is accepted.
                    if(keyworkdStr.length()<6 || keyworkdStr.length()>12){
                        tv_err_tip.setVisibility(View.VISIBLE);
                        tv_err_tip.setText(getResources().getString(R.string.edit_mail_password_length));
                        return;
                    }
                    // The command is stored before the field is cleared. Reopening the sheet
                    // refills the field from commandText.
                    setCommandText(SendActivity.this, keyworkdStr);
                    String keyStr = "";
                    // The mask has the same length as the command, so 8 characters show as
                    // "********".
                    for(int i=0; i < keyworkdStr.length(); i++){
                        keyStr  += "*";
                    }
                    getTvCommandHind(SendActivity.this).setText(keyStr);
                    getLlCommandParent(SendActivity.this).setVisibility(View.VISIBLE);
                    setSendEncrypted(SendActivity.this,true);
                    setCommandMail2(SendActivity.this, true);
                    invokeSetEncryptConfigUi(SendActivity.this, true, 2);
                    invokeSetMailTypeData(SendActivity.this, 2);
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
                    // Flips the hidden flag first, then sets the icon and transformation from the
                    // new value. The cursor is moved to the end because changing the
                    // transformation can move it.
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

            // The clear icon follows the trimmed text, so whitespace alone keeps it hidden.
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
            // The sheet closes only through its buttons, not by touching outside.
            this.commandDialog.setCanceledOnTouchOutside(false);
        }
        if(this.commandDialog!=null && !this.commandDialog.isShowing()){
            this.commandDialog.show();
        }
        // Reopening with a saved command always starts masked, whatever the eye state was when the
        // sheet last closed.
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

}
