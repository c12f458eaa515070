/*
 * Wraps a full-screen Dialog that records an MP3 while the user holds the hint text, then offers
 * redo and confirm buttons. A press creates an Mp3Recorder and a background thread that advances
 * the elapsed time every 200 ms and posts updates to uiHandler, which redraws the level image and
 * the timer. Releasing, or reaching 60 seconds, stops the recorder. recordState is the flag both
 * threads read to end the loop. Callers read the result through getRecordedPath and
 * getRecordSeconds.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.utils.CommonUtils;

import java.io.IOException;

/**
 * 录音dialog
 */
public class VoiceRecordDialog implements View.OnClickListener, View.OnTouchListener {
	
	private static final int MSG_TIME_UP = 0;
	private static final int MSG_UPDATE = 1;
	
	private Context context;
	private Dialog dialog;
	private ImageView voiceImage;
	private TextView timerText;
	private TextView hintText;
	private Button negButton, posButton;
	private LinearLayout bottomLayout;
	
	/**
	 * 0 means idle and 1 means recording. The background loop runs only while it is 1, and
	 * stopRecording acts only when it is 1.
	 */
	private int recordState = 0;///0未开始 1开始
	private float recordSeconds = 0.0f;
	private double voiceValue = 0.0f;//实时振幅
	private com.buihha.audiorecorder.Mp3Recorder recorder;//录音
	/**
	 * Stays empty until a recording of at least one second stops, and keeps the previous path when
	 * a later recording is too short.
	 */
	private String recordedPath = "";
	private Thread recordThread;//录音线程
	private String fileName;
	
	public VoiceRecordDialog(Context mContext) {
		this.context = mContext;
		
	}
	
	@SuppressWarnings("deprecation")
	public void show() {
		// The window and views are built once and reused on later calls, while the listeners and
		// the text size are applied again on every call.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.DialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置window属性
			dialog.setContentView(R.layout.utils_record_dialog);
			voiceImage = (ImageView) dialog.findViewById(R.id.record_dialog_img);
			hintText = (TextView) dialog.findViewById(R.id.record_dialog_txt);
			timerText = (TextView) dialog.findViewById(R.id.tv_timing);
			bottomLayout = (LinearLayout) dialog.findViewById(R.id.linear_bottom);
			negButton = (Button) dialog.findViewById(R.id.btn_neg);
			posButton = (Button) dialog.findViewById(R.id.btn_pos);
		}
		
