package com.sd.quantum.email.activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.contact.LocalContactSort;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.imagepicker.PhotoSelectActivity;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.richeditor.RichEditor;
import com.sd.quantum.email.widget.ScrollEditText;
import com.sd.quantum.email.widget.TagsEditText;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.NetworkUtil;
import unnamed.ScreenUtil;
import unnamed.AiInstructionDialog;
import unnamed.ToastUtil;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.ScreenUtil2;
import unnamed.HtmlTextHelper;
import unnamed.ContactAutoCompleteAdapter;

public class SendActivity extends BaseActivity {
    public ActivityResultLauncher<Intent> attachmentSheet, attachmentSheetAlt;
    private Draft draft;
    public List<ContactItem> toContacts = new ArrayList<>(), ccContacts = new ArrayList<>(), bccContacts = new ArrayList<>();
    public PopupWindow moreMenuPopup;
    public ListView contactListView;
    private ContactAutoCompleteAdapter autoCompleteAdapter;
    private LinearLayout llCbcc;
    private TextView tvShowCbcc;
    private RecyclerView fileListView;
    private RichEditor mEditor;
    private Boolean notSend = false;
    private BottomSheetDialog aiWriteDialog;
    private AiEmailContentAdapter aiWriteAdapter;
    private List<AIChatListBean> chatList = new ArrayList<>();
    private String aiContent;
    private ScrollEditText et_ai_keyword, et_ai_email_sub;
    private TextView tv_ai_write_send;
    private TextView tv_ai_stop_generation;
    private RecyclerView rv_ai_content;
    private String selectSub;
    private TagsEditText tetToEdit, tetCcEdit, tetBccEdit;
    private BottomSheetDialog aiWriteAssistantDialog;

    private void showAiWriteEmailDialog(){
        aiContent = "";
        selectSub = "";
        // A new sheet is built on every call, unlike the assistant sheet, which is built once and
        // reused.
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

        // Each opening starts a new subject, and the cap is counted on trimmed text: 150
        // characters show the tip and are cut back to 100. The delete edits the same Editable, so
        // this watcher runs again on the shortened text. Text that is only spaces passes the
        // emptiness check, so the subject becomes "". An emptied field skips setSelectSub, so the
        // last non-empty subject stays.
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

        // Keyword input is capped at 200 trimmed characters. Unlike the subject field, it does not
        // update selectSub.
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
        // chatList and the adapter are given the same new list, so every opening of this sheet
        // starts from an empty conversation.
        ArrayList<AIChatListBean> newChatList = new ArrayList<>();
        chatList = newChatList;
        aiWriteAdapter = new AiEmailContentAdapter(this,newChatList);
        rv_ai_content.setAdapter(aiWriteAdapter);

        // The body is read once, as plain text, when the sheet opens. Later edits in the editor do
        // not change the apply check below or the text passed to the full-screen page.
        String originalContent = mEditor.getHtml();
        String newContent = HtmlTextHelper.htmlToText(originalContent);

        aiWriteAdapter.setApplyCallback(new AiEmailContentAdapter.ApplyCallback() {
            @Override
            public void onApply(String content, AIChatListBean item) {
                int type = getMailType(SendActivity.this);
                int newType;
                if (type == 2){
                    newType = 3;
                }else{
                    newType = 0;
                }

                // A non-empty body needs confirmation before the AI text is applied, and that path
                // uses the mail-type value worked out above. An empty body is filled at once and
                // always with 0, whatever the mail type.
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
                appendAiChatItem(SendActivity.this,item,position,0);
            }
        });

        // Regenerate is the only request that passes the chat item and its value. The send and
        // recommended buttons pass null and -100.
        aiWriteAdapter.setRegenerateCallback(new AiEmailContentAdapter.RegenerateCallback() {
            @Override
            public void onRegenerate(AIChatListBean item, int age) {
                invokeSendRequest(SendActivity.this,0,4,item,age);
            }
        });

        // CodeLogin.stopInputStream is static and shared across the app. The adapter may set it
        // either way, while the stop button below only ever sets it to true.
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

        // Back closes the sheet the same way as the X button. Only the new-message button passes
        // 1.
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

        // The full-screen page gets the body text from when the sheet opened and the current
        // subject. Its result comes back under the request code from getAiRequestCode.
        iv_ai_maximize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Touching outside does not close the sheet. It closes through the buttons, and every
        // dismissal goes through onAiWriteDialogDismiss.
        aiWriteDialog.setCanceledOnTouchOutside(false);
        aiWriteDialog.setOnDismissListener(dialog -> onAiWriteDialogDismiss(dialog));
        aiWriteDialog.show();
    }

