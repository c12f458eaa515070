package com.elvivio.boluojie.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message from the microphone as AMR-NB into &lt;dir&gt;&lt;name&gt;.amr.
 * Set the output, then start and stop; getAmplitude reads the loudness while recording.
 */
public class AudioRecorder {

    private static final String EXTENSION = ".amr";

    private MediaRecorder recorder;
    private String filePath;
    private boolean recording;

    /**
     * dir ends with a separator (as CacheDirs' folders do); name has no extension.
     */
    public void setOutputFile(String dir, String name) {
        String folder = dir == null ? "" : dir;
        if (folder.length() > 0 && !folder.endsWith(File.separator)) {
            folder = folder + File.separator;
        }
        filePath = folder + name + EXTENSION;
    }

    public void setOutput(String dir, String name) {
        setOutputFile(dir, name);
    }

    public String getFilePath() {
        return filePath;
    }

    public String getRecordPath() {
        return filePath;
    }

    public synchronized void start() throws IOException {
        if (filePath == null) {
            throw new IOException("no output file set");
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (RuntimeException e) {
            release();
            throw new IOException("cannot start recording: " + e.getMessage(), e);
        }
    }

    /**
     * Stops and finishes the file. IOException when the recording could not be finished (for
     * example when stopped right after starting).
     */
    public synchronized void stop() throws IOException {
        if (recorder == null) {
            return;
        }
        try {
            if (recording) {
                recorder.stop();
            }
        } catch (RuntimeException e) {
            throw new IOException("recording not finished: " + e.getMessage(), e);
        } finally {
            release();
        }
    }

    /**
     * The highest amplitude (0..32767) since the last call; 0 when not recording.
     */
    public synchronized double getAmplitude() {
        if (recorder == null || !recording) {
            return 0;
        }
        try {
            return recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void release() {
        recording = false;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
