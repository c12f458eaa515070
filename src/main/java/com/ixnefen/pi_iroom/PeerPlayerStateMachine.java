/*
 * A three-state machine for one peer player. It calls the owner's startPlay on IDLE to
 * ESTABLISHING, and calls stopPlay when leaving either active state for IDLE. A transition
 * succeeds only when the caller's expected state matches the current one, differs from the target,
 * and the target's prepare method accepts the source. The new state is stored only after that
 * method returns true. There is no locking here; PSiRoomPeerPlayer calls switchState from a
 * synchronized method.
 */
package com.ixnefen.pi_iroom;

final class PeerPlayerStateMachine {
    static final int STATE_IDLE = 21;
    static final int STATE_ESTABLISHING = 23;
    static final int STATE_ESTABLISHED = 24;

    private final PSiRoomPeerPlayer owner;
    private int state = STATE_IDLE;

    PeerPlayerStateMachine(PSiRoomPeerPlayer player) {
        this.owner = player;
    }

    static String stateName(int state) {
        switch (state) {
            case STATE_IDLE:
                return "STATE_IDLE";
            case STATE_ESTABLISHING:
                return "STATE_ESTABLISHING";
            case STATE_ESTABLISHED:
                return "STATE_ESTABLISHED";
            default:
                return "unknown state: " + state;
        }
    }

    boolean switchState(int expectedState, int toState) {
        // For example, switchState(STATE_IDLE, STATE_IDLE) returns false, so stopping an idle
        // player does nothing.
        if (state != expectedState || expectedState == toState) {
            return false;
        }
        switch (toState) {
            case STATE_IDLE:
                if (!prepareIdle()) {
                    return false;
                }
                break;
            case STATE_ESTABLISHING:
                if (!prepareEstablishing()) {
                    return false;
                }
                break;
            case STATE_ESTABLISHED:
                if (!prepareEstablished()) {
                    return false;
                }
                break;
            default:
                // Any code outside the three states is refused.
                return false;
        }
        state = toState;
        return true;
    }

    /**
     * Both active states stop playback on the way to IDLE. From IDLE the request is refused.
     */
    private boolean prepareIdle() {
        switch (state) {
            case STATE_ESTABLISHING:
            case STATE_ESTABLISHED:
                this.owner.stopPlay();
                return true;
        }
        return false;
    }

    private boolean prepareEstablishing() {
        switch (state) {
            case STATE_IDLE:
                this.owner.startPlay();
                return true;

            // ESTABLISHED back to ESTABLISHING is accepted without restarting playback.
            case STATE_ESTABLISHED:
                return true;
        }
        return false;
    }

    /**
     * Only ESTABLISHING can move here. There is no side effect; the move just records that
     * rendering has begun.
     */
    private boolean prepareEstablished() {
        switch (state) {
            case STATE_ESTABLISHING:
                return true;
        }
        return false;
    }

    int getState() {
        return state;
    }

    String getStateName() {
        return stateName(state);
    }
}
