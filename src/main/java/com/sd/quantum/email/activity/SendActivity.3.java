package com.sd.quantum.email.activity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.KeyTypeAdapter;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.event.DraftMailDeleteEvent;
import com.sd.quantum.email.filepicker.FilePickerActivity;
import com.sd.quantum.email.filepicker.PickerManager;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.imagepicker.PhotoEntity;
import com.sd.quantum.email.kit.AttachmentNormalLoader;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailCore;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.Folder;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.model.TypeItem;
import com.sd.quantum.email.richeditor.RichEditor;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.TagsEditText;
import com.smailnet.microkv.MicroKV;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import javax.mail.Message;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.ThemeColorUtil;
import unnamed.ExtensionFilter;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.FileOpenUtil;
import unnamed.FileUtils;
import unnamed.ToastUtil2;
import unnamed.AttachmentLoadCallback;
import unnamed.ScreenUtil2;

public class SendActivity extends BaseActivity {
    public static Logger logger = LoggerFactory.getLogger(SendActivity.class);

    private static int REQ_FILE_CODE = 2;
    private Draft draft;
    private ImageView encrypted;
    private AttachmentAdapter fileAdapter;
    private byte[] fileKey;
    /** Attachment RecyclerView to show selected files */
    private RecyclerView fileListView;
    private KeyTypeAdapter keyTypeAdapter;
    private List<TypeItem> keyTypeList;
    private LinearLayout llBgColorWrapper;
    private LinearLayout llTextColorWrapper;
    private RichEditor mEditor;
    private String path;
    private PopupWindow popWindow;
    private String richPath;
    private RecyclerView rv_key_type;
    /** TagsEditText for To/Cc/Bcc recipients */
    private TagsEditText tetBccEdit;
    private TagsEditText tetCcEdit;
    private TagsEditText tetToEdit;
    public ListView contactListView;
    public List<FileEntity> attachmentList = new ArrayList<>();
    public List<ContactItem> toContacts = new ArrayList<>();
    public List<ContactItem> ccContacts = new ArrayList<>();
    public List<ContactItem> bccContacts = new ArrayList<>();
    private boolean readFired = false;
    /**
     * By default new mail is sent encrypted and forwarding is allowed.
     */
    private boolean sendEncrypted = true;
    private boolean forwardEnabled = true;
    private boolean isCommandMail = false;
    private String folderName = "INBOX";
    public long cachedUid = 0L;

    /** Static editor state flags */
    public static class EditorStateFlags {
        public static boolean editorActive;
        public static boolean editorFocused;
        public static boolean boldOn;
        public static boolean italicOn;
        public static boolean unorderedListOn;
        public static boolean orderedListOn;
        public static boolean alignCenterOn;
    }

