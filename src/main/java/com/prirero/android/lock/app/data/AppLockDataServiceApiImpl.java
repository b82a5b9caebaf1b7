/*
 * Reads lock settings from a bundled JSON asset and stores the user's lock data as a single string
 * in the default shared preferences. Settings are parsed in a SimpleTask's doInBackground step and
 * handed to the callback from onSuccess.
 */
package com.prirero.android.lock.app.data;

import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.InputStream;

import timber.log.Timber;

class AppLockDataServiceApiImpl implements AppLockDataServiceApi {

    private static final String APP_LOCK_JSON_FILE = "app_lock.json";
    private static final String APPLOCK_USER_DATA = "appLockUserData";

    @Override
    public void getLockSettingsData(final LockDataServiceCallback<LockProperties> lockPropertiesCallback) {

        new SimpleTask(){

            private LockProperties lockProperties;

            @Override
            protected void doInBackground() throws Exception {

                InputStream is = PrireRoApplication.getInstance().getAssets().open(APP_LOCK_JSON_FILE);
                lockProperties = ObjectMapperFactory.getObjectMapper().readValue(is, LockProperties.class);

            }

            @Override
            protected void onSuccess() {

                lockPropertiesCallback.onLoaded(lockProperties);

            }

            @Override
            protected void onError(Throwable e) {

                // Read or parse failures are only logged, so the caller's onLoaded is never called
                // in that case.
                Timber.i(e.getMessage());
            }
        }.execute();

    }

  @Override
  public @Nullable LockData getLockData() {
      String userData = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
              .getString(APPLOCK_USER_DATA, "");
      // An empty value, the fallback when nothing was saved, yields null; otherwise the text is
      // split on ';', e.g. "abc;TRUE" gives LockData("abc", true), since Boolean.valueOf accepts
      // "true" in any case.
      if(!userData.isEmpty()){
          String[] strings = userData.split(";");
          return new LockData(strings[0], Boolean.valueOf(strings[1]));
      } else{
          return null;
      }
  }

  @Override
  public void saveLockData(LockData lockData, LockDataServiceCallback<LockData> saveLockDataCallback) {

    // apply() updates the in-memory preferences at once and writes to disk later, so onSaved below
    // fires before the disk write ends, yet getLockData already sees the new value.
    PreferenceManager
        .getDefaultSharedPreferences(PrireRoApplication.getInstance())
        .edit()
        .putString(APPLOCK_USER_DATA, lockData.getStringRepresentation())
        .apply();

    saveLockDataCallback.onSaved();
  }
}
