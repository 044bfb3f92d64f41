/*
 * Shows one locally stored message read-only: the sender, the To and Cc contacts, the subject, the
 * date, an HTML body and a horizontal attachment strip. onIdlePrepare looks up the views, sets up
 * the WebView and the attachment adapter, and wires the click and scroll listeners. onIdleFinish
 * then loads the LocalMsg whose uuid comes from the "local_uuid" intent extra and fills those
 * views, so it relies on the fields that onIdlePrepare assigned. The attachmentFiles list is
 * shared state: setAttachmentList replaces it and AttachmentAdapter reads it on every bind. Clicks
 * on contact rows and attachments open ContactDetailActivity or an external viewer.
 */
package com.sd.quantum.email.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.contact.ContactUtil;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalContact;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.widget.AVLoadingIndicatorView;
import com.sd.quantum.email.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

import unnamed.DateUtil;
import unnamed.ThemeColorUtil;
import unnamed.UuidUtil;
import unnamed.FileUtils;
import unnamed.AddressNameUtil;
import unnamed.TipPopupUtil;
import unnamed.ScreenUtil2;
import unnamed.HtmlTextHelper;

public class ReadOnlyActivity extends BaseActivity {

    private String folderName = "QuantumLocalSent";
    private TextView tvSubject;
    private TextView tvHeadTitle;
    private TextView tvSendDate;
    private TextView senderInfo;
    private WebView webView;
    private RecyclerView attachmentListView;
    private LinearLayout attachmentWrapper;
    private TextView attachmentCount;
    private LinearLayout toContainer;
    private LinearLayout ccContainer;
    private LinearLayout ccWrapper;
    /**
     * Loaded once in onIdleFinish; the query runs only while this is null, so a repeated call
     * reuses the same message.
     */
    private LocalMsg localMsg;
    private List<LocalTo> toList = new ArrayList<>();
    private List<LocalCc> ccList = new ArrayList<>();
    private boolean showAttachmentList = false;
    private ImageView back;
    private TextView tvSenderHead, tvSendTo, closeOpen;
    private LinearLayout llSendToDetail;
    private AppBarLayout appBarLayout;//可折叠的TitileBar
    private String uuid;

    /**
     * Backing list for AttachmentAdapter; setAttachmentList swaps in the message's own list, and
     * getItemCount treats null as empty.
     */
    public List<LocalFile> attachmentFiles = new LinkedList<>();
    private AttachmentAdapter attachmentAdapter;
    private boolean sendToDetailOpen = false;
    /**
     * Each contact row built by fillHeadContactItem appends "name," here, so it ends with a
     * trailing comma.
     */
    private String sendToText = "";

    //通过html文本设置屏幕宽度与页面宽度一致的脚本，解决webView显示界面问题
    private static String adaptScreen(String bodyHTML) {
        // The viewport meta fits the page width to the device at scale 2; the body style keeps at
        // least 100px of height and wraps long words, and the caller's HTML goes inside a div
        // unchanged.
        String head = "<html>\n" +
                "<head>\n" +
                "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=2\">\n" +
                "</head>\n" +
                "<body style= " + "\"height:auto;min-height:100px;word-wrap:break-word;font-size:14px\"" + '>' + '\n' +
                "<div>" + bodyHTML + "</div></body>\n" +
                "</html>";
        return head;
    }

