/*
 * Shows the cloud-attachment upload queue: each FileEntity row gets its file name, formatted size
 * and exactly one of five status panels chosen by getStatus. In the uploading state the progress
 * value drives the wave view and a percent label. Failure rows call the reupload listener when
 * tapped, and waiting rows call the delete listener; these listeners are registered through
 * reuploadCallback and deleteCallback. The host replaces the list through setFiles or
 * updateFileAt, which notify the RecyclerView, and both listeners must be set before such taps can
 * happen.
 */
package com.sd.quantum.email.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.filepicker.model.FileEntity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.widget.CircleWaterWaveView;

import java.util.ArrayList;

import unnamed.FileUtils;
import unnamed.FolderUtils;

public class CloudAttachmentAdapter extends RecyclerView.Adapter<CloudAttachmentAdapter.RecyclerHolder> {
    /**
     * The empty list is replaced by the constructor argument, which may be null; getItemCount then
     * reports zero, so no binding reads it.
     */
    public ArrayList<FileEntity> fileEntities = new ArrayList<>();
    public Context context;
    public OnDeleteListener deleteListener;
    public OnReuploadListener reuploadListener;


    public CloudAttachmentAdapter(Context context, ArrayList<FileEntity> fileEntities) {
        this.context = context;
        this.fileEntities = fileEntities;
    }


    public class RecyclerHolder extends RecyclerView.ViewHolder {
        private final TextView tv_item_cloud_file_name;
        private final TextView tv_item_cloud_file_size;

        private final LinearLayout ll_cloud_status_uploaded;
        private final LinearLayout ll_cloud_status_uploading;
        private final LinearLayout ll_cloud_status_waiting;
        private final LinearLayout ll_cloud_status_reupload;
        private final LinearLayout ll_cloud_status_encrypting;

        // upload error msg
        private final TextView tv_err_msg;

        /**
         * Visible only while uploading; every other branch hides it.
         */
        private final CircleWaterWaveView cww_progress;
        private final TextView tv_upload_progress;