    private void showHideCbccTv(boolean show) {
        // While shown, the Cc/Bcc row is hidden only when both fields are empty, and the expand
        // label appears only in that case.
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
            // While collapsed, the Cc/Bcc row is forced visible if either field has focus.
            // Otherwise its visibility is left as it was.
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
     * The popup and its list are built on the first call only. Matching contacts are loaded on the
     * background executor on every call, even when the popup already exists.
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
                    // showType chooses the field that gets the tag: 1 is To, 2 is Cc, 3 is Bcc.
                    // Any other value only closes the popup.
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
            // The popup is as wide as the screen and 200 dp tall.
            moreMenuPopup = new PopupWindow(contentView,ScreenUtil.getScreenWidth(this) , ScreenUtil2.dp2px(this,200));
        }
        // 显示自动完成列表
        BaseActivity.obtainExecutor().execute(new ContactLoadTask(SendActivity.this,searchText,fieldType));
    }

    private void showSelectDialog(List<ContactItem> address,int sendType) {
        Intent intent = new Intent(SendActivity.this, ContactSelectForSendActivity.class);
        // The list goes into the Intent as Serializable, so its runtime type must be serializable.
        intent.putExtra("CONTACT_ADDRESS_LIST",(Serializable)address);
        intent.putExtra("SEND_TYPE",sendType);
        attachmentSheet.launch(intent);
        // The slide-in animation is set after launch, and any exception from it is ignored so the
        // picker still opens.
        try {
            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_no);  // 从下往上滑入
        } catch (Exception e){
            // no need to handle this
        }
    }

    private void showWriteAiAssistantDialog() {
        // Listeners are wired only when the sheet is first built. Back and close only dismiss it,
        // so the next call shows the same instance again.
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
        // show() is skipped if the sheet is already on screen.
        if (aiWriteAssistantDialog != null && !aiWriteAssistantDialog.isShowing()) {
            aiWriteAssistantDialog.show();
        }
    }

    /**
     * This does nothing until the AI write sheet has created its adapter.
     */
    private void stopPlay(int position) {
        if (aiWriteAdapter != null) {
            aiWriteAdapter.stopPlayback(position);
        }
    }

    private void toSetSelection(){
        if (tetToEdit != null){
            List<TagsEditText.Tag> tagList = tetToEdit.getTagList();
            // The cursor moves to the start only when there are no recipient tags at all.
            if (tagList == null || tagList.size() == 0){ //如果收件人一个都没有
                tetToEdit.setSelection(0);   //将光标移动到第一个
            }
        }
    }

    /**
     * All the relay methods below are the same: each forwards to showMessage on the given
     * activity.
     */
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

    public void openPhotoSelect(){
        Intent intent = new Intent(this, PhotoSelectActivity.class);
        // The picker starts with an empty photo list.
        intent.putExtra("PHOTO_LIST",new ArrayList());
        attachmentSheetAlt.launch(intent);
    }

    /**
     * String.replace swaps every literal occurrence, not a pattern. The draft changes on the
     * calling thread, but the editor refresh is posted to the UI thread so this can be called from
     * a worker.
     */
    private void updateMessageContentUI(String oldString, String newString) {
        final String rawContent = draft.getText().replace(oldString,newString);
        draft.setText(rawContent);
        final SendActivity contentStartFlag = this;
        runOnUiThread(()->contentStartFlag.refreshEditorContent());
    }

    /**
     * Checks run in order: network first, then the text-limit flag, then recipients, then subject.
     */
    public void sendMail() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showMessage(getResources().getString(R.string.common_no_network), false);
        } else if (notSend) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.edit_mail_text_number_limit));
        } else {
            // The space is appended before getTags(), so the tags are read after the field has
            // handled that edit. The same is done for Cc and Bcc.
            tetToEdit.append(" ");
            toContacts = tetToEdit.getTags();
            toContacts = handleAddress(toContacts);

            tetCcEdit.append(" ");
            ccContacts = tetCcEdit.getTags();
            ccContacts = handleAddress(ccContacts);

            tetBccEdit.append(" ");
            bccContacts = tetBccEdit.getTags();
            bccContacts = handleAddress(bccContacts);

            // Only an empty To list blocks sending. Cc and Bcc may be empty.
            if (toContacts == null || toContacts.size() == 0) {
                showMessage(getResources().getString(R.string.edit_mail_enter_recipient), false);
            } else {
                EditText sendsubjectEdittext = findViewById(R.id.activity_send_subject_et);
                String subject = sendsubjectEdittext.getText().toString().trim();
                // A subject of only spaces counts as empty, so the tip dialog opens instead of
                // sending.
                if (TextUtils.isEmpty(subject)) {
                    sendTipDialog();
                } else {
                    continueSendMsg(subject);
                }
            }
        }
    }
}
