package com.sd.quantum.email.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.UpdateGroupMembersBean;
import com.sd.quantum.email.event.ApplyRecordsWithGroupID;
import com.sd.quantum.email.event.DraftSaveDeleteEvent;
import com.sd.quantum.email.event.GetGroupMembers;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.imagepicker.ImageLoadService;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.Folder;
import com.sd.quantum.email.manager.PermissionManager;
import com.sd.quantum.email.table.LocalBc;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.utils.OKHttpDownloadUtil;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.BaseDialog;
import com.sd.quantum.email.widget.QuickReplyView;
import com.sd.quantum.email.widget.Star;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ThemeColorUtil;
import unnamed.PermissionDialog;
import unnamed.LanguageUtil;
import unnamed.AppConfig;
import unnamed.ToastUtil;
import unnamed.LogUtil;
import unnamed.ResponseParser;
import unnamed.ScreenUtil2;

public class WatchActivity extends BaseActivity {
    private LinearLayout toContainer;
    private LinearLayout ccContainer;
    private LinearLayout bcContainer;
    private LinearLayout ivMsgAnswer;
    private LinearLayout ivMsgMore;
    private LinearLayout ivMsgReplyAll;
    private LinearLayout ivMsgTransmit;
    private LinearLayout attachmentWrapper;// 附件布局
    private LinearLayout toWrapper;// 收件人布局
    private LinearLayout ccWrapper;// 抄送人布局
    private LinearLayout bcWrapper;// 密送人布局
    private LinearLayout llSendToDetail;
    private LinearLayout ll_revocation_msg;
    private LinearLayout ll_en_mail_read_status;
    private LinearLayout ll_watch_bottom_button;

    private ImageView back;
    private ImageView iv_msg_ai;
    private ImageView ivLock;
    private ImageView ivMsgNext;
    private ImageView ivMsgPre;
    private ImageView ivDetailSameServer;
    private View vImagePre;

    private AppBarLayout appBarLayout;
    private RecyclerView attachmentListView;
    private Star headStar;

    private TextView tvHeadTitle;
    private TextView tvLocalDraftInfo;
    private TextView tvMsgState;
    private TextView tvSenderHead;
    private TextView tvSendTo;// to 收件人
    private TextView closeOpen;
    private TextView tvSubject;// 主题
    private TextView senderInfo;// 发件人
    private TextView attachmentCount;// 附件

    private RelativeLayout reMsgAnswer;
    private RelativeLayout reMsgReplyAll;
    private RelativeLayout reMsgTransmit;

    private RelativeLayout rlLoadingContainer;

    public BaseDialog progressDialog;

    private ProgressBar pbMsgLoading;

    private WebView webView;
    private Folder folder;

    private long uid;
    private NestedScrollView scrollView;

    private int headHeight;
    private String folderName = "INBOX";

    private String account = "";
    private List<LocalCc> ccList = new ArrayList<>();
    private List<LocalBc> bcList = new ArrayList<>();

    private TextView tvSendDate;// 日期
    private boolean showMailNext = true;
    private String mailType;
    public androidx.appcompat.app.b alertDialog;
    private int themeColor = -1;

    // 快捷按钮
    private QuickReplyView quickButtonView;
    public boolean autoLoad = true;
    private Uri hrefUri = null;
    private long hrefClickMillis;

    public View contentView;
    public View.OnClickListener clickListener;

    // 命令邮件
    private TextView tv_command_title;
    private EditText et_command;
    private TextView tv_command_sure;
    private RelativeLayout reRevocationKey;// 溯源密钥
    private LinearLayout ll_command_tip;// 命令邮件提示
    private LinearLayout ll_watch_command_parent;
    private LinearLayout ll_mail_err_tip;
    private LinearLayout ll_mail_content_err_tip;
    private String revocationKeyText = "";
    private boolean commandMailSuccess = false;
    private TextView tv_email_read_status;// 加密已读回执
    private LinearLayout ll_revocation_tip_msg;
    private TextView tv_email_revocation_msg;
    private TextView tv_email_send_num;
    private View vBlank;// 底部留白占位
    private Boolean sameMailServer; // 同邮件服务器
    private String signText;