        private RecyclerHolder(View itemView) {
            super(itemView);
            tv_item_cloud_file_name = itemView.findViewById(R.id.tv_item_cloud_file_name);
            tv_item_cloud_file_size = itemView.findViewById(R.id.tv_item_cloud_file_size);

            ll_cloud_status_uploaded = itemView.findViewById(R.id.ll_cloud_status_uploaded);
            ll_cloud_status_uploading = itemView.findViewById(R.id.ll_cloud_status_uploading);
            ll_cloud_status_waiting = itemView.findViewById(R.id.ll_cloud_status_waiting);
            ll_cloud_status_reupload = itemView.findViewById(R.id.ll_cloud_status_reupload);
            ll_cloud_status_encrypting = itemView.findViewById(R.id.ll_cloud_status_encrypting);

            tv_err_msg = itemView.findViewById(R.id.tv_err_msg);

            cww_progress = itemView.findViewById(R.id.cww_progress);
            tv_upload_progress = itemView.findViewById(R.id.tv_upload_progress);
        }


    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        // Guards against a position beyond the current list; in that case the recycled row keeps
        // whatever it showed before.
        if (position < fileEntities.size()) {
            FileEntity fileEntity = fileEntities.get(position);
            holder.tv_item_cloud_file_name.setText(fileEntity.getFileName());

            long fileSize = fileEntity.getFileSize();
            // A negative size or an empty formatted string leaves the size text as it was; for
            // example, a size of 0 passes the check and is formatted.
            if (fileSize >= 0) {
                String formatFileSize = FileUtils.formatFileSize(fileSize);
                if (!TextUtils.isEmpty(formatFileSize))
                    holder.tv_item_cloud_file_size.setText(formatFileSize);
            }

            // Each branch sets all five panels and the wave view, so a recycled row never shows
            // two states at once. Status values 0, 1, 2, 3 and 5 have their own branches, and any
            // other value, such as 4 or -1, falls to the last branch.
            int status = fileEntity.getStatus();
            if (status == 0) {
                //encrypting
                holder.ll_cloud_status_encrypting.setVisibility(View.VISIBLE);
                holder.ll_cloud_status_uploading.setVisibility(View.GONE);
                holder.ll_cloud_status_waiting.setVisibility(View.GONE);
                holder.ll_cloud_status_uploaded.setVisibility(View.GONE);
                holder.ll_cloud_status_reupload.setVisibility(View.GONE);

                holder.cww_progress.setVisibility(View.GONE);
            } else if (status == 1) {
                //uploading
                holder.ll_cloud_status_encrypting.setVisibility(View.GONE);
                holder.ll_cloud_status_uploading.setVisibility(View.VISIBLE);
                holder.ll_cloud_status_waiting.setVisibility(View.GONE);
                holder.ll_cloud_status_uploaded.setVisibility(View.GONE);
                holder.ll_cloud_status_reupload.setVisibility(View.GONE);

                holder.cww_progress.setVisibility(View.VISIBLE);
                int progress = fileEntity.getProgress();
                // A negative progress skips both updates; a value of 42 sets the wave to 42 and
                // the label to "42%".
                if (progress >= 0) {
                    holder.cww_progress.setProgress(progress);
                    holder.tv_upload_progress.setText(progress + "%");
                }
            } else if (status == 2) {
                //uploaded
                holder.ll_cloud_status_encrypting.setVisibility(View.GONE);
                holder.ll_cloud_status_uploading.setVisibility(View.GONE);
                holder.ll_cloud_status_waiting.setVisibility(View.GONE);
                holder.ll_cloud_status_uploaded.setVisibility(View.VISIBLE);
                holder.ll_cloud_status_reupload.setVisibility(View.GONE);

                holder.cww_progress.setVisibility(View.GONE);
            } else if (status == 3 || status == 5) {
                //upload failure
                holder.ll_cloud_status_encrypting.setVisibility(View.GONE);
                holder.ll_cloud_status_uploading.setVisibility(View.GONE);
                holder.ll_cloud_status_waiting.setVisibility(View.GONE);
                holder.ll_cloud_status_uploaded.setVisibility(View.GONE);
                holder.ll_cloud_status_reupload.setVisibility(View.VISIBLE);

                holder.cww_progress.setVisibility(View.GONE);

                // Statuses 3 and 5 share the failure panel and differ only in the message string
                // shown.
                if (status == 3)
                    holder.tv_err_msg.setText(FolderUtils.getStringById(R.string.cloud_attachment_upload_status_three));
                else
                    holder.tv_err_msg.setText(FolderUtils.getStringById(R.string.cloud_attachment_upload_status_five));

                // The handler captures this bind's entity and position; a handler left on a panel
                // from an earlier bind stays attached, but that panel is hidden by the current
                // state.
                holder.ll_cloud_status_reupload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reuploadListener.onReupload(fileEntity, position);
                    }
                });
            } else {
                //waiting
                holder.ll_cloud_status_encrypting.setVisibility(View.GONE);
                holder.ll_cloud_status_uploading.setVisibility(View.GONE);
                holder.ll_cloud_status_waiting.setVisibility(View.VISIBLE);
                holder.ll_cloud_status_uploaded.setVisibility(View.GONE);
                holder.ll_cloud_status_reupload.setVisibility(View.GONE);

                holder.cww_progress.setVisibility(View.GONE);

                // In the waiting state a tap on the panel asks the host to delete this entity
                // rather than retry it.
                holder.ll_cloud_status_waiting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteListener.onDelete(fileEntity, position);
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewInflate = LayoutInflater.from(context).inflate(R.layout.item_cloud_attachment, parent, false);
        return new RecyclerHolder(viewInflate);
    }

    /**
     * 设置items
     */
    public void setFiles(ArrayList<FileEntity> data) {
        // Replaces the list reference and redraws every row.
        this.fileEntities = data;
        notifyDataSetChanged();
    }

    /**
     * 更新item
     */
    public void updateFileAt(ArrayList<FileEntity> data, int index) {
        // Swaps in the new list but redraws only the row at index, so any other rows that changed
        // need a separate notification.
        this.fileEntities = data;
        notifyItemChanged(index);
    }

    public void deleteCallback(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnDeleteListener {
        void onDelete(FileEntity fileEntity, int position);
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty.
        return fileEntities == null ? 0 : fileEntities.size();
    }

    public void reuploadCallback(OnReuploadListener listener) {
        this.reuploadListener = listener;
    }

    public interface OnReuploadListener {
        void onReupload(FileEntity fileEntity, int position);
    }
}
