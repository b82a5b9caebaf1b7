/*
 * Collects three ordered lists of trigger strings: document ids, fp types, and timers or in-app
 * notices. addTrigger keeps each list free of duplicates. An object starts empty, is filled from a
 * map that may use plural or singular keys, or merges others through addAll. size sums the three
 * lists.
 */
package com.prirero.android.utils;

import com.google.common.base.Objects;

import com.google.common.base.MoreObjects;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReloadTriggers {
	protected static final String TAG = "ReloadTriggers";
	protected List<String> mDocIdTriggers = new ArrayList<>();
	protected List<String> mFpTypeTriggers = new ArrayList<>();
	protected List<String> mTimersAndInAppNotices = new ArrayList<>();

	public ReloadTriggers() {
	}
	
	/**
	 * A null map gives an empty object. For each list the plural key wins when present, so
	 * {"doc_id": "a", "doc_ids": ["b", "b"]} yields doc ids ["b"]. A list value is added element
	 * by element, a string value alone, and any other type is ignored.
	 */
	public ReloadTriggers(Map<String, Object> dataMap) {
		if (dataMap == null) {
			return;
		}

		// fall back to the legacy singular keys when the plural ones are absent
		final String KEY_DOC_IDS = dataMap.containsKey("doc_ids") ? "doc_ids"
				: "doc_id";

		final String KEY_FP_TYPES = dataMap.containsKey("fp_types") ? "fp_types"
				: "fp_type";

		final String KEY_NOTIFICATIONS = dataMap.containsKey("notifications") ? "notifications"
				: "notification";

		Object triggersDocs = dataMap.get(KEY_DOC_IDS);
		Object triggersFp = dataMap.get(KEY_FP_TYPES);
		Object triggersTimers = dataMap.get(KEY_NOTIFICATIONS);

		if (triggersDocs != null) {
			if (triggersDocs instanceof List<?>) {
				// This cast and the two below are unchecked. A list holding a non-String element
				// fails with ClassCastException when the add method iterates it.
				addDocIds((List<String>) triggersDocs);
			} else if (triggersDocs instanceof String) {
				addDocId((String) triggersDocs);
			}
		}

		if (triggersFp != null) {
			if (triggersFp instanceof List<?>) {
				addFpTypes((List<String>) triggersFp);
			} else if (triggersFp instanceof String) {
				addFpType((String) triggersFp);
			}
		}

		if (triggersTimers != null) {
			if (triggersTimers instanceof List<?>) {
				addTimersAndInAppNotices((List<String>) triggersTimers);
			} else if (triggersTimers instanceof String) {
				addTimerOrInAppNotice((String) triggersTimers);
			}
		}
	}

	/**
	 * Returns the live list, so changes made by callers alter this object and skip the duplicate
	 * check.
	 */
	public List<String> getDocIds() {
		return mDocIdTriggers;
	}

	/**
	 * Returns this for chaining; a null argument changes nothing.
	 */
	public ReloadTriggers addAll(ReloadTriggers toAdd) {
		if (toAdd == null) {
			return this;
		}

		addDocIds(toAdd.getDocIds());
		addFpTypes(toAdd.getFpTypes());
		addTimersAndInAppNotices(toAdd.getTimersAndInAppNotices());

		return this;
	}

	public List<String> getFpTypes() {
		return mFpTypeTriggers;
	}

	public List<String> getTimersAndInAppNotices() {
		return mTimersAndInAppNotices;
	}

	public void addDocId(String docId) {
		addTrigger(mDocIdTriggers, docId);
	}

	public void addDocIds(List<String> docId) {
		for (String doc : docId) {
			addTrigger(mDocIdTriggers, doc);
		}
	}

	public void addFpType(String docId) {
		addTrigger(mFpTypeTriggers, docId);
	}

	public void addFpTypes(List<String> docIds) {
		for (String docId : docIds) {
			addTrigger(mFpTypeTriggers, docId);
		}
	}

	public void addTimerOrInAppNotice(String notice) {
		addTrigger(mTimersAndInAppNotices, notice);
	}

	public void addTimersAndInAppNotices(List<String> notice) {
		for (String noticeStr : notice) {
			addTrigger(mTimersAndInAppNotices, noticeStr);
		}
	}

	/**
	 * Counts each list separately, so a string present both as a doc id and as an fp type counts
	 * twice.
	 */
	public int size() {
		return mDocIdTriggers.size() + mFpTypeTriggers.size() + mTimersAndInAppNotices.size();
	}

	/**
	 * Keeps first-insertion order with a linear contains check; a null element is added at most
	 * once.
	 */
	protected void addTrigger(List<String> triggerList, String toAdd) {
		if (triggerList.contains(toAdd) == false) {
			triggerList.add(toAdd);
		}
	}

	/**
	 * Searches only the timers and notices list, not doc ids or fp types.
	 */
	public boolean contains(String notice) {
		return mTimersAndInAppNotices.contains(notice);
	}

	@Override
	public String toString() {
		// The third list is labelled "notification" in this output.
		return MoreObjects.toStringHelper(this).add("doc_ids", mDocIdTriggers).add("fp_types", mFpTypeTriggers)
				.add("notification", mTimersAndInAppNotices).toString();

	}
}
