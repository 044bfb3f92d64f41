package com.sd.quantum.email.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.adapter.AiReplyEmailContentAdapter;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.bean.AIOLLAMA72bResultBean;
import com.sd.quantum.email.bean.HistoryBean;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.AttachmentDecryptLoader;
import com.sd.quantum.email.table.LocalBc;
import com.sd.quantum.email.table.LocalCc;
import com.sd.quantum.email.table.LocalDraft;
import com.sd.quantum.email.table.LocalFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.utils.EmailConverter;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.Star;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import unnamed.ThemeColorUtil;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.NetworkUtil;
import unnamed.AddressNameUtil;
import unnamed.LocalDataHelper;
import unnamed.LogUtil;

public class WatchActivity extends BaseActivity {

    private TextView tv_ai_reply_send;
    private TextView tv_ai_write_send;
    private TextView tv_ai_stop_generation;
    private TextView tv_ai_reply_stop_generation;
    // AI助手写邮件编辑框
    private EditText et_ai_keyword;
    // AI助手写邮件列表
    private RecyclerView rv_ai_content;
    // 查看邮件时的AI助手编辑框
    private EditText et_ai_reply_keyword;
    // 查看邮件的AI助手回复列表展示
    private RecyclerView rv_ai_content_reply;
    // AI助手appDialog
    private BottomSheetDialog aiAssistantDialog;
    // AI写邮件Dialog
    private BottomSheetDialog aiWriteDialog;
    // AI写邮件列表
    private AiEmailContentAdapter aiWriteAdapter;
    // 查看邮件AI列表
    private AiReplyEmailContentAdapter aiReplyAdapter;
    // 选中的主题
    private String selectSub;

    private LinearLayout ivMsgAnswer;

    /**
     * 显示本地草稿主题
     */
    private TextView tvLocalDraftInfo;
    private LocalDraft localDraft;


    private View vBlank;
    private LinearLayout llMarkStar;
    private LinearLayout llMarkUnStar;
    private LinearLayout llMarkRead;
    private LinearLayout llMarkUnRead;
    private LocalMsg localMsg;//当前查看的邮件

    private long uid;
    /**
     * Folder used with uid to look up the local draft for this message.
     */
    private String folderName = "INBOX";
    private Star headStar;//用来标记该邮件是否加星
    private List<LocalTo> toList = new ArrayList<>();
    private List<LocalCc> ccList = new ArrayList<>();
    private List<LocalBc> bcList = new ArrayList<>();
    private List<LocalTo> sendList;//收件人、抄送、密送合并后的列表
    public List<LocalFile> localFiles = new LinkedList<>();//此邮件的附件列表

    private LinearLayout attachmentWrapper;//该邮件附件区域 父布局
    private TextView attachmentCount;//附件数量文本
    private boolean isCommandMail = false;//此邮件是否为指令邮件
    private boolean commandMailSuccess = false;//指令邮件是否打开成功

    /*
     * AI回复邮件 回话记录 */
    private List<AIChatListBean> chatList = new ArrayList<>();
    /*
     * 查看邮件界面获取AI回复 回话记录 */
    private List<AIChatListBean> replyChatList = new ArrayList<>();

    private void sendListData() {
        // Merges recipients in order: to, then cc, then bcc. Cc and bcc entries become new LocalTo
        // objects with read status 0. Duplicates are kept. sendList stays null until this runs.
        sendList = new ArrayList<LocalTo>();
        if (toList != null && toList.size() > 0) {
            for (int index = 0; index < toList.size(); index++) {
                LocalTo localTo = toList.get(index);
                sendList.add(localTo);
            }
        }
        if (ccList != null && ccList.size() > 0) {
            for (int index = 0; index < ccList.size(); index++) {
                LocalCc localCc = ccList.get(index);
                LocalTo receiver = new LocalTo();
                receiver.setAddress(localCc.getAddress());
                receiver.setNickname(localCc.getNickname());
                receiver.setReadStatus(0);
                sendList.add(receiver);
            }
        }
        if (bcList != null && bcList.size() > 0) {
            for (int index = 0; index < bcList.size(); index++) {
                LocalBc localBc = bcList.get(index);
                LocalTo receiver = new LocalTo();
                receiver.setAddress(localBc.getAddress());
                receiver.setNickname(localBc.getNickname());
                receiver.setReadStatus(0);
                sendList.add(receiver);
            }
        }
    }

