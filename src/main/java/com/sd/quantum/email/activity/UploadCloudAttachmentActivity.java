/*
 * Uploads the files chosen in the file picker, plus still-pending entries passed in by the caller,
 * to a server endpoint, and encrypts each file first when the mail is encrypted. Each FileEntity
 * carries a status: 0 encoding, 1 uploading, 2 uploaded, 3 upload failed, 5 encoding failed.
 * Encoding and upload results arrive on background threads, are posted to the UI thread, and find
 * their entry again in filesList by identity, so a row deleted in the meantime is simply skipped.
 * filesList is the PickerManager singleton's selectedFiles list, and the static pickerResult
 * decides whether onDestroy clears that shared selection or keeps it for the caller. onIdleFinish
 * uses the views that onIdlePrepare looks up, so those views must be bound first.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.CloudAttachmentAdapter;
import com.sd.quantum.email.filepicker.PickerManager;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.utils.OKHttpUploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AddressNameUtil;
import unnamed.AiInstructionDialog;
import unnamed.FileEncoder;
import unnamed.FolderUtils;
import unnamed.ToastUtil2;

public class UploadCloudAttachmentActivity extends BaseActivity {
    public static Logger logger = LoggerFactory.getLogger(UploadCloudAttachmentActivity.class);
    /**
     * Set to 1 only by finishView. While it is 0, onDestroy clears the shared picker selection, so
     * leaving by cancel or back discards the chosen files.
     */
    public static int pickerResult = 0;

    private RecyclerView rv_cloud_attachment;
    private CloudAttachmentAdapter fileAdapter;
    private ArrayList<FileEntity> filesList;
    /**
     * Entries the caller already had, read from the "oldFileList" extra. Only those not yet
     * uploaded are merged into filesList.
     */
    public List<FileEntity> oldFileList;
    private TextView tv_file_total_size, tv_cloud_cancel, tv_cloud_sure;
    /**
     * Key handed to FileEncoder when encrypting. It must be exactly 16 bytes whenever isEncrypted
     * is set.
     */
    private byte[] fileKey;

    public boolean isEncrypted;

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        fileKey = getIntent().getByteArrayExtra("fileKey");
        isEncrypted = getIntent().getBooleanExtra("isEnMail", false);

        // An encrypted mail with a missing key or a key that is not 16 bytes cannot encode
        // anything. The screen closes, and the early return also leaves the button listeners
        // unset.
        if (isEncrypted) {
            if (fileKey == null
                    || fileKey.length != 16) {
                showMessage(FolderUtils.getStringById(R.string.watch_tool_initialization_failure_two), false);
                finish();
                return;
            }
        }

        // This is the singleton's own list object, not a copy, so the additions here and the
        // removals in onDelete change the picker's selection as well.
        filesList = PickerManager.getInstance().selectedFiles;
        oldFileList = getIntent().getParcelableArrayListExtra("oldFileList");
        long totalSize = 0;
        // With an empty selection no adapter is created and no upload starts, so fileAdapter stays
        // null and the total size stays 0.
        if (null != filesList && filesList.size() > 0) {
            if (oldFileList != null && oldFileList.size() > 0) {
                for (int i = 0; i < oldFileList.size(); i++) {
                    FileEntity file = oldFileList.get(i);
                    // skip remote files and files that were already uploaded
                    if (file.getType() != 1
                            && file.getStatus() != 2) {
                        filesList.add(file);
                    }
                }
            }

            // The adapter is built after the merge so it shows the combined list. It also exists
            // before encodeFile runs, so that method's first row refresh takes place.
            initAttachmentAdapter();
            // The total counts every entry, merged ones included. For example, sizes 1000 and 2500
            // give 3500 passed to formatSize. Plain files go to status 1 and upload from their
            // original path. Encrypted ones first go through encodeFile.
            for (int i = 0; i < filesList.size(); i++) {
                FileEntity file = filesList.get(i);
                totalSize += file.getSize();
                if (isEncrypted) {
                    encodeFile(i, file);
                } else {
                    file.setStatus(1);
                    uploadFile(i, new File(file.getPath()));
                }
            }
        }

        String size = AddressNameUtil.formatSize(totalSize);
        tv_file_total_size.setText(size + "MB");


        // Cancel asks for confirmation first. Confirming clears the shared selection and closes
        // the screen without calling finishView.
        tv_cloud_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AiInstructionDialog dialog = new AiInstructionDialog(UploadCloudAttachmentActivity.this);
                dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                    @Override
                    public void SaveOnClick() {
                        PickerManager.getInstance().selectedFiles.clear();
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setTitle(FolderUtils.getStringById(R.string.cloud_attachment_tip_title));
                dialog.setContent(FolderUtils.getStringById(R.string.cloud_attachment_tip_content));
            }
        });


        // Sure scans every entry. The first entry still uploading (1) or encoding (0) stops the
        // scan with a toast, and failed uploads (3) are counted. Entries at 2 or 5 neither block
        // nor count. For example, statuses [2,3,3] give count 2 and a confirmation dialog, while
        // [2,1] shows the uploading toast.
        tv_cloud_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = 0;
                if (null != filesList && filesList.size() > 0) {
                    for (int i = 0; i < filesList.size(); i++) {
                        FileEntity file = filesList.get(i);
                        // 1: uploading, 0: encoding, 3: upload failed
                        if (file.getStatus() == 1) {
                            ToastUtil2.showToast(UploadCloudAttachmentActivity.this, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_four));
                            return;
                        } else if (file.getStatus() == 0) {
                            ToastUtil2.showToast(UploadCloudAttachmentActivity.this, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_seven));
                            return;
                        } else if (file.getStatus() == 3) {
                            count++;
                        }
                    }
                }
                // Failed uploads only lead to a warning, and confirming it still calls finishView
                // with those failed entries in the list.
                if (count > 0) {
                    final AiInstructionDialog dialog = new AiInstructionDialog(UploadCloudAttachmentActivity.this);
                    dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                        @Override
                        public void SaveOnClick() {
                            dialog.dismiss();
                            finishView();
                        }
                    });
                    dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialog.setTitle(FolderUtils.getStringById(R.string.setting_friendly_reminder));
                    dialog.setContent(FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_five));
                    dialog.setCancelText(FolderUtils.getStringById(R.string.search_cancel));
                    dialog.setSureText(FolderUtils.getStringById(R.string.common_sure));
                } else {
                    finishView();
                }
            }
        });


    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        rv_cloud_attachment = findViewById(R.id.rv_cloud_attachment);
        tv_file_total_size = findViewById(R.id.tv_file_total_size);
        tv_cloud_cancel = findViewById(R.id.tv_cloud_cancel);
        tv_cloud_sure = findViewById(R.id.tv_cloud_sure);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_cloud_attachment);
    }

    /**
     * Marks the entry as encoding and refreshes its row, then runs FileEncoder on a fresh Timer
     * thread after 200 ms. The passed index is used only for that first refresh. Both results look
     * the entry up again, because a deletion may have shifted its position.
     */
    private void encodeFile(int index, FileEntity file) {
        file.setStatus(0);
        if (null != fileAdapter) {
            fileAdapter.updateFileAt(filesList, index);
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                FileEncoder.encodeFile(fileKey, file.getPath(), new FileEncoder.Callback() {
                    @Override
                    public void onSuccess(File encodeFile) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The row was deleted while encoding ran, so nothing is uploaded.
                                int current = indexOfEntry(file);
                                if (current < 0) {
                                    return;
                                }
                                file.setStatus(1);
                                if (null != fileAdapter) {
                                    fileAdapter.updateFileAt(filesList, current);
                                }
                                // The encrypted copy is uploaded, not the original path. The
                                // current index lets UploadCallback capture this same entry.
                                uploadFile(current, encodeFile);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMsg, String errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The status is set on the entry object even if it has left the
                                // list, but a row is refreshed only when the entry is still
                                // present.
                                file.setStatus(5);
                                int current = indexOfEntry(file);
                                if (null != fileAdapter && current >= 0) {
                                    fileAdapter.updateFileAt(filesList, current);
                                }
                            }
                        });
                    }
                });
            }
        }, 200);
    }

    /**
     * Hands filesList back to the singleton and sets pickerResult to 1, so onDestroy leaves the
     * selection intact for the caller to read.
     */
    private void finishView() {
        PickerManager.getInstance().selectedFiles = filesList;
        pickerResult = 1;
        finish();
    }

    /**
     * Linear scan by reference (==), not equals, so an entry is found only if that exact object is
     * still in the list. Returns -1 once it has been removed.
     */
    private int indexOfEntry(FileEntity entry) {
        for (int i = 0; i < filesList.size(); i++) {
            if (filesList.get(i) == entry) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared list is cleared only when the screen was left without finishView.
        if (pickerResult == 0) {
            PickerManager.getInstance().selectedFiles.clear();
        }
    }

    private void initAttachmentAdapter() {
        // The list scrolls only vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }


            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

        };
        rv_cloud_attachment.setLayoutManager(layoutManager);
        fileAdapter = new CloudAttachmentAdapter(this, filesList);
        rv_cloud_attachment.setAdapter(fileAdapter);

        fileAdapter.deleteCallback(new CloudAttachmentAdapter.OnDeleteListener() {
            @Override
            public void onDelete(FileEntity file, int position) {
                // Removal shifts every later index down by one; upload callbacks find their
                // entry again in the list.
                if (null != filesList
                        && filesList.size() > 0
                        && position < filesList.size()) {
                    for (int i = 0; i < filesList.size(); i++) {
                        if (i == position) {
                            filesList.remove(i);
                            fileAdapter.setFiles(filesList);
                            break;
                        }
                    }
                }
            }
        });

        fileAdapter.reuploadCallback(new CloudAttachmentAdapter.OnReuploadListener() {
            @Override
            public void onReupload(FileEntity file, int position) {
                // A failed upload on an encrypted mail is encoded again from the original path
                // before uploading. A plain one is uploaded again directly. An encoding failure is
                // always encoded again. Any other status is ignored, so a tap during an upload
                // starts nothing.
                int status = file.getStatus();
                // 3: upload failed, 5: encoding failed
                if (status == 3 && isEncrypted) {
                    encodeFile(position, file);
                } else if (status == 3) {
                    file.setStatus(1);
                    uploadFile(position, new File(file.getPath()));
                } else if (status == 5) {
                    encodeFile(position, file);
                }
            }
        });
    }

    /**
     * When the file is missing, only a message is shown. No upload starts and the entry keeps the
     * status its caller set.
     */
    private void uploadFile(int index, File file) {
        if (!file.exists()) {
            showMessage(FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_two), true);
            return;
        }
        // The endpoint is the base URL plus getEndUri(9). The callback is built before the upload
        // begins, so it captures the entry at index at that moment.
        OKHttpUploadUtil.uploadFile(UrlManager.APP_LOGIN_URL + UrlManager.getEndUri(9), file, new UploadCallback(this, index, file));
    }

    /**
     * Tracks one upload by the entry at the list index it had when it started. Every result is
     * posted to the UI thread, and each task looks that entry up again in the list. A task skips
     * the list update when the entry is no longer inside the list.
     */
    public static class UploadCallback implements OKHttpUploadUtil.CallBack {
        final UploadCloudAttachmentActivity activity;
        /**
         * Used only in log lines. All list lookups go through entry instead.
         */
        final int position;
        final File file;
        final FileEntity entry;

        public UploadCallback(UploadCloudAttachmentActivity activity, int position, File file) {
            this.activity = activity;
            this.position = position;
            this.file = file;
            // Reads the list at construction, so position must be a valid current index when the
            // callback is created.
            this.entry = activity.filesList.get(position);
        }

        @Override
        public void onUploading(int progress) {
            // Every progress report is posted separately to the UI thread.
            activity.runOnUiThread(new UpdateProgressTask(this, progress));
        }

        @Override
        public void onUploadDone(String responseInfo, String fileUrl, String fileName) {
            JSONObject response = null;
            try {
                response = new JSONObject(responseInfo);
                // getString throws JSONException when resultCode is missing or the body is not
                // JSON. That path lands in the catch block and reports a failure with no message.
                String result = response.getString("resultCode");

                // The result code is compared as the string "200". Any other code is handled as a
                // failure with the server's message.
                if ("200".equals(result)) {
                    activity.runOnUiThread(new UploadSuccessTask(this, fileUrl, fileName));
                } else {
                    logger.info("文件上传失败===responseInfo:" + response);
                    // A missing resultMsg also throws and takes the same catch path.
                    String resultMsg = response.getString("resultMsg");
                    activity.runOnUiThread(new UploadFailureTask(this, resultMsg, null));
                }
            } catch (JSONException e) {
                logger.error("文件上传失败=== error:" + e.getMessage());
                e.printStackTrace();
                // A null message makes UploadFailureTask show the generic server tip.
                activity.runOnUiThread(new UploadFailureTask(this, null, null));

            }

        }

        @Override
        public void onUploadError(String errorMsg, String errorCode) {
            activity.runOnUiThread(new UploadFailureTask(this, errorMsg, errorCode));
        }

        static class UpdateProgressTask implements Runnable {
            private final UploadCallback callback;
            private final int progress;

            UpdateProgressTask(UploadCallback callback, int progress) {
                this.callback = callback;
                this.progress = progress;
            }

            @Override
            public void run() {
                int pos = callback.activity.indexOfEntry(callback.entry);
                if (null != callback.activity.fileAdapter && pos >= 0) {
                    // A value of 100 is not written. The row turns complete only when
                    // UploadSuccessTask sets status 2.
                    if (progress < 100) {
                        callback.activity.filesList.get(pos).setProgress(progress);
                        callback.activity.fileAdapter.updateFileAt(callback.activity.filesList, pos);
                    }
                }
            }
        }

        static class UploadSuccessTask implements Runnable {
            private final UploadCallback callback;
            private final String fileUrl;
            private final String fileName;

            UploadSuccessTask(UploadCallback callback, String fileUrl, String fileName) {
                this.callback = callback;
                this.fileUrl = fileUrl;
                this.fileName = fileName;
            }

            @Override
            public void run() {
                logger.info("文件上传完成=== " + callback.position);
                int pos = callback.activity.indexOfEntry(callback.entry);
                if (null != callback.activity.fileAdapter && pos >= 0) {
                    FileEntity uploadFile = callback.activity.filesList.get(pos);
                    // Status 2, the remote URL and name, and upload flag 1 mark the entry as
                    // uploaded. The merge in onIdleFinish skips status 2 entries when this list is
                    // passed back in.
                    uploadFile.setStatus(2);
                    uploadFile.setRemoteUrl(fileUrl);
                    uploadFile.setRemoteName(fileName);
                    uploadFile.setUploadFlag(1);
                    callback.activity.fileAdapter.updateFileAt(callback.activity.filesList, pos);
                    logger.info("文件上传完成=== 位置:" + callback.position + "----UPload filesList.toString()-----" + new Gson().toJson(callback.activity.filesList));
                }

                // the encrypted copy is only a temporary file
                if (callback.activity.isEncrypted) {
                    // Runs even when the row was deleted, so the encrypted temporary file is
                    // removed either way.
                    if (callback.file.exists()) {
                        callback.file.delete();
                    }
                }
            }
        }

        static class UploadFailureTask implements Runnable {
            private final UploadCallback callback;
            private final String errorMessage;
            private final String errorCode;

            UploadFailureTask(UploadCallback callback, String errorMessage, String errorCode) {
                this.callback = callback;
                this.errorMessage = errorMessage;
                this.errorCode = errorCode;
            }

            @Override
            public void run() {
                int pos = callback.activity.indexOfEntry(callback.entry);
                if (null != callback.activity.fileAdapter && pos >= 0) {
                    FileEntity uploadFile = callback.activity.filesList.get(pos);
                    // The failed row goes to status 3 with progress reset to 0, which makes it
                    // eligible for reupload and counted by the Sure check.
                    uploadFile.setStatus(3);
                    uploadFile.setProgress(0);
                    callback.activity.fileAdapter.updateFileAt(callback.activity.filesList, pos);
                }

                // An empty or null message, as from the JSON error path, always shows the generic
                // server tip.
                if (TextUtils.isEmpty(errorMessage)) {
                    callback.activity.showMessage(FolderUtils.getStringById(R.string.ai_server_tip), false);
                    return;
                }
                String lowerCase = errorMessage.toLowerCase();

                logger.info("文件上传失败=== ".concat(errorMessage));
                // The error code is checked first. After that, the message is matched
                // case-insensitively by substring, and the first match wins. For example, "Failed
                // to connect to host" becomes "failed to connect to host" and shows the server
                // tip. A message with no match is shown as is.
                if (OKHttpUploadUtil.CODE_FILE_INVALID.equals(errorCode)) {
                    callback.activity.showMessage(FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_two), false);
                } else if (lowerCase.contains("connection abort") || lowerCase.contains("no address associated with hostname")) {
                    callback.activity.showMessage(FolderUtils.getStringById(R.string.common_load_network_err), false);
                } else if (lowerCase.contains("failed to connect")) {
                    callback.activity.showMessage(FolderUtils.getStringById(R.string.ai_server_tip), false);
                } else if (lowerCase.contains("certpathvalidator")) {
                    callback.activity.showMessage(FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_ten), false);
                } else {
                    callback.activity.showMessage(errorMessage, false);
                }
            }
        }
    }
}
