/*
 * Bottom playback control bar for a video view, shown in a PopupWindow over an anchor view.
 * setAnchorView inflates the layout into this FrameLayout, makes it the popup content, binds the
 * buttons and starts the progress timer. Every 500 ms the timer sends a message to a main-thread
 * Handler, which reads position and duration from the player, moves the seek bar on a 0–1000
 * scale, shows the remaining time and reports progress or playback end to the RecordCallback.
 * While the user drags the seek bar, the seeking flag pauses those updates, each move seeks the
 * player, and the music stream stays muted until release. setMediaPlayer is expected before
 * setAnchorView, since the play/pause icon refresh reads the player.
 */
package com.elvivio.boluojie.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvivio.boluojie.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import www.powersmarttv.com.ijkvideoview.IMediaController;

public class MyMediaController extends FrameLayout implements IMediaController {
    private MediaController.MediaPlayerControl mediaPlayer;
    private Context context;
    private PopupWindow popupWindow;
    private int animationStyle;
    private View anchorView;
    private View controllerView;

    private boolean showing;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; while set, timer ticks
     * neither move the seek bar nor refresh the play/pause icon.
     */
    private boolean seeking;

    private ImageButton playPauseButton;
    private ImageButton likeButton;
    private ImageButton commentButton;
    private ImageButton shareButton;
    /**
     * Kept so bindViews can reapply the like icon to freshly bound buttons.
     */
    private boolean liked;
    /**
     * Typed as ProgressBar but bound to the layout's SeekBar; bindViews sets its range to 0–1000,
     * per mille of the duration.
     */
    private ProgressBar seekBar;
    private TextView timeRemainingView;
    private static final int MSG_SHOW = 0;
    private static final int MSG_HIDE = 1;
    private static final int MSG_PROGRESS = 2;

    private Timer progressTimer;
    /**
     * Last duration in ms read by updateProgress, used to turn drag progress into a seek target;
     * it is 0 until the first timer tick has run with a player set.
     */
    private long duration;
    private AudioManager audioManager;
    private RecordCallback recordCallback;

    /**
     * Collects every view passed to showOnce, which is made visible when added.
     */
    private ArrayList<View> extraViews = new ArrayList<>();

    public MyMediaController(Context context) {
        super(context);
        // initServices always returns true, so the popup is always created here.
        if (initServices(context)) {
            createPopupWindow();
        }
    }