    /**
     * Builds one To or Cc row. The name comes first from a saved contact's nickname, which
     * replaces defaultNickName whenever a contact matches, even an empty nickname; if the result
     * is empty, a display name derived from the address is used.
     */
    private View fillHeadContactItem(String defaultNickName, final String address) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_receiver, null);
        TextView tvName = (TextView) view.findViewById(R.id.receiver_name);
        TextView tvContact = (TextView) view.findViewById(R.id.receiver_address);
        LocalContact localContact = ContactUtil.queryAddressContains(address);
        String name = defaultNickName;
        if (localContact != null) {
            name = localContact.getNickname();
        }
        if (TextUtils.isEmpty(name)) {
            name = AddressNameUtil.getDisplayName(address);
        }
        // Tapping the row opens the contact detail screen with the address and, when a saved
        // contact exists, its uuid.
        view.setOnClickListener(new View.OnClickListener() {//联系人查看详情
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReadOnlyActivity.this, ContactDetailActivity.class);
                intent.putExtra("ADDRESS_KEY", address);
                if (localContact != null) {
                    String contactUuid = localContact.getUuid();
                    // A saved contact without a uuid gets one generated and saved before the
                    // intent is sent, so later taps reuse the same id.
                    if (TextUtils.isEmpty(contactUuid)) {
                        contactUuid = UuidUtil.create();
                        localContact.setUuid(contactUuid)
                                .save();
                    }
                    intent.putExtra("CONTACT_UUID_KEY", contactUuid);
                }
                startActivity(intent);
            }
        });
        tvName.setText(name);
        tvContact.setText(address);
        // The name is recorded even for rows that have no saved contact.
        sendToText += (name + ",");
        return view;
    }

    /**
     * 根据后缀名获取对应的图片资源
     *
     * @param suffix
     * @return
     */
    private int getDrawableBySuffix(String suffix) {
        // Returns -1 as a sentinel for image suffixes (jpg, gif, png, jpeg, bmp), and
        // onBindViewHolder reads it as "show a preview". Other known suffixes map to a type icon,
        // and anything else, including null, keeps the generic attachment icon.
        int imgSrc = R.drawable.attachment;
        if ("jpg".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix) || "png".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix) || "bmp".equalsIgnoreCase(suffix)) {
            return -1;
        } else if ("ppt".equalsIgnoreCase(suffix)) {
            imgSrc = R.drawable.file_picker_ppt;
        } else if ("doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix)) {
            imgSrc = R.drawable.file_picker_word;
        } else if ("xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix)) {
            imgSrc = R.drawable.file_picker_excle;
        } else if ("pdf".equalsIgnoreCase(suffix)) {
            imgSrc = R.drawable.file_picker_pdf;
        } else if ("txt".equalsIgnoreCase(suffix)) {
            imgSrc = R.drawable.file_picker_txt;
        }
        return imgSrc;
    }

    private void initScrollListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Worked example: with a range of 200 and an offset of -50, offset is 150, the
                // percentage is 0.75, alpha is 0.25 and scaleY is 0.75 + 0.1 = 0.85.
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                float offset = totalScrollRange - Math.abs(verticalOffset);
                float appbarOffsetPercentage = offset / totalScrollRange;
                // Alpha grows from 0 when the bar is expanded to 1 when it is fully collapsed. The
                // small title fades in while the large subject shrinks vertically from 1 down to
                // 0.4.
                float alpha = 1 - appbarOffsetPercentage;
                tvHeadTitle.setAlpha(alpha);
                float scaleY = appbarOffsetPercentage + alpha * 0.4f;
                tvSubject.setScaleY(scaleY);
                // Only when primaryColor is not -1 does the subject colour blend between black and
                // white, using alpha as the fraction.
                if (primaryColor != -1) {
                    int k = ScreenUtil2.evaluateColor(Color.BLACK, Color.WHITE, alpha);
                    tvSubject.setTextColor(k);
                }

            }
        });
    }

    /**
     * 打开文件列表中的文件
     *
     * @param file
     */
    private void openFile(File file, String type) {
        try {
            Intent intent = new Intent().setAction(Intent.ACTION_VIEW);
            // A null type is resolved from the file extension. getMimeType can still return null
            // for an unknown extension, and that null is passed on.
            if (type == null) {
                type = getMimeType(file);
            }
            intent.setDataAndType(Uri.fromFile(file), type);
            startActivity(intent);
        } catch (Exception e) {
            TipPopupUtil.show(this, attachmentListView, "不支持的文件类型", 2000);
        }
    }

    /**
     * 获取文件大小
     *
     * @param filePath
     * @return 文件字节数，文件不存在时为0
     */
    public static long getFileSize(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths both give 0, so the size label never fails on a file that
        // is absent.
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }


    /**
     * 获取文件的MIME类型
     *
     * @param file
     * @return String
     */
    public static String getMimeType(File file) {
        String suffix = "";
        String fileName = file.getName();
        // The suffix is taken after the last dot and lowercased: "report.PDF" gives "pdf", and
        // "a.tar.gz" gives "gz".
        int idx = fileName.lastIndexOf(".");
        if (idx >= 0) {
            suffix = fileName.substring(idx + 1, fileName.length()).toLowerCase(Locale.CHINA);
        }
        // A name with no dot, or ending in a dot such as "a.", has an empty suffix and falls back
        // to the wildcard type.
        if (suffix.equals("")) {
            return "*/*";
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // MimeTypeMap returns null for extensions it has no mapping for.
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(suffix);

        return mimeType;
    }

    /**
     * 改变附件依附的小圆圈数字
     *
     * @param attachmentCountString
     */
    private void setAttachmentCount(String attachmentCountString) {
        if (attachmentWrapper != null) {
            // An empty count or "0" hides the whole attachment header; any other string shows it.
            if (TextUtils.isEmpty(attachmentCountString) || "0".equals(attachmentCountString)) {
                attachmentWrapper.setVisibility(View.GONE);
            } else {
                attachmentWrapper.setVisibility(View.VISIBLE);
            }
        }
        if (attachmentCount != null) {
            // The label is the raw string plus a unit character, so "3" becomes "3个".
            attachmentCount.setText((attachmentCountString) + "个");
        }
    }

    private void setAttachmentList() {
        List<LocalFile> localFiles = localMsg.getLocalFileList();
        // This replaces the list reference instead of copying into it, so the adapter reads the
        // message's list directly afterwards.
        attachmentFiles = localFiles;
        int fileSize = (attachmentFiles == null) ? 0 : attachmentFiles.size();
        attachmentCount.setText((fileSize) + "个");
        // The count label is rewritten here from the actual list size, overriding the text that
        // setAttachmentCount set from the message's stored count.
        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * 切换附件列表展示
     */
    private void showHideAttachment() {
        // The flag flips on every tap, even when the list has nothing to show.
        showAttachmentList = !showAttachmentList;
        if (showAttachmentList) {
            if (attachmentFiles != null && attachmentFiles.size() > 0) {
                attachmentListView.setVisibility(View.VISIBLE);
            } else {
                // When there are no attachments, a "no attachments" message appears and the list
                // stays hidden, but the highlighted background is still applied below.
                showMessage("无附件", false);
                attachmentListView.setVisibility(View.GONE);
            }

            attachmentWrapper.setBackground(getResources().getDrawable(R.drawable.show_attach_bg, getTheme()));
        } else {
            attachmentListView.setVisibility(View.GONE);
            attachmentWrapper.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Single handler for the header buttons, dispatched on view id; the two plain-delete ids share
     * one branch.
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() { //点击事件
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.attachment_wrapper:
                    showHideAttachment();
                    break;
                case R.id.ll_head_del:
                case R.id.single_delete:
                    delete(false);
                    break;
                case R.id.single_delete_complete:
                    delete(true);
                    break;
                case R.id.title_bar_back_iv:
                    onBackPressed();
                    break;
                case R.id.tv_send_to_close_open:
                    // Toggles the To/Cc detail panel and swaps the label between "collapse" and
                    // "expand".
                    sendToDetailOpen = !sendToDetailOpen;
                    if (sendToDetailOpen) {
                        closeOpen.setText("收起");
                        llSendToDetail.setVisibility(View.VISIBLE);
                    } else {
                        closeOpen.setText("展开");
                        llSendToDetail.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private void delete(boolean asComplete) {
    }

    public class AttachmentAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;

        public AttachmentAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttachmentViewHolder(inflater.inflate(R.layout.item_local_attachment, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            AttachmentViewHolder vh = (AttachmentViewHolder) holder;
            // Indexes attachmentFiles at bind time, so the list must not change without a notify
            // call.
            final LocalFile file = attachmentFiles.get(position);
            String fileName = file.getName();
            String fileSuffix = AddressNameUtil.getFileSuffix(fileName);
            vh.fileNameView.setText(fileName);
            file.getLoadState();
            int imgSrc = getDrawableBySuffix(fileSuffix);
            // The loading spinner is always hidden here and the status label is always set to
            // "load complete".
            vh.loadingView.setVisibility(View.GONE);
            vh.clickLoadView.setVisibility(View.VISIBLE);
            vh.clickLoadView.setText("加载完成");
            // Image attachments load the local path twice: once into the small icon with a
            // placeholder, and once into the rounded preview, which is the view left visible.
            if (imgSrc == -1) {//说明是图片
                try {
                    Glide.with(ReadOnlyActivity.this)
                            .load(file.getPath())
                            .placeholder(R.drawable.attachment)
                            .into(vh.iconView);
                    Glide.with(ReadOnlyActivity.this)
                            .load(file.getPath())
                            .into(vh.browseImageView);
                    vh.browseImageView.setVisibility(View.VISIBLE);
                    vh.iconView.setVisibility(View.GONE);
                } catch (Exception e) {
                    vh.browseImageView.setVisibility(View.GONE);
                    vh.iconView.setVisibility(View.VISIBLE);
                    Glide.with(ReadOnlyActivity.this)
                            .load(imgSrc)
                            .into(vh.iconView);
                    String msg = e.getMessage();
                }
            } else {
                Glide.with(ReadOnlyActivity.this)
                        .load(imgSrc)
                        .into(vh.iconView);
                vh.browseImageView.setVisibility(View.GONE);
                vh.iconView.setVisibility(View.VISIBLE);
            }
            // The size shown is read from disk at bind time, so a missing file shows as size 0.
            vh.fileSizeView.setText(FileUtils.formatSize(getFileSize(file.getPath())));
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored type, and openFile derives one from the extension when it
                    // is null.
                    openFile(new File(file.getPath()),file.getType());
                }
            });
        }

        @Override
        public int getItemCount() {
            return attachmentFiles == null ? 0 : attachmentFiles.size();
        }

        public class AttachmentViewHolder extends RecyclerView.ViewHolder {
            public TextView fileNameView;
            public RoundImageView browseImageView;
            public ImageView iconView;
            public View rootView;
            public TextView fileSizeView;
            public TextView clickLoadView;
            public AVLoadingIndicatorView loadingView;

            /**
             * Looks up every child view once per holder so binding does not search the layout
             * again.
             */
            public AttachmentViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                fileNameView = (TextView) itemView.findViewById(R.id.item_attachment_filename);
                fileSizeView = (TextView) itemView.findViewById(R.id.item_attachment_size);
                clickLoadView = (TextView) itemView.findViewById(R.id.item_click_load);
                loadingView = (AVLoadingIndicatorView) itemView.findViewById(R.id.item_attachment_loading);
                iconView = (ImageView) itemView.findViewById(R.id.item_head_image);
                browseImageView = (RoundImageView) itemView.findViewById(R.id.iv_main_browse);
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onIdlePrepare() {
        setContentView(R.layout.activity_read_only);
        // The message id comes from the intent; onIdleFinish reads the same extra again.
        uuid = getIntent().getStringExtra("local_uuid");
        tvSubject = findViewById(R.id.activity_watch_subject_tv);
        appBarLayout = findViewById(R.id.app_bar_layout);
        tvHeadTitle = findViewById(R.id.title_bar_title_tv);
        tvSendDate = findViewById(R.id.activity_watch_date_tv);
        attachmentListView = findViewById(R.id.activity_watch_attachment_rv);
        toContainer = findViewById(R.id.to_container);
        ccContainer = findViewById(R.id.cc_container);
        senderInfo = findViewById(R.id.sender_info);
        back = findViewById(R.id.title_bar_back_iv);
        tvSenderHead = findViewById(R.id.tv_message_sender_head);
        tvSendTo = findViewById(R.id.tv_send_to);
        closeOpen = findViewById(R.id.tv_send_to_close_open);
        llSendToDetail = findViewById(R.id.ll_to_cc_detail);
        attachmentWrapper = findViewById(R.id.attachment_wrapper);
        attachmentCount = findViewById(R.id.attchment_count);
        ccWrapper = findViewById(R.id.cc_wrapper);
        attachmentListView.setAdapter(attachmentAdapter);
        // Attachments scroll horizontally in a single row.
        LinearLayoutManager llmAttachment = new LinearLayoutManager(this);//线性布局管理器
        llmAttachment.setOrientation(LinearLayoutManager.HORIZONTAL);
        attachmentListView.setLayoutManager(llmAttachment);
        // The adapter is created here and attached to the list by the following call.
        attachmentAdapter = new AttachmentAdapter(this);
        attachmentListView.setAdapter(attachmentAdapter);
        /** webView的设置信息，解析 */
        webView = findViewById(R.id.activity_watch_content_wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript stays off; the body is only rendered as HTML.
        webSettings.setJavaScriptEnabled(false);
        // Wide viewport plus overview mode lets wide mail bodies start zoomed out, and pinch zoom
        // works without the on-screen buttons.
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Starts at 25 percent scale.
        webView.setInitialScale(25);//屏幕展示的初始缩放比率
        attachmentWrapper.setOnClickListener(actionClickListener);
        back.setOnClickListener(actionClickListener);
        closeOpen.setOnClickListener(actionClickListener);
        // primaryColor is read here, before the scroll listener that checks it is registered.
        primaryColor = ThemeColorUtil.getColor(this);//主题颜色
        initScrollListener();//初始化滚动监听
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onIdleFinish() {
        uuid = getIntent().getStringExtra("local_uuid");
        // The message is fetched with its associated rows loaded eagerly (the true flag), so the
        // file, To and Cc lists used below are available.
        if (localMsg == null) {
            localMsg = LitePal.where("uuid=?", uuid).findFirst(LocalMsg.class, true);
        }
        // With no stored message, the user sees a data-error message, the screen closes, and the
        // method returns before touching any view.
        if (localMsg == null) {
            showMessage("数据异常", false);
            onBackPressed();
            finish();
            return;
        }
        long sendTimeMillis = localMsg.getSendDateMillis();//从1970年
        String sendTimeStr = "UNKNOWN";
        // Zero or negative timestamps show "UNKNOWN" instead of a formatted date.
        if (sendTimeMillis > 0) {
            sendTimeStr = DateUtil.formatDate(sendTimeMillis);
        }
        setAttachmentCount(localMsg.getAttachmentCount());
        String subject = "（无主题）";
        // The subject is decoded before the emptiness check, so a subject that decodes to empty
        // still gets the no-subject placeholder.
        if (!TextUtils.isEmpty(PartUtil.decodeText(localMsg.getSubject()))) {//有主题则使用
            subject = PartUtil.decodeText(localMsg.getSubject());
        }
        tvSubject.setText(subject);
        tvHeadTitle.setText(subject);
        tvSendDate.setText(sendTimeStr);
        /** 头像 */
        String initial = AddressNameUtil.getInitial(localMsg.getSenderNickname());
        tvSenderHead.setText(initial);
        /** 邮件正文部分 */
        String msgText = localMsg.getText();
        ArrayList<String> images = HtmlTextHelper.extractImageSrc(msgText);
        if (images.size() > 0) {
            for (int t = 0; t < images.size(); t++) {
                String img = images.get(t);
                // Remote URLs and inline base64 GIFs keep their src; other image sources are
                // treated as local paths.
                if (img.contains("http") || img.contains("data:image/gif;base64")) {
                    continue;
                }
                msgText = msgText.replace(img, "file://" + img);
            }
        }
        if (webView != null) {
            webView.loadDataWithBaseURL(null, adaptScreen(msgText), "text/html", "utf-8", null);
        }
        /** 附件 */
        setAttachmentList();
        /** 收件人列表 */
        toList = localMsg.getToList();
        ccList = localMsg.getCcList();
        String subTo = "发送给:";
        new StringBuilder().append("收件人数量===")
                .append(toList.size());
        // Both containers are cleared first so that a repeated call does not duplicate contact
        // rows.
        toContainer.removeAllViews();
        if (toList != null && toList.size() > 0) {
            for (int i = 0; i < toList.size(); i++) {
                LocalTo localTo = toList.get(i);
                View view = fillHeadContactItem(localTo.getNickname(), localTo.getAddress());
                toContainer.addView(view);
            }
        }
        ccContainer.removeAllViews();
        if (ccList != null && ccList.size() > 0) {
            // The Cc block is shown only when there is at least one Cc contact and is hidden
            // otherwise.
            ccWrapper.setVisibility(View.VISIBLE);
            for (int j = 0; j < ccList.size(); j++) {
                LocalCc localCc = ccList.get(j);
                View view = fillHeadContactItem(localCc.getNickname(), localCc.getAddress());
                ccContainer.addView(view);
            }
        } else {
            ccWrapper.setVisibility(View.GONE);
        }
        // substring(0, 3) keeps the first three characters of the label and drops the trailing
        // colon.
        tvSendTo.setText(subTo.substring(0, 3));
        senderInfo.setText(localMsg.getSenderAddress());
    }
}
