/*
 * Plays one peer's stream by sending start, first-frame and stop events through a
 * PeerPlayerStateMachine. That machine then calls back into this player's startPlay and stopPlay.
 * Each request goes through one synchronized switchState, which logs success or failure with the
 * peer uid and reports the result. The machine's current state also decides whether the base
 * class's warning-limit check applies.
 */
package com.ixnefen.pi_iroom;

import android.app.Activity;
import android.support.annotation.VisibleForTesting;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.pi_iroom.window.MediaLayout;
import com.ixnefen.pi_iroom.window.UserWindowManager;

/*
 * Peer player driven by PeerPlayerStateMachine:
 * IDLE -> ESTABLISHING starts playback, ESTABLISHING -> ESTABLISHED on rendering start,
 * any active state -> IDLE stops playback.
 */
class PSiRoomPeerPlayer extends PSiRoomBasePlayer {

    private static final String TAG8 = "PSiRoomPeerPlayer";
    /**
     * Each player owns one machine, and the machine starts in IDLE.
     */
    private PeerPlayerStateMachine stateMachine = new PeerPlayerStateMachine(this);

    PSiRoomPeerPlayer(String roomId, PeerInfo peerInfo, boolean local,
                      Activity activity, MediaLayout mediaLayout, PlayerCallback playerCallback, UserWindowManager windowManager) {
        super(roomId, 0, peerInfo, local, activity, mediaLayout, playerCallback, windowManager);
    }

    /**
     * Returns false unless the state is IDLE. For example, a second call while ESTABLISHING is
     * refused and playback is not started again.
     */
    boolean doStartPlay() {
        return switchState(PeerPlayerStateMachine.STATE_IDLE, PeerPlayerStateMachine.STATE_ESTABLISHING);
    }

    @Override
    protected boolean checkWarningLimit() {
        // The base-class limit check runs only while playback is starting or running. When IDLE,
        // or for an unknown code, the result is true without consulting it.
        switch (stateMachine.getState()) {
            case PeerPlayerStateMachine.STATE_ESTABLISHING:
            case PeerPlayerStateMachine.STATE_ESTABLISHED:
                return super.checkWarningLimit();
            case PeerPlayerStateMachine.STATE_IDLE:
            default:
                return true;
        }
    }

    @Override
    public void onRenderingStart() {
        super.onRenderingStart();
        // This fails and only logs when the state is not ESTABLISHING. For example, a
        // rendering-start event that arrives after doStopPlay finds IDLE and changes nothing.
        switchState(PeerPlayerStateMachine.STATE_ESTABLISHING, PeerPlayerStateMachine.STATE_ESTABLISHED);
    }

    void doStopPlay() {
        // Passing the current state as the expected one satisfies the match. When already IDLE,
        // the expected state equals the target, so stopPlay is not called again.
        switchState(stateMachine.getState(), PeerPlayerStateMachine.STATE_IDLE);
    }

    /**
     * Synchronized on this player, so start, stop and rendering events check and update the
     * machine one at a time.
     */
    private synchronized boolean switchState(int expectedState, int toState) {
        if (stateMachine.switchState(expectedState, toState)) {
            PSLog.s(TAG8, "PSiRoomPlayer" + this.peerInfo.getUid() + " switchTo success from " + PeerPlayerStateMachine.stateName(expectedState) + " to " + PeerPlayerStateMachine.stateName(toState));
            return true;
        } else {
            PSLog.s(TAG8, "PSiRoomPlayer" + this.peerInfo.getUid() + " switchTo fail mState " + stateMachine.getStateName() + " from " + PeerPlayerStateMachine.stateName(expectedState) + " to " + PeerPlayerStateMachine.stateName(toState));
            return false;
        }
    }

    /**
     * Returns the current state code (21, 23 or 24).
     */
    @VisibleForTesting
    int getPlayUrl() {
        return stateMachine.getState();
    }
}
