package com.prirero.android.lock.data;

/**
 * What a lock manager is asked to put on screen.
 */
public enum LockCommand {

    /**
     * Ask the user to choose a new code.
     */
    SHOW_SET_LOCK,

    /**
     * Ask the user for the code already set.
     */
    SHOW_LOCK
}
