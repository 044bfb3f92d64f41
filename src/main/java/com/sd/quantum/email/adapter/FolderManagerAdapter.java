/*
 * Shows one list row per mail account with that account's folders, and lets the user add, rename
 * or delete folders through two bottom-sheet dialogs. Each request goes through EmailKit's IMAP
 * service. On success the local LocalFolder and LocalMsg records are brought into line, and each
 * stage is reported to the FolderEventListener as a FolderOperateEvent. The dialogs are built once
 * on first use and then reused, so their click listeners are rebound on every show to capture the
 * current account and folder. SaveClickListener holds the account and old name that the create and
 * rename callbacks read back later.
 */
package com.sd.quantum.email.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.event.FolderOperateEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.model.FolderItem;
import com.sd.quantum.email.table.LocalConfig;
import com.sd.quantum.email.table.LocalFolder;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.EmailConverter;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import unnamed.FolderEventListener;
import unnamed.FolderUtils;
import unnamed.ToastUtil2;

/**
 * 邮箱文件夹列表适配器
 */
public class FolderManagerAdapter extends BaseAdapter {

    private static String TAG = "FolderManagerAdapter";
    private Context mContext;
    /**
     * Accounts shown, one per row. The caller's list is held by reference, and it is never null
     * after construction or setList.
     */
    private List<LocalConfig> mList = new ArrayList<>();
    /**
     * Root view of the add/rename sheet; it stays null until that dialog is first shown.
     */
    public View operateView;
    /**
     * Both sheets are created lazily by their init methods and then reused for every later show.
     */
    private BottomSheetDialog operateDialog;
    private BottomSheetDialog deleteDialog;
    private TextView save, cancel;
    private EditText etFolderName;
    private TextView cMail;
    private RelativeLayout operateHead;
    private TextView deleteCancel, deleteConfirm;
    private View deleteLayout;
    /**
     * Receives a FolderOperateEvent before each server request and again when the request succeeds
     * or fails. It must not be null, because it is called without a check.
     */
    private FolderEventListener callback;

