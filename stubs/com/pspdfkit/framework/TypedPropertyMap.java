// Stand-in for the PDF SDK's TypedPropertyMap, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.util.List;

public class TypedPropertyMap {
    public static TypedPropertyMap of(AnnotationPropertyMap arg0) { return null; }
    public AnnotationPropertyMap map;
    public static int createProperty15Offset(List arg0, ly arg1) { return 0; }
    public static int createProperty100Offset(List arg0, ly arg1) { return 0; }
    public static int createProperty5000Offset(List arg0, ly arg1) { return 0; }
    public static int createProperty102Offset(List arg0, ly arg1) { return 0; }
    public static int createProperty103Offset(List arg0, ly arg1) { return 0; }
    public com.pspdfkit.annotations.AnnotationType annotationType;
}
