package com.prirero.android.lock.event.data;

/**
 * Gives the event lock screens their repository, which reads the settings of the active event and
 * the lock data kept in the user's document.
 */
public class Injection {

    /**
     * Each call builds a new repository over a new service.
     */
    public static LockDataRepository provideLockDataRepository() {
        return LockDataRepositories.getInSettingsDocEventLockInstance(new EventLockDataServiceApiImpl());
    }
}
