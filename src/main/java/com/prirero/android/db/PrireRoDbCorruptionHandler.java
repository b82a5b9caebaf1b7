/*
 * Handles corruption callbacks for SQLCipher databases: it takes the database name from the file
 * path, logs and reports it, then looks for a matching event, checking the active event before
 * those in the cached MeDoc. With no match the database is only closed. Otherwise it probes the
 * database by writing a marker document and reading every mandatory document. Any exception from
 * the probe, including going over the per-name corruption limit, closes the database and removes
 * the event, and the event is restored once removal succeeds. The corruption counter is static, so
 * it outlives handler instances for the life of the process.
 */
package com.prirero.android.db;

import android.util.Log;

import androidx.annotation.Nullable;

import com.annimon.stream.Stream;
import com.couchbase.lite.spotme.DbCorruptionHandler;
import com.couchbase.lite.support.FileDirUtils;
import com.google.common.base.Verify;
import com.google.common.base.VerifyException;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.joda.time.DateTime;

/**
 * Handle a corrupted database. It logs and reports the corruption and closes the database.
 * If the database fails a simple read/write check, the event is removed and reactivated.
 */
public class PrireRoDbCorruptionHandler implements DbCorruptionHandler<SQLiteDatabase> {

	private static final String TAG = PrireRoDbCorruptionHandler.class.getSimpleName();

	/**
	 * Number of verifications per database name; in this class it is only ever incremented.
	 */
	private static final HashMap<String, Integer> occurredCorruptions;

	private static final int MAX_ALLOWED_CORRUPTIONS = 3;

	static {
		occurredCorruptions = new HashMap<>();
	}

	private void closeDb(SQLiteDatabase database) {
		if (database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				PrireRoLog.e(TAG, "Unable to close corrupted database. Ignoring.", e);
			}
		}
	}

	private PrireRoDatabase getDeviceDatabase(PrireRoEvent event) {
		return event.getDeviceDatabase();
	}

	/**
	 * Unseen names count as 0.
	 */
	private static int getPreviouslyOccurredCorruptions(String dbName) {
		return occurredCorruptions.containsKey(dbName) ? occurredCorruptions.get(dbName) : 0;
	}

	private static Integer setPreviouslyOccurredCorruptions(String dbName, int newVal) {
		return occurredCorruptions.put(dbName, newVal);
	}

	@Nullable
	public PrireRoEvent getCorruptedEvent(String corruptedDBName) throws IllegalStateException {
		PrireRoApplication app = PrireRoApplication.getInstance();

		PrireRoEvent activeEvent = app.getActiveEvent();

		//Try to check if the corrupted DB is from activeEvent first
		if (corruptedDBName.equals(PrireRoApi.getEventLocalDatabaseName(activeEvent))) {
			return activeEvent;
		}

		//Try to find it among other events
		MeDoc meDoc = MeDoc.getCachedMeDocument();
		Collection<PrireRoEvent> events = meDoc.getEvents().values();

		return Stream.of(events)
			.filter(e -> corruptedDBName.equals(PrireRoApi.getEventLocalDatabaseName(e)))
			.findFirst()
			.orElse(null);
	}

	private void logAndReportCorruption(String corruptedDBName, boolean dbOpen) {
		// The reported count excludes the current corruption, since it is incremented later in
		// verifyCorruption.
		ImmutableMap<String, Object> dbInfo = ImmutableMap.of(
			"db_name", corruptedDBName,
			"db_open", dbOpen,
			"previous_corruptions", getPreviouslyOccurredCorruptions(corruptedDBName));

		Log.e(TAG, "DB is corrupted: " + dbInfo);

		ReportingUtils.logHandledException(new IllegalStateException("DB is corrupted"), dbInfo);
	}

	/**
	 * Try to perform simple read and write to DB. If it failed, it will throw an exception
	 */
	private void verifyCorruption(PrireRoEvent event) throws IOException, RuntimeException {
		PrireRoDatabase deviceDb = getDeviceDatabase(event);
		String corruptedDBName = deviceDb.getDatabaseName();

		verifyCorruptionsNumber(corruptedDBName);

		PrireRoDocument document = new PrireRoDocument();
		// The person id plus the current milliseconds keeps repeated probe documents distinct.
		document.setId("db_corrupted_" + event.getActivatedPerson().getId() + "_" + DateTime.now().getMillis());

		deviceDb.create(document);

		PrireRoLog.i(TAG, "SUCCESSFUL write to corrupted DB: " + corruptedDBName
			+ ", doc _id: " + document.getId());

		List<String> mandatoryDocs = DocsId.getMandatoryDocs(event);

		// Any exception from a read propagates to onCorruption, which takes it as confirmed
		// corruption.
		for (String docId : mandatoryDocs) {
			PrireRoLog.d(TAG, "Checking mandatory doc: " + docId);

			//noinspection ConstantConditions
			Map<String, Object> doc = deviceDb.get(Map.class, docId);
		}

		PrireRoLog.e(TAG, "SUCCESSFULLY read from mandatory docs from DB.");
	}

	/**
	 * Synchronized so the read-increment-store on the shared map happens atomically for callers of
	 * this method. For example, stored counts 0, 1 and 2 pass and become 1, 2 and 3; with 3
	 * stored, the current count of 4 fails the check and the map is left unchanged.
	 */
	private static synchronized void verifyCorruptionsNumber(String corruptedDBName) throws VerifyException {
		int previousCorruptions = getPreviouslyOccurredCorruptions(corruptedDBName);
		int currentCorruptions = previousCorruptions + 1;

		Verify.verify(currentCorruptions <= MAX_ALLOWED_CORRUPTIONS, corruptedDBName + " is constantly corrupted");

		setPreviouslyOccurredCorruptions(corruptedDBName, currentCorruptions);
	}


	@Override
	public void onCorruption(SQLiteDatabase sqLiteDatabase) {
		String corruptedDBName = FileDirUtils.getDatabaseNameFromPath(sqLiteDatabase.getPath());

		logAndReportCorruption(corruptedDBName, sqLiteDatabase.isOpen());

		PrireRoEvent corruptedEvent = getCorruptedEvent(corruptedDBName);

		// Unknown databases are closed without any removal or restore.
		if (corruptedEvent == null) {
			PrireRoLog.e(TAG, "No matching event found for corrupted db. Silently closing " + corruptedDBName);

			closeDb(sqLiteDatabase);

			return;
		}

		try {
			verifyCorruption(corruptedEvent);
		} catch (Exception e) {
			//Here, we confirmed that the DB is actually corrupted. Activate event again to recreate it.
			PrireRoLog.e(TAG, "Failed to read/write from corrupted DB. Reactivating event now.", e);

			closeDb(sqLiteDatabase);

			// Removal runs asynchronously, and restoreEvent runs only from its success callback.
			new RemoveEventTask.RemoveEventAndClearUiTask() {

				@Override
				protected void onSuccess(Boolean startSync) {
					super.onSuccess(startSync);
					restoreEvent(corruptedEvent, startSync);
				}

			}.safelyExecute(corruptedEvent);
		}
	}


	/**
	 * Marks the initial load as incomplete so the event's data is loaded again, and refreshes
	 * MeDoc asynchronously. Sync is started only if the removal task reported that it should be.
	 */
	private void restoreEvent(PrireRoEvent event, Boolean startSync) {
		event.setInitialLoadCompleted(false);

		MeDoc.getAndSaveAsync();

		if (startSync) {
			SyncFragment.startSyncFragmentWithPendingEvent(event);
		}
	}

}
