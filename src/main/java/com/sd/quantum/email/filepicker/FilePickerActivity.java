package com.sd.quantum.email.filepicker;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.activity.UploadCloudAttachmentActivity;
import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ExtensionFilter;
import unnamed.FileUtils;
import unnamed.FolderUtils;
import unnamed.SimpleListAdapter;
import unnamed.ToastUtil2;

/**
 * Picks files from the device's storage into PickerManager.selectedFiles. Within the size a mail carries, counting
 * the attachments it has (selectedFileSize), they come back as the result; beyond it, an encrypted mail (isEnMail)
 * sends them with the old attachments (oldFileList) and the file key (fileKey) to UploadCloudAttachmentActivity.
 */
public class FilePickerActivity extends BaseActivity {

    /** the most a mail's attachments may weigh; larger picks go to the cloud */
    public static final long MAX_ATTACHMENT_SIZE = 50L * 1024 * 1024;

    private final String root = Environment.getExternalStorageDirectory().getPath();
    private String current = root;
    /** the picked files by path, as a folder's list is made anew each time it opens */
    private final Map<String, FileEntity> picked = new LinkedHashMap<>();
    private SimpleListAdapter<FileEntity> fileAdapter;
    private TextView pathView, sizeView;

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_file_picker);
        findViewById(R.id.iv_file_picker_back).setOnClickListener(v -> onBackPressed());
        pathView = findViewById(R.id.tv_file_picker_path);
        sizeView = findViewById(R.id.tv_file_picker_size);
        findViewById(R.id.tv_file_picker_confirm).setOnClickListener(v -> confirm());
        fileAdapter = new SimpleListAdapter<FileEntity>(this, null) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FileEntity file = items.get(position);
                boolean folder = new File(file.getPath()).isDirectory();
                return row(convertView, null, picked.containsKey(file.getPath()) ? "✓" : null, folder ? file.getName() + "/" : file.getName(),
                        folder ? null : FileUtils.formatFileSize(file.getSize()));
            }
        };
        ListView listView = findViewById(R.id.lv_file_picker);
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            FileEntity file = (FileEntity) fileAdapter.getItem(position);
            if (new File(file.getPath()).isDirectory()) {
                open(file.getPath());
            } else {
                if (picked.remove(file.getPath()) == null) {
                    picked.put(file.getPath(), file);
                }
                fileAdapter.notifyDataSetChanged();
                showSize();
            }
        });
        open(root);
    }

    private void open(String folder) {
        current = folder;
        pathView.setText(folder);
        fileAdapter.setData(FileUtils.listFiles(folder, new ExtensionFilter(new String[0])));
    }

    private long pickedSize() {
        long size = 0;
        for (FileEntity file : picked.values()) {
            size += file.getSize();
        }
        return size;
    }

    private void showSize() {
        sizeView.setText(FileUtils.formatFileSize(pickedSize()));
    }

    @Override
    public void onBackPressed() {
        if (fileAdapter != null && !current.equals(root)) {
            open(new File(current).getParent());
            return;
        }
        super.onBackPressed();
    }

    /**
     * Each pick is marked as the file picker's (fileFrom 2) with its kind, for the send screen's list.
     */
    private void confirm() {
        if (picked.isEmpty()) {
            finish();
            return;
        }
        PickerManager manager = PickerManager.getInstance();
        for (FileEntity file : picked.values()) {
            manager.selectedFiles.add(file.setFileFrom(2).setFileType(FileUtils.getFileType(manager.fileTypes, file.getPath())));
        }
        Intent intent = getIntent();
        if (intent.getLongExtra("selectedFileSize", 0) + pickedSize() <= MAX_ATTACHMENT_SIZE) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (!intent.getBooleanExtra("isEnMail", false)) {
            manager.selectedFiles.clear();
            ToastUtil2.show(this, FolderUtils.getStringById(R.string.cloud_attachment_upload_tip_nine));
            return;
        }
        // The cloud screen hands the files to the send screen itself (pickerResult), so this one ends without a result.
        Intent cloudIntent = new Intent(this, UploadCloudAttachmentActivity.class);
        cloudIntent.putExtra("fileKey", intent.getByteArrayExtra("fileKey"));
        cloudIntent.putExtra("isEnMail", true);
        cloudIntent.putParcelableArrayListExtra("oldFileList", intent.getParcelableArrayListExtra("oldFileList"));
        startActivity(cloudIntent);
        finish();
    }
}
