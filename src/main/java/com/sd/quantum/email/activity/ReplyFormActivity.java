/*
 * Manages the user's reply templates, which are stored as LocalQuickMsg records through LitePal.
 * onIdlePrepare sets the layout and finds the list view, which onIdleFinish then uses, so
 * onIdlePrepare must run first. onIdleFinish builds the adapter, wires its edit/delete callback
 * and loads the list through QuickMsgUtil. One bottom-sheet dialog is built on first use and
 * reused for both adding and editing. Every save or confirmed delete reloads the list from
 * storage.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.MsgFormManagerAdapter;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.table.LocalQuickMsg;
import com.sd.quantum.email.utils.QuickMsgUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

import unnamed.AiInstructionDialog;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.ToastUtil2;
import unnamed.UuidUtil;

public class ReplyFormActivity extends BaseActivity {

    private ListView lvQuickMsg;
    private MsgFormManagerAdapter adapter;
    /**
     * Stays null until the first showEditDialog call; the dialog views below are assigned only
     * when it is built.
     */
    private BottomSheetDialog operateDialog;
    private TextView msgSave;
    private TextView msgCancel;
    private EditText msgContent;
    public View dialogView;

    private TextView tv_title;
    private TextView tv_dialog_detail;
    private View head;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        // Listeners are attached here for three targets: the back button, the edit-mode toggle and
        // the add row.
        setContentView(R.layout.activity_reply_form);

        findViewById(R.id.iv_quick_msg_back).setOnClickListener(actionClickListener);
        findViewById(R.id.tv_quick_msg_edit).setOnClickListener(actionClickListener);
        findViewById(R.id.ll_add_quick_form).setOnClickListener(actionClickListener);
        lvQuickMsg = findViewById(R.id.lv_quick_msg);
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // The adapter starts empty; loadData below fills it from storage.
        adapter = new MsgFormManagerAdapter(this, new ArrayList<>());
        lvQuickMsg.setAdapter(adapter);
        // operate: 1 = edit, 2 = delete
        adapter.setCallback((msg, operate) -> {
            if (operate == 1) {
                showEditDialog(msg);
            } else if (operate == 2) {
                // A delete needs confirmation: the record is removed only from the confirm
                // listener, and cancel just closes the dialog.
                AiInstructionDialog dialog = new AiInstructionDialog(this);
                dialog.setSaveListener(new AiInstructionDialog.AiInstructionSaveListener() {
                    @Override
                    public void SaveOnClick() {
                        dialog.dismiss();
                        // The record is deleted first so that the reload below no longer includes
                        // it.
                        msg.delete();
                        loadData();
                        ToastUtil2.showToast(ReplyFormActivity.this,getResources().getString(R.string.common_successfully_deleted));
                    }
                });
                dialog.setCancelListener(new AiInstructionDialog.AiInstructionCancelListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setTitleText( FolderUtils.getStringById(R.string.setting_sure_delete));
                dialog.setContentText( FolderUtils.getStringById(R.string.setting_sure_delete_content));
                dialog.setConfirmText(FolderUtils.getStringById(R.string.common_sure));
                dialog.setCancelText(FolderUtils.getStringById(R.string.search_cancel));


            }
        });
        loadData();
    }

    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_quick_msg_back) {
                onBackPressed();
            } else if (id == R.id.tv_quick_msg_edit) {
                if (adapter != null) {
                    // The mode is toggled first and then read back, so the label shows the action
                    // that leaves the new state: "accomplish" while editing, "edit" otherwise.
                    adapter.toggleEditMode();
                    if (adapter.isEditMode()) {
                        ((TextView)v).setText(getResources().getString(R.string.common_accomplish));
                    } else {
                        ((TextView)v).setText(getResources().getString(R.string.common_edit));
                    }
                }
            } else if (id == R.id.ll_add_quick_form) {
                showEditDialog(null);
            }
        }
    };

    /**
     * Replaces the adapter's whole list with a fresh query. It uses adapter, so it only works once
     * onIdleFinish has run.
     */
    private void loadData() {
        List<LocalQuickMsg> list = QuickMsgUtil.listQuickMessages();
        adapter.setMsgList(list);
    }

    /**
     * Builds the dialog and caches its child views in fields. Its only caller is showEditDialog,
     * and only when operateDialog is still null.
     */
    private void initOperateDialog() {
        operateDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.bottom_quick_msg_manage_dialog, null);
        msgSave = dialogView.findViewById(R.id.tv_quick_save);
        msgCancel = dialogView.findViewById(R.id.tv_quick_cancel);
        msgContent = dialogView.findViewById(R.id.et_quick_content);
        head = dialogView.findViewById(R.id.v_head);
        tv_title = dialogView.findViewById(R.id.tv_title);
        tv_dialog_detail= dialogView.findViewById(R.id.tv_dialog_detail);

        operateDialog.setContentView(dialogView);
    }

    /**
     * A null argument means a new template: the text is cleared and the detail line shown.
     * Otherwise the existing text is loaded for editing.
     */
    public void showEditDialog(LocalQuickMsg quickMsg) {
        if (operateDialog == null) {
            initOperateDialog();
        }
        if (quickMsg == null) {
            msgContent.setText("");
            tv_dialog_detail.setVisibility(View.VISIBLE);
            tv_title.setText(FolderUtils.getStringById(R.string.setting_send_new_reply_template));
        } else {
            tv_dialog_detail.setVisibility(View.GONE);
            tv_title.setText(FolderUtils.getStringById(R.string.setting_send_modify_reply_template));
            // Type "1" keeps separate English and non-English texts, so only the one for the
            // current language is shown. Other types are saved with both fields equal, so getMsg
            // is enough.
            if ("1".equals(quickMsg.getMsgType())) {
                if (LanguageUtil.isEnglish(this)) {
                    msgContent.setText(quickMsg.getMsgEn());
                } else {
                    msgContent.setText(quickMsg.getMsg());
                }
            } else {
                msgContent.setText(quickMsg.getMsg());
            }
        }

        // The listeners are set again on every call because the dialog is reused. Each save
        // closure captures the current quickMsg; without this, saving would change the previously
        // shown template.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog.dismiss();
            }
        });
        msgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so whitespace-only input counts as empty and is rejected
                // with a tip.
                String msg = msgContent.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    showTip(ReplyFormActivity.this, getResources().getString(R.string.common_fill_content), false);
                    return;
                }
                if (quickMsg == null) {
                    // The next serial is one above the current highest. If the highest serial_num
                    // is 4, the new record gets 5; with no records, f is null and it gets 0.
                    LocalQuickMsg f = LitePal.order("serial_num desc").findFirst(LocalQuickMsg.class);
                    int nextNum = 0;
                    if (f != null) {
                        nextNum = f.getSerial_num() + 1;
                    }
                    // New templates are type "2", with the same text in both language fields and a
                    // fresh uuid and creation time.
                    new LocalQuickMsg().setMsg(msg).setMsgEn(msg).setMsgType("2").setCreate_time(new Date().getTime() + "").setUuid(UuidUtil.generateUuid()).setSerial_num(nextNum).save();
                } else {
                    //前面有标记类型的，只能修改对应语言
                    if ("1".equals(quickMsg.getMsgType())) {
                        // For type "1", only the field for the current language is overwritten,
                        // and the other language's text is kept.
                        if (LanguageUtil.isEnglish(ReplyFormActivity.this)) {
                            quickMsg.setMsgEn(msg).save();
                        } else {
                            quickMsg.setMsg(msg).save();
                        }
                    } else {
                        quickMsg.setMsg(msg).setMsgEn(msg).save();
                    }

                }
                operateDialog.dismiss();
                // The dialog closes and the list is reloaded, so the added or edited text appears.
                loadData();
            }
        });
        msgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog.dismiss();
            }
        });

        operateDialog.show();
    }

    /**
     * Static helper that forwards to the given activity's showMessage. The save listener uses it
     * to report empty input.
     */
    public static void showTip(ReplyFormActivity activity, String message, boolean success) {
        activity.showMessage(message, success);
    }
}
