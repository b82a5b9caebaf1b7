/*
 * Declares the raw source behind the lock repository; one generic callback type serves both loads
 * and saves, so every implementer of it must supply both onLoaded and onSaved.
 */
package com.prirero.android.lock.app.data;

import androidx.annotation.Nullable;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public interface AppLockDataServiceApi {

  void getLockSettingsData(LockDataServiceCallback<LockProperties> lockPropertiesCallback);

  void saveLockData(LockData lockData, LockDataServiceCallback<LockData> saveLockDataCallback);

  @Nullable LockData getLockData();

  interface LockDataServiceCallback<T> {
    void onLoaded(T type);

    void onSaved();
  }
}
