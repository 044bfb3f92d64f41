/*
 * Lets the user pick photos from the device's image folders or take a new one with the camera, and
 * returns the choice to the caller as a serializable "PHOTO_LIST" extra. Views are bound in
 * onIdlePrepare, and onIdleFinish uses them to build the grid and folder adapters and check
 * storage access. Folder data comes from a LoadPhotoTask, or is reused from the static
 * PhotoSelectState cache once a load has succeeded. Selection changes recount each cached folder's
 * selectCount. The camera path runs through resultLauncher, which onCreate registers, and ends the
 * activity with a one-photo result.
 */
package com.sd.quantum.email.imagepicker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.event.PhotoConfirmEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.PermissionManager;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import androidx.activity.result.ActivityResultLauncher;
import unnamed.DrawerStateListener;
import unnamed.FileOpenUtil;
import unnamed.PermissionDialog;
import unnamed.PhotoFolder;
import unnamed.PhotoFolderAdapter;
import unnamed.PhotoSelectState;
import unnamed.ResultContract;
import unnamed.ScreenUtil2;
import unnamed.ToastUtil;

public class PhotoSelectActivity extends BaseActivity {
    /**
     * 文件夹
     */
    private DrawerLayout drawerLayout;
    private TextView cancelView, confirmView, folderNameView;
    /**
     * Name of the folder shown in the grid; it goes to the grid adapter and to the preview screen.
     */
    private String imageFolderName;
    private GridView contentRv;
    private PhotoFolderAdapter photoFolderAdapter;
    private ListView lvPhotoFolderList;
    private PhotoPickerAdapter photoAdapter;
    // 图片大小。
    private int imgItemWidth;

    /**
     * Registered in onCreate. Its callback reads photoPath, so a launch must follow a successful
     * createPhotoPath.
     */
    public ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Absolute path of the last camera target file. The result callback reads it to delete or
     * return the file.
     */
    private String photoPath;
    private File image;

