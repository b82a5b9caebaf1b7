/*
 * Connects the active event and the cached me document to the lock data service. It reads the
 * stored lock data, reads the event's lock settings, and stores a new code asynchronously. Each
 * method looks up the active event from the application singleton at call time.
 */
package com.prirero.android.lock.event.data;

import androidx.annotation.Nullable;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

public class EventLockDataServiceApiImpl implements LockDataServiceApi {
    private static final String TAG = EventLockDataServiceApiImpl.class.getSimpleName();

    @Nullable
    @Override
    public LockData getLockData() {
        // A LocalDbException from the cached document is logged and turned into null, so callers
        // must handle a missing result.
        try {
            PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
            return MeDoc.getCachedMeDocument().getLockData(activeEvent);
        } catch (LocalDbTask.LocalDbException e) {
            PrireRoLog.e(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public LockProperties getLockSettingsData() {
        PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        // Throws VerifyException when no event is active, before the settings document is
        // dereferenced.
        Verify.verifyNotNull(activeEvent, "PrireRoEvent is NULL!");
        LockProperties eventLockSetting = new LockProperties(activeEvent.getSettingsDocument().getEventLockSetting());
        // Each read also sets the event's locked flag to the settings' lock-enabled value.
        activeEvent.setIsLocked(eventLockSetting.isLockEnabled());

        return eventLockSetting;
    }

    @Override
    public void saveLockData(LockData lockData, final LockDataServiceCallback<LockData> callback) {
        final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();

        // The active event is looked up once, before subscribing, and that event is the one the
        // store uses. If loading the document or storing the code fails, the error is only logged
        // and callback.onSaved is never called.
        MeDoc.get().subscribe(meDoc -> {
            meDoc.storeLockCode(activeEvent, lockData).subscribe(callback::onSaved,
                    error -> PrireRoLog.e(TAG, String.valueOf(error.getMessage())));
        }, error -> PrireRoLog.e(TAG, String.valueOf(error.getMessage())));
    }
}
