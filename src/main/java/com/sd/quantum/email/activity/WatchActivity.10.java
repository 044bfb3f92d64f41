package com.sd.quantum.email.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.adapter.AiEmailContentAdapter;
import com.sd.quantum.email.auth.CodeLogin;
import com.sd.quantum.email.bean.AIChatListBean;
import com.sd.quantum.email.cipher.CipherCache;
import com.sd.quantum.email.decoder.TextDecoder;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.table.LocalCloudFile;
import com.sd.quantum.email.table.LocalMsg;
import com.sd.quantum.email.table.LocalTo;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import unnamed.FolderUtils;
import unnamed.LanguageUtil;
import unnamed.LocalDataHelper;
import unnamed.HtmlTextHelper;
import unnamed.SimpleTextWatcher;
import unnamed.ToastUtil;
import unnamed.ToastUtil2;
import unnamed.ScreenUtil2;
import unnamed.TextUtil;

public class WatchActivity extends BaseActivity {
	private int textSizeLimit = 1024 * 512;
	private long uid;
	private String account = "";
	private String folderName = "INBOX";
	private String path;
	private LocalMsg localMsg;
	private List<LocalTo> sendList;
	public List<LocalCloudFile> cloudFileList = new ArrayList<>();
	private boolean isCommandMail = false; // 是否 编辑框 口令邮件
	private long mail_load_err = 0;
	private String signText;
	private byte[] decryptFileKey; // 解密后的 附件密钥
	private String commandSessionHandle;

	private BottomSheetDialog folderDialog;
	private BottomSheetDialog moreDialog;
	private TextView tvSubject,tvMailAddress;
	private LinearLayout writeMsg;
	private BottomSheetDialog mailLinkDialog;

	private LinearLayout ll_watch_command_parent;
	private NestedScrollView scrollView;
	private EditText et_command;
	private TextView tv_command_sure,tv_command_title;

	private BottomSheetDialog aiSumEmailDialog;

	private EditText et_ai_sum_result;

	private ImageView iv_ai_sum_loading;
	private TextView tv_ai_sum_generate,tv_ai_sum_stop_generation;
	private RelativeLayout rl_ai_sum_result_tool;
	private ImageView iv_ai_sum_copy,iv_ai_sum_regenerate;
	private String text = "";

	private String groupKeyId;

	private AiEmailContentAdapter aiWriteAdapter;

