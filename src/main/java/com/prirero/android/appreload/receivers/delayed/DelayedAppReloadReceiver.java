/*
 * Batches reload intents that arrive within a delay window after the last update: outside the
 * window each intent is delivered at once, inside it the payloads are buffered and a single
 * delayed callback delivers them together. Timing and scheduling come from
 * DelayedBaseAppReloadReceiver, which posts a message that later calls onDelayFinished here. Both
 * delivery paths call markUpdateAsDone, which restarts the window.
 */
package com.prirero.android.appreload.receivers.delayed;

import android.content.Intent;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Determines what caused a reload and dispatches it to the matching callback.
 * If more then one intent received during 5 second period after reload, all changed documents
 * are passed into {@link #onDocumentChanged(java.util.List)} method. Indeed it is not a 5 seconds
 * from first received intent but 5 from all previous handled intents
 */
public abstract class DelayedAppReloadReceiver extends DelayedBaseAppReloadReceiver implements UpdateDelayIssuer {
	/**
	 * Changed documents buffered during the window, in arrival order; duplicates of the same
	 * document are all kept.
	 */
	LinkedList<HashMap<String, Object>> receivedDelayedChanges;

	/**
	 * Notice data keyed by notification name; a name fired twice keeps both entries, in order.
	 */
	Multimap<String, HashMap<String, Object>> receivedDelayedNoticesData;

	public DelayedAppReloadReceiver() {
		super();
		receivedDelayedChanges = new LinkedList<HashMap<String, Object>>();
		receivedDelayedNoticesData = LinkedListMultimap.create();
	}

	@Override
	public void handleReloadIntent(Intent intent) {

		boolean docChanged = isDocumentChanged(intent);
		boolean notifChanged = isInAppNotificationFired(intent);

		// Example: an update done at t=0 with a 5 s window delivers an intent at t=6 s directly,
		// but one at t=2 s is buffered.
		if (!shouldDelayUpdate()) {
			if (docChanged) {
				onDocumentChanged(Collections.singletonList(getChangedDocument(intent)));
			} else if (notifChanged) {
				onNotificationData(ImmutableMultimap.of(getInAppNotificationName(intent), getInAppNotificationData(intent)));
			} else {
				onNotify();
			}
            // Restarts the window, so an intent arriving within 5 s after this one is buffered.
            markUpdateAsDone();
		} else {
			// Intents with neither extra store nothing here; they only ensure the delayed callback
			// runs, which then calls onNotify if nothing else was buffered.
			if (docChanged) {
				receivedDelayedChanges.add(getChangedDocument(intent));
			} else if (notifChanged) {
				receivedDelayedNoticesData.put(getInAppNotificationName(intent), getInAppNotificationData(intent));
			}
            // Only schedules a message when none is pending, so many buffered intents still lead
            // to one onDelayFinished call.
            issueUpdateDelay();
		}
	}

	protected void onNotificationData(Multimap<String, HashMap<String, Object>> notificationsData) {
	}

	protected abstract void onDocumentChanged(List<HashMap<String, Object>> docs);

	protected abstract void onNotify();

	@Override
	public void onDelayFinished() {
		// If any documents or notices were buffered, onNotify is not called, even when plain
		// intents also arrived in the window.
		boolean hasChanges = !receivedDelayedChanges.isEmpty();
		boolean hasNotices = !receivedDelayedNoticesData.isEmpty();
		if (!hasChanges && !hasNotices) {
			onNotify();
		} else {
			if (hasChanges)
				onDocumentChanged(Collections.unmodifiableList(new ArrayList<>(receivedDelayedChanges)));
			if (hasNotices)
				onNotificationData(ImmutableMultimap.copyOf(receivedDelayedNoticesData));
		}

		// Cleared only after both callbacks return; an exception thrown by a callback leaves the
		// buffers filled.
		receivedDelayedChanges.clear();
		receivedDelayedNoticesData.clear();
		markUpdateAsDone();
	}

}
