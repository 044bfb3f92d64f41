package com.sd.quantum.email.activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.filepicker.PickerManager;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.richeditor.RichEditor;
import com.sd.quantum.email.table.LocalDraft;
import com.sd.quantum.email.utils.DeviceUtils;
import com.sd.quantum.email.utils.KeyboardStateObserver;
import com.sd.quantum.email.widget.TagsEditText;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.AppConfig;
import unnamed.HtmlTextHelper;
import unnamed.LanguageUtil;
import unnamed.ResultContract;
import unnamed.SimpleTextWatcher;

/**
 * Mail compose screen. It has To, Cc and Bcc fields with address suggestions, a rich-text body,
 * attachments from the file and cloud pickers, and saves a local draft on back.
 */
public class SendActivity extends BaseActivity {

    private LocalDraft localDraft;
    private EditText etSubject;
    private ImageView back, fired, encrypted, ccAdd, bccAdd, toAdd, ivForward, ivSchedule, ivOpenRich, iv_send_ai;
    private ImageView richAddImg, richAnnex, richLinePoint, richLineNumber, richAlignCenter, richIvTextColor;
    private TextView send, saveDraft, richBold, richItalic, tvMailType, tvCurrentMail;
    private AttachmentAdapter fileAdapter;
    private RecyclerView fileListView;

    private RichEditor mEditor;
    private LinearLayout llConfig, llCbcc, llColorContainer;
    private LinearLayout llTextColorWrapper, llBgColorWrapper;
    private HorizontalScrollView hzRichText;
    private TextView tvShowCbcc;
    private TagsEditText tetToEdit, tetCcEdit, tetBccEdit;
    private View vToLine, vCcLine, vBccLine;
    private boolean readFired = false;
    private boolean forwardEnabled = true;
    private boolean mailSent = false;
    private boolean isCommandMail = false;
    private Boolean notSend = false;

    private String folderName = "INBOX";
    private boolean hindCommand = true;
    private int numR = 0;
    private boolean openConfig = true;

    //快捷键操作
    private RecyclerView rv_key_type;
    private ImageView iv_close_key_type;

    //唤醒命令
    private LinearLayout ll_key_type_parent;
    private LinearLayout ll_command_parent;
    private TextView tv_command_hind;
    private ImageView iv_command_delete;

    //加密通道
    private RelativeLayout rl_encrypt_bt;

    public PopupWindow moreMenuPopup;

    /**
     * Request code that onActivityResult matches for attachments picked from files.
     */
    private static int REQ_FILE_CODE = 2;
    public List<FileEntity> attachmentList = new ArrayList<FileEntity>();
    public List<ContactItem> ccContacts = new ArrayList<ContactItem>();

