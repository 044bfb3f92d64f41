package com.sd.quantum.email.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.Constant;
import com.sd.quantum.email.R;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.UpdateGroupMembersBean;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.MessageHeaderResult;
import com.sd.quantum.email.kit.TextContentResult;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.widget.QuickReplyView;
import com.sd.quantum.email.widget.RoundImageView;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import javax.mail.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import unnamed.AddressNameUtil;
import unnamed.CloudFileKeyInfo;

public class WatchActivity extends BaseActivity {

    private static String TAG = "WatchActivity";
    private TextView tvHeadTitle;
    private TextView tvSubject;
    private EditText et_command;
    private NestedScrollView scrollView;
    private WebView webView;
    private LinearLayout llSendToDetail;
    private LinearLayout ll_watch_command_parent;

    private String folderName = "INBOX";
    private String account = "";
    private long uid;
    private int headHeight;
    private TextView tvLocalDraftInfo;
    private LocalMsg localMsg;
    private View vImagePre;
    private List<LocalTo> toList = new ArrayList<>();
    // 邮件附件列表
    public List<LocalFile> attachmentFiles = new LinkedList<>();
    private boolean sendToDetailOpen = false;
    private int themeColor = Color.WHITE;
    private int scrollViewPosition = 0;
    private AppBarLayout appBarLayout;
    private int appBarOffset = 0;
    private int numR = 0;
    private Uri hrefUri = null;
    private boolean isCommandMail = false; // 是否是指令邮件
    private boolean commandMailSuccess = false; // 指令邮件是否执行成功
    private String commandSessionHandle;
    private String commandText;
    private ArrayList<UpdateGroupMembersBean> currentGroupMemberList;
    private String groupKeyId;
    private String richPath;
    private String signText;
    private List<String> unLoadList;
    private BottomSheetDialog moreDialog;
    private BottomSheetDialog mailLinkDialog;
    private AttachmentAdapter attachmentAdapter;
    private QuickReplyView quickButtonView;
    private ImageView iv_ai_sum_loading;
    private EditText et_ai_sum_result;
    private BottomSheetDialog aiSumEmailDialog;
    private TextView tv_command_sure;
    private BottomSheetDialog folderDialog;
    private BottomSheetDialog aiAssistantDialog;
    private BottomSheetDialog aiWriteDialog;
    private AiEmailContentAdapter aiWriteAdapter;
    private BottomSheetDialog aiReplyEmailDialog;
    private AiReplyEmailContentAdapter aiReplyAdapter;
    private RecyclerView rv_ai_content;
    private RecyclerView rv_ai_content_reply;
    private List<AIChatListBean> chatList = new ArrayList<>();
    private List<AIChatListBean> replyChatList = new ArrayList<>();
    private String selectSub;
    private String text="";
    private Logger logger = LoggerFactory.getLogger(WatchActivity.class);
    private long hrefClickMillis;
    public float textScale;

// -------------------------------------------------------------------------
// Static accessors used by the inner classes to reach private fields and
// operations of this activity.
// -------------------------------------------------------------------------

    public static void setNumR(WatchActivity activity, int numR) {
        activity.numR = numR;
    }

    public static void invokeShowMailClick(WatchActivity activity,String data) {
        activity.showMailClick(data);
    }

    public static String getCommandSessionHandle(WatchActivity activity) {
        return activity.commandSessionHandle;
    }

    public static void setReplyChatList(WatchActivity activity,List data) {
        activity.replyChatList = data;
    }

    public static void invokeStopPlay(WatchActivity activity,int data) {
        activity.stopPlay(data);
    }

    public static String getCommandText(WatchActivity activity) {
        return activity.commandText;
    }

    public static void setScrollViewPosition(WatchActivity activity,int data) {
        activity.scrollViewPosition = data;
    }

    public static void invokeTransmitMsg(WatchActivity activity) {
        activity.transmitMsg();
    }

    public static ArrayList getCurrentGroupMemberList(WatchActivity activity) {
        return activity.currentGroupMemberList;
    }

    public static void setSelectSub(WatchActivity activity,String data) {
        activity.selectSub = data;
    }

