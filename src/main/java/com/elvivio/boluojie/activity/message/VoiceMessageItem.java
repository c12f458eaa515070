/*
 * Plays a voice message's recording and switches the bubble's icon to match. Taps go through
 * onClick, which calls playVoice or stopVoice depending on whether a player exists. playVoice
 * prepares a MediaPlayer asynchronously, and onPrepared starts it. Completion, a second tap or
 * onDetach all lead to stopVoice, which releases the player, clears the shared player and playing
 * fields, and shows the idle icon again.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.util.AppLogger;

import java.io.File;
import java.io.IOException;

/**
 * A voice message in a private chat. A tap on the bubble plays the recording (the local file when
 * it exists, otherwise its URL) and a second tap stops it; the base class marks a received one as
 * heard and shows its length.
 */
public class VoiceMessageItem extends MessageItem {
	private ImageView voiceIcon;
	private MediaPlayer player;
	/**
	 * Set in onPrepared and cleared in stopVoice; player stays non-null from playVoice until
	 * stopVoice.
	 */
	private boolean playing = false;

	public VoiceMessageItem(BaseApplication application, MessageInfo messageInfo, Context context) {
		super(application, messageInfo, context);
	}

	@Override
	protected void initViews() {
		View voiceView = inflater.inflate(R.layout.message_voice, null);
		messageContainer.addView(voiceView);
		voiceIcon = (ImageView) voiceView.findViewById(R.id.message_iv_voice);
		showIdleIcon();
	}

	@Override
	protected void bindContent() {
	}

	private void showIdleIcon() {
		voiceIcon.setImageResource(messageInfo.getSelf() ? R.drawable.voicerecord_right
				: R.drawable.voicerecord_left);
	}

	/**
	 * Returns the local file when it exists on disk, otherwise the message's file value; an empty
	 * result makes playVoice return without playing.
	 */
	private String getVoiceSource() {
		String path = messageInfo.getFilePath();
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			return path;
		}
		return messageInfo.getFile();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.message_layout_messagecontainer) {
			// A tap while the player is still preparing also counts as playing, so it stops
			// instead of opening a second player.
			if (playing || player != null) {
				stopVoice();
			} else {
				playVoice();
			}
		}
	}

	private void playVoice() {
		String source = getVoiceSource();
		if (TextUtils.isEmpty(source)) {
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(source);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Marks playback started so a later stop calls player.stop, and shows the stop
					// icon for the sender's side.
					mp.start();
					playing = true;
					voiceIcon.setImageResource(messageInfo.getSelf() ? R.drawable.voicerecord_stop_white
							: R.drawable.voicerecord_stop_black);
				}
			});
			// Preparation runs in the background; start happens only in onPrepared.
			player.prepareAsync();
		} catch (IOException | IllegalStateException e) {
			AppLogger.logError("VoiceMessageItem.playVoice " + e);
			// Releases the failed player and clears it so the next tap can retry.
			player.release();
			player = null;
		}
	}

	private void stopVoice() {
		if (player != null) {
			// A player that never started is released without stop.
			if (playing) {
				player.stop();
			}
			player.release();
			player = null;
		}
		playing = false;
		showIdleIcon();
	}

	@Override
	public void onDetach() {
		// Leaving the screen stops any playback and frees the player.
		stopVoice();
	}

	@Override
	public void onStatusChanged(int status) {
		setStatus(status);
	}
}
