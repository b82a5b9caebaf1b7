package com.prirero.android.lock.app.data;

import com.prirero.android.models.MeDoc;

/**
 * Gives the app lock screens the user's own document (its accounts receive the reset mails).
 */
public interface DocumentRepository {

    void getMeDocument(LoadMeDocumentCallback loadMeDocumentCallback);

    /**
     * Drops a cached document so the next getMeDocument loads it again.
     */
    void refreshData();

    interface LoadMeDocumentCallback {
        void onMeDocumentLoaded(MeDoc meDoc);
    }

    /**
     * The same callback under the name the reset dialog uses: it receives the loaded document in
     * onDocumentRetrieved.
     */
    interface DocumentRetrievedCallback extends LoadMeDocumentCallback {
        /**
         * Implementers only write this method. Overriding onMeDocumentLoaded as well would stop
         * calls from reaching it.
         */
        void onDocumentRetrieved(MeDoc meDoc);

        @Override
        default void onMeDocumentLoaded(MeDoc meDoc) {
            onDocumentRetrieved(meDoc);
        }
    }
}
