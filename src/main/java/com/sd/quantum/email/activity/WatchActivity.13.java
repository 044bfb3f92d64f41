package com.sd.quantum.email.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.AttachmentDecryptLoader;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.widget.AVLoadingIndicatorView;
import com.sd.quantum.email.widget.BaseDialog;
import com.sd.quantum.email.widget.RoundImageView;
import com.sd.quantum.email.widget.EmailWidgetHelper;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import unnamed.FileUtils;
import unnamed.GlideOptions;

/**
 * Screen that lists a mail's attachments; each LocalFile carries a string load state that picks
 * both its label and what a tap does.
 */
public class WatchActivity extends BaseActivity {
    public boolean encryptEnabled;
    public View contentView;
    public ImageView bannerImage;
    private String path;
    public List<LocalFile> localFiles = new LinkedList<>();
    public List<LocalFile> attachmentFiles = new LinkedList<>();
    public View.OnClickListener clickListener;//点击事件
    public BaseDialog progressDialog;
    public androidx.appcompat.app.b alertDialog;
    public List<LocalCloudFile> cloudFileList = new ArrayList<>();
    public boolean autoLoad = true;

    /**
     * Reads localFiles, while AttachmentLoadTask writes states into attachmentFiles. A state
     * change only shows here when both lists hold the same LocalFile objects.
     */
    public class AttachmentAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;

