// Stand-in for the buihha audio-recorder library's recorder (its members are named here from the
// app's use; the app called them by obfuscated names). It records from the microphone with
// android.media.MediaRecorder (AMR narrow-band, no native encoder) into "<dir>/<name>.amr",
// reports the current amplitude (0..32767) and calls the listener when the microphone cannot be
// opened (no permission).
package com.buihha.audiorecorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class Mp3Recorder {
    public interface RecorderListener {
        /** the microphone could not be opened: recording permission is off */
        void onPermissionDenied();
    }

    private final File file;
    private MediaRecorder recorder;
    private RecorderListener listener;
    private boolean recording;

    public Mp3Recorder(String dir, String name) {
        this.file = new File(dir, name + ".amr");
    }

    public void setRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    public synchronized void startRecording() throws IOException {
        if (recording) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (RuntimeException e) {
            r.release();
            if (listener != null) {
                listener.onPermissionDenied();
            }
            throw new IOException("microphone unavailable", e);
        }
        recorder = r;
        recording = true;
    }

    public synchronized void stopRecording() throws IOException {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            throw new IOException("recording failed", e);
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    /** the file the recording is written to */
    public String getFilePath() {
        return file.getAbsolutePath();
    }

    /** the highest amplitude since the last call, 0 when not recording */
    public synchronized int getVolume() {
        return recording ? recorder.getMaxAmplitude() : 0;
    }
}