    /**
     * The file must exist before launch because the camera writes into the URI passed as
     * EXTRA_OUTPUT. The authority has to equal the FileProvider declared as package name +
     * ".provider". If creating the file fails, image is cleared and the camera is not launched.
     */
    private void activateCamera() {
        // 创建图片文件名称
        createPhotoPath();
        if (image == null) {
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        resultLauncher.launch(takePictureIntent);
    }

    /**
     * Creates an empty .jpg in the app-specific Pictures directory. The name is a yyyyMMdd_HHmmss
     * timestamp prefix plus the unique suffix that File.createTempFile adds, so two captures in
     * the same second still get different files.
     */
    private void createPhotoPath() {
        try {
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            // 手机相册的目录
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            image = File.createTempFile(timeStamp, ".jpg", storageDir);
            photoPath = image.getAbsolutePath();
        } catch (IOException ex) {
            ex.printStackTrace();
            image = null;
        }
    }

    /**
     * 获取图片，刷新组件
     */
    @SuppressLint("WrongConstant")
    private void loadData() {
        // A successful earlier load is reused without querying storage again. If that cache is
        // empty, the views keep whatever they already show.
        if (PhotoSelectState.loaded) {
            if (PhotoSelectState.folders != null && PhotoSelectState.folders.size() > 0) {
                PhotoFolder firstFolder = PhotoSelectState.folders.get(0);
                imageFolderName = firstFolder.name;
                folderNameView.setText(imageFolderName);
                photoAdapter.setData(firstFolder.getPhotoList(), imageFolderName);

                photoFolderAdapter.setData(PhotoSelectState.folders);
            }
        } else {
            // 每次默认加载第一个图片文件列表
            queryAndSync();
        }
    }


    @SuppressLint("WrongConstant")
    private void openCamera() {
        PackageManager packageManager = getPackageManager();
        // Either a back or a front camera is enough. With neither, only a toast is shown.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            if (PermissionManager.checkCamera(this)) {
                activateCamera();
            } else {
                // The explanation dialog appears only while the stored flag allows it. Cancelling
                // it clears the flag, so later attempts fall through to the error message.
                if (SharePreferenceUtil.isShowPermissionCamera(this)) {
                    PermissionDialog.show(PhotoSelectActivity.this, getResources().getString(R.string.common_permission_title_camera), getResources().getString(R.string.common_permission_info_camera), new PermissionDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionManager.requestCamera(PhotoSelectActivity.this);
                        }
                    }, new PermissionDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            SharePreferenceUtil.setShowPermissionCamera(PhotoSelectActivity.this, false);
                        }
                    });
                } else {
                    showMessage(getResources().getString(R.string.common_permission_err_camera), false);
                }
            }
        } else {
            ToastUtil.show(this, getResources().getString(R.string.file_camera_tip));
        }
    }

    @SuppressLint("WrongConstant")
    private void queryAndSync() {
        // The loading dialog is shown before the task starts and dismissed in both onResult and
        // onCancelled, so it cannot stay up after the task ends.
        if (FileOpenUtil.hasStoragePermission(this)) {
            // 开启子线程读取
            showProgressDialog2(this, getResources().getString(R.string.common_loading), false, false);
            try {
                // Cancels any running load first, so two tasks never deliver results into the
                // adapters.
                if (this.loadTask != null) {
                    this.loadTask.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.loadTask = new LoadPhotoTask(new LoadPhotoTask.Callback<ArrayList<PhotoFolder>>() {
                @Override
                public void onCancelled() {
                    PhotoSelectActivity.this.dismissProgressDialog(false);
                }

                @Override
                public void onResult(ArrayList<PhotoFolder> object) {
                    // Only a non-empty result fills the views and sets PhotoSelectState.loaded. An
                    // empty or null list leaves loaded false, and the next loadData queries again.
                    if (object != null && object.size() > 0) {
                        PhotoFolder firstFolder = object.get(0);
                        imageFolderName = firstFolder.name;
                        folderNameView.setText(imageFolderName);
                        photoAdapter.setData(firstFolder.getPhotoList(), imageFolderName);

                        photoFolderAdapter.setData(object);

                        PhotoSelectState.loaded = true;
                        PhotoSelectState.folders = object;
                    }

                    PhotoSelectActivity.this.dismissProgressDialog(true);
                }
            }, this, false).start();
        }else{
            // Without storage access, this offers the all-files-access settings page for this
            // package, as long as the user has not declined this dialog before.
            if(SharePreferenceUtil.isShowPermissionApplication(this)) {
                PermissionDialog.show(PhotoSelectActivity.this, getResources().getString(R.string.common_permission_title_storage), getResources().getString(R.string.common_permission_info_storage), new PermissionDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 200);
                    }
                }, new PermissionDialog.OnCancelListener() {
                    @Override
                    public void cancel() {
                        SharePreferenceUtil.setShowPermissionApplication(PhotoSelectActivity.this, false);
                    }
                });
            }
        }
    }

    /**
     * Current background folder query. It is replaced by queryAndSync and cancelled in onDestroy.
     */
    private LoadPhotoTask loadTask;

    /**
     * Delays the reload after a storage grant. Cancelled when it is rescheduled or the activity is
     * destroyed.
     */
    private Timer loadTimer;

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // Photos the caller had already selected. This may be null, which counts as zero in the
        // confirm label.
        List<PhotoEntity> selectPhotos = (List<PhotoEntity>) getIntent().getSerializableExtra("PHOTO_LIST");

        // The grid starts empty. Folder data arrives through setData from loadData, queryAndSync
        // or a folder tap.
        photoAdapter = new PhotoPickerAdapter(new ArrayList<>(0), selectPhotos, this);
        photoAdapter.setOnSelectChangeListener(selectionListener);
        contentRv.setAdapter(photoAdapter);
        photoAdapter.setOnCountChangeListener(new PhotoPickerAdapter.OnCountChangeListener() {
            @Override
            public void onCountChange(int currentCount) {
                if (confirmView != null) {
                    confirmView.setText(getResources().getString(R.string.common_sure) + "（" + currentCount + ")");
                }
            }
        });

        int initialSelectCount = selectPhotos == null ? 0 : selectPhotos.size();
        confirmView.setText(getResources().getString(R.string.common_sure) + "（" + initialSelectCount + ")");

        photoFolderAdapter = new PhotoFolderAdapter(this, new ArrayList<>(0));
        lvPhotoFolderList.setAdapter(photoFolderAdapter);


        lvPhotoFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the drawer without animation so the grid updates at once behind it.
                drawerLayout.closeDrawer(Gravity.LEFT, false);
                PhotoFolder selectedFolder = (PhotoFolder) photoFolderAdapter.getItem(position);
                imageFolderName = selectedFolder.name;
                folderNameView.setText(imageFolderName);
                photoAdapter.setData(selectedFolder.getPhotoList(), imageFolderName);
            }
        });

        // On Android 11 and later, broad file access is checked with isExternalStorageManager.
        // Below that, the runtime storage permission is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                loadData();
            } else {
                if(SharePreferenceUtil.isShowPermissionApplication(this)) {
                    PermissionDialog.show(PhotoSelectActivity.this, getResources().getString(R.string.common_permission_title_storage), getResources().getString(R.string.common_permission_info_storage), new PermissionDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // This settings screen is opened with plain startActivity, so this
                            // activity gets no result from it. Photos load on a later call that
                            // finds access granted.
                            startActivity(intent);
                        }
                    }, new PermissionDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            SharePreferenceUtil.setShowPermissionApplication(PhotoSelectActivity.this, false);
                        }
                    });
                }
            }
        } else {
            // Older platforms use the runtime permission path, and onRequestPermissionsResult
            // handles request code 200.
            if (PermissionManager.checkStorage(this)) {
                loadData();
            } else {
                if(SharePreferenceUtil.isShowPermissionApplication(this)) {
                    PermissionDialog.show(PhotoSelectActivity.this, getResources().getString(R.string.common_permission_title_storage), getResources().getString(R.string.common_permission_info_storage), new PermissionDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionManager.requestStorage(PhotoSelectActivity.this);
                        }
                    }, new PermissionDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            SharePreferenceUtil.setShowPermissionApplication(PhotoSelectActivity.this, false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_photo_select);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        contentRv = (GridView) findViewById(R.id.gv_img_list);
        lvPhotoFolderList = (ListView) findViewById(R.id.lv_img_folder_list);

        // One shared clickListener serves the folder toggle, confirm, cancel, preview and camera
        // views, switching on the view id.
        findViewById(R.id.iv_img_all).setOnClickListener(clickListener);
        confirmView = (TextView) findViewById(R.id.tv_photo_confirm);
        folderNameView = (TextView) findViewById(R.id.tv_folder_name);
        confirmView.setOnClickListener(clickListener);
        cancelView = (TextView) findViewById(R.id.tv_photo_cancel);
        cancelView.setOnClickListener(clickListener);
        findViewById(R.id.iv_preview).setOnClickListener(clickListener);
        findViewById(R.id.iv_open_camera).setOnClickListener(clickListener);

        // Hides the cancel button while the folder drawer is open and shows it again when the
        // drawer closes.
        drawerLayout.addDrawerListener(new DrawerStateListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (cancelView != null) {
                    cancelView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (cancelView != null) {
                    cancelView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Column count. It must match the grid layout's columns, or the rectangles computed in
        // onScroll fall on the wrong cells.
        int pixNum = 3;
        imgItemWidth = (int) (ScreenUtil2.getScreenWidth(this) / pixNum);
        contentRv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 当前界面第一个可见项的位置。
                int child_firstVisibleItem = firstVisibleItem;
                // 当前界面可见项的数量。
                int child_visibleItemCount = visibleItemCount;
                // With at least one visible item, getChildAt(0) is the first visible cell. The
                // cache is rebuilt from scratch each scroll, so it only ever holds the visible
                // positions.
                if (child_visibleItemCount > 0) {
                    // 清除先前记录的位置信息。
                    PhotoSelectState.itemRects.clear();

                    //listtop:listview 在父布局中的顶部位置
                    int listtop = view.getTop();
                    //c:当前第一个可见的列表项
                    View c = view.getChildAt(0);
                    int end = firstVisibleItem + visibleItemCount;
                    int c_top = c.getTop();
                    // c_top一般为负值
                    int child_item_top_start = listtop + c_top;
                    // Each visible adapter position gets a square imgItemWidth-sized rect, keyed
                    // by position. Example: 1080 px wide gives 360. With first item 6, list top
                    // 200 and first child top -50, the start is 150. Position 10 has m=4, column
                    // 1, row 1, so its rect is (360, 510, 720, 870).
                    for (int i = child_firstVisibleItem; i < end; ++i) {
                        int m = i - child_firstVisibleItem;
                        int currentColumn = m % pixNum;
                        int child_column_start = currentColumn * imgItemWidth;
                        int rowNum = m / pixNum;
                        int currentRow = rowNum;
                        int child_row_start = currentRow * imgItemWidth + child_item_top_start;
                        Rect rect = new Rect(child_column_start, child_row_start, child_column_start + imgItemWidth, child_row_start + imgItemWidth);
                        PhotoSelectState.itemRects.put(i, rect);
                        rect.toString();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be registered in onCreate, because activity result launchers have to be registered
        // before the activity is started.
        resultLauncher = registerForActivityResult(new ResultContract(), (ActivityResult result) -> {
            if (result == null) {
                return;
            }

            // On cancel or failure, the empty file made by createPhotoPath is deleted, so no
            // zero-byte images pile up.
            if (result.getResultCode() != RESULT_OK) {
                File file = new File(photoPath);
                if (file.exists()) {
                    file.delete();
                }
                return;
            }

            // Both read and write storage permissions must be granted to return the photo.
            // Otherwise the result is dropped and the activity stays open.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Waits 800 ms before reading the file. The result then holds only the new photo,
                // or an empty list if the file is gone, and it replaces any grid selection.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        List<PhotoEntity> photoEntities = new ArrayList<>();
                        File file = new File(photoPath);
                        if (file.exists()) {
                            PhotoEntity photoEntity = new PhotoEntity();
                            photoEntity.setPath(photoPath);
                            photoEntity.setName(file.getName());
                            photoEntity.setSize(file.length());
                            photoEntities.add(photoEntity);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("PHOTO_LIST", (Serializable) photoEntities);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, 800);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the pending load and the delayed reload, so their callbacks do not touch views
        // after destruction.
        try {
            if (this.loadTask != null) {
                this.loadTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loadTimer != null) {
            loadTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * A PhotoConfirmEvent ends the screen the same way as tapping confirm, on the main thread.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoConfirmEvent messageEvent) {
        try {
            confirmView.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Code 201 is the camera request and 200 is the
        // storage request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 201) {
                activateCamera();
            } else if (requestCode == 200) {
                // Starts ImageLoadService, then reloads folders on the UI thread 2 s later. Any
                // earlier timer is cancelled first, so repeated grants schedule one reload.
                startService(new Intent(PhotoSelectActivity.this, ImageLoadService.class));
                if (loadTimer != null) {
                    loadTimer.cancel();
                }
                loadTimer = new Timer();//实例化Timer类
                loadTimer.schedule(new TimerTask() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @SuppressLint("WrongConstant")
                            public void run() {
                                loadData();
                            }
                        });
                    }
                }, 2000);
            }
        } else {
            if (requestCode == 201) {
                showMessage(getResources().getString(R.string.common_permission_err_camera), true);
            } else if (requestCode == 200) {
                showMessage(getResources().getString(R.string.common_permission_err_storage), true);
            }
        }
    }

    /**
     * Ignored until folders are loaded. Each folder's selectCount is recounted from the selection
     * (0 when empty) and the folder list redrawn. For a non-empty selection the work runs on the executor, and the redraw is
     * posted back to the UI thread.
     */
    public PhotoPickerAdapter.OnSelectChangeListener selectionListener = new PhotoPickerAdapter.OnSelectChangeListener() {
        @Override
        public void onSelectChange(List<PhotoEntity> selectedPhotoList) {
            if (!PhotoSelectState.loaded) {
                return;
            }

            // A non-empty selection is recounted on the executor, because every photo of every
            // folder is compared against the list.
            if (selectedPhotoList != null && selectedPhotoList.size() != 0) {
                obtainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Counts down as matches are found. Once every selected photo has been
                        // matched, the remaining folders are only reset to zero and not scanned.
                        // Example: two selected photos both in the first folder give it
                        // selectCount 2, and the later folders get 0. Matching relies on
                        // PhotoEntity equality through contains.
                        int containCount = selectedPhotoList.size();
                        if (PhotoSelectState.loaded && PhotoSelectState.folders != null && PhotoSelectState.folders.size() > 0) {
                            for (PhotoFolder folder : PhotoSelectState.folders) {
                                folder.selectCount = 0;
                                if (containCount > 0) {
                                    List<PhotoEntity> photoList = folder.getPhotoList();
                                    if (photoList != null && photoList.size() > 0) {
                                        for (PhotoEntity entity : photoList) {
                                            if (selectedPhotoList != null && selectedPhotoList.contains(entity)) {
                                                folder.selectCount++;
                                                containCount--;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photoFolderAdapter.setData(PhotoSelectState.folders);
                            }
                        });
                    }
                });
            } else {
                // An empty or null selection just zeroes every count on the calling thread, with
                // no scan needed.
                if (PhotoSelectState.loaded && PhotoSelectState.folders != null && PhotoSelectState.folders.size() > 0) {
                    for (PhotoFolder folder : PhotoSelectState.folders) {
                        folder.selectCount = 0;
                    }
                }

                photoFolderAdapter.setData(PhotoSelectState.folders);
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 打开图片选择栏目。
                case R.id.iv_img_all:
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                    break;
                // 点击图片选择。
                case R.id.tv_photo_confirm:
                    // If the adapter was never built, the screen finishes without setResult, so
                    // the caller gets a cancelled result.
                    if (photoAdapter != null) {
                        Intent intent = new Intent();
                        intent.putExtra("PHOTO_LIST", (Serializable) photoAdapter.getSelectedPhotos());
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    break;
                // 点击取消。
                case R.id.tv_photo_cancel:
                    finish();
                    break;
                case R.id.iv_preview:
                    if (photoAdapter != null) {
                        // The preview gets the current folder name and the current selection in
                        // the same "PHOTO_LIST" key used for results.
                        Intent previewIntent = new Intent(PhotoSelectActivity.this, PhotoPreviewActivity.class);
                        previewIntent.putExtra("PHOTO_FOLDER_NAME", imageFolderName);
                        previewIntent.putExtra("PHOTO_LIST", (Serializable) photoAdapter.getSelectedPhotos());

                        startActivity(previewIntent);
                    }
                    break;
                case R.id.iv_open_camera:
                    openCamera();
                    break;
                default:
                    break;
            }
        }
    };
}
