/*
 * Shows and stores the send-related settings: switches for encryption, quick reply and the send
 * sound, a slider for the quick sphere alpha, and two bottom sheet dialogs for reply/forward
 * options and the choice of send sound. onIdlePrepare finds the views and attaches listeners, and
 * onIdleFinish fills them from SharePreferenceUtil, so it relies on the fields that onIdlePrepare
 * sets. Switch and reply/forward changes are written to preferences at once. The sound dialog
 * instead keeps a pending choice in sendSoundType and saves it only on confirm. Both dialogs are
 * built on first open and then reused.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.CheckBox;
import com.sd.quantum.email.widget.PointBar;
import com.sd.quantum.email.widget.Switch;

import unnamed.FolderUtils;
import unnamed.SoundUtils;

public class SendSettingActivity extends BaseActivity {

	private Switch swOpenEncrypt;
	private Switch swOpenQuickReply;
	private Switch swPlaySendSound;
	private TextView tvIdleAlpha;//透明度
	private PointBar pointBar;//透明度控置条
	private ImageView ivIdleAlpha;//透明度小球

	//回复转发信息后缀
	private View replyPreSuffixView;
	private BottomSheetDialog replyPreSuffixDialog;

	private CheckBox cbPreCh;
	private CheckBox cbPreEn;

	private CheckBox cbAppendSrc;
	private CheckBox cbAbortSrc;

	private CheckBox cbAppendAttachment;
	private CheckBox cbAbortAttachment;

	//发信音效
	private View soundLayout;
	private BottomSheetDialog soundDialog;
	private LinearLayout soundContainer;

	private TextView tv_send_sound;
	/**
	 * Sound id picked in the dialog but not yet saved; showSoundDialog overwrites it with the
	 * stored id on every open, and -100 is the same value initSendSoundCheckBox reads as "use the
	 * stored id".
	 */
	private int sendSoundType = -100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onIdlePrepare() {
		super.onIdlePrepare();
		setContentView(R.layout.activity_send_setting);

		// The row layouts share one listener, and the switch rows only toggle their switch, so the
		// write to preferences happens in switchListener, not here.
		findViewById(R.id.iv_send_setting_back).setOnClickListener(mainClickListener);
		findViewById(R.id.ll_reply_and_transmit).setOnClickListener(mainClickListener);
		findViewById(R.id.ll_open_encrypt).setOnClickListener(mainClickListener);
		findViewById(R.id.ll_show_quick_reply).setOnClickListener(mainClickListener);
		findViewById(R.id.ll_send_sound_play).setOnClickListener(mainClickListener);
		findViewById(R.id.ll_send_sound_select).setOnClickListener(mainClickListener);
		findViewById(R.id.ll_reply_formwork_manage).setOnClickListener(mainClickListener);

		swOpenEncrypt = (Switch) findViewById(R.id.sw_open_encrypt);
		swOpenQuickReply = (Switch) findViewById(R.id.sw_open_quick_reply);
		swPlaySendSound= (Switch) findViewById(R.id.sw_play_send_sound);
		tvIdleAlpha = (TextView) findViewById(R.id.tv_idle_alpha);
		pointBar = (PointBar) findViewById(R.id.pb_sphere_aipha);
		ivIdleAlpha = (ImageView) findViewById(R.id.iv_idle_alpha);
		tv_send_sound = (TextView) findViewById(R.id.tv_send_sound);

		swOpenEncrypt.setOnCheckedChangeListener(switchListener);
		swOpenQuickReply.setOnCheckedChangeListener(switchListener);
		swPlaySendSound.setOnCheckedChangeListener(switchListener);
	}

	@Override
	public void onIdleFinish() {
		super.onIdleFinish();
		swOpenEncrypt.setChecked(SharePreferenceUtil.isSendOpenEncrypt(this));
		swOpenQuickReply.setChecked(SharePreferenceUtil.isShowQuickReply(this));
		swPlaySendSound.setChecked(SharePreferenceUtil.isPlaySendSound(this));
		// The same alpha feeds the label and the ball, read as a percentage, e.g. 40 gives "40%"
		// and an image alpha of 0.4f.
		int alpha = SharePreferenceUtil.getQuickSphereAlpha(this);
		pointBar.setValue(alpha);
		tvIdleAlpha.setText(alpha + "%");
		ivIdleAlpha.setAlpha(alpha / 100f);
		// Each slider change is saved at once and mirrored in the label and the ball in the same
		// way as the initial value.
		pointBar.setListener(new PointBar.ValueChangeListener() {
			@Override
			public void onValueChanged(int value) {
				SharePreferenceUtil.setQuickSphereAlpha(SendSettingActivity.this, value);
				tvIdleAlpha.setText(value + "%");
				ivIdleAlpha.setAlpha(value / 100f);
			}
		});

		//初始化发信音效名称
		initSendSoundName();

	}

	/**
	 * Turns the stored sound id into its display name: -1 is the system sound and 1 to 4 the
	 * bundled sounds. Any other id leaves the text as it was.
	 */
	private void initSendSoundName(){
		int soundId= SharePreferenceUtil.getPlaySendSoundId(this);
		switch (soundId){
			case -1:
				tv_send_sound.setText(FolderUtils.getStringById(R.string.setting_send_system));
				break;
			case 1:
				tv_send_sound.setText("Simple");
				break;
			case 2:
				tv_send_sound.setText("Cuckoo");
				break;
			case 3:
				tv_send_sound.setText("Andes");
				break;
			case 4:
				tv_send_sound.setText("Victory");
				break;
		}
	}

	/**
	 * Shared by the three switches and picked by view id, so a user toggle and a row click both
	 * end up in the matching preference setter.
	 */
	public Switch.CompoundButtonOnCheckedChangeListener switchListener =
			new Switch.CompoundButtonOnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(Switch buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.sw_open_encrypt:
					SharePreferenceUtil.setSendOpenEncrypt(SendSettingActivity.this, isChecked);
					break;
				case R.id.sw_open_quick_reply:
					SharePreferenceUtil.setShowQuickReply(SendSettingActivity.this, isChecked);
					break;
				case  R.id.sw_play_send_sound:
					SharePreferenceUtil.setPlaySendSound(SendSettingActivity.this, isChecked);
					break;
			}
		}
	};

	/**
	 * The rows call toggle() on their switch so that tapping anywhere on the row acts like tapping
	 * the switch itself.
	 */
	public View.OnClickListener mainClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_send_setting_back:
					onBackPressed();
					break;
				case R.id.ll_reply_and_transmit:
					showReplyDialog();
					break;
				case R.id.ll_open_encrypt:
					swOpenEncrypt.toggle();
					break;
				case R.id.ll_show_quick_reply:
					swOpenQuickReply.toggle();
					break;
				case R.id.ll_send_sound_play:
					swPlaySendSound.toggle();
					break;
				case R.id.ll_send_sound_select:
					showSoundDialog();
					break;
				case R.id.ll_reply_formwork_manage:
					//发信模板管理
					Intent intent = new Intent(SendSettingActivity.this, ReplyFormActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

	/**
	 * Builds the reply/forward dialog once. Each row and its checkbox get the same listener, so
	 * tapping either chooses that option. The three preferences are read only here; afterwards the
	 * set* methods keep the boxes in step, because the reused dialog is not re-read when it opens
	 * again.
	 */
	private void initReplyDialog() {
		replyPreSuffixDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
		replyPreSuffixView = LayoutInflater.from(this).inflate(R.layout.bottom_reply_transmit_dialog, null);
		replyPreSuffixDialog.setContentView(replyPreSuffixView);

		//回复转发信息前缀
		replyPreSuffixView.findViewById(R.id.ll_pre_ch).setOnClickListener(replyClickListener);
		replyPreSuffixView.findViewById(R.id.ll_pre_en).setOnClickListener(replyClickListener);
		cbPreCh = (CheckBox) replyPreSuffixView.findViewById(R.id.cb_pre_ch);
		cbPreEn = (CheckBox) replyPreSuffixView.findViewById(R.id.cb_pre_en);
		cbPreCh.setOnClickListener(replyClickListener);
		cbPreEn.setOnClickListener(replyClickListener);

		//回复转发发送信息
		replyPreSuffixView.findViewById(R.id.ll_append_src).setOnClickListener(replyClickListener);
		replyPreSuffixView.findViewById(R.id.ll_abort_src).setOnClickListener(replyClickListener);
		cbAppendSrc = (CheckBox) replyPreSuffixView.findViewById(R.id.cb_append_src);
		cbAbortSrc = (CheckBox) replyPreSuffixView.findViewById(R.id.cb_abort_src);
		cbAppendSrc.setOnClickListener(replyClickListener);
		cbAbortSrc.setOnClickListener(replyClickListener);

		//回复转发附件
		replyPreSuffixView.findViewById(R.id.ll_append_attachment).setOnClickListener(replyClickListener);
		replyPreSuffixView.findViewById(R.id.ll_abort_attachment).setOnClickListener(replyClickListener);
		cbAppendAttachment = (CheckBox) replyPreSuffixView.findViewById(R.id.cb_append_attachment);
		cbAbortAttachment = (CheckBox) replyPreSuffixView.findViewById(R.id.cb_abort_attachment);
		cbAppendAttachment.setOnClickListener(replyClickListener);
		cbAbortAttachment.setOnClickListener(replyClickListener);

		replyPreSuffixView.findViewById(R.id.tv_dismiss).setOnClickListener(replyClickListener);
		String pre = SharePreferenceUtil.getReplyTransmitPre(this);
		boolean src = SharePreferenceUtil.isSendAppendSrcMessage(this);
		boolean attachment = SharePreferenceUtil.isRtAppendAttachment(this);
		changePreChecked(pre);
		changeAppendChecked(src);
		changeAppendAttachment(attachment);
	}

	/**
	 * Every LinearLayout child of the container becomes a sound option row. clearSoundCheckBox
	 * relies on each such row holding its CheckBox at child index 1. Tapping v_head closes the
	 * sheet the same way as cancel.
	 */
	private void initSoundDialog(){
		soundDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
		soundLayout = LayoutInflater.from(this).inflate(R.layout.bottom_msg_sound_dialog, null);
		soundDialog.setContentView(soundLayout);

		soundContainer = (LinearLayout) soundLayout.findViewById(R.id.ll_sound_container);
		int containerIndex, childCount = soundContainer.getChildCount();
		for (containerIndex = 0; containerIndex < childCount; containerIndex++) {
			View view = soundContainer.getChildAt(containerIndex);
			if (view instanceof LinearLayout) {
				view.setOnClickListener(soundClickListener);
			}
		}

		soundLayout.findViewById(R.id.tv_sound_cancel).setOnClickListener(soundClickListener);
		soundLayout.findViewById(R.id.tv_sound_confirm).setOnClickListener(soundClickListener);
		soundLayout.findViewById(R.id.v_head).setOnClickListener(soundClickListener);

	}

	/**
	 * An index of -100 means "show the stored sound"; any other index is used as the sound id
	 * itself. All boxes are cleared first, so an unknown id leaves none checked.
	 */
	private void initSendSoundCheckBox(int index){
		int soundId=index;
		switch (index){
			case -100:
				soundId= SharePreferenceUtil.getPlaySendSoundId(this);
				break;
		}

		clearSoundCheckBox();
		switch (soundId){
			case -1:
				((CheckBox) soundContainer.findViewById(R.id.cb_sound_system)).setChecked(true);
				break;
			case 1:
				((CheckBox) soundContainer.findViewById(R.id.cb_sound_simple)).setChecked(true);
				break;
			case 2:
				((CheckBox) soundContainer.findViewById(R.id.cb_sound_cuckoo)).setChecked(true);
				break;
			case 3:
				((CheckBox) soundContainer.findViewById(R.id.cb_sound_andes)).setChecked(true);
				break;
			case 4:
				((CheckBox) soundContainer.findViewById(R.id.cb_sound_victory)).setChecked(true);
				break;
		}

	}

	/**
	 * The dialog is created lazily on the first tap and kept, so its views and listeners are set
	 * up only once.
	 */
	private void showReplyDialog() {
		if (replyPreSuffixDialog == null) {
			initReplyDialog();
		}
		replyPreSuffixDialog.show();
	}

	private void showSoundDialog(){
		if(soundDialog==null){
			initSoundDialog();
		}
		// Resetting the pending id here drops an unconfirmed preview. For example, stored 2, tap
		// Andes (3), cancel, reopen: sendSoundType is 2 again and Cuckoo is checked.
		sendSoundType = SharePreferenceUtil.getPlaySendSoundId(this);
		initSendSoundCheckBox(-100);
		soundDialog.show();
	}

	/**
	 * Cancel and the header close the sheet without saving. Confirm stores sendSoundType and
	 * refreshes the label. Any other view is treated as a sound row: it sets the pending id, plays
	 * a preview and moves the check mark.
	 */
	public View.OnClickListener soundClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.v_head:
				case R.id.tv_sound_cancel:
					if(soundDialog!=null){
						soundDialog.dismiss();
					}
					break;
				case R.id.tv_sound_confirm:
					// Clearing the boxes is harmless here, because showSoundDialog checks them
					// again from the stored id on the next open.
					clearSoundCheckBox();
					SharePreferenceUtil.setPlaySendSoundId(SendSettingActivity.this,sendSoundType);
					if(soundDialog!=null){
						soundDialog.dismiss();
					}
					initSendSoundName();
					break;
				default:
					// The boxes are cleared before the row is matched; each matched case then
					// checks its own box through initSendSoundCheckBox.
					clearSoundCheckBox();
					switch (v.getId()){
						case R.id.ll_sound_simple:
							sendSoundType=1;
							SoundUtils.playSound(SendSettingActivity.this, R.raw.simple);
							initSendSoundCheckBox(sendSoundType);
							break;
						case R.id.ll_sound_cuckoo:
							sendSoundType=2;
							SoundUtils.playSound(SendSettingActivity.this, R.raw.cuckoo);
							initSendSoundCheckBox(sendSoundType);
							break;
						case R.id.ll_sound_andes:
							sendSoundType=3;
							SoundUtils.playSound(SendSettingActivity.this, R.raw.andes);
							initSendSoundCheckBox(sendSoundType);
							break;
						case R.id.ll_sound_victory:
							sendSoundType=4;
							SoundUtils.playSound(SendSettingActivity.this, R.raw.victory);
							initSendSoundCheckBox(sendSoundType);
							break;
						case R.id.ll_sound_system:
							// The system sound uses -1 as its id, the same value initSendSoundName
							// and initSendSoundCheckBox map to the system entry.
							sendSoundType=-1;
							SoundUtils.playSound(SendSettingActivity.this, -1);
							initSendSoundCheckBox(sendSoundType);
							break;
					}
					break;
			}
		}
	};

	/**
	 * Does nothing until initSoundDialog has created soundContainer. Unchecks the box at child
	 * index 1 of every LinearLayout row.
	 */
	private void clearSoundCheckBox(){
		if(soundContainer != null){
			int containerIndex, childCount = soundContainer.getChildCount();
			for (containerIndex = 0; containerIndex < childCount; containerIndex++) {
				View child = soundContainer.getChildAt(containerIndex);
				if (child instanceof LinearLayout) {
					((CheckBox)(((LinearLayout)child).getChildAt(1))).setChecked(false);
				}
			}
		}
	}


	/**
	 * Each row id and its checkbox id fall through to the same action. The options come in pairs,
	 * and each set* call checks one box of its pair and unchecks the other.
	 */
	public View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_dismiss:
					replyPreSuffixDialog.dismiss();
					break;
				case R.id.ll_pre_ch:
				case R.id.cb_pre_ch:
					setSendPre("CH");
					break;
				case R.id.ll_pre_en:
				case R.id.cb_pre_en:
					setSendPre("EN");
					break;
				case R.id.ll_append_src:
				case R.id.cb_append_src:
					setAppendSrc(true);
					break;
				case R.id.ll_abort_src:
				case R.id.cb_abort_src:
					setAppendSrc(false);
					break;
				case R.id.ll_append_attachment:
				case R.id.cb_append_attachment:
					setAppendAttachment(true);
					break;
				case R.id.ll_abort_attachment:
				case R.id.cb_abort_attachment:
					setAppendAttachment(false);
					break;
			}
		}
	};

	/**
	 * Saves first and then updates the boxes, so what is shown matches what is stored.
	 */
	private void setSendPre(String pre) {
		SharePreferenceUtil.setReplyTransmitPre(this, pre);
		changePreChecked(pre);
	}

	private void setAppendSrc(boolean src) {
		SharePreferenceUtil.setSendAppendSrcMessage(this, src);
		changeAppendChecked(src);
	}

	private void setAppendAttachment(boolean attachment) {
		SharePreferenceUtil.setRtAppendAttachment(this, attachment);
		changeAppendAttachment(attachment);
	}

	/**
	 * Only the exact string "CH" checks the Chinese prefix. Any other value, null included, checks
	 * EN, e.g. a stored "EN" or a missing value both show EN.
	 */
	private void changePreChecked(String pre) {
		if ("CH".equals(pre)) {
			cbPreCh.setChecked(true);
			cbPreEn.setChecked(false);
		} else {
			cbPreCh.setChecked(false);
			cbPreEn.setChecked(true);
		}
	}

	/**
	 * The two source boxes always hold opposite states, so exactly one of them is checked.
	 */
	private void changeAppendChecked(boolean src) {
		cbAbortSrc.setChecked(!src);
		cbAppendSrc.setChecked(src);
	}

	/**
	 * Works the same way for attachments: append is checked when the argument is true, and abort
	 * is checked when it is false.
	 */
	private void changeAppendAttachment(boolean attachment) {
		cbAppendAttachment.setChecked(attachment);
		cbAbortAttachment.setChecked(!attachment);
	}
}
