package com.prirero.android.models.pdf;

/**
 * Annotation kinds the app stores; the string value is the "type" written with each annotation
 * and the name used in a document nav's allowed annotations.
 */
public enum AnnotationType {
    TEXT("text"),
    HIGHLIGHT("highlight");

    private final String stringValue;

    AnnotationType(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Written into stored annotations, so changing a value breaks annotations already saved.
     */
    public String getStringValue() {
        return stringValue;
    }
}