    /**
     * Create a Draft object from the current UI content
     */
    private Draft createDraft() {
        String subject = ((EditText) findViewById(R.id.activity_send_subject_et)).getText().toString();

        String text = mEditor.getHtml();
        // A null body from the editor becomes an empty string, so the draft text is never null.
        if (text == null) text = "";
        // The recipient lists are replaced with the current tags, so later reads of these fields
        // see what was last put in the draft.
        toContacts = tetToEdit.getTags();
        ccContacts = tetCcEdit.getTags();
        bccContacts = tetBccEdit.getTags();

        MicroKV.d("config", true);
        List<File> files = new ArrayList<>();
        List<FileEntity> cloudList = new ArrayList<>();
        // Storage type 1 marks a cloud file, which is sent through the cloud list. Every other
        // entry is treated as a local path and wrapped in a File.
        if (attachmentList != null && attachmentList.size() > 0) {
            for (FileEntity path : attachmentList) {
                if (path.getStorageType() == 1) {
                    cloudList.add(path);
                } else {
                    File file = new File(path.getPath());
                    files.add(file);
                }
            }
        }

        // LinkedHashSet drops repeated addresses and keeps the first-seen order. For example, a,
        // b, a becomes a, b.
        LinkedHashSet<String> tos = new LinkedHashSet<String>();
        for (ContactItem bean : toContacts) {
            tos.add(bean.address);
        }

        LinkedHashSet<String> ccs = new LinkedHashSet<String>();
        for (ContactItem bean : ccContacts) {
            ccs.add(bean.address);
        }

        LinkedHashSet<String> bccs = new LinkedHashSet<String>();
        for (ContactItem bean : bccContacts) {
            bccs.add(bean.address);
        }

        String nickName = "";
        // The nickname comes from the LocalConfig row of the current account. If the row is
        // missing or its name is blank, the nickname stays empty.
        LocalConfig localConfig = LitePal.where("account = ?", EmailApplication.getConfig().getAccount()).findFirst(LocalConfig.class);
        if (localConfig != null) {
            String configNickName = localConfig.getNickName();
            if (!TextUtils.isEmpty(configNickName)) {
                nickName = configNickName;
            }
        }
        Draft draft = new Draft()
                .setNickname(nickName)
                .setTo(tos)
                .setCc(ccs)
                .setBcc(bccs)
                .setSubject(subject)
                .setText(text)
                .setEncrypt(sendEncrypted)
                .setCommandMail(isCommandMail)
                .setFired(readFired)
                .setXForward(forwardEnabled)
                .setAttachmentList(files)
                .setCloudList(cloudList);
        // The file key goes into the draft only for encrypted or command mail that has at least
        // one cloud attachment, and only if it is exactly 16 bytes long. Any other key is left
        // off.
        if ((isCommandMail || sendEncrypted) && hasCloudFile()) {
            if (fileKey != null && fileKey.length == 16) {
                draft.setFileKey(fileKey);
            }
        }
        return draft;
    }

    private void createFilePath() {
        String rootPath = Environment.getDataDirectory().getPath();
        String email = SharePreferenceUtil.getUserDirName(this);
        String[] split = EmailApplication.getConfig().getAccount().split("@");
        String userName = split[0];
        path = rootPath + "/data/" + getPackageName() + "/" + email + "/attachments/" + userName + "/" + folderName + "/" + cachedUid + "/";
        richPath = rootPath + "/data/" + getPackageName() + "/" + email + "/attachments/rich/" + userName + "/" + folderName + "/" + cachedUid + "/";
        File file = new File(path);
        File file1 = new File(richPath);
        // Both directories are created on demand. Directories that already exist are left as they
        // are.
        if (!file.exists()) {
            file.mkdirs();
        }

        if (!file1.exists()) {
            file1.mkdirs();
        }
    }

    /** Shows a tip on the given activity */
    public static void postTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    /**
     * Delete temporary folder in enCoder
     */
    private void deleteTemporaryFile() {
        // The enCoderFile folder is removed only for encrypted or command mail.
        if (sendEncrypted || isCommandMail) {
            String rootPath = Environment.getDataDirectory().getPath();
            String enCoderPath = rootPath + "/data/" + EmailApplication.getContext().getPackageName() + "/enCoderFile/";
            FileOpenUtil.deleteDirectory(enCoderPath);
        }
    }

    private void downLoadNormalFile(LocalFile localFile, int selectedFileSize) {
        // On success the downloaded file's name, path, size and type are added to attachmentList.
        AttachmentNormalLoader.handleAttachment(null, localFile, "", false, new AttachmentLoadCallback() {
            @Override
            public void onSuccess(LocalFile localFile) {
                FileEntity fileEntity = new FileEntity();
                fileEntity.setName(localFile.getName());
                fileEntity.setPath(localFile.getPath());
                fileEntity.setSize(localFile.getSize());
                fileEntity.setFileType(FileUtils.getFileType(PickerManager.getInstance().fileTypes, localFile.getPath()));
                attachmentList.add(fileEntity);
            }


            @Override
            public void onError(String errorMsg) {
                logger.info("downLoadNormalFile----onError===" + errorMsg);
                StringBuilder sb = new StringBuilder();
                sb.append("onError: ").append(errorMsg);
            }

        });
    }