    public static void invokeUpdateMessageContentUI(WatchActivity activity,String data, String data2) {
        activity.updateMessageContentUI(data, data2);
    }

    public static EditText getEtAiSumResult(WatchActivity activity) {
        return activity.et_ai_sum_result;
    }

    public static void setSendToDetailOpen(WatchActivity activity,boolean data) {
        activity.sendToDetailOpen = data;
    }

    public static void invokeViewEnEmailReadStatus(WatchActivity activity) {
        activity.viewEnEmailReadStatus();
    }

    public static EditText getEtCommand(WatchActivity activity) {
        return activity.et_command;
    }

    public static void setText2(WatchActivity activity,String data) {
        activity.text = data;
    }

    public static void invokeWebviewLoadBigContent(WatchActivity activity) {
        activity.webviewLoadBigContent();
    }

    public static BottomSheetDialog getFolderDialog(WatchActivity activity) {
        return activity.folderDialog;
    }

    public static String invokeAdaptScreen(WatchActivity activity,String data) {
        return activity.adaptScreen(data);
    }

    public static String getTag() {
        return TAG;
    }

    public static String getFolderName(WatchActivity activity) {
        return activity.folderName;
    }

    public static void invokeAnalyzeMailFile(WatchActivity activity,Message data) {
        activity.analyzeMailFile(data);
    }

    public static String getGroupKeyId(WatchActivity activity) {
        return activity.groupKeyId;
    }

    public static void invokeAnswerQuickly(WatchActivity activity,String data) {
        activity.answerQuickly(data);
    }

    public static int getHeadHeight(WatchActivity activity) {
        return activity.headHeight;
    }

    public static void invokeCloseReplyDialog(WatchActivity activity,int data) {
        activity.closeReplyDialog(data);
    }

    public static long getHrefClickMillis(WatchActivity activity) {
        return activity.hrefClickMillis;
    }

    public static void invokeCloseSumDialog(WatchActivity activity,int data) {
        activity.closeSumDialog(data);
    }

    public static Uri getHrefUri(WatchActivity activity) {
        return activity.hrefUri;
    }

    public static void invokeCloseWriteDialog(WatchActivity activity,int data) {
        activity.closeWriteDialog(data);
    }

    public static boolean isCommandMail(WatchActivity activity) {
        return activity.isCommandMail;
    }

    public static void invokeCloudFileDecode(WatchActivity activity,CloudFileKeyInfo data, LocalCloudFile data2, int data3) {
        activity.cloudFileDecode(data, data2, data3);
    }

    public static ImageView getIvAiSumLoading(WatchActivity activity) {
        return activity.iv_ai_sum_loading;
    }

    public static void invokeCloudFileDownload(WatchActivity activity,int data, String data2, String data3, String data4, long data5) {
        activity.cloudFileDownload(data, data2, data3, data4, data5);
    }

    public static LinearLayout getLlSendToDetail(WatchActivity activity) {
        return activity.llSendToDetail;
    }

    public static void invokeCloudFileKeyDecode(WatchActivity activity,CloudFileKeyInfo data, int data2) {
        activity.cloudFileKeyDecode(data, data2);
    }

    public static LinearLayout getLlWatchCommandParent(WatchActivity activity) {
        return activity.ll_watch_command_parent;
    }

    public static void invokeDecodeContent(WatchActivity activity,String data) {
        activity.decodeContent(data);
    }

    public static LocalMsg getLocalMsg(WatchActivity activity) {
        return activity.localMsg;
    }

    public static void invokeDecryptCommand(WatchActivity activity) {
        activity.decryptCommand();
    }

    public static Logger getLogger(WatchActivity activity) {
        return activity.logger;
    }

    public static void invokeDelete(WatchActivity activity,boolean data) {
        activity.delete(data);
    }

    public static BottomSheetDialog getMailLinkDialog(WatchActivity activity) {
        return activity.mailLinkDialog;
    }

    public static void invokeDownLoadNormalFile(WatchActivity activity,LocalFile data, int data2) {
        activity.downLoadNormalFile(data, data2);
    }

