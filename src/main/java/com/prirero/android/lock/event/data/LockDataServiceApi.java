package com.prirero.android.lock.event.data;

import androidx.annotation.Nullable;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public interface LockDataServiceApi {

    @Nullable
    LockData getLockData();

    LockProperties getLockSettingsData();

    /**
     * Completion is reported only through the callback; there is no failure callback.
     */
    void saveLockData(LockData lockData, LockDataServiceCallback<LockData> lockDataServiceCallback);

    interface LockDataServiceCallback<T> {
        /**
         * This callback is executed when Lock data have been stored in database.
         */
        void onSaved();
    }
}
