/*
 * Lists the attachments of locally stored email messages, filtered by a filename keyword and by at
 * most one selected file type, and opens an attachment when its row is tapped. onIdlePrepare binds
 * the layout and type buttons; onIdleFinish creates the adapter, loads once and reloads on every
 * keyword edit. Each load posts a LoadAttachmentsTask to obtainExecutor(), which reads all
 * messages, filters them through collectItems and hands the result back to the adapter on the UI
 * thread. The selected type sits in a static field, so every instance of this activity shares it,
 * it persists in the process between visits, and the background task reads it through getFileType.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.imagepicker.PhotoSinglePreviewActivity;
import com.sd.quantum.email.model.AttachmentItem;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityTransitionOptions;
import unnamed.AttachmentAdapter;
import unnamed.FileOpenUtil;
import unnamed.ImageFileUtil;
import unnamed.SimpleTextWatcher;
import unnamed.TipPopupUtil;
import unnamed.ViewTransitionUtil;

public class AttachmentManageActivity extends BaseActivity {

    private EditText etKeyword;
    /**
     * Public so LoadAttachmentsTask can fill it. It stays null until onIdleFinish, so no load may
     * run before then.
     */
    public AttachmentAdapter adapter;

    private View rlDocType;
    private View rlImgType;
    private View rlCompressType;
    private View rlVideoType;

    /**
     * Short row of common types; the tv_show_all and iv_close_all clicks swap it with the
     * full-type panel below, so only one of the two is visible.
     */
    private View llCommonTypeContainer;
    private View llAllTypeContainer;
    private View tvShowAll, ivCloseAll;
    private ListView listView;

    /**
     * 以下是全部的文件类型
     */
    private View rlMoreDoc;
    private View rlMoreImg;
    private View rlMorePPT;
    private View rlMoreExcel;
    private View rlMorePDF;

    private View rlMoreAudio;
    private View rlMoreVideo;
    private View rlMoreTXT;
    private View rlMoreHtml;
    private View rlMorePSD;
    private View rlMoreCompress;
    private View rlMoreAI;
    private View rlMoreSVG;
    private View rlMoreGIF;

    private View rlMoreUNKNOWN;

    private List<View> typeViewList = new ArrayList<>();

    /**
     * Selected type key, where "" means no type filter. Static, so it is shared by every instance
     * and read by the background task when it runs, not when the task is posted.
     */
    private static String type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.activity_attachment_manage);
        findViewById(R.id.iv_attachment_manage_back).setOnClickListener(this);
        rlDocType = findViewById(R.id.rl_word);
        rlImgType = findViewById(R.id.rl_img);
        rlCompressType = findViewById(R.id.rl_compress);
        rlVideoType = findViewById(R.id.rl_video);
        rlDocType.setOnClickListener(this);
        rlImgType.setOnClickListener(this);
        rlCompressType.setOnClickListener(this);
        rlVideoType.setOnClickListener(this);

        llCommonTypeContainer = findViewById(R.id.ll_file_type_container);
        llAllTypeContainer = findViewById(R.id.ll_all_type);
        tvShowAll = findViewById(R.id.tv_show_all);
        ivCloseAll = findViewById(R.id.iv_close_all);
        tvShowAll.setOnClickListener(this);
        ivCloseAll.setOnClickListener(this);

        rlMoreDoc = findViewById(R.id.rl_more_word);
        rlMoreImg = findViewById(R.id.rl_more_img);
        rlMorePPT = findViewById(R.id.rl_more_ppt);
        rlMoreExcel = findViewById(R.id.rl_more_excel);
        rlMorePDF = findViewById(R.id.rl_more_pdf);

        rlMoreAudio = findViewById(R.id.rl_more_audio);
        rlMoreVideo = findViewById(R.id.rl_more_video);
        rlMoreTXT = findViewById(R.id.rl_more_txt);
        rlMoreHtml = findViewById(R.id.rl_more_html);
        rlMorePSD = findViewById(R.id.rl_more_psd);
        rlMoreCompress = findViewById(R.id.rl_more_compress);
        rlMoreAI = findViewById(R.id.rl_more_ai);
        rlMoreSVG = findViewById(R.id.rl_more_svg);
        rlMoreGIF = findViewById(R.id.rl_more_gif);

        rlMoreUNKNOWN = findViewById(R.id.rl_more_unknown);

        rlMoreDoc.setOnClickListener(this);
        rlMoreImg.setOnClickListener(this);
        rlMorePPT.setOnClickListener(this);
        rlMoreExcel.setOnClickListener(this);
        rlMorePDF.setOnClickListener(this);

        rlMoreAudio.setOnClickListener(this);
        rlMoreVideo.setOnClickListener(this);
        rlMoreTXT.setOnClickListener(this);
        rlMoreHtml.setOnClickListener(this);
        rlMorePSD.setOnClickListener(this);
        rlMoreCompress.setOnClickListener(this);
        rlMoreAI.setOnClickListener(this);
        rlMoreSVG.setOnClickListener(this);
        rlMoreGIF.setOnClickListener(this);
        rlMoreUNKNOWN.setOnClickListener(this);
        // Needs every type view found above, since it sets each one's background. Running it here
        // also highlights a type kept in the static field from an earlier visit.
        refreshTypeUI();

        etKeyword = findViewById(R.id.et_attachment_keyword);
        listView = findViewById(R.id.lv_attachment_manage_list);
        // Image files open in a single-photo preview. Any other file goes to FileOpenUtil, and an
        // exception from it shows a two-second "unsupported format" tip.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AttachmentItem attachmentItem = (AttachmentItem) adapter.getItem(position);
                String path = attachmentItem.path;
                if (ImageFileUtil.isImageFile(path)) {
                    View tagView = view.findViewById(R.id.iv_attachment_type);
                    Intent intent = new Intent(AttachmentManageActivity.this, PhotoSinglePreviewActivity.class);
                    // The row's type icon is paired with the transition name "zoneView" so the
                    // preview animates from that icon.
                    ActivityTransitionOptions transitionOptions = ActivityTransitionOptions.makeSceneTransitionAnimation(AttachmentManageActivity.this, ViewTransitionUtil.createPair(tagView, "zoneView"));
                    intent.putExtra("PREVIEW_MEDIA_PATH", path);
                    startActivity(intent, transitionOptions.toBundle());
                } else {
                    try {
                        // The directory argument is built as external storage root + "/" + package
                        // name + "/attachments/" + account + "/" + folder + "/" + message UID +
                        // "/", from the fields createItem copied.
                        FileOpenUtil.openFile(AttachmentManageActivity.this, new File(path), attachmentItem.type, Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/attachments/" + SharePreferenceUtil.getUserAccount(AttachmentManageActivity.this) + "/" + attachmentItem.folder_name + "/" + attachmentItem.msg_uid + "/");
                    } catch (Exception exception) {
                        TipPopupUtil.showTip(AttachmentManageActivity.this, getListView(AttachmentManageActivity.this), "不支持的文件格式", 2000);
                    }
                }
            }
        });

    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // The adapter starts with an empty list; loadData fills it asynchronously.
        adapter = new AttachmentAdapter(this, new ArrayList<AttachmentItem>());
        listView.setAdapter(adapter);
        loadData();
        // Both branches reload, so every edit, even one that clears the field, posts a separate
        // task. The adapter shows whichever task's result is applied last.
        etKeyword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                if (s == null) {
                    reloadAttachments(AttachmentManageActivity.this);
                    return;
                }

                reloadAttachments(AttachmentManageActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // The common-row button and the full-panel button for a type pass the same key (rl_word
        // and rl_more_word both pass "doc"), so they toggle one shared selection.
        switch (viewId) {
            case R.id.iv_attachment_manage_back:
                onBackPressed();
                break;
            case R.id.rl_word:
                setFileType("doc");
                break;
            case R.id.rl_img:
                setFileType("img");
                break;
            case R.id.rl_compress:
                setFileType("compress");
                break;
            case R.id.rl_video:
                setFileType("video");
                break;
            case R.id.tv_show_all:
                llAllTypeContainer.setVisibility(View.VISIBLE);
                llCommonTypeContainer.setVisibility(View.GONE);
                break;
            case R.id.iv_close_all:
                llAllTypeContainer.setVisibility(View.GONE);
                llCommonTypeContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_more_word:
                setFileType("doc");
                break;
            case R.id.rl_more_img:
                setFileType("img");
                break;
            case R.id.rl_more_ppt:
                setFileType("ppt");
                break;
            case R.id.rl_more_excel:
                setFileType("excel");
                break;
            case R.id.rl_more_pdf:
                setFileType("pdf");
                break;
            case R.id.rl_more_audio:
                setFileType("audio");
                break;
            case R.id.rl_more_video:
                setFileType("video");
                break;
            case R.id.rl_more_txt:
                setFileType("txt");
                break;
            case R.id.rl_more_html:
                setFileType("html");
                break;
            case R.id.rl_more_psd:
                setFileType("psd");
                break;
            case R.id.rl_more_compress:
                setFileType("compress");
                break;
            case R.id.rl_more_ai:
                setFileType("ai");
                break;
            case R.id.rl_more_svg:
                setFileType("svg");
                break;
            case R.id.rl_more_gif:
                setFileType("gif");
                break;
            case R.id.rl_more_unknown:
                setFileType("unknown");
                break;
        }
    }

    private void loadData() {
        // The keyword is trimmed and fixed when the task is created, but the type is not passed
        // in. The task reads the static field when it runs.
        String keyword = etKeyword != null ? etKeyword.getText().toString().trim() : "";
        obtainExecutor().execute(new LoadAttachmentsTask(this, keyword));
    }

    /**
     * Returns a new list holding one item per matching LocalFile, in message order and then file
     * order. It returns an empty list for a null or empty message list. An empty type matches
     * every file; otherwise FileOpenUtil decides the match from the path. With a keyword, the file
     * name must contain it, ignoring case. For example, "Rep" with type "" matches
     * "Q1_report.pdf".
     */
    private List<AttachmentItem> collectAttachmentItem(List<LocalMsg> localMsgList, String keyword, String type) {
        List<AttachmentItem> attachmentItems = new ArrayList<>();
        if (localMsgList == null || localMsgList.size() == 0) {
            return attachmentItems;
        }

        if (TextUtils.isEmpty(keyword)) {
            for (int i = 0; i < localMsgList.size(); i++) {
                LocalMsg msg = localMsgList.get(i);
                List<LocalFile> localFileList = msg.getLocalFileList();
                if (localFileList != null && localFileList.size() > 0) {
                    for (int j = 0; j < localFileList.size(); j++) {
                        final LocalFile localFile = localFileList.get(j);
                        if (TextUtils.isEmpty(type) || FileOpenUtil.Companion.isTypeMatch(localFile.getPath(), type)) {
                            AttachmentItem item = createItem(msg, localFile);
                            attachmentItems.add(item);
                        }
                    }
                }
            }
        } else {
            // Lowercased once here; each file name is lowercased per comparison.
            final String keywords = keyword.toLowerCase();
            for (int i = 0; i < localMsgList.size(); i++) {
                LocalMsg msg = localMsgList.get(i);
                List<LocalFile> localFileList = msg.getLocalFileList();
                if (localFileList != null && localFileList.size() > 0) {
                    for (int j = 0; j < localFileList.size(); j++) {
                        final LocalFile localFile = localFileList.get(j);
                        String fileName = localFile.getName();
                        // A null file name fails only when a keyword is present. In the no-keyword
                        // branch, such files are still listed.
                        if (fileName != null && fileName.toLowerCase().contains(keywords) && (TextUtils.isEmpty(type) || FileOpenUtil.Companion.isTypeMatch(localFile.getPath(), type))) {
                            AttachmentItem item = createItem(msg, localFile);
                            attachmentItems.add(item);
                        }
                    }
                }
            }
        }
        return attachmentItems;
    }

    /**
     * Copies the message's sender, date, UID, UUID and folder, and the file's name, size, type and
     * path, into a flat item. The item click later relies on folder_name and msg_uid to build the
     * open directory.
     */
    private AttachmentItem createItem(LocalMsg msg, LocalFile localFile) {
        AttachmentItem item = new AttachmentItem();
        item.msg_sender = msg.getSenderNickname();
        item.msg_time = msg.getDate();
        item.msg_uid = msg.getUID();
        item.msg_uuid = msg.getUuid();
        item.name = localFile.getName();
        item.size = localFile.getSize();
        item.type = localFile.getType();
        item.path = localFile.getPath();
        item.folder_name = msg.getFolderName();
        item.msg_sender_address = msg.getSenderAddress();
        return item;
    }


    /**
     * Gives every type view the grey background when its key equals type, and the white one
     * otherwise. With type "", every view is white.
     */
    private void refreshTypeUI() {
        Resources.Theme theme = getTheme();
        Drawable enableType = getResources().getDrawable(R.drawable.text_bg_c_10_grey, theme);
        Drawable disableType = getResources().getDrawable(R.drawable.white_shape, theme);

        /**
         * 常用类型刷新
         */
        rlDocType.setBackground("doc".equals(type) ? enableType : disableType);
        rlImgType.setBackground("img".equals(type) ? enableType : disableType);
        rlCompressType.setBackground("compress".equals(type) ? enableType : disableType);
        rlVideoType.setBackground("video".equals(type) ? enableType : disableType);

        /**
         * 全部类型刷新
         */
        rlMoreDoc.setBackground("doc".equals(type) ? enableType : disableType);
        rlMoreImg.setBackground("img".equals(type) ? enableType : disableType);
        rlMorePPT.setBackground("ppt".equals(type) ? enableType : disableType);
        rlMoreExcel.setBackground("excel".equals(type) ? enableType : disableType);
        rlMorePDF.setBackground("pdf".equals(type) ? enableType : disableType);

        rlMoreAudio.setBackground("audio".equals(type) ? enableType : disableType);
        rlMoreVideo.setBackground("video".equals(type) ? enableType : disableType);
        rlMoreTXT.setBackground("txt".equals(type) ? enableType : disableType);
        rlMoreHtml.setBackground("html".equals(type) ? enableType : disableType);
        rlMorePSD.setBackground("psd".equals(type) ? enableType : disableType);
        rlMoreCompress.setBackground("compress".equals(type) ? enableType : disableType);
        rlMoreAI.setBackground("ai".equals(type) ? enableType : disableType);
        rlMoreSVG.setBackground("svg".equals(type) ? enableType : disableType);
        rlMoreGIF.setBackground("gif".equals(type) ? enableType : disableType);

        rlMoreUNKNOWN.setBackground("unknown".equals(type) ? enableType : disableType);

    }

    private void setFileType(String inType) {
        // Nothing selected and a key given: select it.
        if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(inType)) {
            type = inType;
            refreshTypeUI();
            loadData();
        } else if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(inType)) {
            if (!type.equals(inType)) {
                type = inType;
            } else {
                type = "";
            }
            refreshTypeUI();
            loadData();
        } else if(!TextUtils.isEmpty(type) && TextUtils.isEmpty(inType)){
            type = "";
            refreshTypeUI();
            loadData();
        }
    }

    /**
     * Static accessors that give LoadAttachmentsTask and the click listener access to private
     * members.
     */
    public static ListView getListView(AttachmentManageActivity realTarget) {
        return realTarget.listView;
    }

    /**
     * Raw List types: callers receive a List of AttachmentItem without generic checking.
     */
    public static List collectItems(AttachmentManageActivity realTarget, List localMsgList, String keyword, String type) {
        return realTarget.collectAttachmentItem(localMsgList, keyword, type);
    }

    public static void reloadAttachments(AttachmentManageActivity realTarget) {
        realTarget.loadData();
    }

    public static String getFileType() {
        return type;
    }
}
