package com.valdador.pwfl.archive;

/**
 * Stand-in for one stored version of an archive file on the workflow platform (host of
 * 013_esignature): its content and its state.
 */
public class WfFileVersion {

    public enum State {
        STATE_CHECKED_IN, STATE_EDIT
    }

    final byte[] content;
    State state = State.STATE_CHECKED_IN;

    WfFileVersion(byte[] content) {
        this.content = content;
    }

    public String getState() {
        return state.toString();
    }
}
