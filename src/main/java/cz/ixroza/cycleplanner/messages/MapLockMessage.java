package cz.ixroza.cycleplanner.messages;

public class MapLockMessage {

    /**
     * Lock status - if true then map is locked and user is following
     * themselves, if false then map is not locked.
     */
    private boolean locked;

    /**
     * Lock state is fixed per message; post a new one to change it.
     */
    public MapLockMessage(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

}
