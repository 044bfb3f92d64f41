/*
 * Lets the user send the app's pending crash logs to the developers by email. In onIdlePrepare the
 * layout is set, and two phrases in the explanatory text become blue links that open the developer
 * and phone-type screens. onClick routes the back and upload buttons. Uploading zips the external
 * log folder into a timestamped archive under the app's data directory, then sends an unencrypted
 * mail with that archive attached to every configured feedback address on a new thread. Only a
 * successful send deletes the log folder and the archive folder, so a failed send leaves the logs
 * in place for another try.
 */
package com.sd.quantum.email.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.EmailApplication;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.kit.Draft;
import com.sd.quantum.email.kit.EmailKit;
import com.sd.quantum.email.kit.SMTPService;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ActivityLinkSpan;
import unnamed.TimeUtil;
import unnamed.LanguageUtil;
import unnamed.UuidUtil;
import unnamed.FileOpenUtil;
import unnamed.LocalDataHelper;

/**
 * 将未上传的崩溃日志主动上传给开发者
 */
public class CipherLogUploadActivity extends BaseActivity {
	/**
	 * Explanatory text whose two phrases are turned into links in onIdlePrepare.
	 */
	private TextView tvDeveloperAndPhone;

	/**
	 * Finds the first occurrence of each phrase in the view's current text and covers it with a
	 * span that opens its activity. Both phrases must appear in that text, since their indexOf
	 * results become the span bounds. For example, if text1 starts at 5 and is 4 characters long,
	 * the first span covers 5 to 9.
	 */
	private void setTextSpan(Context context, TextView textView, String text1,
			String text2) {
		String allText = textView.getText().toString();
		SpannableStringBuilder style = new SpannableStringBuilder(textView
				.getText().toString());
		int textIndex1 = allText.indexOf(text1);
		int textIndex1End = textIndex1 + text1.length();
		int textIndex2 = allText.indexOf(text2);
		int textIndex2End = textIndex2 + text2.length();
		ActivityLinkSpan linkSpan1 = new ActivityLinkSpan(context,
				Color.BLUE, DeveloperActivity.class);
		ActivityLinkSpan linkSpan2 = new ActivityLinkSpan(context,
				Color.BLUE, PhoneTypeActivity.class);
		style.setSpan(linkSpan1, textIndex1, textIndex1End,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		style.setSpan(linkSpan2, textIndex2, textIndex2End,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(style);
		// 去掉点击后的高亮背景
		textView.setHighlightColor(0);
		// 将用户移动方法设置为LinkMovementMethod，用于检测在TextView中用户是否有点击链接。
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void uploadDebugInfo() {
		// Logs are read from the external files/log folder, and the archive is written under the
		// app's private data folder with a time-based file name.
		final String downloadFile = Environment.getDataDirectory().getPath();
		final String fromPath = "/sdcard/Android/data/" + getPackageName()
				+ "/files/log/";
		final String toPath = downloadFile + "/data/" + getPackageName()
				+ "/cipher_log_zip/";
		final String toFile = toPath + "cipherlog" + "-"
				+ TimeUtil.getFileNameTime() + ".zip";
		// The archive folder must exist before zipping; if it can't be created, the upload stops
		// with a message.
		File file = new File(toPath);
		if (!file.exists()) {
			boolean ret = file.mkdirs();
			if (!ret) {
				showMessage(getResources().getString(R.string.common_create_folder_failed), false);
				return;
			}
		}
		// A compression failure also ends the upload before any mail is built.
		try {
			FileOpenUtil.zipFolder(fromPath, toFile);
		} catch (Exception e) {
			e.printStackTrace();
			showMessage(getResources().getString(R.string.common_compress_file_failed), false);
			return;
		}
		// The mail body holds one line each for the account, a fixed crash_log description, the
		// send time and the archive path, followed by the device details.
		String[] feedbackAddresses = getResources().getStringArray(R.array.feedback_address);
		List<String> textList = new ArrayList<>();
		String userName = SharePreferenceUtil
				.getUserAccount(this);
		textList.add(getResources().getString(R.string.setting_upload_user_name)
				+ SharePreferenceUtil.getUserAccount(this));
		textList.add(getResources().getString(R.string.setting_upload_other_description)
				+ "crash_log");
		textList.add(getResources().getString(R.string.setting_upload_time) + TimeUtil.getCurrentTime());
		textList.add(getResources().getString(R.string.setting_upload_log_path)
				+ toFile);
		final List<String> devicesInformation = LanguageUtil.getDeviceInfo();
		textList.addAll(devicesInformation);
		final String content = LocalDataHelper.joinLines(textList);
		// 先发邮件
		final Draft draft = new Draft();
		draft.setSubject(getResources().getString(R.string.setting_upload_feedback) + userName);
		draft.setxQuantumUUID(UuidUtil.randomUuid());
		draft.setText(content);
		// Addresses go into a set, so an address listed twice in the resource gets one copy.
		Set<String> set = new HashSet<>();
		for (String address : feedbackAddresses) {
			set.add(address);
		}
		draft.setTo(set);
		draft.setEncrypt(false);
		draft.setNickname(getResources().getString(R.string.setting_upload_user_log) + userName);
		List<File> fileList = new ArrayList<>();
		File tempZipFile = new File(toFile);
		fileList.add(tempZipFile);
		draft.setAttachmentList(fileList);
		// The progress dialog stays up until one of the send callbacks dismisses it.
		showProgressDialog2(this, getResources().getString(R.string.setting_upload_log_uploading), false, false);
		// Sending starts on a new thread so the mail work does not block the UI thread; the draft
		// and both paths are captured as finals.
		new Thread() {
			@Override
			public void run() {
				super.run();
				SMTPService emailKit = EmailKit
						.useSMTPService(EmailApplication.getConfig());
				emailKit.send(draft, new EmailKit.GetSendCallback() {
					@Override
					public void onFailure(String msg) {
						dismissProgressDialog(true);
						// An Invalid Addresses failure gets the mailbox-format hint in front of
						// the raw message; any other failure shows the message as it is.
						if ("Invalid Addresses".equals(msg)) {
							showMessage(getResources().getString(R.string.tips_mailbox_format_incorrect) + ": " + msg,
									true);
						} else {
							showMessage(msg, true);
						}
					}

					@Override
					public void onSuccess() {
						dismissProgressDialog(true);
						showMessage(
								getResources().getString(R.string.common_has_been_sent),
								true);
						// 清空日志
						try {
							File fileLog = new File(fromPath);
							FileOpenUtil.deleteFile(fileLog);
							File fileZip = new File(toPath);
							FileOpenUtil.deleteFile(fileZip);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onIdleFinish() {
		super.onIdleFinish();
	}

	@Override
	public void onIdlePrepare() {
		super.onIdlePrepare();
		// 设置Activity的布局文件
		setContentView(R.layout.activity_cipher_log_upload);
		// 将返回按钮关联到按钮点击事件
		findViewById(R.id.iv_upload_log_back).setOnClickListener(this);
		// 将上传按钮关联到按钮点击事件
		findViewById(R.id.tv_upload).setOnClickListener(this);
		// 获取关于团队和手机型号的文本框，设置其前景色为蓝色，并且当用户点击文本时可打开其指定Activity显示相应信息
		tvDeveloperAndPhone = (TextView) findViewById(R.id.tv_developer_and_phone);
		setTextSpan(
				this,
				tvDeveloperAndPhone,
				getResources().getString(
						R.string.setting_upload_log_demand_mail),
				getResources().getString(
						R.string.setting_upload_log_demand_info));
	}

	@Override
	public void onClick(View view) {
		// 如果点击的是返回按钮则结束该Activity，如果点击的是上传按钮则上传崩溃日志至开发者邮箱
		switch (view.getId()) {
		case R.id.iv_upload_log_back:
			onBackPressed();
			break;
		case R.id.tv_upload:
			uploadDebugInfo();
			break;
		default:
			break;
		}
	}
}