    /**
     * Sets the callback and binds the like, comment and share buttons to it.
     *
     * @param mRecordCallback callback for playback progress and button clicks
     */
    public void setRecordCallback(final RecordCallback mRecordCallback) {
        // Binds only buttons already found; if this runs before setAnchorView, bindViews binds
        // them later through this field, so either call order wires the clicks.
        this.recordCallback = mRecordCallback;
        if (likeButton != null) {
            likeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecordCallback.onLike();
                }
            });
        }
        if (commentButton != null) {
            commentButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecordCallback.onComment();
                }
            });
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecordCallback.onShare();
                }
            });
        }
    }

    @Override
    public void showOnce(@NonNull View view) {
        extraViews.add(view);
        view.setVisibility(VISIBLE);
        show();
    }

    private boolean initServices(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // controllerView is assigned only in setAnchorView, so before an anchor is set this binds
        // nothing.
        if (controllerView != null) {
            bindViews(controllerView);
        }
    }

    private void createPopupWindow() {
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(false);
        // Stored here and applied to the popup in setAnchorView.
        animationStyle = android.R.style.Animation;
    }

    public void setAnchorView(View view) {
        this.anchorView = view;
        // inflateControllerView attaches the layout to this view, so old children are cleared
        // first; calling setAnchorView again replaces the content instead of stacking it.
        removeAllViews();
        controllerView = inflateControllerView();
        popupWindow.setContentView(controllerView);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        bindViews(controllerView);
        // compute anchor view screen coordinates
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                        + anchorView.getHeight());
        // set layout parameters
        popupWindow.setAnimationStyle(animationStyle);
        // Gravity.BOTTOM with y 0 puts the bar at the bottom of the anchor's window, shifted right
        // by the anchor's left screen edge; the other edges of anchorRect go unused.
        popupWindow.showAtLocation(this.anchorView, Gravity.BOTTOM, anchorRect.left, 0);
        // Starts the progress timer so the bar fills in as soon as it appears.
        show();
    }

    protected View inflateControllerView() {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given, inflate attaches the layout and returns the root, so the controller
        // view is this FrameLayout itself.
        return inflater.inflate(R.layout.mediacontroller, this);
    }

    private void bindViews(View controller) {
        playPauseButton = (ImageButton) controller.findViewById(R.id.mediacontroller_play_pause);
        if (playPauseButton != null) {
            // Gives keyboard or D-pad input a starting point on the play/pause button.
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playPauseListener);
        }
        likeButton = (ImageButton) controller.findViewById(R.id.mediacontroller_like);
        commentButton = (ImageButton) controller.findViewById(R.id.mediacontroller_comment);
        shareButton = (ImageButton) controller.findViewById(R.id.mediacontroller_share);
        if (recordCallback != null) {
            likeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordCallback.onLike();
                }
            });
            commentButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordCallback.onComment();
                }
            });
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordCallback.onShare();
                }
            });
        }
        seekBar = (SeekBar) controller.findViewById(R.id.mediacontroller_seekbar);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) seekBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
            }
            // For example, 45 s played of 180 s gives progress 250.
            seekBar.setMax(1000);
        }

        timeRemainingView = (TextView) controller.findViewById(R.id.mediacontroller_time_current);
        // Reapplies the stored like state to the newly bound like button.
        setLike(liked);
    }

    /**
     * @param like for whether mediacontroller like button is selected
     */
    public void setLike(boolean like) {
        this.liked = like;
        if (likeButton != null) {
            if (like) {
                likeButton.setImageResource(R.drawable.ic_live_record_like);
            } else {
                likeButton.setImageResource(R.drawable.ic_live_record_unlike);
            }
        }
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.mediaPlayer = player;
        updatePlayPauseImage();
    }

    public void show() {
        show(0);
    }

    public void setOwnSeekBar() {
    }

    private void updatePlayPauseEnabled() {
        try {
            // Only ever disables; setEnabled enables the button first, and this then turns it off
            // again for players that cannot pause.
            if (playPauseButton != null && !mediaPlayer.canPause()) {
                playPauseButton.setEnabled(false);
            }
        } catch (java.lang.IncompatibleClassChangeError e) {
            // canPause() is not available: leave the button enabled
        }
    }

    @SuppressLint("InlinedApi")
    public void show(int timeout) {
        // Only starts the progress timer; if it is already running it is left as is.
        startTimer();
    }

    public boolean isShowing() {
        return showing;
    }

    @SuppressLint("InlinedApi")
    public void hide() {
    }

    public void stopTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            // A cancelled Timer cannot be rescheduled, so the field is cleared and the next show()
            // builds a new one.
            progressTimer = null;
        }
    }

    private void startTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            // The TimerTask runs on the Timer's own thread, so it only posts a message and leaves
            // view updates to the main-thread Handler.
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateHandler.sendEmptyMessage(MSG_PROGRESS);
                }
            }, 0, 500);
        }
    }

    //定义事件
    private OnShownListener onShownListener;
    private OnHiddenListener onHiddenListener;

    //设置事件
    public void setOnShownListener(OnShownListener listener) {
        onShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        onHiddenListener = listener;
    }


    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    hide();
                    break;
                case MSG_PROGRESS:
                    updateProgress();
                    // Keeps the icon from being refreshed while the user drags.
                    if (!seeking) {
                        updatePlayPauseImage();
                    }
            }
        }
    };

    /**
     * update seekbar progress
     *
     * @return position of seekBar
     */
    private long updateProgress() {
        // Returns 0 when there is no player or a drag is in progress.
        long position = 0;
        if (mediaPlayer != null && !seeking) {
            position = mediaPlayer.getCurrentPosition();
            int duration_all = mediaPlayer.getDuration();
            // report playback end when less than 500 ms remain of a duration of at least 1 s
            if (recordCallback != null) {
                // Example: duration 60000, position 59600 leaves 400 ms, so onPlaybackEnd fires,
                // and it fires again on each tick while that holds; with a duration under 1000 ms,
                // onProgress is always reported.
                if (duration_all < 1000 || ((duration_all - position) > 500)) {
                    recordCallback.onProgress(position);
                } else {
                    recordCallback.onPlaybackEnd();
                }
            }
            if (seekBar != null) {
                if (duration_all > 0) {
                    // The multiplication is done in long before dividing, so precision is kept;
                    // 45000 of 180000 gives 250.
                    long pos = 1000 * position / duration_all;
                    seekBar.setProgress((int) pos);
                }
                int percent = mediaPlayer.getBufferPercentage();
                // Buffer percentage 0–100 times 10 matches the 1000-step scale, so 40 % becomes
                // 400.
                seekBar.setSecondaryProgress(percent * 10);
            }
            duration = duration_all;
            if (timeRemainingView != null) {
                // Shows the time left with a leading minus, for example "- 01:05".
                timeRemainingView.setText("- " + formatTime(duration_all - position));
            }
        }

        return position;
    }

    private static String formatTime(long timeMs) {
        double duration = timeMs / 1000.0;
        // Adding 0.5 before truncating rounds to the nearest second: 59500 ms becomes 60 s and
        // prints "01:00".
        int duration0 = (int) (duration + 0.5);
        int seconds = duration0 % 60;
        int minutes = duration0 / 60 % 60;
        int hours = duration0 / (60 * 60);
        // Hours are shown only from 3600 s upward; 3725000 ms gives 1 h 2 min 5 s, printed as
        // "01:02:05".
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
        }
    }


    public boolean onTrackballEvent(MotionEvent ev) {
        show(0);
        // Returning false leaves the trackball event unconsumed.
        return false;
    }

    private void updatePlayPauseImage() {
        if (controllerView == null || playPauseButton == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.mediacontroller_pause_button);
        } else {
            playPauseButton.setImageResource(R.drawable.mediacontroller_play_button);
        }
    }

    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePlayback();
            // Keeps the progress timer running after the toggle.
            show();
        }
    };

    private void togglePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        // Refreshes the icon at once instead of waiting up to 500 ms for the next tick.
        updatePlayPauseImage();
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set before anything else so that timer ticks during the drag do not pull the thumb
            // back to the playing position.
            seeking = true;
            show(3600000);
            // Audio stays muted while scrubbing and is unmuted in onStopTrackingTouch.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Example: duration 200000 ms and progress 300 give 60000 ms, and the remaining-time
            // label shows "- 02:20".
            long newposition = duration * progress / 1000L;
            String time = formatTime(duration - newposition);
            // Seeks on every user move, not only on release.
            mediaPlayer.seekTo((int) newposition);
            if (recordCallback != null) {
                recordCallback.onSeek(newposition);
            }
            if (timeRemainingView != null) {
                timeRemainingView.setText("- " + time);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared before updateProgress, since that method does nothing while seeking is true.
            seeking = false;
            updateProgress();
            updatePlayPauseImage();
            show(0);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    };

    private Runnable pendingRunnable;

    @Override
    public void setEnabled(boolean enabled) {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        // Runs after the buttons are enabled, so a player that cannot pause still ends with
        // play/pause disabled.
        updatePlayPauseEnabled();
        super.setEnabled(enabled);
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