	private void showCommandInput() {
		ll_watch_command_parent.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		String fontSize = ScreenUtil2.dp2px(WatchActivity.this, 12)+"";
		String enterpriseName = getResources().getString(R.string.common_gd);
		if (LanguageUtil.isEnglish(WatchActivity.this)){
			tv_command_title.setText(Html.fromHtml("<font color='#323233' font-size='"+fontSize+"px'>"+"This is a password email sent to you by "+"</font>"+"<font color='#1473E6' font-size='"+fontSize+"px' >"+localMsg.getSenderAddress()+"</font>"+"<font color='#323233' font-size='"+fontSize+"px'>"+" through "+enterpriseName+" Mail. "+"</font>"));
		}else {
			tv_command_title.setText(Html.fromHtml("<font color='#323233' font-size='"+fontSize+"px'>"+"这是由 "+"</font>"+"<font color='#1473E6' font-size='"+fontSize+"px' >"+localMsg.getSenderAddress()+"</font>"+"<font color='#323233' font-size='"+fontSize+"px'>"+" 通过"+enterpriseName+"密邮发给您的口令邮件。 "+"</font>"));
		}

		SpannableString spannableString = new SpannableString(getResources().getString(R.string.watch_enter_password));
		// true means the size is in dip, so the hint stays 14dp across densities.
		AbsoluteSizeSpan ageSizeSpan = new AbsoluteSizeSpan(14, true);
		spannableString.setSpan(ageSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_command.setHint(spannableString);
		et_command.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				String pwd = s.toString().trim();
				// The confirm button looks active only for a trimmed length of 6 to 12. The click
				// handler enforces the same range, so the two must change together.
				if (!TextUtils.isEmpty(pwd) && (pwd.length() >= 6 && pwd.length() <= 12)) {
					tv_command_sure.setTextColor(getColor(R.color.blue_theme_color));
					tv_command_sure.setBackground(getDrawable(R.drawable.key_type_selected_bg_border));
				} else {
					tv_command_sure.setTextColor(getColor(R.color.select_user_item_text));
					tv_command_sure.setBackground(getDrawable(R.drawable.watch_command_sure_bg_border));
				}
			}
		});

		tv_command_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed input is stored before validation: empty input gets one tip, an
				// out-of-range length another, and only a valid one starts decryption.
				setCommandText(WatchActivity.this,getEtCommand(WatchActivity.this).getText().toString().trim());
				if(TextUtils.isEmpty(getCommandText(WatchActivity.this))){
					ToastUtil.show(WatchActivity.this, getResources().getString(R.string.edit_mail_password_cannot_empty));
				}else {
					if (getCommandText(WatchActivity.this).length() < 6 || getCommandText(WatchActivity.this).length() > 12){
						ToastUtil.show(WatchActivity.this, getResources().getString(R.string.edit_mail_password_length));
					}else {
						invokeDecryptCommand(WatchActivity.this);
					}
				}
			}
		});
	}

	private void showHideFolder() {
		if (folderDialog.isShowing()) {
			folderDialog.dismiss();
		} else {
			folderDialog.show();
		}
	}

	private void showHideMore() {
		if (moreDialog.isShowing()) {
			moreDialog.dismiss();
		} else {
			moreDialog.show();
		}
	}

	public void showAiSumEmailDialog(int type) {
		// Both the raw body and its plain-text form must be non-empty. A body that is only markup
		// gets the same tip.
		if(TextUtils.isEmpty(text)){
			showMessage(FolderUtils.getStringById(R.string.ai_copy_tip_two),false);
			return;
		}
		String emailText = HtmlTextHelper.toPlainText(text);
		if (TextUtils.isEmpty(emailText)){
			showMessage(FolderUtils.getStringById(R.string.ai_copy_tip_two),false);
			return;
		}
		// A new dialog and view are built on every call, replacing the field and the widget
		// references below.
		aiSumEmailDialog = new BottomSheetDialog(WatchActivity.this, R.style.BottomSheetDialog);
		View contentView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.ai_sum_email_dialog, null);
		ImageView iv_ai_write_back = contentView.findViewById(R.id.iv_ai_write_back);
		ImageView iv_close_ai = contentView.findViewById(R.id.iv_close_ai);
		ImageView iv_ai_new_message = contentView.findViewById(R.id.iv_ai_new_message);
		TextView tvTitle = contentView.findViewById(R.id.tv_ai_sum_email_sub);

		et_ai_sum_result = contentView.findViewById(R.id.et_ai_sum_result);
		iv_ai_sum_loading = contentView.findViewById(R.id.iv_ai_loading);
		tv_ai_sum_generate = contentView.findViewById(R.id.tv_ai_sum_generate);
		tv_ai_sum_stop_generation = contentView.findViewById(R.id.tv_ai_sum_stop_generation);
		rl_ai_sum_result_tool = contentView.findViewById(R.id.rl_ai_sum_result_tool);
		iv_ai_sum_copy = contentView.findViewById(R.id.iv_ai_sum_copy);
		iv_ai_sum_regenerate = contentView.findViewById(R.id.iv_ai_sum_regenerate);
		LinearLayout llApplyReply = contentView.findViewById(R.id.ll_ai_apply_reply);
		LinearLayout llApplyReplyAll = contentView.findViewById(R.id.ll_ai_apply_reply_all);
		LinearLayout llSumContent = contentView.findViewById(R.id.ll_ai_sum_content);
		TextView tvSumContent = contentView.findViewById(R.id.tv_ai_sum_content);
		ImageView iv_ai_sum = contentView.findViewById(R.id.iv_ai_sum);
		// Type 1 shows the translate icon and hides the optimize entry; every other type shows
		// that entry.
		if (type == 1){
			Drawable drawable = getResources().getDrawable(R.drawable.ai_translate_log, null);
			iv_ai_sum.setImageDrawable(drawable);
		}

		// With no subject view the title falls back to common_none. An empty subject leaves the
		// layout title unchanged but passes "" to chatBean.
		String subjectText = FolderUtils.getStringById(R.string.common_none);
		if (tvSubject != null) {
			subjectText = tvSubject.getText().toString().trim();
			if (!TextUtils.isEmpty(subjectText)) {
				tvTitle.setText(subjectText);
			}
		}
		AIChatListBean chatBean = new AIChatListBean();
		chatBean.setLoading(0);
		chatBean.setSubject(subjectText);
		chatBean.setEmailContent(emailText);
		LinearLayout llOp = contentView.findViewById(R.id.ll_ai_op);
		if (type == 1){
			llOp.setVisibility(View.GONE);
		}else {
			llOp.setVisibility(View.VISIBLE);

			llOp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invokeShowAiOptimizedPolishingDialog(WatchActivity.this,chatBean,0,2);
				}
			});
		}
		// The first request goes out before the buttons are wired, so regenerate and generate both
		// reset status 0 and then resend the same bean.
		sendSumRequest(0, type,chatBean);
		tv_ai_sum_stop_generation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is a static flag on CodeLogin, so it is shared with any other stream that
				// reads it.
				CodeLogin.stopInputStream = true;
			}
		});

		iv_ai_sum_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = getEtAiSumResult(WatchActivity.this).getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					ToastUtil2.showFailure(WatchActivity.this, FolderUtils.getStringById(R.string.ai_copy_tip_two));
					return;
				}
				ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData myClip = ClipData.newPlainText(null, text);
				myClipboard.setPrimaryClip(myClip);
				ToastUtil2.showSuccess(WatchActivity.this, FolderUtils.getStringById(R.string.ai_copy_tip));
			}
		});
		iv_ai_sum_regenerate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeRefreshSumStatus(WatchActivity.this, 0);
				invokeSendSumRequest(WatchActivity.this, 0,type,chatBean);
			}
		});
		tv_ai_sum_generate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeRefreshSumStatus(WatchActivity.this, 0);
				invokeSendSumRequest(WatchActivity.this, 0,type,chatBean);
			}
		});
		llApplyReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sumContent = getEtAiSumResult(WatchActivity.this).getText().toString().trim();
				// 3 applies the summary as a reply, and 268 uses 4 for reply-all.
				invokeSetAiContent(WatchActivity.this, sumContent,chatBean,3);
			}
		});
		llApplyReplyAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sumContent = getEtAiSumResult(WatchActivity.this).getText().toString().trim();
				invokeSetAiContent(WatchActivity.this,sumContent,chatBean, 4);
			}
		});
		iv_ai_new_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 closes for a new message, while back and close use 0.
				invokeCloseSumDialog(WatchActivity.this, 1);
			}
		});

		iv_ai_write_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeCloseSumDialog(WatchActivity.this, 0);
			}
		});
		iv_close_ai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeCloseSumDialog(WatchActivity.this, 0);
			}
		});
		aiSumEmailDialog.setContentView(contentView);
		// Touching outside does not close the dialog; every dismiss goes through
		// onAiSumEmailDismiss.
		aiSumEmailDialog.setCanceledOnTouchOutside(false);
		aiSumEmailDialog.setOnDismissListener(dialogInterface -> onAiSumEmailDismiss(dialogInterface));
		aiSumEmailDialog.show();
	}

	private void transmitMsg() {
		if (moreDialog != null) {
			moreDialog.dismiss();
		}
		// Only the exact string "false" blocks forwarding; any other value, including null, lets
		// it proceed.
		if ("false".equals(localMsg.getXForward())) {
			showMessage(getResources().getString(R.string.watch_email_tip_six), false);
			return;
		}
		String text = localMsg.getText();
		// Bodies longer than 349525 chars cannot be forwarded; the tip is shown before any draft
		// is built.
		if (text.length() > 349525) {
			showMessage(getResources().getString(R.string.watch_password_email_tip_five), false);
			return;
		}
		Set<String> attachmentSet = new LinkedHashSet<>();
		String address = localMsg.getSenderAddress();
		attachmentSet.add(address);
		String prefix = TextUtil.convert(SharePreferenceUtil.getReplyTransmitPre(this), 2);
		// prefix ++ mime subject
		String subject =
				TextUtils.isEmpty(PartUtil.decodeText(localMsg.getSubject()))?getResources().getString(R.string.watch_subject_free):PartUtil.decodeText(localMsg.getSubject());
		if (subject == null) {
			subject = getResources().getString(R.string.watch_subject_free);
		}
		Draft draft = new Draft().setSubject(prefix + subject).setText(LocalDataHelper.buildForwardText(localMsg, true, prefix, signText,""));
		// An empty groupKeyId makes the draft unencrypted, and only then is the password-email
		// flag carried over.
		if (TextUtils.isEmpty(groupKeyId)) {
			draft.setEncrypt(false);
			if (isCommandMail) {
				draft.setCommandMail(true);
			}
		} else {
			draft.setEncrypt(true);
		}
		String commandKey = "";
		String salt = "";
		if (localMsg != null) {
			commandKey = localMsg.getCommandKey();
			salt = localMsg.getSalt();
			draft.setOriginalText(localMsg.getText());
			draft.setUid(localMsg.getUID());
			draft.setFolderName(localMsg.getFolderName());
			String fid = localMsg.getFid();
			if (!TextUtils.isEmpty(fid)) {
				draft.setFid(fid);
			}
		}
		if (cloudFileList != null && cloudFileList.size() > 0) { // 有 云附件
			if (isCommandMail || draft.isEncrypt()) { // 加密转发
				// The cached attachment key is reused only when it is exactly 16 bytes. Otherwise
				// it is fetched from the first cloud file's key, using mode 2 for a password email
				// and 1 for a group-encrypted one, and the draft is sent from the callback.
				if (decryptFileKey == null || decryptFileKey.length != 16) { // 没有密钥，就去获取密钥
					TextDecoder.decode(isCommandMail ? 2 : 1, cloudFileList.get(0).getFileKey(), groupKeyId, commandSessionHandle, commandKey, salt, new TextDecoder.Callback() {
						@Override
						public void onFailed(String msg) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									postTipWarning(WatchActivity.this, msg, false);
								}
							});
						}

						@Override
						public void onSuccess(byte[] randomKey) {
							// Caching the key lets a later forward of the same message skip the
							// lookup.
							setDecryptFileKey(WatchActivity.this,randomKey);
							draft.setFileKey(randomKey); // 保存 解密的 附件密钥
							goSendActivity(draft, 2);
						}
					});
					// This return is what stops the plain send below from running without a key;
					// the callback does the send once the key arrives.
					return;
				}
			}
		}
		// Reached when there are no cloud files, the draft is unencrypted and not a password
		// email, or a 16-byte key is already cached. decryptFileKey may still be null here.
		draft.setFileKey(decryptFileKey);
		goSendActivity(draft, 2);
	}

	/**
	 * 保存内容到本地，采用webview 加载本地html的方式
	 */
	private void webviewLoadBigContent() {
		FileWriter fw = null;
		try {
			// Bodies longer than textSizeLimit (1024 * 512 = 524288 chars) are written to
			// <uid>.html under a per-user, per-account, per-folder directory and loaded by path.
			// Shorter ones are passed inline.
			if (text.length() > textSizeLimit) {
				String SDPATH = Environment.getDataDirectory().getPath();
				String name=SharePreferenceUtil.getUserDirName(WatchActivity.this);
				final String saveBigTextPath =SDPATH+ "/data/" + getPackageName()+"/"+name  + "/attachments/mailBigText/" + account + "/" + folderName + "/";
				File saveBigTextFolder = new File(saveBigTextPath);
				if (!saveBigTextFolder.exists()) {
					saveBigTextFolder.mkdirs();
				}
				final String fileName = uid + ".html";
				final String filePath = saveBigTextPath + fileName;
				final File file = new File(filePath);
				if (!file.exists()) {
					fw = new FileWriter(filePath);
					fw.write(adaptScreen(text));
				} else {
					// An existing file is kept unless its byte length is under half the text's
					// char length. Example: for 600000 chars, a 250000-byte file is rewritten and
					// a 300000-byte one is kept.
					if (file.length() < text.length()/2) {
						file.delete();
						fw = new FileWriter(filePath);
						fw.write(adaptScreen(text));
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The check runs when the runnable executes; if the file is absent, an
						// empty adapted page is shown instead.
						if (file.exists()) {
							getWebView(WatchActivity.this).loadUrl(filePath);
						} else {
							String html = invokeAdaptScreen(WatchActivity.this,"");
							getWebView(WatchActivity.this).loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
						}
						invokeRichTextTwo(WatchActivity.this);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String content = adaptScreen(getText2(WatchActivity.this));
						if (TextUtils.isEmpty(content)) {
							content = "";
						}
						getWebView(WatchActivity.this).loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
						invokeRichTextTwo(WatchActivity.this);
					}
				});
			}
		} catch (IOException e) {
			// 保存HTML文件时出错，不加载页面
		}finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void stopPlay(int position) {
		if (aiWriteAdapter != null) {
			aiWriteAdapter.stopPlay(position);
		}
	}


	private void verifyData() {
		String sender = localMsg.getSenderAddress();
		String message = SharePreferenceUtil.getCurrentMailFolderName(this);
		String account = "";
		EmailKit.Config config = EmailApplication.getConfig();
		if (config != null) {
			account = config.getAccount();
		}
		if (!TextUtils.isEmpty(sender) || !TextUtils.isEmpty(account)) {
			// Group member and apply-record queries run only for our own sent mail in an encrypted
			// group, and only when the current folder name matches the sent-folder string. If
			// there is no config, account stays "" and the equality fails.
			if (!TextUtils.isEmpty(groupKeyId) && account.equals(sender) && message.equals(getResources().getString(R.string.email_sent))) {
				if (!LanguageUtil.isGroupQueryDisabled()) {
					CipherCache.getInquireGroupMembers(groupKeyId);
					CipherCache.getApplyRecordsWithGroupID(groupKeyId, 1);
				}
			}
		}
	}

	private void updateMessageContentUI(String originalText, String decodeText) {
		// Every occurrence is replaced, so originalText must be non-empty; with Java's
		// String.replace an empty target inserts decodeText between every character. The result is
		// saved before the UI refresh.
		text = text.replace(originalText, decodeText);
		localMsg.setText(text).save();
		runOnUiThread(() -> refreshMessageContent());
	}

	private void viewEnEmailReadStatus() {
		Intent intent = new Intent(WatchActivity.this, EnEmailReadStatusActivity.class);
		// This cast requires sendList to be an ArrayList at runtime.
		intent.putParcelableArrayListExtra("sendList", (ArrayList<? extends Parcelable>) sendList);
		intent.putExtra("groupKeyId", groupKeyId);
		startActivity(intent);
	}
	@Override
	public void onIdleFinish() {
		// The lookup by folder and uid happens only when no message was handed in. If it is still
		// null, loading moves to a background thread and the head, body and attachment steps are
		// skipped, while sendListData and initMoreDialog run in both cases.
		if (localMsg==null) {
			localMsg = LocalDataHelper.findLocalMsg(folderName, uid);
		}
		mail_load_err = 0;
		createFilePath();
		setLocalDraftInfo();
		if (localMsg == null) {
			obtainExecutor().execute(()->fetchLocalMessage());
		} else {
			loadMessageHead();
			loadMessageBody();
			showBottomButton();
			// The attachment count is a string, and only "0" hides the list.
			if("0".equals(localMsg.getAttachmentCount())){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						invokeSetAttachmentCount(WatchActivity.this, "0");
						getAttachmentListView(WatchActivity.this).setVisibility(View.GONE);
					}
				});
			}else {
				loadAttachFile(null);
			}
		}
		sendListData();
		initMoreDialog();
	}

	private void showMailClick(String address) {
		// The dialog is built once. The click listener is rebound on every show so it uses the
		// latest normalized address.
		if (mailLinkDialog == null) {
			initMailDialog();
		}
		String newAddress = HtmlTextHelper.normalizeAddress(address);
		tvMailAddress.setText(newAddress);
		writeMsg.setOnClickListener(view -> onWriteMsgClick(newAddress, view)); // 写邮件
		mailLinkDialog.show();
	}

	/**
	 * These static helpers all forward their arguments unchanged to showMessage.
	 */
	public static void showTip(WatchActivity activity, String content, boolean error) {
		activity.showMessage(content, error);
	}
	public static void showWarnTip(WatchActivity activity, String content, boolean error) {
		activity.showMessage(content, error);
	}
	public static void showNoticeTip(WatchActivity activity, String content, boolean error) {
		activity.showMessage(content, error);
	}
	public static void showMessageTip(WatchActivity activity, String content, boolean error) {
		activity.showMessage(content, error);
	}
	public static void showInfoTip(WatchActivity activity, String content, boolean error) {
		activity.showMessage(content, error);
	}
	public static void showErrorTip(WatchActivity activity, String content, boolean error) {
		activity.showMessage(content, error);
	}
	/**
	 * show is passed straight to dismissProgressDialog.
	 */
	public static void updateLoadingState(WatchActivity activity, boolean show) {
		activity.dismissProgressDialog(show);
	}

}