    @Override
    public void onIdlePrepare() {
        setContentView(R.layout.activity_send);
        back = (ImageView) findViewById(R.id.title_bar_back_iv);
        send = (TextView) findViewById(R.id.title_bar_send_iv);
        saveDraft = (TextView) findViewById(R.id.tv_save_draft);
        fired = (ImageView) findViewById(R.id.iv_msg_read_fired);
        encrypted = (ImageView) findViewById(R.id.iv_msg_send_encrypt);
        etSubject = (EditText) findViewById(R.id.activity_send_subject_et);
        toAdd = (ImageView) findViewById(R.id.iv_to_add);
        ccAdd = (ImageView) findViewById(R.id.iv_cc_add);
        bccAdd = (ImageView) findViewById(R.id.iv_bcc_add);
        llCbcc = (LinearLayout) findViewById(R.id.ll_cbcc_wrapper);
        tvShowCbcc = (TextView) findViewById(R.id.tv_show_cbcc);
        tvMailType = (TextView) findViewById(R.id.tv_mail_type);
        tvCurrentMail = (TextView) findViewById(R.id.tv_current_mail);
        fileListView = (RecyclerView) findViewById(R.id.file_listview);

        mEditor = (RichEditor) findViewById(R.id.rich_editor);
        richAddImg = (ImageView) findViewById(R.id.rich_iv_img);
        richBold = (TextView) findViewById(R.id.rich_tv_bold);
        richItalic = (TextView) findViewById(R.id.rich_tv_italic);
        richAnnex = (ImageView) findViewById(R.id.rich_iv_annex);
        richLinePoint = (ImageView) findViewById(R.id.rich_iv_line_point);
        richLineNumber = (ImageView) findViewById(R.id.rich_iv_line_123);
        llColorContainer = (LinearLayout) findViewById(R.id.ll_color_container);
        llTextColorWrapper = (LinearLayout) findViewById(R.id.ll_text_color_wrapper);
        llBgColorWrapper = (LinearLayout) findViewById(R.id.ll_bg_color_wrapper);
        ivForward = (ImageView) findViewById(R.id.iv_msg_send_forward);
        ivSchedule = (ImageView) findViewById(R.id.iv_msg_schedule_send);
        ivOpenRich = (ImageView) findViewById(R.id.iv_open_rich_text);
        llConfig = (LinearLayout) findViewById(R.id.ll_operate_area);
        hzRichText = (HorizontalScrollView) findViewById(R.id.hz_text_area);
        richAlignCenter = (ImageView) findViewById(R.id.rich_iv_align_center);
        richIvTextColor = (ImageView) findViewById(R.id.rich_iv_text_color);
        tetToEdit = (TagsEditText) findViewById(R.id.tet_to_edit);
        tetCcEdit = (TagsEditText) findViewById(R.id.tet_cc_edit);
        tetBccEdit = (TagsEditText) findViewById(R.id.tet_bcc_edit);
        vToLine = findViewById(R.id.v_to_line);
        vCcLine = findViewById(R.id.v_cc_line);
        vBccLine = findViewById(R.id.v_bcc_line);

        rv_key_type = (RecyclerView) findViewById(R.id.rv_key_type);
        iv_close_key_type = (ImageView) findViewById(R.id.iv_close_key_type);
        ll_key_type_parent = (LinearLayout) findViewById(R.id.ll_key_type_parent);
        ll_command_parent = (LinearLayout) findViewById(R.id.ll_command_parent);
        tv_command_hind = (TextView) findViewById(R.id.tv_command_hind);
        iv_command_delete = (ImageView) findViewById(R.id.iv_command_delete);
        rl_encrypt_bt = (RelativeLayout) findViewById(R.id.rl_encrypt_bt);
        iv_send_ai = (ImageView) findViewById(R.id.iv_send_ai);
        // The AI button shows only when the switch is exactly "1" and the UI language is not a
        // foreign one.
        if (AppConfig.aiAssistantSwitch.equals("1") && !LanguageUtil.isForeignLanguage()) {
            iv_send_ai.setVisibility(View.VISIBLE);
        } else {
            iv_send_ai.setVisibility(View.GONE);
        }

        // Focus on the To field shows or hides the Cc/Bcc toggle.
        tetToEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                invokeShowHideCbccTv(SendActivity.this, hasFocus);
            }
        });

        tetCcEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // A focused field grows to show all recipients. When it loses focus, its text
                    // is cut off with an ellipsis at the end.
                    getTetCcEdit(SendActivity.this).setMaxLines(1000);
                } else {
                    getTetCcEdit(SendActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });

        tetBccEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getTetBccEdit(SendActivity.this).setMaxLines(1000);
                } else {
                    getTetBccEdit(SendActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });
        // The fields are cleared before the watchers below are attached, so this reset never opens
        // the suggestion popup.
        tetToEdit.setText("");
        tetCcEdit.setText("");
        tetBccEdit.setText("");
        String deviceType = DeviceUtils.getDeviceBrand();
        if (DeviceUtils.PRIMARY_PLAIN_INPUT_BRAND.equalsIgnoreCase(deviceType) || DeviceUtils.SECONDARY_PLAIN_INPUT_BRAND.equalsIgnoreCase(deviceType)) {
            // On these brands, the visible-password variation stops the keyboard from
            // auto-correcting or suggesting words in the address fields.
            tetToEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            tetCcEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            tetBccEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        tetToEdit.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Static flag shared by every TagsEditText field. It is reset to true on every
                // change, so only the collapsing rewrite below runs with it false.
                TagsEditText.shouldFormat = true;
                if (getTetToEdit(SendActivity.this).isInputEnabled()) {
                    String str = s.toString();
                    // A field holding only a lone space, ';' or ',' is cleared, so a recipient
                    // list never starts with a separator.
                    if (!str.equals(" ") && !str.equals(";") && !str.equals(",")) {
                        if (str.length() > 1) {
                            String tempStr = str.substring(str.length() - 2, str.length() - 1);
                            String temp = str.substring(str.length() - 1);
                            if ((temp.equals(";") || temp.equals(",") || temp.equals(" ")) && tempStr.equals(" ")) {
                                tempStr = str.substring(0, str.length() - 1);
                                TagsEditText.shouldFormat = false;
                                // setText re-enters this watcher at once, and that call sets
                                // shouldFormat back to true. The return keeps this pass from going
                                // on with the old text.
                                getTetToEdit(SendActivity.this).setText(tempStr);
                                return;
                            }
                        }

                        // Hides the suggestion popup instead of searching when nothing is typed or
                        // the last entry already ends in the separator.
                        if (TextUtils.isEmpty(str) || str.endsWith(getMSeparator(SendActivity.this))) {
                            if (moreMenuPopup != null) {
                                moreMenuPopup.dismiss();
                            }

                        } else {
                            if (str.contains(getMSeparator(SendActivity.this))) {
                                // split treats the separator as a regular expression. The last
                                // piece is the text after the last separator, the address still
                                // being typed, and that is what the popup searches for.
                                String[] tempString = str.split(getMSeparator(SendActivity.this));
                                String temp = tempString[tempString.length - 1];
                                if (TextUtils.isEmpty(temp)) {
                                    if (moreMenuPopup != null) {
                                        moreMenuPopup.dismiss();
                                    }
                                    return;
                                }
                                // The second argument names the field: 1 for To here, 2 in the Cc
                                // watcher, 3 in the Bcc watcher.
                                invokeShowPop(SendActivity.this, 1, temp);
                            } else {
                                invokeShowPop(SendActivity.this, 1, str);
                            }
                        }
                    } else {
                        getTetToEdit(SendActivity.this).setText("");
                    }
                }
            }
        });

        tetCcEdit.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable s) {

                super.afterTextChanged(s);
                TagsEditText.shouldFormat = true;
                if (getTetCcEdit(SendActivity.this).isInputEnabled()) {
                    String str = s.toString();
                    if (!str.equals(" ") && !str.equals(";") && !str.equals(",")) {
                        if (str.length() > 1) {
                            String tempStr = str.substring(str.length() - 2, str.length() - 1);
                            String temp = str.substring(str.length() - 1);
                            if ((temp.equals(";") || temp.equals(",") || temp.equals(" ")) && tempStr.equals(" ")) {
                                tempStr = str.substring(0, str.length() - 1);
                                TagsEditText.shouldFormat = false;
                                getTetCcEdit(SendActivity.this).setText(tempStr);
                                return;
                            }
                        }

                        if (TextUtils.isEmpty(str) || str.endsWith(getMSeparator(SendActivity.this))) {
                            if (moreMenuPopup != null) {
                                moreMenuPopup.dismiss();
                            }

                        } else {
                            if (str.contains(getMSeparator(SendActivity.this))) {
                                String[] tempString = str.split(getMSeparator(SendActivity.this));
                                String temp = tempString[tempString.length - 1];
                                if (TextUtils.isEmpty(temp)) {
                                    if (moreMenuPopup != null) {
                                        moreMenuPopup.dismiss();
                                    }
                                    return;
                                }
                                invokeShowPop(SendActivity.this, 2, temp);
                            } else {
                                invokeShowPop(SendActivity.this, 2, str);
                            }
                        }
                    } else {
                        getTetCcEdit(SendActivity.this).setText("");
                    }
                }
            }
        });

        tetBccEdit.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                TagsEditText.shouldFormat = true;
                if (getTetBccEdit(SendActivity.this).isInputEnabled()) {
                    String str = s.toString();
                    if (!str.equals(" ") && !str.equals(";") && !str.equals(",")) {
                        if (str.length() > 1) {
                            String tempStr = str.substring(str.length() - 2, str.length() - 1);
                            String temp = str.substring(str.length() - 1);
                            if ((temp.equals(";") || temp.equals(",") || temp.equals(" ")) && tempStr.equals(" ")) {
                                tempStr = str.substring(0, str.length() - 1);
                                TagsEditText.shouldFormat = false;
                                getTetBccEdit(SendActivity.this).setText(tempStr);
                                return;
                            }
                        }

                        if (TextUtils.isEmpty(str) || str.endsWith(getMSeparator(SendActivity.this))) {
                            if (moreMenuPopup != null) {
                                moreMenuPopup.dismiss();
                            }

                        } else {
                            if (str.contains(getMSeparator(SendActivity.this))) {
                                String[] tempString = str.split(getMSeparator(SendActivity.this));
                                String temp = tempString[tempString.length - 1];
                                if (TextUtils.isEmpty(temp)) {
                                    if (moreMenuPopup != null) {
                                        moreMenuPopup.dismiss();
                                    }
                                    return;
                                }
                                invokeShowPop(SendActivity.this, 3, temp);
                            } else {
                                invokeShowPop(SendActivity.this, 3, str);
                            }
                        }
                    } else {
                        getTetBccEdit(SendActivity.this).setText("");
                    }
                }

            }
        });

        iv_send_ai.setOnClickListener(mainClickListener);
        back.setOnClickListener(mainClickListener);
        send.setOnClickListener(mainClickListener);
        fired.setOnClickListener(mainClickListener);
        encrypted.setOnClickListener(mainClickListener);
        toAdd.setOnClickListener(mainClickListener);
        ccAdd.setOnClickListener(mainClickListener);
        bccAdd.setOnClickListener(mainClickListener);
        tvShowCbcc.setOnClickListener(mainClickListener);
        saveDraft.setOnClickListener(mainClickListener);
        ivForward.setOnClickListener(mainClickListener);
        ivSchedule.setOnClickListener(mainClickListener);
        ivOpenRich.setOnClickListener(mainClickListener);
        iv_close_key_type.setOnClickListener(mainClickListener);
        iv_command_delete.setOnClickListener(mainClickListener);
        tv_command_hind.setOnClickListener(mainClickListener);

        richAddImg.setOnClickListener(richClickListener);
        richBold.setOnClickListener(richClickListener);
        richItalic.setOnClickListener(richClickListener);
        richAnnex.setOnClickListener(richClickListener);
        richLinePoint.setOnClickListener(richClickListener);
        richLineNumber.setOnClickListener(richClickListener);
        richAlignCenter.setOnClickListener(richClickListener);
        richIvTextColor.setOnClickListener(richClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(0);
        fileListView.setLayoutManager(linearLayoutManager);
        fileAdapter = new AttachmentAdapter(this);
        fileListView.setAdapter(fileAdapter);

        initColorSelector();

        // mEditor配置
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setEditorHeight(200);
        mEditor.setPlaceholder("请输入内容...");

        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationChangeListener() {
            public void onDecorationChange(String text, List<RichEditor.Type> types) {

                applyRichDecorations(SendActivity.this, types);
            }
        });

        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditorStateFlags.editorActive = true;
                } else {
                    EditorStateFlags.editorActive = false;
                }
            }
        });

        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            public void onTextChange(String text) {
                // A body of more than 2000 characters of plain text sets notSend. Leading and
                // trailing whitespace is not counted, and markup is stripped first. 2000
                // characters pass; 2001 do not.
                if (HtmlTextHelper.toPlainText(text).trim().length() > 2000) {
                    setNotSend(SendActivity.this, true);
                } else {
                    setNotSend(SendActivity.this, false);
                }
            }
        });

        KeyboardStateObserver.getInstance(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {

            public void onKeyboardShown() {
                EditorStateFlags.keyboardVisible = true;
            }

            public void onKeyboardHidden() {
                EditorStateFlags.keyboardVisible = false;
            }
        });

        // Both option controls start in their off state. The matching fields are not changed here.
        setFiredConfigUi(false);
        setForwardConfigUi(false);

        initPopWindow(encrypted);
    }

    /**
     * These flags are static, so every instance shares them and they outlive this activity. The
     * focus and keyboard listeners in onIdlePrepare write them.
     */
    public static class EditorStateFlags {
        public static boolean editorActive;
        public static boolean keyboardVisible;
        public static boolean boldOn;
        public static boolean italicOn;
        public static boolean bulletListOn;
        public static boolean numberListOn;
        public static boolean alignCenterOn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returned result, including cancelled ones.
        toSetSelection();
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_FILE_CODE) { // 引用文件返回
                // The picker's selection is a shared list held by a singleton. It is cleared below
                // once copied, so the next pick does not add these files again.
                List<FileEntity> list = PickerManager.getInstance().selectedFiles;
                if (null != list && list.size() > 0) {
                    if (attachmentList != null) {
                        for (FileEntity entity : list) {
                            attachmentList.add(entity);
                        }
                    }
                    if (attachmentList != null && attachmentList.size() > 0) {

                        if (fileListView.getVisibility() == View.GONE) {
                            fileListView.setVisibility(View.VISIBLE);
                        }
                        if (fileAdapter != null) {
                            fileAdapter.notifyDataSetChanged();
                        }
                        if (etSubject != null) {
                            if (TextUtils.isEmpty(etSubject.getText().toString().trim())) {
                                // An empty subject takes the name of the first attachment in the
                                // whole list. That may be a file added earlier rather than in this
                                // pick.
                                String name = attachmentList.get(0).getName();
                                if (!TextUtils.isEmpty(name)) {
                                    etSubject.setText(name);
                                    etSubject.setSelection(name.length());
                                }
                            }
                        }

                    } else {
                        fileListView.setVisibility(View.GONE);
                    }
                    // Cleared only when files came back. An empty selection is left as it is.
                    list.clear();
                }
            }
        } else {
            // pickerResult 1 means onResume still has to take the selection, so it is kept. Any
            // other cancel throws the selection away.
            if (UploadCloudAttachmentActivity.pickerResult != 1) {
                PickerManager.getInstance().selectedFiles.clear();
            }
        }
    }

    public ActivityResultLauncher<Intent> attachmentSheet;
    public ActivityResultLauncher<Intent> attachmentSheetAlt;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.attachmentSheet = this.registerForActivityResult(new ResultContract(), result -> handleAttachmentSheetResult(result));
        this.attachmentSheetAlt = this.registerForActivityResult(new ResultContract(), result -> handleAttachmentSheetAltResult(result));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The draft is saved on back. Returning false leaves the key event unconsumed.
            saveLocalDraft();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per cloud pick: pickerResult goes back to 0 at the end whether or not any
        // files arrived.
        if (UploadCloudAttachmentActivity.pickerResult == 1) {
            List<FileEntity> list = PickerManager.getInstance().selectedFiles;
            if (null != list && list.size() > 0) {
                if (null != attachmentList && attachmentList.size() > 0) {
                    // Every attachment whose type is not 1 is removed before the cloud picks are
                    // added, so only type-1 entries stay from before.
                    ListIterator<FileEntity> listIterator = attachmentList.listIterator();
                    while (listIterator.hasNext()) {
                        FileEntity entity = listIterator.next();
                        if (entity.getAttachType() != 1) {
                            listIterator.remove();
                        }
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    FileEntity entity = list.get(i);
                    // Only entries of type 1 that come from source 2 are taken. The rest are
                    // thrown away by the clear below.
                    if (entity.getAttachType() == 1 && entity.getFileFrom() == 2) {
                        if (null != attachmentList) {
                            attachmentList.add(entity);
                        }
                    }
                }
                if (attachmentList != null && attachmentList.size() > 0) {
                    if (fileAdapter != null) {
                        if (fileListView.getVisibility() == View.GONE) {
                            fileListView.setVisibility(View.VISIBLE);
                        }
                        fileAdapter.notifyDataSetChanged();
                    }

                }
                PickerManager.getInstance().selectedFiles.clear();
            }
            UploadCloudAttachmentActivity.pickerResult = 0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * These static accessors let listeners and helper classes read or set this activity's private
     * state.
     */
    public static AttachmentAdapter getFileAdapter(SendActivity activity) {
        return activity.fileAdapter;
    }

    public static void setIsCommandMail(SendActivity activity, boolean isCommandMail) {
        activity.isCommandMail = isCommandMail;
    }

    public static void invokeShowWriteAiAssistantDialog(SendActivity activity) {
        activity.showWriteAiAssistantDialog();
    }

    public static RecyclerView getFileListView(SendActivity activity) {
        return activity.fileListView;
    }

    public static void setLocalDraft(SendActivity activity, LocalDraft localDraft) {
        activity.localDraft = localDraft;
    }

    public static void invokeStopPlay(SendActivity activity, int position) {
        activity.stopPlay(position);
    }

    public static String getFolderName(SendActivity activity) {
        return activity.folderName;
    }

    public static void setMailSent(SendActivity activity, boolean mailSent) {
        activity.mailSent = mailSent;
    }

    public static void invokeUpdateMessageContentUI(SendActivity activity, String first, String second) {
        activity.updateMessageContentUI(first, second);
    }

    public static boolean isForwardEnabled(SendActivity activity) {
        return activity.forwardEnabled;
    }

    /**
     * Set from the body's text listener. True while the plain-text body is over the 2000-character
     * limit.
     */
    public static void setNotSend(SendActivity activity, Boolean notSend) {
        activity.notSend = notSend;
    }

    public static boolean isHindCommand(SendActivity activity) {
        return activity.hindCommand;
    }

    public static void setNumR(SendActivity activity, int numR) {
        activity.numR = numR;
    }

    public static HorizontalScrollView getHzRichText(SendActivity activity) {
        return activity.hzRichText;
    }

    public static void setOpenConfig(SendActivity activity, boolean openConfig) {
        activity.openConfig = openConfig;
    }

    public static boolean getIsCommandMail(SendActivity activity) {
        return activity.isCommandMail;
    }

    public static void setReadFired(SendActivity activity, boolean readFired) {
        activity.readFired = readFired;
    }

    public static ImageView getIvOpenRich(SendActivity activity) {
        return activity.ivOpenRich;
    }

}