        public AttachmentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttachmentViewHolder(inflater.inflate(R.layout.item_local_attachment, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list rather than throwing.
            List<LocalFile> files = WatchActivity.this.localFiles;
            if (files == null) {
                return 0;
            }
            return files.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            AttachmentViewHolder myHolder = (AttachmentViewHolder) holder;
            // Positions past the end of localFiles bind nothing and leave the recycled row's old
            // content and click listener in place.
            if (position < localFiles.size()) {
                LocalFile attachment = localFiles.get(position);

                String fileName = attachment.getName();
                myHolder.fileNameText.setText(fileName);
                // Each load state must be non-null, because it is compared with equals() on itself
                // below and in the click listener.
                String attachmentFileState = attachment.getLoadState();
                // -1 means the file is an image and is previewed from its own path
                int fileType = FileUtils.getFileTypeIcon(fileName);
                // State "0" means loading is in progress: the row shows the spinner and the type
                // icon, and hides the label and the image preview.
                if (attachmentFileState.equals("0")) {
                    myHolder.loadingIndicator.setVisibility(View.VISIBLE);
                    myHolder.clickLoadText.setVisibility(View.GONE);
                    Glide.with(WatchActivity.this)
                            .asBitmap()
                            .load(fileType)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(GlideOptions.LOADING_STRATEGY)
                            .into(myHolder.thumbnailImage);
                    myHolder.previewImage.setVisibility(View.GONE);
                    myHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg_blue);

                } else {
                    myHolder.loadingIndicator.setVisibility(View.GONE);
                    myHolder.clickLoadText.setVisibility(View.VISIBLE);

                    // "2", "4" and any unknown state fall through to the default loaded label with
                    // the gray background.
                    if (attachmentFileState.equals("1")) {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.watch_encryption));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg_blue);
                    } else if (attachmentFileState.equals("3")) {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.watch_decrypted));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg_gray);
                    } else if (attachmentFileState.equals("5")) {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.watch_decryption_failure));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg);
                    } else if (attachmentFileState.equals("6")) {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.common_download_failed));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg);
                    } else {
                        myHolder.clickLoadText.setText(getResources().getString(R.string.watch_loaded));
                        myHolder.loadingBackground.setBackgroundResource(R.drawable.attachment_item_bandage_bg_gray);
                    }
                    if (fileType == -1) {
                        try {
                            String path = attachment.getPath();
                            Glide.with(WatchActivity.this)
                                    .asBitmap()
                                    .load(path)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(GlideOptions.LOADED_STRATEGY)
                                    .error(R.drawable.bga_pp_ic_holder_dark)
                                    .into(myHolder.previewImage);
                            myHolder.previewImage.setVisibility(View.VISIBLE);
                            myHolder.thumbnailImage.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // If the preview request throws, the row falls back to the type icon
                            // so it is never left blank.
                            myHolder.previewImage.setVisibility(View.GONE);
                            myHolder.thumbnailImage.setVisibility(View.VISIBLE);
                            Glide.with(WatchActivity.this)
                                    .asBitmap()
                                    .load(fileType)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(GlideOptions.LOADED_STRATEGY)
                                    .into(myHolder.thumbnailImage);
                        }
                    } else {
                        Glide.with(WatchActivity.this)
                                .asBitmap()
                                .load(fileType)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(GlideOptions.LOADED_STRATEGY)
                                .into(myHolder.thumbnailImage);

                        myHolder.previewImage.setVisibility(View.GONE);
                        myHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    }
                }
                long fileSize = attachment.getSize();
                String fileSizeString = FileUtils.formatFileSize(fileSize);
                myHolder.fileSizeText.setText(fileSizeString);
                // The listener captures attachmentFileState as it was at bind time. A tap acts on
                // that value until notifyDataSetChanged rebinds the row.
                myHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated taps within the helper's double-click window are dropped, so
                        // one attachment does not start two downloads.
                        if (EmailWidgetHelper.isFastDoubleClick()) {
                            return;
                        }
                        // The state decides the command name passed to dialogThread. "2" and "5"
                        // both download without decryption, "3" and "6" download and decrypt, and
                        // "4" opens the file that is already there. "0" and unknown states do
                        // nothing.
                        if (attachmentFileState.equals("1")) {
                            dialogThread(getResources().getString(R.string.watch_decryption), myHolder, attachment, position, fileName, "remoteEncryptAttaDownByIndex");//带解密下载
                        } else if (attachmentFileState.equals("2") || attachmentFileState.equals("5")) {
                            dialogThread(getResources().getString(R.string.watch_attachment_loading), myHolder, attachment, position, fileName, "remoteDownByIndex");//不带解密的下载
                        } else if (attachmentFileState.equals("3")) {
                            dialogThread(getResources().getString(R.string.watch_attachment_loading), myHolder, attachment, position, fileName, "remoteEncryptAttaDownAndDecryByIndex");//带解密下载
                        } else if (attachmentFileState.equals("6")) {
                            dialogThread(getResources().getString(R.string.common_watch_downloading), myHolder, attachment, position, fileName, "remoteEncryptAttaDownAndDecryByIndex");//失败重新从新下载
                        } else if (attachmentFileState.equals("4")) {
                            openAttachment(attachment);
                        }
                    }
                });

            }
        }

        public class AttachmentViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView fileNameText;
            public TextView fileSizeText;
            public AVLoadingIndicatorView loadingIndicator;
            public ImageView thumbnailImage;
            public RoundImageView previewImage;
            public TextView clickLoadText;
            public RelativeLayout loadingBackground;

            public AttachmentViewHolder(View v) {
                super(v);
                rootView = v;
                fileNameText = (TextView) v.findViewById(R.id.item_attachment_filename);
                fileSizeText = (TextView) v.findViewById(R.id.item_attachment_size);
                clickLoadText = (TextView) v.findViewById(R.id.item_click_load);
                loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.item_attachment_loading);
                thumbnailImage = (ImageView) v.findViewById(R.id.item_head_image);
                previewImage = (RoundImageView) v.findViewById(R.id.iv_main_browse);
                loadingBackground = (RelativeLayout) v.findViewById(R.id.re_load_bg);
            }
        }
    }

    /**
     * 单条附件下载，线程名即附件在列表中的下标
     */
    public class AttachmentLoadTask implements Runnable {
        public LocalFile currentFile;
        public List<LocalFile> files;

        public AttachmentLoadTask(List<LocalFile> files) {
            this.files = files;
        }

        @Override
        public void run() {
            // The thread name must be the decimal index of the attachment; for example, a thread
            // named "2" handles files.get(2).
            String threadName = Thread.currentThread().getName();
            // Throws NumberFormatException if the thread was started without a numeric name.
            int threadId = Integer.parseInt(threadName);
            new StringBuilder().append(threadName).append("线程开始---------");
            // An index at or past the end leaves currentFile unset, so no download starts for this
            // run.
            if (threadId < files.size()) {
                currentFile = files.get(threadId);
            }

            if (currentFile != null) {
                WatchActivity activity = WatchActivity.this;
                // The callbacks below index attachmentFiles with the same threadId that picked the
                // file from files, so both lists must have the same order and length.
                AttachmentDecryptLoader.handleAttachment(activity.attachmentFiles, WatchActivity.getGroupKeyId(activity),
                        WatchActivity.getCommandSessionHandle(WatchActivity.this), currentFile, new AttachmentDecryptLoader.AttachmentDownCallBack() {

                    @Override
                    public void onDobefore() {
                        // Callback to state mapping: before 0, done 4, no-key decrypt 1, key
                        // decrypt 3, no-key failure 2, key failure 5, any other failure 6. The
                        // adapter reads these same codes.
                        attachmentFiles.get(threadId).setLoadState("0");
                        myAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDowncallBack() {
                        attachmentFiles.get(threadId).setLoadState("4");
                        myAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDownNoKeyDecrypt() {
                        attachmentFiles.get(threadId).setLoadState("1");
                        myAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDownKeyDecrypt() {
                        attachmentFiles.get(threadId).setLoadState("3");
                        myAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDownFailurenoKey() {
                        attachmentFiles.get(threadId).setLoadState("2");
                        myAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDownFailureKey() {
                        attachmentFiles.get(threadId).setLoadState("5");
                        myAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onOtherFailure() {
                        attachmentFiles.get(threadId).setLoadState("6");
                        myAdapter.notifyDataSetChanged();
                    }

                });

            }

            new StringBuilder().append(threadName).append("线程结束---------");
        }
    }
}
