package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "activatedperson_extensions" document: every entry that is not document bookkeeping
 * ("_id", "_rev", "fp_*") names an extension of the activated person and holds the data source
 * its values are loaded from.
 */
public class ActivatedPersonExtensions extends PrireRoDocument {

    private static final long serialVersionUID = -4406326716447914816L;

    @JsonIgnore
    private final Map<String, DataSource> dsValues = new LinkedHashMap<>();

    @JsonAnySetter
    protected void addExtension(String name, Object value) {
        // Skips keys starting with "_" or "fp_" and any value that is not a JSON object, so only
        // extension entries reach the map.
        if (name == null || name.startsWith("_") || name.startsWith("fp_") || !(value instanceof Map)) {
            return;
        }
        // The shared mapper's convertValue throws IllegalArgumentException when the value does not
        // fit DataSource.
        dsValues.put(name, ObjectMapperFactory.getObjectMapper().convertValue(value, DataSource.class));
    }

    /**
     * The data source of each extension, by extension name, in document order.
     */
    @JsonIgnore
    public Map<String, DataSource> getDsValues() {
        // A read-only view, not a copy.
        return Collections.unmodifiableMap(dsValues);
    }
}
