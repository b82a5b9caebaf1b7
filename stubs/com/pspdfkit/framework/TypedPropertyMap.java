// Stand-in for the PDF SDK's TypedPropertyMap, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.util.List;

public class TypedPropertyMap {
    public static TypedPropertyMap of(AnnotationPropertyMap arg0) { return null; }
    public Object map;
    public static Object createProperty15Offset(List arg0, ly arg1) { return null; }
    public static Object createProperty100Offset(List arg0, ly arg1) { return null; }
    public static Object createProperty5000Offset(List arg0, ly arg1) { return null; }
    public static Object createProperty102Offset(List arg0, ly arg1) { return null; }
    public static Object createProperty103Offset(List arg0, ly arg1) { return null; }
    public boolean annotationType;
}
