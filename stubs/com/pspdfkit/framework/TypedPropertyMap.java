// Stand-in for the PDF SDK's TypedPropertyMap, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.List;

public class TypedPropertyMap {
    @NonNull public final AnnotationPropertyMap map;
    @Nullable public com.pspdfkit.annotations.AnnotationType annotationType;
    private TypedPropertyMap(@NonNull AnnotationPropertyMap map) {
        this.map = map;
    }
    @NonNull
    public static TypedPropertyMap of(@NonNull AnnotationPropertyMap map) {
        return new TypedPropertyMap(map);
    }
    public static int createProperty15Offset(List arg0, ly arg1) { return 0; }
    public static int createProperty100Offset(List arg0, ly arg1) { return 0; }
    public static int createProperty5000Offset(List arg0, ly arg1) { return 0; }
    public static int createProperty102Offset(List arg0, ly arg1) { return 0; }
    public static int createProperty103Offset(List arg0, ly arg1) { return 0; }
}