    /**
     * Delete draft mail from the server (IMAP)
     */
    private void drafMailDelete() {
        // The server delete is started on a new thread, so the caller does not wait for the IMAP
        // round trip.
        new Thread() {
            @Override
            public void run() {
                EmailCore.deleteMsg(

                        EmailApplication.getConfig(),
                        getFolderName(SendActivity.this),
                        cachedUid,
                        new EmailKit.GetOperateCallback() {
                            @Override
                            public void onFailure(String errorMsg) {
                                // A failure with this exact message is handled like success: the
                                // delete event is posted and the local LocalMsg row is removed.
                                // Any other failure is shown as a tip.
                                if ("消息不存在".equals(errorMsg)) {
                                    EventBus.getDefault().post(DraftMailDeleteEvent.create("1"));
                                    LitePal.deleteAll(LocalMsg.class, "uid= ? and folderName= ? and account = ?", cachedUid + "", getFolderName(SendActivity.this), EmailApplication.getConfig().getAccount());
                                } else {
                                    showTipSend(SendActivity.this, errorMsg, true);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                EventBus.getDefault().post(DraftMailDeleteEvent.create("1"));
                                LitePal.deleteAll(LocalMsg.class, "uid= ? and folderName= ? and account = ?", cachedUid + "", getFolderName(SendActivity.this), EmailApplication.getConfig().getAccount());
                            }
                        }
                );
            }
        }.start();
    }

    /**
     * Like the other *Tip helpers, this forwards the message and flag to showTip unchanged.
     */
    public static void displayTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void presentTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void notifyTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    private List<FileEntity> getFileList(String path) {
        List<FileEntity> fileList = FileUtils.listFiles(path, new ExtensionFilter(new String[0]));
        return fileList;
    }

    private void getIntoChildFolder(String path) {
        List<FileEntity> fileList = getFileList(path);
        attachmentList.addAll(fileList);
        // The list view is shown only when attachments exist. It is not hidden when the list is
        // empty.
        if (attachmentList != null && attachmentList.size() > 0) {
            fileListView.setVisibility(View.VISIBLE);
            fileAdapter.notifyDataSetChanged();
        }
    }

    private void goFilePicker() {
        Intent intent = new Intent(this, FilePickerActivity.class);
        // This sums getSize over the current attachments and passes the total to the picker along
        // with the existing list.
        long selectedFileSize = 0;
        if (attachmentList != null && attachmentList.size() > 0) {
            for (int i = 0; i < attachmentList.size(); i++) {
                selectedFileSize += attachmentList.get(i).getSize();
            }
        }
        boolean isEnMail = false;
        if (isCommandMail || sendEncrypted) {
            isEnMail = true;
        }
        // An existing 16-byte key is reused, so files picked over several rounds share one key. A
        // new key comes from CipherCache only for encrypted or command mail. For plain mail
        // fileKey may stay null and is passed to the picker as null.
        if (fileKey == null || fileKey.length != 16) {
            if (isEnMail) {
                fileKey = CipherCache.getFileKey();
            }
        }
        intent.putExtra("selectedFileSize", selectedFileSize);
        intent.putExtra("fileKey", fileKey);
        intent.putExtra("isEnMail", isEnMail);
        // attachmentList must be an ArrayList at this point, or the cast throws.
        intent.putParcelableArrayListExtra("oldFileList", (ArrayList) attachmentList);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picker result comes back under REQ_FILE_CODE (2).
        startActivityForResult(intent, REQ_FILE_CODE);
    }

    public static void raiseTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    /**
     * Copies the contacts that have an address
     */
    private List<ContactItem> handleAddress(List<ContactItem> contactItemList) {
        List<ContactItem> handledContactItemList = new ArrayList<>();
        // Contacts with a null or empty address are dropped. The kept ones are copied as new
        // ContactItem objects with only address and nickname.
        for (int i = 0; i < contactItemList.size(); i++) {
            ContactItem contactItem = contactItemList.get(i);
            if (!TextUtils.isEmpty(contactItem.address)) {
                handledContactItemList.add(new ContactItem(contactItem.address, contactItem.nickname));
            }
        }
        return handledContactItemList;
    }

    /**
     * Update the toolbar from the rich editor's current format types
     *
     * @param state Active format types of the editor
     */
    private void handleState(List<RichEditor.Type> state) {
        EditorStateFlags.boldOn = state.contains(RichEditor.Type.BOLD);
        EditorStateFlags.italicOn = state.contains(RichEditor.Type.ITALIC);
        EditorStateFlags.unorderedListOn = state.contains(RichEditor.Type.UNORDEREDLIST);
        // Ordered list counts as on only when unordered list is not also reported. This keeps both
        // list buttons from showing as active at once.
        EditorStateFlags.orderedListOn = state.contains(RichEditor.Type.ORDEREDLIST) && !state.contains(RichEditor.Type.UNORDEREDLIST);
        EditorStateFlags.alignCenterOn = state.contains(RichEditor.Type.JUSTIFYCENTER);

        setBoldState();
        setItalicState();
        setLinePointState();
        setLineNumberState();
        setAlignCenterState();
    }

    /**
     * Returns true at the first attachment with storage type 1. An empty or null list gives false.
     */
    private boolean hasCloudFile() {
        boolean hasCloudFile = false;
        if (attachmentList != null && attachmentList.size() > 0) {
            for (int i = 0; i < attachmentList.size(); i++) {
                if (attachmentList.get(i).getStorageType() == 1) {
                    return true;
                }
            }
        }
        return hasCloudFile;
    }

    public static void pushTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    /**
     * Tint the text and background color pickers and apply the picked color to the editor
     */
    private void initColorSelector() {
        int childCount = llTextColorWrapper.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout wrapper = (RelativeLayout) llTextColorWrapper.getChildAt(i);
            ImageView colorView = (ImageView) wrapper.getChildAt(0);
            // Child i of the wrapper is paired with textColors[i]. The layout must not have more
            // children than the array has entries, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            int color = ThemeColorUtil.textColors[i];
            colorView.setColorFilter(color);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Color taps are ignored unless the editor is both active and focused.
                    // Otherwise the color would have no selection to apply to.
                    if (!EditorStateFlags.editorActive || !EditorStateFlags.editorFocused) return;
                    SendActivity activity = SendActivity.this;
                    SendActivity.clearColorPosition(activity, SendActivity.getLlTextColorWrapper(activity));
                    colorView.setBackground(SendActivity.this.getResources().getDrawable(R.drawable.text_bg_c_10_grey));
                    SendActivity.getRichEditor(SendActivity.this).setTextColor(color);
                }
            });
        }

        int childCount1 = llBgColorWrapper.getChildCount();
        for (int i = 0; i < childCount1; i++) {
            RelativeLayout wrapper = (RelativeLayout) llBgColorWrapper.getChildAt(i);
            ImageView colorView = (ImageView) wrapper.getChildAt(0);
            // Background wrappers pair with bgColors by index in the same way, under the same size
            // rule.
            int color = ThemeColorUtil.bgColors[i];
            colorView.setColorFilter(color);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!EditorStateFlags.editorActive || !EditorStateFlags.editorFocused) return;
                    SendActivity activity = SendActivity.this;
                    SendActivity.clearColorPosition(activity, SendActivity.getLlBgColorWrapper(activity));
                    colorView.setBackground(SendActivity.this.getResources().getDrawable(R.drawable.text_bg_c_10_grey));
                    SendActivity.getRichEditor(SendActivity.this).setBackgroundColor(color);
                }
            });
        }
    }

    private void initKeyTypeAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_key_type.setLayoutManager(linearLayoutManager);
        keyTypeList = new ArrayList<>();
        // This builds exactly three items with types 0, 1 and 2. Item 0 is preselected when
        // sending unencrypted and item 1 when encrypted. Item 2 is never preselected.
        for (int i = 0; i <= 2; i++) {
            TypeItem typeItem = new TypeItem();
            typeItem.setType(i);
            if (i == 0) {
                typeItem.setName(getResources().getString(R.string.edit_mail_no_encryption));
                if (sendEncrypted) {
                    typeItem.setSelected(false);
                } else {
                    typeItem.setSelected(true);
                }
            } else if (i == 1) {
                typeItem.setName(getResources().getString(R.string.edit_mail_key_encryption));
                if (sendEncrypted) {
                    typeItem.setSelected(true);
                } else {
                    typeItem.setSelected(false);
                }
            } else if (i == 2) {
                typeItem.setName(getResources().getString(R.string.edit_mail_password_encryption));
                typeItem.setSelected(false);
            }
            keyTypeList.add(typeItem);
        }
        encrypted.setColorFilter(primaryColor);
        keyTypeAdapter = new KeyTypeAdapter(this, keyTypeList);
        rv_key_type.setAdapter(keyTypeAdapter);
        // Tapping an item that is already selected changes nothing. In either case the key type
        // panel is hidden afterwards.
        keyTypeAdapter.setSelectCallback((typeItem, position) -> {
            if (!typeItem.isSelected) {
                boolean hasCloudFile = SendActivity.hasCloudFile(SendActivity.this);
                if (position == 0) {//不加密
                    // Switching to no encryption is refused while encrypted or command mail holds
                    // cloud attachments. Otherwise the file key would be cleared, and createDraft
                    // attaches that key only for those attachments.
                    if (hasCloudFile) {
                        if (SendActivity.getIsCommandMail(SendActivity.this) || SendActivity.getSendEncrypted(SendActivity.this)) {
                            ToastUtil2.showToast(SendActivity.this, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_eight));
                            return;
                        }
                    }
                    SendActivity.setFileKey(SendActivity.this, null);
                    SendActivity.setSendEncrypted(SendActivity.this, false);
                    SendActivity.setIsCommandMail(SendActivity.this, false);
                    SendActivity.setForwardEnabled(SendActivity.this, true);
                    SendActivity.setCommandText(SendActivity.this, "");
                    SendActivity.getLlCommandParent(SendActivity.this).setVisibility(View.GONE);
                    SendActivity.setEncryptConfigUi(SendActivity.this, true, 0);
                } else if (position == 1) {//秘钥加密
                    // If mail is already key-encrypted and isSrcEncrypted holds, a warning dialog
                    // is shown and the current mode is kept.
                    if (SendActivity.getSendEncrypted(SendActivity.this) && SendActivity.isSrcEncrypted(SendActivity.this)) {
                        SendActivity activity = SendActivity.this;
                        SendActivity.showTipDialog(activity, activity,
                                activity.getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_two),
                                SendActivity.this.getResources().getString(R.string.edit_mail_forwarding_not_supported_tip_three),
                                R.drawable.warning,
                                true, false);
                        return;
                    }
                    SendActivity.setSendEncrypted(SendActivity.this, true);
                    SendActivity.setIsCommandMail(SendActivity.this, false);
                    SendActivity.setCommandText(SendActivity.this, "");
                    SendActivity.getLlCommandParent(SendActivity.this).setVisibility(View.GONE);
                    SendActivity.setEncryptConfigUi(SendActivity.this, true, 1);
                } else {//密码加密
                    SendActivity.setCommandDialog(SendActivity.this);
                }
                SendActivity.setForwardConfigUi(SendActivity.this, false);
                // Position 2 is handled through setCommandDialog, so the mail type data is not
                // updated here for it.
                if (position != 2) {
                    SendActivity.setMailTypeData(SendActivity.this, position);
                }
            }
            SendActivity.getLlKeyTypeParent(SendActivity.this).setVisibility(View.GONE);
        });
    }

    private void initPopWindow(View maximize) {
        String haveShowTip = SharePreferenceUtil.getHaveShowPop(this);
        // The tip popup shows only once. After it is shown, "1" is stored and this check then
        // skips it.
        if (!"1".equals(haveShowTip)) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_tip_send_command, null, false);
            // Right-to-left layouts get a wider popup, 200dp instead of 148dp. Both are 47dp high.
            if (LanguageUtil.isRtl(this)) {
                popWindow = new PopupWindow(contentView, ScreenUtil2.dpToPx(SendActivity.this, 200), ScreenUtil2.dpToPx(SendActivity.this, 47), true);
            } else {
                popWindow = new PopupWindow(contentView, ScreenUtil2.dpToPx(SendActivity.this, 148), ScreenUtil2.dpToPx(SendActivity.this, 47), true);
            }
            ImageView close = contentView.findViewById(R.id.iv_command_tip_close);
            popWindow.setAnimationStyle(R.anim.pop_send_command_tip);
            popWindow.setTouchable(true);
            popWindow.setOutsideTouchable(false);
            popWindow.setFocusable(false);
            // The interceptor returns false, so touches are not consumed here and still reach the
            // popup's own views, such as the close button.
            popWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }
            });
            popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The offsets 50 and -30 are pixels, relative to the anchor's bottom-left corner.
            popWindow.showAsDropDown(maximize, 50, -30);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendActivity.getPopWindow(SendActivity.this).dismiss();
                }
            });
            SharePreferenceUtil.setHaveShowPop(this, "1");
        }
    }

    public static void flashTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void emitTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void reportTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    private void onContactPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) return;
            // SEND_TYPE 1, 2 and 3 go to the To, Cc and Bcc fields. A missing or 0 value, or a
            // cancelled result, changes nothing.
            int intExtra = data.getIntExtra("SEND_TYPE", 0);
            if (intExtra == 0) return;
            List<ContactItem> datas = (List<ContactItem>) data.getSerializableExtra("SELECT_CONTACT_LIST");
            switch (intExtra) {
                case 1: // 收件人
                    setTags(tetToEdit, datas);
                    break;
                case 2: // 抄送人
                    setTags(tetCcEdit, datas);
                    break;
                case 3: // 密送人
                    setTags(tetBccEdit, datas);
                    break;
                default:
                    break;
            }
        }
    }

    private void onPhotoPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) return;
            List<PhotoEntity> photoList = (List<PhotoEntity>) data.getSerializableExtra("PHOTO_LIST");
            // A null photo list shows the failure tip and returns before toSetSelection.
            if (photoList == null) {
                showTip(getResources().getString(R.string.common_picture_fail), true);
                return;
            } else {
                if (mEditor == null) return;

                // The editor is focused first so the images are inserted into its content.
                if (!mEditor.hasFocus()) {
                    mEditor.focusEditor();
                }
                for (PhotoEntity localMedia : photoList) {
                    addToRich(localMedia);
                }
            }
        }
        // This also runs when the result is not OK.
        toSetSelection();
    }

    /**
     * Dismissing either AI dialog sets CodeLogin.stopInputStream to true.
     */
    private static void onAiResultDialogDismiss(DialogInterface dialogInterface) {
        CodeLogin.stopInputStream = true;
    }

    private static void onAiWriteDialogDismiss(DialogInterface dialogInterface) {
        CodeLogin.stopInputStream = true;
    }

    private void updateEditorHtml() {
        // draft must already be set, or this call throws.
        mEditor.setHtml(draft.getText());
    }

    private void loadAttachmentList() {
        //付附件
        Folder folder = EmailKit.useIMAPService(EmailApplication.getConfig()).getFolder(folderName);
        // A uid of 0, the default, skips the raw message fetch.
        if (cachedUid > 0) {
            folder.getRawMsg(cachedUid, new EmailKit.RawMsgCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("result===").append(errorMsg);
                    logger.info("loadAttachmentList----getRawMsg()----onFailure---result===" + errorMsg);
                }

                @Override
                public void onSuccess(Message message) {
                    SendActivity.analyzeMailFile(SendActivity.this, message);
                }
            });
        }
    }

    private void loadCloudFileList() {
        String cloudFile = draft.getFid();
        // An empty fid skips parsing. The list is shown and refreshed only if it is non-empty
        // after parsing.
        if (!TextUtils.isEmpty(cloudFile)) {
            parseCloudJsonData(cloudFile);
            if (attachmentList != null && attachmentList.size() > 0) {
                // The list view is only ever made visible here, never hidden.
                if (fileListView.getVisibility() == View.GONE) {
                    fileListView.setVisibility(View.VISIBLE);
                }

                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public static void signalTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void announceTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void relayTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }

    public static void popTip(SendActivity activity, String message, boolean flag) {
        activity.showTip(message, flag);
    }
}
