/*
 * Shows one image full screen from a path passed in the launching intent, and lets a long press
 * save a copy of it to public storage. onCreate reads the path and loads it with Glide; a tap
 * closes the screen, and a long press opens a bottom sheet that is built on first use. Choosing
 * save in that sheet runs saveToLocal. With storage permission it copies the file under the DCIM
 * directory and registers the copy with MediaStore; without it, it may show a dialog that sends
 * the user to the system permission settings.
 */
package com.sd.quantum.email.imagepicker;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.io.File;

import unnamed.FileNameUtil;
import unnamed.FileOpenUtil;
import unnamed.GlideOptions;
import unnamed.PermissionDialog;

/**
 * 相册单个预览页面
 */
public class PhotoSinglePreviewActivity extends BaseActivity {
    /**
     * Source image path. It starts empty, but onCreate replaces it with the intent extra, which is
     * null when the extra is absent; onCreate checks for null before loading.
     */
    private String path = "";
    private ImageView imageView;
    /**
     * Created on the first long press by showSaveDialog and reused afterwards, so the same sheet
     * instance is shown each time.
     */
    private BottomSheetDialog saveDialog;

    private void initSaveDialog() {
        saveDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.bottom_save_local_dialog, null);
        v.findViewById(R.id.ll_save_to_local).setOnClickListener(saveListener);
        v.findViewById(R.id.tv_bottom_save_local_cancel).setOnClickListener(saveListener);
        // Tapping the sheet's header view closes it without saving.
        v.findViewById(R.id.v_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != saveDialog) {
                    saveDialog.dismiss();
                }
            }
        });
        saveDialog.setContentView(v);
    }

    /**
     * Shared by the save row and the cancel button: both close the sheet first, and only the save
     * row goes on to copy the image.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
            if (v.getId() == R.id.ll_save_to_local) {
                saveToLocal();
            }
        }
    };

    /**
     * Inserts a MediaStore row describing an image file that already exists at imagePath, so
     * galleries can list it; the file itself is not written here, and the returned row Uri is not
     * kept.
     */
    public static void saveImageToMediaStore(Context context, String imagePath, String imageName, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // From Android 10 the row is placed by RELATIVE_PATH under DCIM; earlier versions rely on
        // the absolute DATA path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM); // 相对公共目录
        } else {
            values.put(MediaStore.Images.Media.DATA, imagePath); // 旧版本可尝试直接设置路径
        }
        // 把_data设为实际存储的路径
        values.put(MediaStore.Images.Media.DATA, imagePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Copies the previewed file into a per-user, per-account folder, registers the copy with
     * MediaStore and shows the target path. Without storage permission it only offers the settings
     * dialog, and only while the stored preference still allows asking.
     */
    @SuppressLint("WrongConstant")
    private void saveToLocal() {
        String warning = getResources().getString(R.string.external_storage_denied_waring);
        String userId = SharePreferenceUtil.getUserAccount(PhotoSinglePreviewActivity.this);
        String address = EmailApplication.getConfig().getAccount();
        if (FileOpenUtil.hasStoragePermission(PhotoSinglePreviewActivity.this)) {
            // The folder is the external storage root, then DCIM, a fixed app subfolder, the user
            // id and the account address. For user u1 and account acct1 it ends in
            // images/u1/acct1/, so each account keeps its own images.
            String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DCIM + "/SafeMailBox/download/images/" + userId + "/" + address + "/";
            File dir = new File(dirPath);
            // mkdirs creates every missing parent level in one call; its result is not checked.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File oldFile = new File(path);
            String oldExt = FileNameUtil.getSuffix(path);
            // Names the copy by the current time in milliseconds followed by the original suffix,
            // so a.png saved at 12345 ms becomes 12345 plus that suffix. The MIME type is then
            // taken from this new name, so it follows the kept extension.
            String fileName = System.currentTimeMillis() + oldExt;
            String type = FileNameUtil.getMimeType(fileName);
            // 原图
            File dstFile = new File(dirPath + fileName);
            FileOpenUtil.copyFile(oldFile, dstFile);
            // Registration uses the copied file's full path and new name, not those of the
            // original.
            saveImageToMediaStore(PhotoSinglePreviewActivity.this, dirPath + fileName, fileName, type);
            showMessage("文件保存到:" + dirPath + fileName, false);
        } else {
            // The dialog is shown only while the stored flag allows it. Once the user cancels, the
            // flag is cleared and later saves without permission show nothing.
            if (SharePreferenceUtil.isShowPermissionApplication(PhotoSinglePreviewActivity.this)) {
                PermissionDialog.show(PhotoSinglePreviewActivity.this,
                        getResources().getString(R.string.common_permission_title_storage),
                        getResources().getString(R.string.common_permission_info_storage),
                        new PermissionDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                //存储权限
                                Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                        ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                                        : Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package: URI opens the all-files-access screen (or, before
                                // Android 11, the app details screen) for this app rather than the
                                // full app list.
                                intent.setData(android.net.Uri.parse("package:" + getPackageName()));
                                // Request code 200 tags the return from the settings screen.
                                startActivityForResult(intent, 200);
                            }
                        }, new PermissionDialog.CancelListener() {
                            @Override
                            public void cancel() {
                                // Remembers the refusal so this dialog is not offered again.
                                SharePreferenceUtil.setShowPermissionApplication(PhotoSinglePreviewActivity.this, false);
                            }
                        });
            }
        }

    }

    private void showSaveDialog() {
        if (saveDialog == null) {
            initSaveDialog();
        }
        saveDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_single_preview);
        Intent intent = getIntent();
        // The launcher must pass the image path under this key; a missing extra leaves path null,
        // and nothing is loaded.
        path = intent.getStringExtra("PREVIEW_MEDIA_PATH");
        imageView = findViewById(R.id.iv_single_preview);
        // A tap anywhere on the image acts as Back and closes the preview.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returning true consumes the long press so it is not also handled as a tap.
                return true;
            }
        });
        if (path != null) {
            // Only lower-case and all-upper-case .gif endings take the delayed branch; mixed forms
            // such as .Gif load at once like still images.
            if (path.endsWith(".gif") || path.endsWith(".GIF")) {
                // The GIF load starts 1000 ms later on a Handler bound to the main thread's
                // looper, since onCreate runs there.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                try {
                                    // The memory cache is skipped, so the file is decoded again
                                    // each time; if loading fails, the dark holder drawable is
                                    // shown instead.
                                    Glide.with(PhotoSinglePreviewActivity.this)
                                            .load(path)
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(GlideOptions.b)
                                            .error(R.drawable.bga_pp_ic_holder_dark)
                                            .into(imageView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        1000);
            } else {
                // Still images load at once with the same options as the GIF branch.
                try {
                    Glide.with(this)
                            .load(path)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(GlideOptions.b)
                            .error(R.drawable.bga_pp_ic_holder_dark)
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
