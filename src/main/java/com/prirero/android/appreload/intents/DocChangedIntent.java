/*
 * Reload intent for a changed document, carrying the document map and its id as extras that
 * BaseAppReloadReceiver reads.
 */
package com.prirero.android.appreload.intents;

import com.prirero.android.appreload.AppReloadIntent;

import java.util.HashMap;

public class DocChangedIntent extends AppReloadIntent {

    public DocChangedIntent(String docId, HashMap<String, Object> doc) {
        super(docId);
        putExtra("changed_doc", doc);
        putExtra("changed_doc_id", docId);
    }

	/**
	 * Lets the action differ from the document id, so filters can match a shared action while the
	 * id extra still names the document.
	 */
	public DocChangedIntent(String intentAction, String docId, final HashMap<String, Object> incomingDoc) {
		super(intentAction);
        putExtra("changed_doc", incomingDoc);
        putExtra("changed_doc_id", docId);
	}
}
