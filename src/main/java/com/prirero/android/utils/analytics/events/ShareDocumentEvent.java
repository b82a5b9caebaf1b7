/*
 * Builds the event sent after a document is shared. It carries the document's document_id analytic
 * parameter in a ShareDocumentProperty that replaces the default property.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.properties.ShareDocumentProperty;

/*
 Defines information posted to Analytic provider in the moment of successfully sharing by feature document.
*/

public class ShareDocumentEvent extends Event {

    private static final String TAG = "ShareDocumentEvent";

    private static final String SHARE_DOCUMENT_EVENT = "share_document_evt";

    public ShareDocumentEvent(DocumentNavDoc navDocument) {
        super(SHARE_DOCUMENT_EVENT);
        initProperty(navDocument);
    }

    private void initProperty(DocumentNavDoc navDocument) {
        ShareDocumentProperty property = new ShareDocumentProperty();

        // A null document logs a warning and leaves documentId null. A document without analytic
        // params also leaves it null but logs nothing. The value is cast to String, so any other
        // type throws ClassCastException.
        if (navDocument != null) {
            if (navDocument.getAnalyticParams() != null) {
                property.setDocumentId((String) navDocument.getAnalyticParams().get("document_id"));
            }
        } else {
            PrireRoLog.w(TAG, "navDocument is NULL");
        }
        super.setProperty(property);
    }

    @Override
    public ShareDocumentProperty getProperty() {
        return (ShareDocumentProperty) super.getProperty();
    }
}
