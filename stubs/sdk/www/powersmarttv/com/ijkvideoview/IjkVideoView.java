// Stand-in for the ijkplayer video-view library (no native player, nothing is decoded or drawn):
// a FrameLayout over an IjkMediaPlayer clock. After setVideoPath and start() the player reports
// prepared on the main looper: the info listener gets MEDIA_INFO_VIDEO_RENDERING_START and the
// IjkVideoViewListeners onRenderingStart(); an empty path reports onError(MEDIA_ERROR_UNKNOWN, 0)
// instead. A stream never completes by itself. getScreenShot draws the view into a bitmap.
package www.powersmarttv.com.ijkvideoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    public interface IjkVideoViewListener {
        void onRenderingStart();

        void onIjkplayerCompleted();

        void onBufferingUpdate(int percent);

        void onBufferingStart();

        void onBufferingEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IjkVideoViewListener> listeners = new CopyOnWriteArrayList<>();
    private IjkMediaPlayer player;
    private String path;
    private boolean prepared;
    private int playerType;
    private boolean playerOption;
    private int psMode;
    private int psSubStream = -1;
    private long psdemux;
    private IMediaController mediaController;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    /** player type (as the app numbers its uses) and an option flag, kept for the next setVideoPath */
    public void setParams(int type, boolean option) {
        this.playerType = type;
        this.playerOption = option;
    }

    public void psInitMode(int mode) {
        this.psMode = mode;
    }

    /** switches the play mode and reopens the path */
    public void setPSMode(int mode, String newPath) {
        this.psMode = mode;
        boolean wasPlaying = isPlaying();
        setVideoPath(newPath);
        if (wasPlaying) {
            start();
        }
    }

    /** attaches this view as sub stream subStreamIndex of the given demuxer handle */
    public void setPsdemux(int subStreamIndex, long demux) {
        this.psSubStream = subStreamIndex;
        this.psdemux = demux;
    }

    /** the demuxer handle this view uses (0: none, as no native demuxer exists here) */
    public long getPsdemux() {
        return psdemux;
    }

    public void setVideoPath(String videoPath) {
        releasePlayer();
        this.path = videoPath;
        player = new IjkMediaPlayer();
        player.setDataSource(videoPath);
        prepared = false;
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
            controller.setEnabled(prepared);
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void addIjkVideoViewListener(IjkVideoViewListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void start() {
        if (player == null) {
            return;
        }
        final IjkMediaPlayer p = player;
        p.start();
        if (prepared) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (p != player) {
                    return;
                }
                if (TextUtils.isEmpty(path)) {
                    p.pause();
                    if (onErrorListener != null) {
                        onErrorListener.onError(p, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                prepared = true;
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(p, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                for (IjkVideoViewListener l : listeners) {
                    l.onRenderingStart();
                }
            }
        });
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /** continues after pause() */
    public void resume() {
        start();
    }

    public void stopPlayback() {
        releasePlayer();
        path = null;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** what the view shows, as a bitmap; null before it has a size */
    public Bitmap getScreenShot() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public int getDuration() {
        return player == null ? -1 : (int) player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
