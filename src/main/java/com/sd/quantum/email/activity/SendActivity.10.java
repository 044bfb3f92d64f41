package com.sd.quantum.email.activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.adapter.KeyTypeAdapter;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.imagepicker.PhotoSinglePreviewActivity;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.model.ContactItem;
import com.sd.quantum.email.model.TypeItem;
import com.sd.quantum.email.richeditor.RichEditor;
import com.sd.quantum.email.table.LocalDraft;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.TagsEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import unnamed.AutoCompleteAdapter;
import unnamed.FileOpenUtil;
import unnamed.FileUtils;
import com.sd.quantum.email.activity.SendMenuPanel;
import unnamed.ToastUtil2;
import unnamed.TransitionOptions;
import unnamed.ViewNamePair;

public class SendActivity extends BaseActivity {

    private Draft draft;
    private RichEditor mEditor;
    private LocalDraft localDraft;
    private KeyTypeAdapter keyTypeAdapter;
    private List<TypeItem> keyTypeList;
    
    private PopupWindow popWindow;
    private String path;
    private String richPath;
    private BottomSheetDialog commandDialog;
    private BottomSheetDialog aiWriteDialog, aiWriteAssistantDialog, aiReplyEmailDialog, aiResultDialog;
    private LinearLayout ll_command_parent;
    private TextView tv_command_hind;
    private EditText et_keyword_bottom;
    private ImageView iv_command_bottom_et_eyes;
    private AiEmailContentAdapter aiWriteAdapter;
    public SendMenuPanel attachmentSheet;
    public SendMenuPanel attachmentSheetAlt;
    public List<FileEntity> attachmentList = new ArrayList<>();
    public List<ContactItem> toContacts = new ArrayList<>();
    public List<ContactItem> ccContacts = new ArrayList<>();
    public List<ContactItem> bccContacts = new ArrayList<>();
    private TagsEditText tetToEdit;
    private TagsEditText tetCcEdit;
    private TagsEditText tetBccEdit;
    private View vToLine;
    private View vCcLine;
    private View vBccLine;
    private String mSeparator = " ";
    private boolean decodeStatus;
    private boolean readFired = false;
    /**
     * Defaults to true, so outgoing mail is encrypted unless this is cleared.
     */
    private boolean sendEncrypted = true;// 发送邮件的时候加密
    private boolean forwardEnabled = true;// 转发邮件是否有权限
    private String srcGroupKeyId;// 原邮件的加密keyId
    private String srcForwardEnabled;// 原邮件是否允许转发

    /**
     * Defaults to false, so mail goes out immediately unless scheduling is turned on.
     */
    private boolean scheduleSend = false;// 定时发送标志
    /**
     * -2 means there is no source mail. Only values above 0 are treated as a real UID when opening
     * attachments.
     */
    private long srcUid = -2;// 回复的原邮件的UID
    /**
     * Empty means there is no source mail, so the attachment is opened through the generic viewer.
     */
    private String srcFolder = "";// 回复的原邮件所在的文件夹
    private boolean draftNeedSave = true; // 默认需要保存草稿
    private int draftType;

    // 原邮件是否为加密邮件（true：加密邮件，false：非加密邮件）
    private boolean srcEncrypted = false;
    private byte[] fileKey;
    private ImageView iv_ai_op_loading;
    private LinearLayout ll_key_type_parent;
    private EditText et_ai_optimize_result;
    private String commandText = "";
    private RecyclerView rv_ai_content;
    private RecyclerView rv_ai_content_reply;
    private AutoCompleteAdapter autoCompleteAdapter;
    private AiReplyEmailContentAdapter aiReplyAdapter;
    private LinearLayout llCbcc;
    public PopupWindow moreMenuPopup;
    private TextView saveDraft;
    private String selectSub;
    private boolean srcDisableForward = false;
    private int mailType = 0;
    public long cachedUid = 0L;
    private boolean hindCommand = true;
    private int AI_REQUEST_CODE = 100;
    private List<AIChatListBean> chatList = new ArrayList<>();
    private List<AIChatListBean> replyChatList = new ArrayList<>();
    private int numR = 0;
    private boolean openConfig = true;
    private LinearLayout llColorContainer;
    private LinearLayout llTextColorWrapper;
    private LinearLayout llBgColorWrapper;

    // Maps a sound key (1..4) to its raw sound resource, -1 for any other key
    private int getSoundIdByKey(int key) {
        switch (key) {
            case 1:
                return R.raw.simple;
            case 2:
                return R.raw.cuckoo;
            case 3:
                return R.raw.andes;
            case 4:
                return R.raw.victory;
            default:
                return -1;
        }
    }

    /**
     * These flags are static, so one set of values is shared by every instance of the activity in
     * the process.
     */
    public static class EditorStateFlags {
        public static boolean editorActive;
        public static boolean editorFocused;
        public static boolean boldOn;
        public static boolean italicOn;
        public static boolean lineNumberOn;
        public static boolean linePointOn;
        public static boolean alignCenterOn;
    }

    /**
     * The adapter reads the activity's attachmentList directly. Changes to that list appear only
     * after a notify call.
     */
    public class AttachmentAdapter extends RecyclerView.Adapter {