    public static BottomSheetDialog getMoreDialog(WatchActivity activity) {
        return activity.moreDialog;
    }

    public static void invokeExtracted(WatchActivity activity,Message data, TextContentResult data2, MessageHeaderResult data3, int data4) {
        activity.extracted(data, data2, data3, data4);
    }

    public static int getNumR(WatchActivity activity) {
        return activity.numR;
    }

    public static void invokeGoSendActivity(WatchActivity activity,Draft data, int data2) {
        activity.goSendActivity(data, data2);
    }

    public static QuickReplyView getQuickButtonView(WatchActivity activity) {
        return activity.quickButtonView;
    }

    public static void invokeGoWithoutView(WatchActivity activity,String data) {
        activity.goWithoutView(data);
    }

    public static List getReplyChatList(WatchActivity activity) {
        return activity.replyChatList;
    }

    public static void invokeLoadAttachFile(WatchActivity activity,Message data) {
        activity.loadAttachFile(data);
    }

    public static String getRichPath(WatchActivity activity) {
        return activity.richPath;
    }

    public static void invokeLoadMessageBody(WatchActivity activity) {
        activity.loadMessageBody();
    }

    public static RecyclerView getRvAiContent(WatchActivity activity) {
        return activity.rv_ai_content;
    }

    public static void invokeLoadMessageHead(WatchActivity activity) {
        activity.loadMessageHead();
    }

    public static RecyclerView getRvAiContentReply(WatchActivity activity) {
        return activity.rv_ai_content_reply;
    }

    public static void invokeLoadNeighbourMail(WatchActivity activity,boolean data) {
        activity.loadNeighbourMail(data);
    }

    public static NestedScrollView getScrollView(WatchActivity activity) {
        return activity.scrollView;
    }

    public static void invokeMarkReadState(WatchActivity activity,boolean data) {
        activity.markReadState(data);
    }

    public static int getScrollViewPosition(WatchActivity activity) {
        return activity.scrollViewPosition;
    }

    public static void invokeMarkStarState(WatchActivity activity,boolean data) {
        activity.markStarState(data);
    }

    public static String getSelectSub(WatchActivity activity) {
        return activity.selectSub;
    }

    public static void invokeMove(WatchActivity activity,String data) {
        activity.move(data);
    }

    public static boolean isSendToDetailOpen(WatchActivity activity) {
        return activity.sendToDetailOpen;
    }

    public static void invokeOpenAllFile(WatchActivity activity,LocalFile data, RoundImageView data2) {
        activity.openAllFile(data, data2);
    }

    public static String getSignText(WatchActivity activity) {
        return activity.signText;
    }

    public static void invokeRefreshFileAdapter(WatchActivity activity,int data) {
        activity.refreshFileAdapter(data);
    }

    public static String getText2(WatchActivity activity) {
        return activity.text;
    }

    public static void invokeRefreshStatus(WatchActivity activity,int data, int data2, StringBuilder data3, int data4) {
        activity.refreshStatus(data, data2, data3, data4);
    }

    public static int getThemeColor(WatchActivity activity) {
        return activity.themeColor;
    }

    public static void invokeRefreshSumStatus(WatchActivity activity,int data3) {
        activity.refreshSumStatus(data3);
    }

    public static List getToList(WatchActivity activity) {
        return activity.toList;
    }

    public static void invokeReloadInfo(WatchActivity activity) {
        activity.reloadInfo();
    }

    public static TextView getTvHeadTitle(WatchActivity activity) {
        return activity.tvHeadTitle;
    }

    public static void invokeReplyMessage(WatchActivity activity,boolean data, String data2) {
        activity.replyMessage(data, data2);
    }

    public static TextView getTvLocalDraftInfo(WatchActivity activity) {
        return activity.tvLocalDraftInfo;
    }

    public static void invokeRichTextPicture(WatchActivity activity) {
        activity.richTextPicture();
    }

    public static TextView getTvSubject(WatchActivity activity) {
        return activity.tvSubject;
    }

    public static void invokeRichTextTwo(WatchActivity activity) {
        activity.richTextTwo();
    }

    public static String getAccount2(WatchActivity activity) {
        return activity.account;
    }

