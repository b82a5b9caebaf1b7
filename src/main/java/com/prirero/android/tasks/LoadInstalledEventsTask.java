/*
 * Reads the MeDoc synchronously on the background thread and returns the values of its events map.
 * If the local database read fails with LocalDbException, it logs the error and returns null, so
 * callers must handle a null result.
 */
package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import java.util.Collection;

import timber.log.Timber;

/**
 *  Loads PrireRoDocs from the database and returns a list of claimed events
 */
public class LoadInstalledEventsTask extends AsyncTask<Object, Void, Collection<PrireRoEvent>> {
    @Override
    protected Collection<PrireRoEvent> doInBackground(Object... arg) {
        try {
            MeDoc me = MeDoc.getMeDocSync();
            return me.getEvents().values();
        } catch (LocalDbTask.LocalDbException e) {
            Timber.e(e);
            return null;
        }
    }

}
