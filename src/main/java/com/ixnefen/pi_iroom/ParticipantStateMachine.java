/*
 * Tracks a participant's push state as an int code and runs the participant action tied to each
 * accepted transition before storing the new state. Callers pass the state they believe is
 * current, so a request made from an outdated view is refused. turnOff is the only way back to
 * OFF, and it skips that check. The class has no synchronization of its own.
 */
package com.ixnefen.pi_iroom;

/*
 * State machine of PSiRoomParticipant.
 * OFF -> ON starts pushing, SUSPENDING -> ON resumes, ON/WARNING -> SUSPENDING pauses,
 * ON -> WARNING and WARNING -> ON only change the state.
 * OFF is entered through turnOff(), which also exits the room.
 */
final class ParticipantStateMachine {
    static final int STATE_OFF = 31;
    static final int STATE_ON = 33;
    static final int STATE_SUSPENDING = 34;
    static final int STATE_WARNING = 35;

    private final PSiRoomParticipant participant;
    private int state = STATE_OFF;

    ParticipantStateMachine(PSiRoomParticipant p) {
        participant = p;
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
        // This refuses stale expectations and self-transitions. For example, switchState(STATE_ON,
        // STATE_ON) returns false with no side effect.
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
            // STATE_OFF lands here, so OFF can only be reached through turnOff.
            default:
                return false;
        }
        // The state is stored only after the action has run, so an exception from startPush,
        // resumeAll or pauseAll leaves the old state in place.
        state = toState;
        return true;
    }

    /**
     * Runs unconditionally: exitRoom is called on every call, even when the state is already OFF.
     * The state is set first, so exitRoom sees OFF.
     */
    void turnOff(int code) {
        state = STATE_OFF;
        participant.exitRoom(code);
    }

    /**
     * Picks the action by source state. SUSPENDING resumes, OFF starts a push, and WARNING needs
     * nothing because ON to WARNING paused nothing. A request from ON lands here and is refused.
     */
    private boolean prepareOn() {
        switch (state) {
            case STATE_SUSPENDING:
                participant.resumeAll();
                return true;

            case STATE_WARNING:
                return true;

            case STATE_OFF:
                participant.startPush();
                return true;
        }
        return false;
    }

    /**
     * Pausing is accepted only from ON or WARNING, so two pauses in a row through this machine are
     * refused and pauseAll is not called twice.
     */
    private boolean prepareSuspend() {
        switch (state) {
            case STATE_WARNING:
            case STATE_ON:
                participant.pauseAll();
                return true;
        }
        return false;
    }

    /**
     * WARNING can be entered only from ON, never from SUSPENDING or OFF.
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