		hintText.setOnTouchListener(this);
		negButton.setOnClickListener(this);
		posButton.setOnClickListener(this);
		hintText.setTextSize(14);
		dialog.show();
	}
	
	/**
	 * State 1 restores the idle look: the still image, the hold prompt and a hidden timer. 0 and
	 * any other value show the recording look with the timer visible.
	 */
	private void updateState(int state) {
		switch (state) {
		case 1:
			voiceImage.setImageResource(R.drawable.record_animate_00);
			hintText.setText("按住录制语音");
			timerText.setVisibility(View.INVISIBLE);
			break;

		case 0:
		default:
			voiceImage.setImageResource(R.drawable.record_animate_01);
			hintText.setText("松开停止录音");
			timerText.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Clearing recordState ends the background loop at its next check. A recording under one
	 * second shows a toast and leaves recordedPath as it was, but the recorder is stopped in both
	 * cases.
	 */
	private void stopRecording() throws IOException  {
		hintText.setText("按住录制语音");
		if (recordState == 1) {
			recordState = 0;
			if (recordSeconds < 1) {
				showToast("时间太短  录音失败");
			}else {
				recordedPath = recorder.getFilePath();
			}
			recorder.stopRecording();
		}
	}
	
	private Runnable recordTask = new Runnable() {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			recordSeconds = 0.0f;
			boolean isBreak = false;
			while (recordState == 1 && !isBreak) {

				// Each pass adds 0.2 s and sleeps 200 ms, so about 300 passes reach 60 s. At that
				// point MSG_TIME_UP is posted once and the loop exits.
				if (recordSeconds >= 60.0f) {
					uiHandler.sendEmptyMessage(MSG_TIME_UP);
					isBreak = true;
				} else {
					try {
						recordSeconds += 0.2;
						voiceValue = recorder.getVolume();
						uiHandler.sendEmptyMessage(MSG_UPDATE);
						Thread.currentThread().sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// The thread clears its own reference when it ends, so a later press starts a fresh
			// thread through startRecording.
			recordThread.interrupt();
			recordThread = null;
		}
	};
	
	@SuppressWarnings("unused")
	public Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_UP:
				showToast("录音超过60s,已自动保存");
				try {
					stopRecording();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case MSG_UPDATE:
				updateVoiceImage();
				updateTimer();
				break;
			default:
				break;
			}
		}
	};
	
	private void updateTimer() {
		// The float seconds are truncated, e.g. 12.8 is shown as 12/60".
		timerText.setText((int) recordSeconds +"/60\"");
	}
	
	void updateVoiceImage() {
		AppLogger.logInfo("voiceValue= "+voiceValue);
		// Each band above 2800 is 141 wide up to 4492, which maps the volume onto frames 01
		// through 14. Example: 3000 is above 2941 and at most 3082, so frame 03 shows.
		if (voiceValue <= 2800) {
			voiceImage.setImageResource(R.drawable.record_animate_01);
		} else if ((voiceValue > 2800) && (voiceValue <= 2941)) {
			voiceImage.setImageResource(R.drawable.record_animate_02);
		} else if ((voiceValue > 2941) && (voiceValue <= 3082)) {
			voiceImage.setImageResource(R.drawable.record_animate_03);
		} else if ((voiceValue > 3082) && (voiceValue <= 3223)) {
			voiceImage.setImageResource(R.drawable.record_animate_04);
		} else if ((voiceValue > 3223) && (voiceValue <= 3364)) {
			voiceImage.setImageResource(R.drawable.record_animate_05);
		} else if ((voiceValue > 3364) && (voiceValue <= 3505)) {
			voiceImage.setImageResource(R.drawable.record_animate_06);
		} else if ((voiceValue > 3505) && (voiceValue <= 3646)) {
			voiceImage.setImageResource(R.drawable.record_animate_07);
		} else if ((voiceValue > 3646) && (voiceValue <= 3787)) {
			voiceImage.setImageResource(R.drawable.record_animate_08);
		} else if ((voiceValue > 3787) && (voiceValue <= 3928)) {
			voiceImage.setImageResource(R.drawable.record_animate_09);
		} else if ((voiceValue > 3928) && (voiceValue <= 4069)) {
			voiceImage.setImageResource(R.drawable.record_animate_10);
		} else if ((voiceValue > 4069) && (voiceValue <= 4210)) {
			voiceImage.setImageResource(R.drawable.record_animate_11);
		} else if ((voiceValue > 4210) && (voiceValue <= 4351)) {
			voiceImage.setImageResource(R.drawable.record_animate_12);
		} else if ((voiceValue > 4351) && (voiceValue <= 4492)) {
			voiceImage.setImageResource(R.drawable.record_animate_13);
		} else if (voiceValue > 4492) {
			voiceImage.setImageResource(R.drawable.record_animate_14);
		}
	}
	
	void showToast(String msg) {
		// Builds a centered custom toast with a fixed icon above white 14sp text on the record
		// background. It is used for both the too-short message and the time-up message.
		Toast toast = new Toast(context);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(30, 30, 30, 30);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(context);
		mTv.setText(msg);
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private void startRecording() {
		recordThread = new Thread(recordTask);
		recordThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_neg:
			// Redo hides the buttons, shows the hold prompt again and resets the image and the
			// timer, so the user can press to record again.
			bottomLayout.setVisibility(View.GONE);
			hintText.setVisibility(View.VISIBLE);
			voiceImage.setImageResource(R.drawable.record_animate_00);
			timerText.setText("0''");
			updateState(1);
			break;
		case R.id.btn_pos:
			// Confirm resets the same views and closes the dialog, and recordedPath is left for
			// the caller to read.
			bottomLayout.setVisibility(View.GONE);
			hintText.setVisibility(View.VISIBLE);
			voiceImage.setImageResource(R.drawable.record_animate_00);
			timerText.setText("0''");
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	public String getRecordedPath() {
		return recordedPath;
	}

	public void setRecordedPath(String recordedPath) {
		this.recordedPath = recordedPath;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording starts only on a press of the hint text while idle. The file name joins
			// the current time in milliseconds with the result of CommonUtils.randomDigits(3).
			if (recordState == 0 && v.getId() == R.id.record_dialog_txt) {
				hintText.setText("松开停止录音");
				fileName = System.currentTimeMillis()+ CommonUtils.randomDigits(3);
				recorder = new com.buihha.audiorecorder.Mp3Recorder(CacheDirs.getTmpDir(), fileName);
				recorder.setRecorderListener(new com.buihha.audiorecorder.Mp3Recorder.RecorderListener() {
					@Override
					public void onPermissionDenied() {
						new CustomAlertDialog(context).centerMessage().setTitle("提示").setMessage("录音权限被关闭，请开启！！").show();
					}
				});
				// Must be set before startRecording, or the loop would see 0 and exit at once. If
				// the call below throws, the state is reset and no thread is started.
				recordState = 1;
				try {
					recorder.startRecording();
				} catch (IOException e) {
					e.printStackTrace();
					recordState = 0;
					hintText.setText("按住录制语音");
					break;
				}
				startRecording();
				updateState(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		// Any release or cancel runs stopRecording, which only resets the prompt when nothing was
		// recording. The hint is then swapped for the redo and confirm buttons.
		case MotionEvent.ACTION_CANCEL:
			try {
				stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bottomLayout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Returning true consumes the press, so the matching ACTION_UP reaches this listener.
		return true;
	}

	public int getRecordSeconds() {
		// Never returns 0, because anything under one second counts as 1; 0.6 gives 1 and 5.8
		// gives 5.
		return (int) recordSeconds == 0 ? 1 : (int) recordSeconds;
	}
}
