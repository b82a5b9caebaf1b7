package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.models.navdoc.RowNavDoc;

/**
 * A row of a SpotMan/Enum nav ("el" entries). Rows are read without a type discriminator; a
 * malformed row is turned into null by SpotManRowNavDocDeserializer and dropped by getElements.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class SpotManRowNavDoc extends RowNavDoc {
    /**
     * Adds no fields of its own; every value is read as a RowNavDoc.
     */
    private static final long serialVersionUID = -4420316467019512875L;
}
