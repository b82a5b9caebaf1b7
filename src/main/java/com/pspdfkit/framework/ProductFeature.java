package com.pspdfkit.framework;

/**
 * Product features of the SDK.
 */
public enum ProductFeature {
    /**
     * Constant order is the ordinal; code that stores or compares ordinals depends on it, so
     * append new features at the end.
     */
    PDF_CREATION,
    DIGITAL_SIGNATURES,
    ANNOTATION_EDITING,
    /**
     * FTS (full text search) indexed searching
     */
    INDEXED_FTS,
    ANNOTATION_REPLIES,
    IMAGE_DOCUMENT,
    DOCUMENT_EDITING,
    FORMS,
    REDACTION,
    COMPARISON;
}