    public static TextView getTvCommandSure(WatchActivity activity) {
        return activity.tv_command_sure;
    }

    public static void invokeSendRequest(WatchActivity activity,int data, int data2, AIChatListBean data3, int data4) {
        activity.sendRequest(data, data2, data3, data4);
    }

    public static BottomSheetDialog getAiAssistantDialog(WatchActivity activity) {
        return activity.aiAssistantDialog;
    }

    public static long getUid(WatchActivity activity) {
        return activity.uid;
    }

    public static void invokeSendSumRequest(WatchActivity activity,int data, int data2, AIChatListBean data3) {
        activity.sendSumRequest(data, data2, data3);
    }

    public static AiReplyEmailContentAdapter getAiReplyAdapter(WatchActivity activity) {
        return activity.aiReplyAdapter;
    }

    public static List getUnLoadList(WatchActivity activity) {
        return activity.unLoadList;
    }

    public static void invokeSetAiContent(WatchActivity activity,String data, AIChatListBean data2, int data3) {
        activity.setAiContent(data, data2, data3);
    }

    public static BottomSheetDialog getAiReplyEmailDialog(WatchActivity activity) {
        return activity.aiReplyEmailDialog;
    }

    public static View getVImagePre(WatchActivity activity) {
        return activity.vImagePre;
    }

    public static void invokeSetAttachmentCount(WatchActivity activity,String data) {
        activity.setAttachmentCount(data);
    }

    public static BottomSheetDialog getAiSumEmailDialog(WatchActivity activity) {
        return activity.aiSumEmailDialog;
    }

    public static WebView getWebView(WatchActivity activity) {
        return activity.webView;
    }

    public static void invokeSetMessageLoadingState(WatchActivity activity,int data4, String data5) {
        activity.setMessageLoadingState(data4, data5);
    }

    public static AiEmailContentAdapter getAiWriteAdapter(WatchActivity activity) {
        return activity.aiWriteAdapter;
    }

    public static void setAppBarOffset(WatchActivity activity,int data) {
        activity.appBarOffset = data;
    }

    public static void invokeSetUpEncryptUI(WatchActivity activity) {
        activity.setUpEncryptUI();
    }

    public static BottomSheetDialog getAiWriteDialog(WatchActivity activity) {
        return activity.aiWriteDialog;
    }

    public static void setChatList(WatchActivity activity,List data) {
        activity.chatList = data;
    }

    public static void invokeShouQuickList(WatchActivity activity) {
        activity.shouQuickList();
    }

    public static AppBarLayout getAppBarLayout(WatchActivity activity) {
        return activity.appBarLayout;
    }

    public static void setCommandMailSuccess(WatchActivity activity,boolean data) {
        activity.commandMailSuccess = data;
    }

    public static void invokeShowAiAssistantDialog(WatchActivity activity) {
        activity.showAiAssistantDialog();
    }

    public static int getAppBarOffset(WatchActivity activity) {
        return activity.appBarOffset;
    }

    public static void setCommandSessionHandle(WatchActivity activity,String data) {
        activity.commandSessionHandle = data;
    }

    public static void invokeShowAiOptimizedPolishingDialog(WatchActivity activity,AIChatListBean data, int data2, int data3) {
        activity.showAiOptimizedPolishingDialog(data, data2, data3);
    }

    public static AttachmentAdapter getAttachmentAdapter(WatchActivity activity) {
        return activity.attachmentAdapter;
    }

    public static void setCommandText(WatchActivity activity,String data) {
        activity.commandText = data;
    }

    public static void invokeShowAiReplyEmailDialog(WatchActivity activity) {
        activity.showAiReplyEmailDialog();
    }

