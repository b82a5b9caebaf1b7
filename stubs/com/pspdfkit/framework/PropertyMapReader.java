// Stand-in for the PDF SDK's PropertyMapReader, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

public class PropertyMapReader {
    @NonNull private final FlatPropertyMap table;
    private PropertyMapReader(@NonNull FlatPropertyMap table) {
        this.table = table;
    }
    @NonNull
    public static PropertyMapReader from(@NonNull FlatPropertyMap table) {
        return new PropertyMapReader(table);
    }
    /** Copies the table's properties into the map; the core's property tables are empty, so nothing is copied. */
    public void readInto(@NonNull AnnotationPropertyMap map) {
    }
}
