package com.prirero.android.lock.app.data;

import com.prirero.android.models.MeDoc;

/**
 * Data source of the user's own document; the result comes back through the callback, possibly
 * after a background load.
 */
public interface DocumentDataServiceApi {

    void getMeDocumentData(DocumentDataServiceCallback<MeDoc> documentDataServiceCallback);

    interface DocumentDataServiceCallback<T> {
        /**
         * type holds the loaded value, here a MeDoc.
         */
        void onLoaded(T type);
    }
}