    private String groupKeyId;
    private ArrayList<UpdateGroupMembersBean> currentGroupMemberList;
    private ArrayList<UpdateGroupMembersBean> groupMemberReadStatusList;
    private long mail_load_err = 0;
    private List<AIChatListBean> chatList = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;

    //加密邮件
    private byte[] decryptFileKey;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onIdlePrepare() {
        setContentView(R.layout.activity_watch);

        folderName = getIntent().getStringExtra("folderName");
        showMailNext = getIntent().getBooleanExtra("SHOW_MAIL_NEXT", true);
        new StringBuilder().append("folderName===").append(folderName);
        uid = getIntent().getLongExtra("uid", -1);
        sameMailServer = getIntent().getBooleanExtra("sameMailServer", true);
        mailType = getIntent().getStringExtra("mailType");

        signText = SharePreferenceUtil.getMsgSignText(this);
        try {
            account = EmailApplication.getConfig().getAccount().split("@")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        folder = EmailKit.useIMAPService(EmailApplication.getConfig()).getFolder(folderName);

        tvSubject = findViewById(R.id.activity_watch_subject_tv);
        appBarLayout = findViewById(R.id.app_bar_layout);
        tvHeadTitle = findViewById(R.id.title_bar_title_tv);
        tvSendDate = findViewById(R.id.activity_watch_date_tv);
        rlLoadingContainer = findViewById(R.id.rl_loading_container);
        tvMsgState = findViewById(R.id.tv_msg_state);
        pbMsgLoading = findViewById(R.id.pb_msg_loading);
        attachmentListView = findViewById(R.id.activity_watch_attachment_rv);
        toContainer = findViewById(R.id.to_container);
        ccContainer = findViewById(R.id.cc_container);
        bcContainer = findViewById(R.id.bc_container);

        senderInfo = findViewById(R.id.sender_info);
        ivMsgAnswer = findViewById(R.id.iv_msg_answer);
        ivMsgMore = findViewById(R.id.iv_msg_more);
        vImagePre = findViewById(R.id.v_img_pre);

        ivMsgReplyAll = findViewById(R.id.iv_msg_reply_all);
        ivMsgTransmit = findViewById(R.id.iv_msg_transmit);
        back = findViewById(R.id.title_bar_back_iv);

        ivMsgNext = findViewById(R.id.iv_msg_next);
        ivMsgPre = findViewById(R.id.iv_msg_pre);
        headStar = findViewById(R.id.head_star);
        iv_msg_ai = findViewById(R.id.iv_msg_ai);
        ivLock = findViewById(R.id.iv_msg_encrypt_mark);
        tvLocalDraftInfo = findViewById(R.id.tv_local_draft_title);
        tvSenderHead = findViewById(R.id.tv_message_sender_head);
        tvSendTo = findViewById(R.id.tv_send_to);
        closeOpen = findViewById(R.id.tv_send_to_close_open);
        llSendToDetail = findViewById(R.id.ll_to_cc_detail);

        attachmentWrapper = findViewById(R.id.attachment_wrapper);
        attachmentCount = findViewById(R.id.attchment_count);
        toWrapper = findViewById(R.id.to_wrapper);
        ccWrapper = findViewById(R.id.cc_wrapper);
        bcWrapper = findViewById(R.id.bc_wrapper);
        ivDetailSameServer = findViewById(R.id.iv_detail_same_server);

        reMsgAnswer = findViewById(R.id.re_msg_answer);
        reMsgReplyAll = findViewById(R.id.re_msg_reply_all);
        reMsgTransmit = findViewById(R.id.re_msg_transmit);

        reRevocationKey = findViewById(R.id.re_revocation_key);
        tv_email_read_status = findViewById(R.id.tv_email_read_status);
        ll_en_mail_read_status = findViewById(R.id.ll_en_mail_read_status);
        ll_revocation_msg = findViewById(R.id.ll_revocation_msg);
        ll_revocation_tip_msg = findViewById(R.id.ll_revocation_tip_msg);
        tv_email_revocation_msg = findViewById(R.id.tv_email_revocation_msg);
        tv_email_send_num = findViewById(R.id.tv_email_send_num);
        vBlank = findViewById(R.id.v_blank);

        ll_watch_command_parent = findViewById(R.id.ll_watch_command_parent);
        tv_command_title = findViewById(R.id.tv_command_title);
        et_command = findViewById(R.id.et_command);
        tv_command_sure = findViewById(R.id.tv_command_sure);
        ll_watch_bottom_button = findViewById(R.id.ll_watch_bottom_button);
        ll_command_tip = findViewById(R.id.ll_command_tip);
        ll_mail_err_tip = findViewById(R.id.ll_mail_err_tip);
        ll_mail_content_err_tip = findViewById(R.id.ll_mail_content_err_tip);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        attachmentListView.setLayoutManager(layoutManager);
        attachmentAdapter = new AttachmentAdapter(this);
        attachmentListView.setAdapter(attachmentAdapter);

        webView = findViewById(R.id.activity_watch_content_wv);
        scrollView = findViewById(R.id.nsv_container);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                WatchActivity.setScrollViewPosition(WatchActivity.this, scrollY);
            }
        });

        if (!TextUtils.isEmpty(mailType) && !"4".equals(mailType) && !"0".equals(mailType)) {
            ivDetailSameServer.setVisibility(View.VISIBLE);
            if ("1".equals(mailType)) {
                ivDetailSameServer.setBackgroundResource(R.drawable.triangle_left_top_yellow);
            } else {
                ivDetailSameServer.setBackgroundResource(R.drawable.triangle_left_top_red);
            }
        } else {
            ivDetailSameServer.setVisibility(View.GONE);
        }

        headHeight = ScreenUtil2.dp2px(this, 100);
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);   //支持自动加载图片
        settings.setJavaScriptEnabled(true); //支持js
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setAllowContentAccess(true);
        settings.setUseWideViewPort(true); // 调整图片至适合webView大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
        settings.setSupportZoom(false); //不支持缩放
        settings.setBuiltInZoomControls(false); // 是否显示缩放按钮
        settings.setDisplayZoomControls(false);//隐藏缩放条
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setInitialScale(160);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress > 25) {
                    WatchActivity.invokeSetMessageLoadingState(WatchActivity.this, 6, "");
                }
                new StringBuilder().append("newProgress===").append(newProgress);
            }
        });

        webView.setWebViewClient(new MyWebViewClient());
        /**
         * 本地java方法添加到js中，可以供js调用
         */
        webView.addJavascriptInterface(new WebJsBridge(this), "imagelistener");

        ivMsgAnswer.setOnClickListener(clickListener);
        attachmentWrapper.setOnClickListener(clickListener);
        ivMsgMore.setOnClickListener(clickListener);
        back.setOnClickListener(clickListener);
        ivMsgNext.setOnClickListener(clickListener);
        ivMsgPre.setOnClickListener(clickListener);
        closeOpen.setOnClickListener(clickListener);
        ivMsgTransmit.setOnClickListener(clickListener);
        ivMsgReplyAll.setOnClickListener(clickListener);
        tvLocalDraftInfo.setOnClickListener(clickListener);
        headStar.setOnClickListener(clickListener);
        reRevocationKey.setOnClickListener(clickListener);
        tv_email_read_status.setOnClickListener(clickListener);
        // AI 入口
        if (AppConfig.aiEnabled.equals("1") && !LanguageUtil.isEnglish()) {
            iv_msg_ai.setVisibility(View.VISIBLE);
        } else {
            iv_msg_ai.setVisibility(View.GONE);
        }
        iv_msg_ai.setOnClickListener(clickListener);
        themeColor = ThemeColorUtil.getThemeColor(this);
        initFolderDialog();
        initScrollListener();

        if (!showMailNext) {
            try {
                ivMsgPre.setVisibility(View.GONE);
                ivMsgNext.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                LogUtil.debug(e.getMessage());
            }
        }
        // 获取存储访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// Android 11
            if(Environment.isExternalStorageManager()){
                startService(new Intent(this, ImageLoadService.class));
            }else{
                if(SharePreferenceUtil.isShowPermissionApplication(this)){
                    PermissionDialog.show(this, getResources().getString(R.string.common_permission_title_storage), getResources().getString(R.string.common_permission_info_storage), new PermissionDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:"+getPackageName()));
                            startActivity(intent);
                        }
                    }, new PermissionDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            SharePreferenceUtil.setShowPermissionApplication(WatchActivity.this, false);
                        }
                    });
                }
            }
        } else {
            if (PermissionManager.checkStorage(this)) {
                startService(new Intent(this, ImageLoadService.class));
            } else {
                if(SharePreferenceUtil.isShowPermissionApplication(this)){
                    PermissionDialog.show(this, getResources().getString(R.string.common_permission_title_storage), getResources().getString(R.string.common_permission_info_storage), new PermissionDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionManager.requestStorage(WatchActivity.this);
                        }
                    }, new PermissionDialog.OnCancelListener() {
                        @Override
                        public void cancel() {
                            SharePreferenceUtil.setShowPermissionApplication(WatchActivity.this, false);
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        firedEmail();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        firedEmail();
        // 取消未完成的下载请求
        Call call = OKHttpDownloadUtil.currentCall;
        if (call != null) {
            call.cancel();
        }
        try {
            QuickReplyView quickButtonView = this.quickButtonView;
            if (quickButtonView != null && quickButtonView.isShowing()) {
                this.quickButtonView.dismiss();
                this.quickButtonView = null;
            }
        } catch (Throwable e) {
            LogUtil.error("WatchActivity onStop :" + e.getMessage());
        }
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DraftSaveDeleteEvent event) {
        setLocalDraftInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == 0) {
            startService(new Intent(this, ImageLoadService.class));
        } else {
            showMessage(getResources().getString(R.string.common_permission_err_storage), true);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        autoLoad = SharePreferenceUtil.isShowQuickReply(this);
        if (autoLoad) {
            try {
                QuickReplyView quickButtonView = this.quickButtonView;
                if (quickButtonView == null) {
                    this.quickButtonView = new QuickReplyView(this);
                    int alpha = SharePreferenceUtil.getQuickReplyAlpha(this);
                    this.quickButtonView.setIdleAlpha(alpha / 100.0F);
                    this.quickButtonView.show();
                    LanguageUtil.lastClickTime = 0L;
                    this.quickButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (LanguageUtil.isClickAllowed(1000)) {
                                // 命令邮件需先处理成功才能快捷回复
                                if (WatchActivity.isCommandMail(WatchActivity.this)) {
                                    if (WatchActivity.isCommandMailSuccess(WatchActivity.this)) {
                                        WatchActivity.openQuickReply(WatchActivity.this);
                                        WatchActivity.getQuickButtonView(WatchActivity.this).setVisibility(View.GONE);
                                    } else {
                                        AppCompatActivity activity = WatchActivity.this;
                                        ToastUtil.show(activity,
                                                activity.getResources().getString(R.string.watch_password_email_tip_two));
                                    }
                                } else {
                                    WatchActivity.openQuickReply(WatchActivity.this);
                                    WatchActivity.getQuickButtonView(WatchActivity.this).setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                } else if (!quickButtonView.isShowing()) {
                    this.quickButtonView.show();
                }
            } catch (Throwable e) {
                LogUtil.error("WatchActivity onResume quickButtonView:" + e.getMessage());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GetGroupMembers members) {
        String json = members.data;
        Map<String, Object> map = ResponseParser.parse(json);
        new StringBuilder().append("QCT_GetGroupMembers===").append(json);
        if (((Double) map.get("result")).doubleValue() == 0.0) {
            currentGroupMemberList = (ArrayList) new Gson()
                    .fromJson((String) map.get("groupMembers"),
                    new TypeToken<ArrayList<UpdateGroupMembersBean>>() {}.getType());
            this.revocationKeyText = "";
            fillHeadParentContact();
            if (!TextUtils.isEmpty(this.revocationKeyText)) {
                // 去掉末尾一个字符
                String revocationKeyText = this.revocationKeyText;
                this.revocationKeyText = revocationKeyText.substring(0, revocationKeyText.length() - 1);
                setRevocationUserInfo(this.revocationKeyText);
            }
        } else {
            new StringBuilder().append("QCT_GetGroupMembers===").append(json);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApplyRecordsWithGroupID id) {
        String json = id.data;
        Map<String, Object> map = ResponseParser.parse(json);
        new StringBuilder().append("QCT_ApplyRecordsWithGroupID===").append(json);
        if (((Double) map.get("result")).doubleValue() == 0.0) {
            groupMemberReadStatusList = (ArrayList) new Gson()
                    .fromJson((String) map.get("records"),
                    new TypeToken<ArrayList<UpdateGroupMembersBean>>() {}.getType());
            setReadStatusData();
            showBottomButton();
        } else {
            new StringBuilder().append("QCT_ApplyRecordsWithGroupID===").append(json);
        }
    }

    public static RecyclerView getAttachmentListView(WatchActivity watchActivity) {
        return watchActivity.attachmentListView;
    }

    public static void setDecryptFileKey(WatchActivity watchActivity, byte[] decryptFileKey) {
        watchActivity.decryptFileKey = decryptFileKey;
    }

    public static void accessShowAiWriteEmailDialog(WatchActivity watchActivity) {
        watchActivity.showAiWriteEmailDialog();
    }

    public static List getBcList(WatchActivity watchActivity) {
        return watchActivity.bcList;
    }

    public static void setGroupKeyId(WatchActivity watchActivity, String groupKeyId) {
        watchActivity.groupKeyId = groupKeyId;
    }

    public static void accessShowBottomButton(WatchActivity watchActivity) {
        watchActivity.showBottomButton();
    }

    public static List getCcList(WatchActivity watchActivity) {
        return watchActivity.ccList;
    }

    public static void setHrefClickMillis(WatchActivity watchActivity, long hrefClickMillis) {
        watchActivity.hrefClickMillis = hrefClickMillis;
    }

    public static void accessShowCloudFileDownloadDialog(WatchActivity watchActivity, int flag) {
        watchActivity.showCloudFileDownloadDialog(flag);
    }

    public static List getChatList(WatchActivity watchActivity) {
        return watchActivity.chatList;
    }

    public static void setHrefUri(WatchActivity watchActivity, Uri hrefUri) {
        watchActivity.hrefUri = hrefUri;
    }

    public static void accessShowHideFolder(WatchActivity watchActivity) {
        watchActivity.showHideFolder();
    }

    public static TextView getCloseOpen(WatchActivity watchActivity) {
        return watchActivity.closeOpen;
    }

    public static void setMailLoadErr(WatchActivity watchActivity, long mail_load_err) {
        watchActivity.mail_load_err = mail_load_err;
    }

    public static void accessShowHideMore(WatchActivity watchActivity) {
        watchActivity.showHideMore();
    }

    public static boolean isCommandMailSuccess(WatchActivity watchActivity) {
        return watchActivity.commandMailSuccess;
    }
}
