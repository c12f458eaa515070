/*
 * Runs a modal dialog that records a voice clip of up to 60 seconds, plays it back with pause and
 * resume, allows re-recording, and hands the encoded clip to the hosting ChatActivity. The mStatus
 * field drives everything: onClick and the handler change it, and refreshView redraws the labels,
 * progress ring and volume icons from it. Two background threads tick every 100 ms, one while
 * recording and one while playing. They advance shared second counters and post messages to the
 * handler, so state changes and view updates happen on the handler's thread. A recording must be
 * finished through saveRecord before the clip can be played or sent, since only saveRecord sets
 * the path and the encoded data.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.common.BytesFetcher;
import com.elvivio.boluojie.common.FileUtils2;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.utils.AudioRecorder;
import com.elvivio.boluojie.utils.CommonUtils;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;

import java.io.IOException;

public class ToolRecordDialog extends Dialog implements View.OnClickListener {

    /**
     * The two recording states split a recording at 30 seconds, and only the later one lets the
     * main button end it. END means a clip exists and can be played, sent or replaced.
     */
    public enum RecordStatus {

        INIT, RECORDING_LESS_30, RECORDING_MORE_30, END, PLAYING, PAUSE

    }

    private ToolRecordView mRecordView;
    private ImageButton mCloseIb;
    private TextView mMainOperateTv;
    private TextView mSecondTv;
    private FrameLayout mRecordFl;
    private LinearLayout mOperateLl;
    private LinearLayout mRecordCompleteLl;
    private LinearLayout mReRecordLl;
    private ImageView mLeftVolumeIv;
    private ImageView mRightVolumeIv;
    private MessageInfo message;
    /**
     * This is cast to ChatActivity for toasts and for sending, so the dialog works only when that
     * activity is its context.
     */
    private Context context;

    private RecordStatus mStatus = RecordStatus.INIT;
    private AudioRecorder mRecorder;
    private String mRecordFileName;

    /**
     * The record thread advances this by 0.1 every 100 ms, so about 600 ticks reach the 60-second
     * limit.
     */
    private float mRecordSeconds = 0;
    /**
     * The play loop advances this by 0.1 per 100 ms tick, counting from its own sleeps rather than
     * from the player position.
     */
    private float mPlaySeconds = 0;
    /**
     * Holds the latest value from the recorder's getAmplitude, which updateVolumeIcons reads to
     * pick an icon level.
     */
    private double mAmplitude = 0;
    /**
     * The close button sets this, and so does the record loop when it exits. While it is true the
     * loop stops, so re-record clears it before starting again.
     */
    private boolean mIsFinishRecord = false;
    /**
     * Only the close button sets this, and once it is true the play loop exits.
     */
    private boolean mIsFinishPlay = false;
    private Thread mRecordThread;
    private String mVoicePath;
    private String mVoiceData;
    private MediaPlayer mMediaPlayer;
    /**
     * True from a successful prepare until stopPlayback or re-record. Pause leaves it true, so
     * playRecord then only resumes the existing player.
     */
    private boolean isPlaying;
    private boolean isPaused;
    private Thread mPlayThread;

    private int mPlayVolume;

    public ToolRecordDialog(Context context, MessageInfo msg) {
        super(context, R.style.MyDialog);
        // Back presses do not dismiss the dialog, which leaves the close button as the exit that
        // also stops the recorder and player.
        setCancelable(false);
        this.message = msg;
        this.context = context;
        setContentView(R.layout.dialog_tool_record);
        findViews();
        bindListeners();
        setup();
    }

    private void findViews() {
        mRecordView = (ToolRecordView) findViewById(R.id.v_record);
        mCloseIb = (ImageButton) findViewById(R.id.ib_close);
        mMainOperateTv = (TextView) findViewById(R.id.tv_mainOperate);
        mSecondTv = (TextView) findViewById(R.id.tv_second);
        mRecordFl = (FrameLayout) findViewById(R.id.fl_record);
        mOperateLl = (LinearLayout) findViewById(R.id.ll_operate);
        mRecordCompleteLl = (LinearLayout) findViewById(R.id.ll_recordComplete);
        mReRecordLl = (LinearLayout) findViewById(R.id.ll_reRecord);
        mLeftVolumeIv = (ImageView) findViewById(R.id.iv_leftVolume);
        mRightVolumeIv = (ImageView) findViewById(R.id.iv_rightVolume);
    }

    private void bindListeners() {
        mCloseIb.setOnClickListener(this);
        mMainOperateTv.setOnClickListener(this);
        mRecordCompleteLl.setOnClickListener(this);
        mReRecordLl.setOnClickListener(this);
    }

    private void setup() {
        refreshView();
    }

    /**
     * Runs on the thread that built the dialog and receives ticks from the worker threads: 0 means
     * the limit was reached, 1 is a recording tick, and 2 is a playback tick.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The record loop sends this once at 60 seconds. It forces END and saves the clip as
            // if the user had ended it.
            case 0:
                mStatus = RecordStatus.END;
                ((ChatActivity) context).showToast("已到最大录音时间60s");
                saveRecord();
                break;
            case 1:
                // A tick can arrive after recording has ended, and ignoring it keeps END or
                // PLAYING from being overwritten.
                if (!isRecording())
                    break;
                // For example, at 29.9 s the state stays RECORDING_LESS_30, and from 30.0 s it
                // becomes RECORDING_MORE_30, which enables the end button.
                if (mRecordSeconds < 30)
                    mStatus = RecordStatus.RECORDING_LESS_30;
                else
                    mStatus = RecordStatus.RECORDING_MORE_30;
                break;
            }
            // This runs for every message, including message 2 from the play loop, which only
            // redraws the playback time.
            refreshView();
        };
    };

    /**
     * The file bytes are read and encoded after the recorder is stopped. Sending requires both
     * mVoicePath and mVoiceData to be non-empty.
     */
    private void saveRecord() {
        try {
            mRecorder.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mVoicePath = mRecorder.getRecordPath();
        mVoiceData = BytesFetcher.encode(
                FileUtils2.readBytes(mVoicePath), 0);
    }

    private void setupVisualizer() {
        Visualizer visualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);// 设置大小
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer,
                    byte[] bytes, int samplingRate) {
                float[] magnitudes = new float[bytes.length * 4];
                mPlayVolume = (int) magnitudes[0];
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft,
                    int samplingRate) {

            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * Reads b[0] to b[3] as a big-endian int, so b needs at least four bytes. For example, {0, 0,
     * 1, 2} gives 1 * 256 + 2 = 258.
     */
    public static int bytesToInt(byte[] b) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result <<= 8;
            result |= (b[i] & 0xFF);
        }
        return result;
    }

    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.logInfo("isPause" + isPaused);
            AppLogger.logInfo("isPlay" + isPlaying);
            AppLogger.logInfo("mIsFinishPlay" + mIsFinishPlay);
            // Exits when paused, stopped or closed. An interrupt during sleep is caught and the
            // loop rechecks these flags, so the flags, not the interrupt, end it.
            while (!isPaused && isPlaying && !mIsFinishPlay) {
                try {
                    mPlaySeconds += 0.1;
                    AppLogger.logInfo("mPlayVolume--------------" + mPlayVolume);
                    handler.sendEmptyMessage(2);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void playRecord() {
        // The first call creates and prepares a new player. When isPlaying is already true, as on
        // a resume from PAUSE, it only restarts the paused player.
        if (!isPlaying) {
            AppLogger.logInfo("playRecord.onClick");
            mMediaPlayer = new MediaPlayer();
            try {
                AppLogger.logInfo(mVoicePath);
                mMediaPlayer.setDataSource(mVoicePath);
                mMediaPlayer.prepare();
                // isPlaying is set before the thread starts, or the thread's loop condition would
                // fail at once and it would exit.
                isPlaying = true;
                startPlayThread();
                mMediaPlayer.start();
                AppLogger.logInfo("Mediaplayer start()");
                mMediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer arg0) {
                                // After a stop or close this guard makes completion do nothing.
                                // Otherwise stopPlayback switches to END, and the view shows the
                                // listen label again.
                                if (isPlaying) {
                                    stopPlayback();
                                    refreshView();
                                }
                            }
                        });
            } catch (IllegalStateException e) {
                e.printStackTrace();
                isPlaying = false;
                mMediaPlayer.release();
                // A failed prepare drops back to END so the user can try listening again.
                mStatus = RecordStatus.END;
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mStatus = RecordStatus.END;
            }
        } else {
            mMediaPlayer.start();
            AppLogger.logInfo("else");
        }
    }

    /**
     * Stops and releases the player only while playing, but always forces END and interrupts the
     * play thread. The send path calls it even when nothing plays.
     */
    private void stopPlayback() {
        if (mMediaPlayer != null && isPlaying) {
            isPlaying = false;
            mMediaPlayer.stop();
            mMediaPlayer.release();
            AppLogger.logInfo("Mediaplayer release()");
        }
        mStatus = RecordStatus.END;
        if (mPlayThread != null) {
            mPlayThread.interrupt();
            mPlayThread = null;
        }
    }

    private void stopPlayThread() {
        if (mPlayThread != null) {
            mPlayThread.interrupt();
            mPlayThread = null;
        }
    }

    private void refreshView() {
        // Each status sets the seconds label, the main button text and whether the record area is
        // clickable. The send and re-record row is shown only in END, PLAYING and PAUSE, once a
        // clip exists.
        switch (mStatus) {
        case INIT:
            mSecondTv.setText("0''");
            mMainOperateTv.setText("开始");
            setDefaultVolumeIcons();
            mOperateLl.setVisibility(View.GONE);
            mRecordFl.setClickable(true);
            break;
        case END:
            // Shows the recorded length truncated to whole seconds, so 42.7 s shows as 42''.
            mSecondTv.setText((int) mRecordSeconds + "''");
            mMainOperateTv.setText("收听");
            setDefaultVolumeIcons();
            mOperateLl.setVisibility(View.VISIBLE);
            mRecordFl.setClickable(true);
            break;
        case PLAYING:

            mRecordView.setSecond(mPlaySeconds);
            mSecondTv.setText((int) mPlaySeconds + "''");
            mMainOperateTv.setText("暂停");
            setDefaultVolumeIcons();
            mOperateLl.setVisibility(View.VISIBLE);
            mRecordFl.setClickable(true);
            break;
        case PAUSE:
            mRecordView.setSecond(mPlaySeconds);
            mSecondTv.setText((int) mPlaySeconds + "''");
            mMainOperateTv.setText("播放");
            setDefaultVolumeIcons();
            mOperateLl.setVisibility(View.VISIBLE);
            mRecordFl.setClickable(true);
            break;
        case RECORDING_LESS_30:
            mRecordView.setSecond(mRecordSeconds);
            mSecondTv.setText((int) mRecordSeconds + "''");
            mMainOperateTv.setText("结束");
            // Gray text marks the end button as not yet usable, and onClick has no branch for
            // RECORDING_LESS_30, so taps are ignored.
            mMainOperateTv.setTextColor(context.getResources().getColor(R.color.gray));
            updateVolumeIcons();
            mOperateLl.setVisibility(View.GONE);
            mRecordFl.setClickable(false);
            break;
        case RECORDING_MORE_30:
            mRecordView.setSecond(mRecordSeconds);
            mSecondTv.setText((int) mRecordSeconds + "''");
            mMainOperateTv.setText("结束");
            mMainOperateTv.setTextColor(context.getResources().getColor(R.color.white));
            updateVolumeIcons();
            mOperateLl.setVisibility(View.GONE);
            mRecordFl.setClickable(true);
            break;
        default:
            break;
        }
    }

    private void setDefaultVolumeIcons() {
        mLeftVolumeIv.setImageResource(R.drawable.ic_volume_left_4);
        mRightVolumeIv.setImageResource(R.drawable.ic_volume_rigth_4);
    }

    private void updateVolumeIcons() {
        // There are four levels: below 800, 800 to 2000, 2000 to 8000 and above 8000. A value of
        // exactly 800, 2000 or 8000 matches no branch and leaves the icons unchanged.
        if (mAmplitude < 800) {
            mLeftVolumeIv.setImageResource(R.drawable.ic_volume_left_1);
            mRightVolumeIv.setImageResource(R.drawable.ic_volume_rigth_1);
        } else if (mAmplitude > 800 && mAmplitude < 2000) {
            mLeftVolumeIv.setImageResource(R.drawable.ic_volume_left_2);
            mRightVolumeIv.setImageResource(R.drawable.ic_volume_rigth_2);
        } else if (mAmplitude > 2000 && mAmplitude < 8000) {
            mLeftVolumeIv.setImageResource(R.drawable.ic_volume_left_3);
            mRightVolumeIv.setImageResource(R.drawable.ic_volume_rigth_3);
        } else if (mAmplitude > 8000) {
            mLeftVolumeIv.setImageResource(R.drawable.ic_volume_left_4);
            mRightVolumeIv.setImageResource(R.drawable.ic_volume_rigth_4);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_close:
            // Setting the flag, not an interrupt, ends the record loop. The reference is dropped
            // and the thread finishes on its own.
            if (mRecordThread != null) {
                mIsFinishRecord = true;
                mRecordThread = null;
            }
            if (mPlayThread != null) {
                mIsFinishPlay = true;
                mPlayThread = null;
            }
            // Stops the recorder only while recording, because in END saveRecord has already
            // stopped it.
            if (mRecorder != null && isRecording()) {
                try {
                    mRecorder.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mRecorder = null;
            }
            if (mMediaPlayer != null && isPlaying) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            this.dismiss();
            break;
        case R.id.tv_mainOperate:
            // From END, playback starts at zero. The flags are reset so that playRecord takes the
            // create-and-prepare path.
            if (mStatus.equals(RecordStatus.END)) {
                // 播放
                mStatus = RecordStatus.PLAYING;
                mPlaySeconds = 0;
                isPlaying = false;
                isPaused = false;
                playRecord();
            } else if (mStatus.equals(RecordStatus.PLAYING)) {
                // 暂停
                mStatus = RecordStatus.PAUSE;
                // isPaused is set before the thread is interrupted so the loop exits, and
                // isPlaying stays true for the resume path.
                isPaused = true;
                mMediaPlayer.pause();
                stopPlayThread();
            } else if (mStatus.equals(RecordStatus.PAUSE)) {
                // 播放
                mStatus = RecordStatus.PLAYING;
                isPaused = false;
                // The play thread restarts before playRecord, which, with isPlaying still true,
                // only calls start on the paused player.
                startPlayThread();
                playRecord();
            } else if (mStatus.equals(RecordStatus.RECORDING_MORE_30)) {
                // Ending by hand is allowed only after 30 seconds, and it saves the clip like the
                // 60-second limit does.
                mStatus = RecordStatus.END;
                saveRecord();
            } else if (mStatus.equals(RecordStatus.INIT)) {
                startRecording();
            }
            refreshView();
            break;
        case R.id.ll_recordComplete:
            // Only saveRecord sets these, so the tap does nothing until a recording has ended.
            // After that the data and path are copied into ChatActivity fields, and
            // agreeDealingWithExtra is called with the message's tool dealing id before the dialog
            // closes.
            if (TextUtils.isEmpty(mVoiceData) || TextUtils.isEmpty(mVoicePath)) {
                return;
            }
            // 将录制的声音发出
            stopPlayback();
            ((ChatActivity) context).pendingText = mVoiceData;
            ((ChatActivity) context).voicePath = mVoicePath;
            ((ChatActivity) context).agreeDealingWithExtra(
                    message.getToolDealingId(), 24, mVoicePath);
            AppLogger.logInfo("mVoicePath=" + mVoicePath);
            dismiss();
            break;
        case R.id.ll_reRecord:
            // The finish flag must be false, or the new record loop would exit on its first check.
            mVoicePath = null;
            mIsFinishRecord = false;
            // Stops any playback first so the player and play thread do not outlive the old clip.
            if (isPlaying) {
                isPlaying = false;
                mMediaPlayer.stop();
                mMediaPlayer.release();
                stopPlayThread();
            }
            startRecording();
            refreshView();
            break;
        }
    }

    private void startRecording() {
        // The status is set before the thread starts because the record loop runs only while the
        // state is a recording one.
        mStatus = RecordStatus.RECORDING_LESS_30;
        mRecorder = new AudioRecorder();
        // The file name is the millisecond timestamp followed by CommonUtils.randomDigits(3),
        // written to the temporary cache directory.
        mRecordFileName = System.currentTimeMillis()
                + CommonUtils.randomDigits(3);
        mRecorder.setOutput(CacheDirs.getTmpDir(), mRecordFileName);
        try {
            mRecorder.start();
            startRecordThread();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed start returns to INIT so the start button shows again.
            mStatus = RecordStatus.INIT;
        }
    }

    private void startRecordThread() {
        mRecordThread = new Thread(mRecordRunnable);
        mRecordThread.start();
    }

    private void startPlayThread() {
        mPlayThread = new Thread(mPlayRunnable);
        mPlayThread.start();
    }

    @SuppressWarnings("unused")
    private void waitPlayThread() {
        if (mPlayThread != null) {
            synchronized (mPlayThread) {
                try {
                    mPlayThread.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            AppLogger.logInfo("wait-------------");
        }
    }

    private Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Each recording restarts the counter. This thread writes mRecordSeconds, and the
            // handler and refreshView read it.
            mRecordSeconds = 0;
            boolean isStopByHand = false;
            while ((mStatus.equals(RecordStatus.RECORDING_LESS_30) || mStatus
                    .equals(RecordStatus.RECORDING_MORE_30))
                    && !mIsFinishRecord && !isStopByHand) {
                // At 60 s the loop hands off to the handler with message 0 and leaves through
                // isStopByHand instead of changing state from this thread.
                if (mRecordSeconds >= 60) {
                    handler.sendEmptyMessage(0);
                    isStopByHand = true;
                    continue;
                }
                try {
                    mRecordSeconds += 0.1;
                    // The amplitude is sampled on each tick, and message 1 then picks the status
                    // band and volume icons.
                    mAmplitude = mRecorder.getAmplitude();
                    handler.sendEmptyMessage(1);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Marks the loop as done, so a later re-record must reset this flag.
            mIsFinishRecord = true;
            mRecordThread = null;
        }
    };

    private boolean isRecording() {
        return mStatus.equals(RecordStatus.RECORDING_LESS_30)
                || mStatus.equals(RecordStatus.RECORDING_MORE_30);
    }

}