    /**
     * A null list is replaced with an empty one, so getCount and getView never see null.
     */
    public FolderManagerAdapter(Context context, List<LocalConfig> list, FolderEventListener callback) {
        mContext = context;
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }
        this.callback = callback;
    }


    /**
     * Builds the delete confirmation sheet once; its buttons get their listeners in
     * showDeleteDialog.
     */
    private void initDeleteDialog() {
        deleteDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        deleteLayout = LayoutInflater.from(mContext).inflate(R.layout.bottom_folder_delete_dialog, null);
        deleteCancel = deleteLayout.findViewById(R.id.tv_folder_delete_cancel);
        deleteConfirm = deleteLayout.findViewById(R.id.tv_folder_delete_confirm);
        deleteDialog.setContentView(deleteLayout);
    }

    /**
     * Builds the add/rename sheet once; the save, cancel and header listeners are set in
     * showOperateDialog.
     */
    private void initOperateDialog() {
        operateDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        operateView = LayoutInflater.from(mContext).inflate(R.layout.bottom_folder_manage_dialog, null);
        save = operateView.findViewById(R.id.tv_bottom_folder_save);
        cancel = operateView.findViewById(R.id.tv_bottom_folder_cancel);
        cMail = operateView.findViewById(R.id.tv_folder_operate_account);
        etFolderName = operateView.findViewById(R.id.et_bottom_folder_name);
        operateHead = operateView.findViewById(R.id.v_head);
        operateDialog.setContentView(operateView);
        // Clearing the field on every dismiss is what makes the next add start empty, because
        // showOperateDialog only writes text into the field when an old name is given.
        operateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (etFolderName != null) {
                    etFolderName.setText("");
                }

            }
        });
    }

    /**
     * Listeners are set again on each call, so the confirm button deletes the folder of the row
     * tapped last, not the one tapped first.
     */
    private void showDeleteDialog(final String account, final String folderName) {
        if (deleteDialog == null) {
            initDeleteDialog();
        }
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // The account settings are read at confirm time, then converted into the config
                // the IMAP service needs.
                LocalConfig account1 = LitePal.where("account = ?", account).findFirst(LocalConfig.class);
                EmailKit.Config c = EmailConverter.toConfig(account1);
                // Announces the pending request before it starts, using the same flag pattern as
                // the create and rename paths.
                callback.onFolderOperate(new FolderOperateEvent(false, true, false
                        , mContext.getResources().getString(R.string.setting_folder_manage_tip_seven)));
                EmailKit.useIMAPService(c).deleteFolder(c, folderName, new EmailKit.DeleteFolderCallBack() {
                    @Override
                    public void onSuccess(String dName) {
                        ///删除文件夹成功，删除本地文件夹记录
                        LitePal.deleteAll(LocalFolder.class, "account = ? and folderName = ?", account, dName);
                        // Success is reported only after the LocalFolder rows for this account and
                        // the name returned by the service have been removed.
                        callback.onFolderOperate(new FolderOperateEvent(false, false, true,
                                mContext.getResources().getString(R.string.common_successfully_deleted)));

                    }

                    @Override
                    public void onFailure(String information) {
                        // On failure, the service's message is passed through as the event text,
                        // and no local record is touched.
                        callback.onFolderOperate(new FolderOperateEvent(false, false, false, information));

                    }
                });
            }
        });

        deleteDialog.show();
    }

    /**
     * Opens the sheet for adding when oldName is empty, or for renaming oldName otherwise.
     * Example: tapping edit on folder "Work" puts "Work" in the field with the cursor after its
     * 4th character. Tapping add leaves the field as the last dismiss cleared it.
     */
    public void showOperateDialog(final String account, final String oldName) {
        if (operateDialog == null) {
            initOperateDialog();
        }
        operateHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog.dismiss();
            }
        });

        if (!TextUtils.isEmpty(oldName)) {
            etFolderName.setText(oldName);
            etFolderName.setSelection(oldName.length());
        }
        cMail.setText(account);
        // The config is resolved once here and carried by SaveClickListener, so a save uses the
        // account settings as they were read when the sheet opened.
        final EmailKit.Config c = EmailConverter.toConfig(LitePal.where("account = ?", account).findFirst(LocalConfig.class));
        // A new listener on each show binds this account and old name; the create and rename
        // callbacks later read them from it.
        save.setOnClickListener(new SaveClickListener(account, oldName, c));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etFolderName.setText("");
                operateDialog.dismiss();
            }
        });
        operateDialog.show();
    }

    /**
     * Validates the typed name, then starts either a create or a rename, depending on whether an
     * old name was given.
     */
    private class SaveClickListener implements View.OnClickListener {
        private String account;
        private String oldName;
        private EmailKit.Config config;

        public SaveClickListener(String account, String oldName, EmailKit.Config config) {
            this.account = account;
            this.oldName = oldName;
            this.config = config;
        }

        @Override
        public void onClick(View v) {
            // Surrounding spaces are trimmed first, so "  " counts as empty and " A " is checked
            // and sent as "A".
            String folderName = etFolderName.getText().toString().trim();
            if (TextUtils.isEmpty(folderName)) {
                ToastUtil2.show(mContext, mContext.getResources().getString(R.string.setting_folder_manage_tip_one));
                return;
            }

            // Names over 20 characters after trimming are refused. A 20-character name passes; a
            // 21-character one shows the length tip and keeps the sheet open.
            if (folderName.length() > 20) {
                ToastUtil2.show(mContext, mContext.getResources().getString(R.string.setting_tip_four));
                return;

            }

            // A name already known for the account is not sent to the server. Instead the field is
            // cleared and the sheet is closed with the already-exists tip.
            boolean b = FolderUtils.containsFolder(account, folderName);///检查文件夹是否存在
            if (b) {
                if (etFolderName != null) {
                    etFolderName.setText("");
                }
                callback.onFolderOperate(new FolderOperateEvent(true, true, false,
                        mContext.getResources().getString(R.string.setting_folder_manage_tip_two)));
                operateDialog.dismiss();
                return;
            }

            // Dismissing here also clears the field through the dismiss listener; the request
            // still uses folderName, which was read above.
            operateDialog.dismiss();
            // An empty oldName means the sheet was opened from the add button, which passes "".
            if (TextUtils.isEmpty(oldName)) {///添加文件夹请求数据
                callback.onFolderOperate(new FolderOperateEvent(false, true, false,
                        mContext.getResources().getString(R.string.setting_folder_manage_tip_three)));
                EmailKit.useIMAPService(config).createFolder(config, folderName, new CreateFolderCallback(this));
            } else {///修改文件夹请求数据
                callback.onFolderOperate(new FolderOperateEvent(false, true, false,
                        mContext.getResources().getString(R.string.setting_folder_manage_tip_five)));
                EmailKit.useIMAPService(config).renameFolder(config, oldName, folderName, new RenameFolderCallback(this, folderName));
            }

        }
    }

    /**
     * On success, records the new folder locally under the account held by the save listener, then
     * reports success.
     */
    private class CreateFolderCallback implements EmailKit.CreateFolderCallBack {

        private SaveClickListener saveClickListener;

        public CreateFolderCallback(SaveClickListener saveClickListener) {
            this.saveClickListener = saveClickListener;
        }

        @Override
        public void onSuccess(String folderName) {
            ///记录新建的文件夹
            FolderUtils.saveFolder(saveClickListener.account, folderName);
            callback.onFolderOperate(new FolderOperateEvent(false, false, true,
                    mContext.getResources().getString(R.string.setting_folder_manage_tip_four)));
            etFolderName.setText("");
        }

        @Override
        public void onFailure(String information) {
            callback.onFolderOperate(new FolderOperateEvent(false, false, false, information));
        }
    }

    /**
     * Applies a server-side rename to local data: the folder record and every message stored under
     * the old name move to newName.
     */
    private class RenameFolderCallback implements EmailKit.UpdateFolderCallBack {
        private SaveClickListener saveClickListener;
        private String newName;

        public RenameFolderCallback(SaveClickListener saveClickListener, String newName) {
            this.saveClickListener = saveClickListener;
            this.newName = newName;
        }

        @Override
        public void onSuccess(String result) {
            ///文件夹修改成功后修改LocalFolder和LocalMsg数据库
            LocalFolder lf = LitePal.where("account=? and folderName = ?", saveClickListener.account, saveClickListener.oldName).findFirst(LocalFolder.class);
            // findFirst updates only one matching folder row. When no row is found, that update is
            // skipped, but the messages are still moved.
            if (lf != null) {
                lf.setFolderName(newName);
                lf.save();
            }
            ContentValues v = new ContentValues();
            v.put("folderName", newName);
            // Messages are matched on account and the old folder name, so they stay listed under
            // the renamed folder.
            LitePal.updateAll(LocalMsg.class, v, "account=? and folderName = ?", saveClickListener.account, saveClickListener.oldName);
            callback.onFolderOperate(new FolderOperateEvent(false, false, true,
                    mContext.getResources().getString(R.string.setting_folder_manage_tip_six)));
            etFolderName.setText("");
        }

        @Override
        public void onFailure(String information) {
            callback.onFolderOperate(new FolderOperateEvent(false, false, false, information));
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position is used as the id.
        return position;
    }

    /**
     * Rebuilds an account row. Recycled views keep their holder, but the folder list inside is
     * cleared and refilled from FolderUtils on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final String account = mList.get(position).getAccount();
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_for_folder, null);
            holder.addressView = convertView.findViewById(R.id.tv_address);
            holder.folderContainer = convertView.findViewById(R.id.ll_folder_container);
            holder.addFolderButton = convertView.findViewById(R.id.ll_add_folder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.addressView.setText(account);
        // Without this clearing, a recycled row would keep the folder rows of the account it
        // showed before.
        holder.folderContainer.removeAllViews();
        holder.addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty old name opens the sheet in add mode.
                showOperateDialog(account, "");
            }
        });
        // A null or empty result leaves only the address and the add button in the row.
        List<FolderItem> filteredFoldersForAccount = FolderUtils.getFilteredFoldersForAccount(account);
        if (filteredFoldersForAccount != null) {
            if (filteredFoldersForAccount.size() > 0) {
                for (final FolderItem folderItem : filteredFoldersForAccount) {
                    View folderView = LayoutInflater.from(mContext).inflate(R.layout.item_manage_folder, null);
                    TextView folderNameView = folderView.findViewById(R.id.folder_name);
                    ImageView editView = folderView.findViewById(R.id.folder_edit);
                    ImageView deleteView = folderView.findViewById(R.id.folder_delete);
                    editView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Edit and delete pass enName to the dialogs that talk to the server,
                            // while the row displays chName.
                            showOperateDialog(account, folderItem.enName);
                        }
                    });
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(account, folderItem.enName);
                        }
                    });
                    folderNameView.setText(folderItem.chName);
                    holder.folderContainer.addView(folderView);
                }
            }
        }
        return convertView;
    }

    ///修改listView里面的邮箱列表
    public void setList(List<LocalConfig> list) {
        // Null becomes an empty list, as in the constructor, before the redraw.
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the three views of an account row, so findViewById runs only once per inflated row.
     */
    public static class ViewHolder {
        public TextView addressView;
        public LinearLayout folderContainer;
        public LinearLayout addFolderButton;
    }
}
