package com.prirero.android.utils.analytics.properties;

/*
  Set of parameters which define which document was shared.
 */

public class ShareDocumentProperty extends EventProperty implements AnalyticEventProperty {

    /**
     * This is the key the document id is reported under. The value may be null, as noted on
     * documentId.
     */
    public static final String DOCUMENT_ID_PROPERTY = "document_id";

    /**
     * Null when the shared document has no analytic params.
     */
    private String documentId;

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

}