    // Rethrows any throwable without it having to be declared
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // JavaScript interface injected into the mail webview
    public class WebJsBridge{
        public WebJsBridge(Context context){

        }
        @JavascriptInterface
        public void mailClick(String data){
            invokeShowMailClick(WatchActivity.this,data);
        }
        @JavascriptInterface
        public void openImage(String src, int width, int height, int left, int top, int maxWidth, int maxHeight){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent imgIntent = new Intent(WatchActivity.this, ImagePreActivity.class);
                    // 预览webview图片，记录图片位置、宽高
                    imgIntent.putExtra(Constant.IMGSRC, src);
                    imgIntent.putExtra(Constant.IMGWIDTH, width);
                    imgIntent.putExtra(Constant.IMGHEIGHT, height);
                    imgIntent.putExtra(Constant.IMGCENTERX, left + (width / 2));
                    imgIntent.putExtra(Constant.IMGCENTERY, top + (height / 2));
                    // 图片位置进行偏移，点击位置向左上偏移形成距离
                    imgIntent.putExtra(Constant.IMGSCREENCENTERX, maxWidth - (width / 2));
                    imgIntent.putExtra(Constant.IMGSCREENCENTERY, maxHeight - (height / 2));
                    startActivity(imgIntent);
                    overridePendingTransition(R.anim.img_pre_alpha_before, 0);
                }
            },70L);
        }
        @JavascriptInterface
        public void cloudFileClick(int handle){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WatchActivity.invokeTriggerShowCloudFileDownloadDialog(WatchActivity.this,handle);
                }
            });
        }
        @JavascriptInterface
        public void hrefClick(String content){
            WatchActivity.setHrefClickMillis(WatchActivity.this, new Date().getTime());
            if(mailLinkDialog!= null && mailLinkDialog.isShowing()){
                return;
            }
            if(content != null && (AddressNameUtil.isUrl(content) || (hrefUri!=null && AddressNameUtil.isUrl(hrefUri.toString())))){
                invokeGoWithoutView(WatchActivity.this,content);
            }
        }
    }

    public class MyWebViewClient extends WebViewClient {
        public MyWebViewClient(){
        }

        // 添加云文件解码事件
        public final void addCloudFileClickListener(WebView webView) {
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"code\"); " +
                    "for(var i=0;i<objs.length;i++) {" +
                    "if (objs[i].className == \"qt-cloud-file\"){" +
                    "var id = objs[i].id; " +
                    " (function(index) { " +
                    "  document.getElementById('qtCloudFile_' + index).addEventListener('click', function() { " +
                    " window.imagelistener.cloudFileClick(index); " +
                    " }); " +
                    "})(i);" +
                    "}}" +
                    "})()");
        }

        /*
        遍历网页中的<a>元素，并且添加onclick事件，把超链接的点击交给JS接口处理
         */
        public final void addHrefClickListener(WebView webView) {
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"a\"); " +
                    "for(var i=0;i<objs.length;i++) { " +
                    "objs[i].onclick=function(e) " +
                    " { " +
                    "  window.imagelistener.hrefClick(this.innerHTML); " +
                    " } " +
                    "}" +
                    "})()");
        }

        // 添加图片点击事件
        public final void addImageClickListener(WebView webView) {
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"img\"); " +
                    "for(var i=0;i<objs.length;i++) {" +
                    " objs[i].onclick=function(e) " +
                    " { window.imagelistener.openImage(this.src,this.width,this.height,this.offsetLeft,this.offsetTop,e.screenX,e.screenY); " +
                    " } " +
                    "}" +
                    "})();");
        }

        // 添加邮件点击事件
        public final void addMailClickListener(WebView webView) {
            webView.loadUrl("javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"span\"); " +
                    "for(var i=0;i<objs.length;i++) {" +
                    "if (objs[i].className == \"content-mail\"){ " +
                    "objs[i].onclick=function(e) " +
                    " { " +
                    "  window.imagelistener.mailClick(this.innerHTML); " +
                    " } " +
                    "}" +
                    "}" +
                    "})()");
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            addImageClickListener(webView);
            addHrefClickListener(webView);
            addMailClickListener(webView);
            addCloudFileClickListener(webView);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            WatchActivity.setHrefUri(WatchActivity.this, request.getUrl());
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onScaleChanged(WebView webView, float oldScale, float newScale) {
            super.onScaleChanged(webView, oldScale, newScale);
            try {
                WatchActivity activity = WatchActivity.this;
                activity.textScale = activity.textScale * newScale / oldScale;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
