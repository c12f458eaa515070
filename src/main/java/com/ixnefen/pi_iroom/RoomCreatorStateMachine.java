/*
 * Tracks the room creator's streaming state and calls the creator's pause or resume action for
 * each accepted transition before storing the new state. switchState acts as a compare-and-set on
 * the caller's expected state. It refuses self-transitions and any target other than ON,
 * SUSPENDING or WARNING. turnOff is the only way back to OFF, and it releases the room. There is
 * no locking, so concurrent callers could both pass the expected-state check.
 */
package com.ixnefen.pi_iroom;

/*
 * State machine of PSiRoomCreator.
 * OFF/SUSPENDING -> ON resumes streaming, ON/WARNING -> SUSPENDING pauses it,
 * ON -> WARNING and WARNING -> ON only change the state.
 * OFF is entered through turnOff(), which also releases the room.
 */
final class RoomCreatorStateMachine {
    static final int STATE_OFF = 11;
    static final int STATE_ON = 12;
    static final int STATE_SUSPENDING = 13;
    static final int STATE_WARNING = 14;

    private final PSiRoomCreator creator;
    private int state = STATE_OFF;

    RoomCreatorStateMachine(PSiRoomCreator creator) {
        this.creator = creator;
    }

    static String stateName(int state) {
        switch (state) {
            case STATE_OFF:
                return "STATE_OFF";
            case STATE_ON:
                return "STATE_ON";
            case STATE_SUSPENDING:
                return "STATE_SUSPENDING";
            case STATE_WARNING:
                return "STATE_WARNING";
            default:
                return "unknown state: " + state;
        }
    }

    // Switches only when the current state is expectedState and the target accepts it.
    boolean switchState(int expectedState, int toState) {
        // For example, switchState(STATE_SUSPENDING, STATE_ON) while the state is actually ON
        // returns false without calling resumeStreaming.
        if (state != expectedState || expectedState == toState) {
            return false;
        }
        switch (toState) {
            case STATE_ON:
                if (!prepareOn()) {
                    return false;
                }
                break;
            case STATE_SUSPENDING:
                if (!prepareSuspend()) {
                    return false;
                }
                break;
            case STATE_WARNING:
                if (!isOn()) {
                    return false;
                }
                break;
            // STATE_OFF is refused here; the only route to OFF is turnOff.
            default:
                return false;
        }
        // The state is stored only after the creator's action returns, so an exception from it
        // leaves the old state in place.
        state = toState;
        return true;
    }

    /**
     * Forces OFF from any state and passes removeRoom through to releaseRoom. There is no
     * expected-state check, so each call releases again.
     */
    void turnOff(boolean removeRoom) {
        state = STATE_OFF;
        this.creator.releaseRoom(removeRoom);
    }

    /**
     * OFF and SUSPENDING both lead to ON through resumeStreaming. For example,
     * switchState(STATE_OFF, STATE_ON) calls resumeStreaming and then stores ON. WARNING returns
     * to ON with no action.
     */
    private boolean prepareOn() {
        switch (state) {
            case STATE_SUSPENDING:
            case STATE_OFF:
                this.creator.resumeStreaming();
                return true;

            case STATE_WARNING:
                return true;
        }
        return false;
    }

    /**
     * Refused from OFF or SUSPENDING, so pauseStreaming is not called twice in a row through this
     * machine.
     */
    private boolean prepareSuspend() {
        switch (state) {
            case STATE_WARNING:
            case STATE_ON:
                this.creator.pauseStreaming();
                return true;
        }
        return false;
    }

    /**
     * WARNING can be entered only from ON.
     */
    private boolean isOn() {
        return state == STATE_ON;
    }

    int getState() {
        return state;
    }

    String getStateName() {
        return stateName(state);
    }
}
