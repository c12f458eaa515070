/*
 * Shows seven notification settings as check boxes and sends each change to the server. init sets
 * every box from mApplication.mUserInfo.getSetting() and only then sets initialized. The listeners
 * attached in initEvents are already active during init, and without the flag each setChecked
 * there would send a request. After that, a toggle sends the setting's key with "1" or "0" through
 * sendDataNoBlock and updates the in-memory setting. Sound and vibration changes are also saved to
 * Prefs.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SetSoundActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox soundBox, vibrationBox, followBox, quanCommentBox, activeInviteBox, disturbBox,liveBox;
	/**
	 * Passed as the request code to sendDataNoBlock; onDataRecv does nothing with replies.
	 */
	private final int defaultFlag = 1;
	/**
	 * Stays false while init restores the boxes, so those programmatic changes are not sent back
	 * to the server.
	 */
	private boolean initialized = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_notify);
		initTitle(getResources().getStringArray(R.array.set_sound_activity_title)); 
		initViews();
		initEvents();
		init();
	} 
	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {

	}

	@Override
	protected void initViews() {
		soundBox = (CheckBox) findViewById(R.id.cb_sound);
		vibrationBox = (CheckBox) findViewById(R.id.cb_vibration);
		followBox = (CheckBox) findViewById(R.id.cb_followed);
		quanCommentBox = (CheckBox) findViewById(R.id.cb_quan);
		activeInviteBox = (CheckBox) findViewById(R.id.cb_active_invite);
		disturbBox = (CheckBox) findViewById(R.id.cb_message);
		liveBox = (CheckBox) findViewById(R.id.cb_live);
	}
	@Override
	protected void initEvents() {
		soundBox.setOnCheckedChangeListener(this);
		vibrationBox.setOnCheckedChangeListener(this);
		followBox.setOnCheckedChangeListener(this);
		quanCommentBox.setOnCheckedChangeListener(this);
		activeInviteBox.setOnCheckedChangeListener(this);
		disturbBox.setOnCheckedChangeListener(this);
		liveBox.setOnCheckedChangeListener(this);
	}
	@Override
	protected void init() {
		// Each setChecked here fires onCheckedChanged, which returns early because initialized is
		// still false.
		soundBox.setChecked(mApplication.mUserInfo.getSetting().isSound());
		vibrationBox.setChecked(mApplication.mUserInfo.getSetting().isVibration());
		followBox.setChecked(mApplication.mUserInfo.getSetting().isFollow());
		quanCommentBox.setChecked(mApplication.mUserInfo.getSetting().isQuan_comment());
		activeInviteBox.setChecked(mApplication.mUserInfo.getSetting().isActive_invite());
		disturbBox.setChecked(mApplication.mUserInfo.getSetting().isDisturb());
		liveBox.setChecked(mApplication.mUserInfo.getSetting().isLive());
		initialized = true;
	}
	/**
	 * Maps a box state to the server's flag text: true gives "1" and false gives "0".
	 */
	private String toFlag(boolean flag) {
		return flag ? "1" : "0";
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppLogger.logInfo("onCheckedChanged = " + buttonView);
		if (initialized) {
			// The branch is chosen by comparing the changed view against each box field. For
			// example, unchecking soundBox sends "sound=0", sets the setting's sound to false, and
			// stores false under "user_setting_sound".
			if (buttonView == soundBox) {
				uploadNextImage("sound", toFlag(isChecked));
				mApplication.mUserInfo.getSetting().setSound(isChecked);
				Prefs.putBoolean("user_setting_sound", isChecked);
			} else if (buttonView == vibrationBox) {
				uploadNextImage("vibration", toFlag(isChecked));
				mApplication.mUserInfo.getSetting().setVibration(isChecked);
				Prefs.putBoolean("user_setting_vibration", isChecked);
			} else if (buttonView == followBox) {
				uploadNextImage("follow", toFlag(isChecked));
				mApplication.mUserInfo.getSetting().setFollow(isChecked);
			} else if (buttonView == quanCommentBox) {
				uploadNextImage("quan_comment", toFlag(isChecked));
				mApplication.mUserInfo.getSetting().setQuan_comment(isChecked);
			} else if (buttonView == activeInviteBox) {
				uploadNextImage("active_invite", toFlag(isChecked));
				mApplication.mUserInfo.getSetting().setActive_invite(isChecked);
			} else if (buttonView == disturbBox) {
				uploadNextImage("disturb", toFlag(isChecked));
				mApplication.mUserInfo.getSetting().setDisturb(isChecked);
			} else if (buttonView == liveBox) {
				uploadNextImage("live", toFlag(isChecked));
				mApplication.mUserInfo.getSetting().setLive(isChecked);
			}
		}
	}

	/**
	 * Sends one "key=value" pair per call to "user/edit_user_setting", so each toggle is a
	 * separate request.
	 */
	private void uploadNextImage(String key, String val) {
		sendDataNoBlock("user/edit_user_setting", key + "=" + val, defaultFlag);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
