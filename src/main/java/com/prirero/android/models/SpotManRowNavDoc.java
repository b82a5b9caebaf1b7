package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.models.navdoc.RowNavDoc;

/**
 * A row of the spotman or of an enum nav ("el" entries). Rows are read as they are, without the
 * nav type discriminator; a malformed row is read as null (see
 * {@link SpotManRowNavDocDeserializer}) and dropped by the nav docs.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class SpotManRowNavDoc extends RowNavDoc {
    private static final long serialVersionUID = 5046416617396530174L;
}