    /**
     * 请求大模型生成邮件，延时发起请求
     */
    private void sendRequest(int aiEmailType, int typeQuest, AIChatListBean item, int position) {

        //判断网络状态
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showMessage(getResources().getString(R.string.common_load_network_err), false);
            return;
        }
        //获取提问内容
        String keyword = "";
        // typeQuest 1 to 3 use fixed recommended prompts, and 4 and 5 reuse the keyword of the
        // item being regenerated. Any other value reads the edit text of the dialog chosen by
        // aiEmailType.
        if (typeQuest == 1) {
            keyword = FolderUtils.getStringById(R.string.ai_email_title_recommended_one);
        } else if (typeQuest == 2) {
            keyword = FolderUtils.getStringById(R.string.ai_email_title_recommended_two);
        } else if (typeQuest == 3) {
            keyword = FolderUtils.getStringById(R.string.ai_email_title_recommended_three);
        } else if (typeQuest == 4 || typeQuest == 5) {
            if (item != null) {
                keyword = item.getKeyword();
            }
        } else {
            if (aiEmailType == 0) {
                keyword = et_ai_keyword.getText().toString().trim();
            } else {
                keyword = et_ai_reply_keyword.getText().toString().trim();
            }
        }
        //提问内容不能为空
        if (aiEmailType == 0 && TextUtils.isEmpty(keyword)) {
            showMessage(FolderUtils.getStringById(R.string.setting_keyword_cannot_empty), false);
            return;
        }
        //停止播放
        if (aiEmailType == 0) {
            // At most one item is playing, so playback is stopped for the first one found and the
            // loop ends.
            if (chatList != null && chatList.size() > 0) {
                for (int index = 0; index < chatList.size(); index++) {
                    AIChatListBean chatListBean = chatList.get(index);
                    if (chatListBean.isPlay()) {
                        chatListBean.setPlay(false);
                        stopPlay(1);
                        aiWriteAdapter.updateChatItem(chatList, index);
                        break;
                    }
                }
            }
        } else {
            if (replyChatList != null && replyChatList.size() > 0) {
                for (int index = 0; index < replyChatList.size(); index++) {
                    AIChatListBean chatListBean = replyChatList.get(index);
                    if (chatListBean.isPlay()) {
                        chatListBean.setPlay(false);
                        stopPlay(1);
                        aiReplyAdapter.updateChatItem(replyChatList, index);
                        break;
                    }
                }
            }
        }
        //数据 添加数据集合 typeQuest==0是正常提问流程  否则重新生成
        if (typeQuest < 4) {
            AIChatListBean chatListBean = new AIChatListBean();
            if (typeQuest == 0) {
                if (TextUtils.isEmpty(selectSub)) {
                    chatListBean.setSubject(FolderUtils.getStringById(R.string.ai_email_unlimited_subject));
                } else {
                    chatListBean.setSubject(selectSub);
                }
            } else {
                chatListBean.setSubject(FolderUtils.getStringById(R.string.ai_email_unlimited_subject));
            }
            chatListBean.setKeyword(keyword);
            chatListBean.setLoading(0);//0正在加载
            if (aiEmailType == 0) {
                if (chatList != null) {
                    chatList.add(chatListBean);
                    aiWriteAdapter.setChatList(chatList);
                }
            } else {
                if (replyChatList != null) {
                    replyChatList.add(chatListBean);
                    aiReplyAdapter.setChatList(replyChatList);
                }
            }
        } else {
            if (aiEmailType == 0) {
                if (chatList != null && position < chatList.size()) {
                    chatList.get(position).setLoading(0);
                    chatList.get(position).setResultContent("");
                    aiWriteAdapter.updateChatItem(chatList, position);
                }
            } else {
                if (replyChatList != null && position < replyChatList.size()) {
                    replyChatList.get(position).setLoading(0);
                    replyChatList.get(position).setResultContent("");
                    aiReplyAdapter.updateChatItem(replyChatList, position);
                }
            }
        }
        //UI 显示停止按钮  滚动列表 查看邮件定位当前 对话item位置
        int chatSize = 0;
        if (aiEmailType == 0) {
            chatSize = aiWriteAdapter.getItemCount();
            tv_ai_stop_generation.setVisibility(View.VISIBLE);
            tv_ai_write_send.setVisibility(View.GONE);
        } else {
            chatSize = aiReplyAdapter.getItemCount();
            tv_ai_reply_stop_generation.setVisibility(View.VISIBLE);
            tv_ai_reply_send.setVisibility(View.GONE);
        }
        // A regenerated item keeps its position, falling back to 0 if it is past the end. A new
        // item is always the last one, chatSize - 1.
        if (typeQuest == 4 || typeQuest == 5) {
            if (position >= chatSize) {
                position = 0;
            }
        } else {
            position = chatSize - 1;
            if (aiEmailType == 0) {
                rv_ai_content.H0(position);
            } else {
                rv_ai_content_reply.H0(position);
            }
        }
        //延时发送请求
        new Timer().schedule(new AIAnswerTimerTask(this, aiEmailType, position, typeQuest, keyword, item), 500);
    }

    /**
     * 后台请求 AI获取回复邮件的内容
     */
    private void sendSumRequest(final int showType, int aiType, AIChatListBean item) {
        List<HistoryBean> list = new ArrayList<>();
        HistoryBean historyBean = new HistoryBean();//对话历史
        historyBean.setRole("user");
        // The whole prompt is one user-role history entry: subject, ";", body, "。", then the
        // summary ending for aiType 0 or the translate ending otherwise.
        String aiContent = FolderUtils.getStringById(R.string.ai_reply_email_sub) + item.getSubject() + ";" + FolderUtils.getStringById(R.string.ai_reply_email_content) + item.getEmailContent() + "。";
        if (aiType == 0) {
            aiContent = aiContent + getResources().getString(R.string.ai_sum_email_end);
        } else {
            aiContent = aiContent + getResources().getString(R.string.ai_translate_email_end);
        }
        // The options are matched by comparing item values with localized label strings. They only
        // apply when the stored labels come from the same locale's resources. Only one length and
        // one tone hint is added, the first that matches.
        if (showType == 2 && aiType == 0) {
            if (FolderUtils.getStringById(R.string.ai_email_writing_polished).equals(item.getWritingPolished())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_po_d);
            }
            if (FolderUtils.getStringById(R.string.ai_email_short).equals(item.getLengthType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_length_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_intermediate).equals(item.getLengthType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_length_d_two);
            } else if (FolderUtils.getStringById(R.string.ai_email_long).equals(item.getLengthType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_length_d_three);
            } else if (FolderUtils.getStringById(R.string.ai_email_longer).equals(item.getLengthType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_length_d_four);
            }

            if (FolderUtils.getStringById(R.string.ai_email_profession).equals(item.getTone())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_tone_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_formal).equals(item.getTone())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_tone_d_two);
            } else if (FolderUtils.getStringById(R.string.ai_email_amicable).equals(item.getTone())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_tone_d_three);
            } else if (FolderUtils.getStringById(R.string.ai_email_respect).equals(item.getTone())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_tone_d_four);
            }

            if (FolderUtils.getStringById(R.string.ai_email_chinese).equals(item.getLanguageType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_language_d_one);
            } else if (FolderUtils.getStringById(R.string.ai_email_english).equals(item.getLanguageType())) {
                aiContent = aiContent + FolderUtils.getStringById(R.string.ai_email_op_language_d_two);
            }

        }
        new StringBuilder().append("sendSumRequest: aiContent===").append(aiContent);
        historyBean.setContent(aiContent);
        list.add(historyBean);
        final StringBuilder answerResultStr = new StringBuilder();
        CodeLogin.getAIAnswerContentOLLAMA(list, new CodeLogin.AIRequestCallBack() {
            @Override
            public void success(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty data is ignored entirely, so the loading indicator stays visible
                        // and the status is not reset.
                        if (!TextUtils.isEmpty(data)) {
                            if (getIvAiSumLoading(WatchActivity.this) != null) {
                                getIvAiSumLoading(WatchActivity.this).setVisibility(View.GONE);
                            }
                            // The stop marker ends the stream without adding text.
                            if (CodeLogin.stopMark.equals(data)) {
                                invokeRefreshSumStatus(WatchActivity.this, 1);
                            } else {
                                if (AddressNameUtil.isJson(data)) {
                                    try {
                                        Gson gson = new Gson();
                                        AIOLLAMA72bResultBean resultBean = gson.fromJson(data, new TypeToken<AIOLLAMA72bResultBean>() {
                                        }.getType());
                                        if (resultBean == null) {
                                            LogUtil.log(" WatchActivity resultBean == null返回的data" + data);
                                        } else {
                                            String doneReason = resultBean.getDone_reason();
                                            // A chunk with no done_reason carries content. Any
                                            // non-empty done_reason ends the answer and resets the
                                            // summary status with 1.
                                            if (TextUtils.isEmpty(doneReason) && !"stop".equals(doneReason)) {
                                                AIOLLAMA72bResultBean.MessageBean messageBean = resultBean.getMessage();
                                                if (messageBean == null) {
                                                    int code = resultBean.getCode();
                                                    String errMsg = resultBean.getMsg();
                                                    if (TextUtils.isEmpty(errMsg)) {
                                                        LogUtil.log(" WatchActivity messageBean == null返回的data" + data);
                                                        showStatusAlert(WatchActivity.this, FolderUtils.getStringById(R.string.ai_play_data_tip_five), false);
                                                    } else {
                                                        LogUtil.log(" WatchActivity messageBean == null返回报错信息 code:" + code + "----errMsg:" + errMsg);
                                                        relayMessageState(WatchActivity.this, errMsg, false);
                                                    }
                                                } else {
                                                    String resultContent = messageBean.getContent();
                                                    // success may be called many times. Each call
                                                    // appends its chunk to answerResultStr, so the edit
                                                    // text always shows the whole answer so far, with
                                                    // the cursor moved to the end.
                                                    answerResultStr.append(resultContent);
                                                    if (getEtAiSumResult(WatchActivity.this) != null) {
                                                        getEtAiSumResult(WatchActivity.this).setText(answerResultStr.toString());
                                                        getEtAiSumResult(WatchActivity.this).setSelection(getEtAiSumResult(WatchActivity.this).getText().length());
                                                    }
                                                }
                                            } else {
                                                invokeRefreshSumStatus(WatchActivity.this, 1);
                                            }
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.getMessage();
                                        LogUtil.log("WatchActivity getAIAnswerContentOLLAMA JsonSyntaxException：" + e.getMessage());
                                    }
                                } else {
                                    LogUtil.log("WatchActivity getAIAnswerContentOLLAMA 不是JSON字符串data：" + data);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void failed(String error, String errCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 1001 and 5001 are told apart by substrings of the error text, so
                        // "timeout" and "failed to connect to" must match what the request layer
                        // reports.
                        if (CodeLogin.AI_ERR_CODE_1001.equals(errCode) ||
                                CodeLogin.AI_ERR_CODE_5001.equals(errCode)) {
                            if (TextUtils.isEmpty(error)) {
                                relayMessageReadFlag(WatchActivity.this, FolderUtils.getStringById(R.string.ai_write_err), false);
                            } else if (error.contains("timeout")) {//请求回复内容超时
                                relayMessageStar(WatchActivity.this, FolderUtils.getStringById(R.string.login_tip_ten), false);
                            } else if (error.contains("failed to connect to")) {//请求回复内容时服务器无法连接
                                relayMessageSync(WatchActivity.this, FolderUtils.getStringById(R.string.ai_server_tip), false);
                            } else {
                                relayMessageRefresh(WatchActivity.this, error, false);
                            }
                        } else if (CodeLogin.AI_ERR_CODE_1000.equals(errCode)) {
                            showToast2(WatchActivity.this, FolderUtils.getStringById(R.string.ai_play_data_tip), false);
                        } else if (CodeLogin.AI_ERR_CODE_404.equals(errCode)) {
                            postTipMessage(WatchActivity.this, FolderUtils.getStringById(R.string.ai_servers_err), false);
                        } else {
                            LogUtil.log(" failed==================");
                            postTipAlert(WatchActivity.this, FolderUtils.getStringById(R.string.ai_write_err), false);
                        }
                        // Every failure path hides the loading indicator and resets the summary
                        // status to 1, whatever message was shown.
                        if (getIvAiSumLoading(WatchActivity.this) != null) {
                            getIvAiSumLoading(WatchActivity.this).setVisibility(View.GONE);
                        }
                        invokeRefreshSumStatus(WatchActivity.this, 1);
                    }
                });
            }
        });
    }


    /**
     * 处理AI生成的内容，如果是写邮件直接跳转编辑邮件，如果是回复邮件，分别处理不同逻辑
     */
    private void setAiContent(String str, AIChatListBean item, int typeQuest) {
        str = str.replaceAll("\n", "<br>");
        if (typeQuest == 0) {
            // Newlines are already converted to <br>. The answer is padded with 3 breaks before
            // and 9 after, then the signature, before it is opened in SendActivity.
            String aiContent = "<br>" + "<br>" + "<br>" + str + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>" + "<br>";
            aiContent = aiContent + LocalDataHelper.formatSignature(SharePreferenceUtil.getMsgSignText(this));

            // The write history and both dialogs are cleared even when the answer is empty. In
            // that case nothing is opened.
            chatList = new ArrayList<>();
            if (aiWriteDialog != null) {
                aiWriteDialog.dismiss();
            }
            if (aiAssistantDialog != null) {
                aiAssistantDialog.dismiss();
            }
            if (TextUtils.isEmpty(str)) {
                return;
            }

            Intent intent = new Intent(this, SendActivity.class);
            intent.putExtra("MAIL_TYPE", 0);
            intent.putExtra("AI_CONTENT", aiContent);
            String subject = item.getSubject();
            //将生成邮件的主题传递给SendActivity
            if (!TextUtils.isEmpty(subject) && !FolderUtils.getStringById(R.string.ai_email_unlimited_subject).equals(subject)) {
                intent.putExtra("AI_SUBJECT", subject);
            }
            startActivity(intent);
            // This screen is finished once the composed mail opens.
            finish();
        } else if (typeQuest == 1) {//回复邮件
            closeReplyDialog(2);
            replyMessage(false, str);

        } else if (typeQuest == 2) {//回复全部
            closeReplyDialog(2);
            replyMessage(true, str);

        } else if (typeQuest == 3) {//回复邮件
            closeSumDialog(2);
            replyMessage(false, str);

        } else if (typeQuest == 4) {//回复全部
            closeSumDialog(2);
            replyMessage(true, str);

        }
    }


    private void setAttachmentCount(String count) {
        if (attachmentWrapper != null) {//附件父布局
            int needDownCount = 0;
            if (localMsg != null) {
                String needDownStr = localMsg.getFid();
                // 需要下载的附件个数
                needDownCount = EmailConverter.countFids(needDownStr);
            }
            //附件得下载成功数量+需要下载得数量=总得附件得数量
            if ((TextUtils.isEmpty(count) || "0".equals(count)) && (needDownCount == 0)) {
                //附件得总数量为0隐藏下载 UI
                attachmentWrapper.setVisibility(View.GONE);
                vBlank.setVisibility(View.GONE);
            } else {
                attachmentWrapper.setVisibility(View.VISIBLE);
                vBlank.setVisibility(View.VISIBLE);
                if (attachmentCount != null) {
                    int countInt = Integer.parseInt(count);
                    // For a command mail the pending count is added only after it opened
                    // successfully. For example, count "2" with 3 pending fids shows 5, or "5个"
                    // outside English.
                    if (!isCommandMail || commandMailSuccess) {
                        countInt += needDownCount;
                    }
                    if (LanguageUtil.isEnglish(this)) {
                        attachmentCount.setText(countInt + "");
                    } else {
                        attachmentCount.setText(countInt + "个");
                    }
                }
            }
        }
    }

    private void setAttachmentList() {
        // localMsg must be set. The list is replaced on the calling thread, and the count and
        // adapter refresh are posted to the UI thread.
        localFiles = localMsg.getLocalFileList();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invokeSetAttachmentCount(WatchActivity.this, localFiles.size() + "");
                if (getAttachmentListView(WatchActivity.this) != null && getAttachmentAdapter(WatchActivity.this) != null) {
                    getAttachmentListView(WatchActivity.this).setVisibility(View.VISIBLE);
                    getAttachmentAdapter(WatchActivity.this).notifyDataSetChanged();
                }
            }
        });

    }



    private void setLocalDraftInfo() {

        if (tvLocalDraftInfo != null) {
            // The draft is looked up by folder and uid. If tvLocalDraftInfo is null this lookup is
            // skipped, and the answer button below uses whatever localDraft held before.
            localDraft = LocalDataHelper.getLocalDraft(folderName, uid, 1);
            if (localDraft == null) {
                // INVISIBLE keeps the row's space so the layout does not shift.
                tvLocalDraftInfo.setVisibility(View.INVISIBLE);
                tvLocalDraftInfo.setText("");
            } else {
                tvLocalDraftInfo.setVisibility(View.VISIBLE);
                tvLocalDraftInfo.setText(localDraft.getSubject());
            }
        }
        if (ivMsgAnswer != null) {

            if (localDraft != null) {
                // The answer button layout must keep the ImageView as child 0 and the TextView as
                // child 1, or these casts fail.
                ImageView childAt = (ImageView) ivMsgAnswer.getChildAt(0);
                childAt.setImageDrawable(getResources().getDrawable(R.drawable.ic_draft_exsit));
                childAt.setColorFilter(ThemeColorUtil.getThemeColor(this));
                TextView childAt2 = (TextView) ivMsgAnswer.getChildAt(1);
                childAt2.setTextColor(ThemeColorUtil.getThemeColor(this));
            } else {
                ImageView childAt = (ImageView) ivMsgAnswer.getChildAt(0);
                childAt.setImageDrawable(getResources().getDrawable(R.drawable.msg_answer));
                childAt.setColorFilter(Color.BLACK);
                TextView childAt2 = (TextView) ivMsgAnswer.getChildAt(1);
                childAt2.setTextColor(Color.BLACK);
            }
        }

    }

    private void setMessageLoadingState(final int loadingState, String bodyContent) {
        final String finalBodyContent = bodyContent;
        // Posted to the UI thread so this can be called from worker threads.
        runOnUiThread(() -> updateMessageLoadingState(loadingState, finalBodyContent));
    }

    private void setMessageReadState(boolean read) {
        if (llMarkRead != null) {
            // Only the action that changes the state is shown, so a read message offers "mark
            // unread".
            llMarkRead.setVisibility(read ? View.GONE : View.VISIBLE);
        }

        if (llMarkUnRead != null) {
            llMarkUnRead.setVisibility(read ? View.VISIBLE : View.GONE);
        }
    }

    private void setMessageStarState(boolean stared) {
        if (headStar != null) {
            headStar.setFlag(stared);
        }

        if (llMarkStar != null) {
            // Same rule for starring: the star flag follows the state and only the opposite action
            // is visible.
            llMarkStar.setVisibility(stared ? View.GONE : View.VISIBLE);
        }

        if (llMarkUnStar != null) {
            llMarkUnStar.setVisibility(stared ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 附件下载任务，线程名即为要处理的附件下标
     */
    public class AttachmentLoadTask implements Runnable {
        public List<LocalFile> files;
        public LocalFile currentFile;

        public AttachmentLoadTask(List<LocalFile> localFiles) {
            this.files = localFiles;
        }

        @Override
        public void run() {
            String currentName = Thread.currentThread().getName();
            int postLocal = Integer.parseInt(currentName);
            new StringBuilder().append(currentName).append("线程开始---------");

            if (postLocal < files.size()) {
                currentFile = files.get(postLocal);
            }

            if (currentFile != null) {
                // The thread name must be a decimal index into files, because Integer.parseInt
                // throws on anything else. currentFile is set only when the index is in range.
                // Otherwise it keeps its earlier value, which is null for a new task, and nothing
                // is loaded.
                AttachmentDecryptLoader.handleAttachment(attachmentFiles, getGroupKeyId(WatchActivity.this), getCommandSessionHandle(WatchActivity.this), currentFile, new AttachmentLoadCallback(this, postLocal));
            }
            new StringBuilder().append(currentName).append("线程结束---------");
        }
    }
}
