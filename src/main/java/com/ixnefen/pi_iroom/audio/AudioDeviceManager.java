/*
 * Switches the device into communication mode while a call runs and chooses the output: the wired
 * headset when one is plugged in, otherwise the speaker phone. start saves mode, speaker and mute,
 * registers for headset plug broadcasts and reports the first choice. Each later broadcast re-runs
 * updateDevices, which re-chooses the output and tells the listener. stop unregisters and restores
 * the saved settings.
 */
package com.ixnefen.pi_iroom.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.ixnefen.libp31.PSLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Routes the room's audio while a call runs: to a wired headset when one is plugged in, otherwise
 * to the speaker phone. start saves the audio settings and puts the device in communication mode;
 * stop puts the saved settings back. Use on the main thread.
 */
public class AudioDeviceManager {
    private static final String TAG = "AudioDeviceManager";

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET
    }

    public interface AudioDevicesListener {
        void onAudioDevicesChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioDevicesListener listener;
    private boolean started;
    /**
     * This stays MODE_INVALID until start saves the real mode.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;
    private boolean hasWiredHeadset;
    private AudioDevice selectedDevice;
    private final Set<AudioDevice> devices = new HashSet<>();

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "state" extra reads as 0, so it counts as unplugged. The receiver runs on
            // the main thread, as registered without a Handler.
            hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            updateDevices();
        }
    };

    private AudioDeviceManager(Context context) {
        // The receiver is registered on the application context, so the registration does not
        // depend on the lifetime of the caller's context.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioDeviceManager create(Context context) {
        return new AudioDeviceManager(context);
    }

    @SuppressWarnings("deprecation")
    public void start(AudioDevicesListener listener) {
        PSLog.s(TAG, "start");
        // A second start is ignored and does not replace the listener.
        if (started) {
            return;
        }
        this.listener = listener;
        // The settings are saved before any change so stop can put them back.
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        hasWiredHeadset = audioManager.isWiredHeadsetOn();
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // started has to be set before updateDevices, which does nothing otherwise. The listener
        // is called synchronously, within start.
        started = true;
        updateDevices();
    }

    public void stop() {
        PSLog.s(TAG, "stop");
        if (!started) {
            return;
        }
        // After this, the receiver is gone and any late updateDevices call returns early. The
        // listener is not told about the stop.
        started = false;
        context.unregisterReceiver(headsetReceiver);
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        devices.clear();
        selectedDevice = null;
        listener = null;
    }

    private void updateDevices() {
        if (!started) {
            return;
        }
        // For example, with a headset plugged in the set becomes {SPEAKER_PHONE, WIRED_HEADSET},
        // WIRED_HEADSET is selected and the speaker phone is turned off; after unplugging, only
        // SPEAKER_PHONE remains and the speaker phone is on.
        devices.clear();
        devices.add(AudioDevice.SPEAKER_PHONE);
        if (hasWiredHeadset) {
            devices.add(AudioDevice.WIRED_HEADSET);
        }
        selectedDevice = hasWiredHeadset ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
        audioManager.setSpeakerphoneOn(selectedDevice == AudioDevice.SPEAKER_PHONE);
        if (listener != null) {
            // The listener receives a copy of the set, so later clears here do not change what it
            // holds.
            listener.onAudioDevicesChanged(selectedDevice, new HashSet<>(devices));
        }
    }
}