        public Context context;
        public LayoutInflater inflater;

        public AttachmentAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FileViewHolder holder = new FileViewHolder(inflater.inflate(R.layout.item_file_picker_show, parent, false));
            return holder;
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty rather than failing.
            return attachmentList == null ? 0 : attachmentList.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, @SuppressLint("RecyclerView") final int position) {
            FileViewHolder holder = (FileViewHolder) rawHolder;
            // Holders are recycled, so every view is made visible again on each bind before the
            // entity decides the rest.
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.detailText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.VISIBLE);

            final FileEntity entity = attachmentList.get(position);
            // 云附件（cloudFlag 为 1）才显示云附件标识
            if (entity.getCloudFlag() == 1) {
                holder.cloudText.setVisibility(View.VISIBLE);
            } else {
                holder.cloudText.setVisibility(View.GONE);
            }
            if (entity.getFileType() != null) {
                // Only type name "IMG" gets a Glide thumbnail loaded from the local path. Other
                // types use their own icon, and a null type falls back to the default picker icon.
                if (entity.getFileType().getTypeName().equals("IMG")) {
                    Glide.with(context)
                            .load(new File(entity.getPath()))
                            .into(holder.typeIcon);
                } else {
                    holder.typeIcon.setImageResource(entity.getFileType().getIconId());
                }
            } else {
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.file_picker_def));
            }
            holder.nameText.setText(entity.getName());
            // A formatting failure is only logged, so the rest of the row still binds.
            try {
                holder.detailText.setText(FileUtils.formatSize(entity.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is refreshed after the removal. Removing the last attachment
                    // also hides the list.
                    attachmentList.remove(position);
                    notifyDataSetChanged();

                    if (attachmentList.size() == 0) {
                        showHideFileList(false);
                    }
                }
            });

            holder.typeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity.getFileType() != null) {
                        String fileType = entity.getFileType().getTypeName();
                        String filePath = entity.getPath();
                        if (fileType.equals("IMG")) {
                            // The image preview gets the local path under "PREVIEW_MEDIA_PATH" and
                            // animates from the tapped type icon.
                            Intent intent = new Intent(SendActivity.this, PhotoSinglePreviewActivity.class);
                            TransitionOptions activityOptionsCompat =
                                    TransitionOptions.makeSceneTransition(SendActivity.this, ViewNamePair.create(holder.typeIcon, "zoneView"));
                            intent.putExtra("PREVIEW_MEDIA_PATH",
                                    filePath);
                            startActivity(intent, activityOptionsCompat.toBundle());
                        } else {
                            if (!TextUtils.isEmpty(srcFolder) && srcUid > 0) {
                                // 打开原邮件的附件
                                String filePathTemp = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName()
                                        + "/attachments/" + SharePreferenceUtil.getUserAccount(SendActivity.this) + "/"
                                        + srcFolder + "/" + srcUid + "/";
                                FileOpenUtil.openFile(SendActivity.this, new File(filePath), null, filePathTemp);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = null;
                                // From Android P on, the file is shared as a content URI under the
                                // authority "<package>.provider". FileProvider throws
                                // IllegalArgumentException if no provider with that authority
                                // covers the path. Older releases pass a file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    uri = FileProvider.getUriForFile(SendActivity.this, getApplicationContext().getPackageName() + ".provider", new File(filePath));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                                } else {
                                    uri = Uri.fromFile(new File(filePath));
                                }
                                intent.setDataAndType(uri, "text/plain");
                                startActivity(intent);
                            }
                        }
                    } else {
                        // With no file type, a cloud attachment gets its own tip only when the
                        // draft is not to be saved or mailType is positive. Every other case shows
                        // the unsupported-type message.
                        if (!draftNeedSave || mailType > 0) {
                            if (entity.getCloudFlag() == 1) {
                                ToastUtil2.show(SendActivity.this, SendActivity.this.getResources().getString(R.string.cloud_attachment_upload_tip_six));
                            } else {
                                ToastUtil2.show(SendActivity.this, SendActivity.this.getResources().getString(R.string.common_file_type_not_support));
                            }
                        } else {
                            // 需要保存草稿且不是收到的邮件时，只提示不支持
                            ToastUtil2.show(SendActivity.this, SendActivity.this.getResources().getString(R.string.common_file_type_not_support));
                        }
                    }
                }
            });

            // A recycled row may carry an old click listener. Clearing it leaves only the type and
            // delete icons clickable.
            holder.itemView.setOnClickListener(null);
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public ImageView typeIcon;
            public ImageView deleteIcon;
            public TextView nameText;
            public TextView detailText;
            public TextView cloudText;

            public FileViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ImageView fileAddIcon = itemView.findViewById(R.id.iv_file_add);
                typeIcon = itemView.findViewById(R.id.iv_type);
                deleteIcon = itemView.findViewById(R.id.iv_delete);
                nameText = itemView.findViewById(R.id.tv_name);
                detailText = itemView.findViewById(R.id.tv_detail);
                cloudText = itemView.findViewById(R.id.tv_send_cloud);
            }
        }

    }


}
