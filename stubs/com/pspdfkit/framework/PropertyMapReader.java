// Stand-in for the PDF SDK's PropertyMapReader, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class PropertyMapReader {
    public static PropertyMapReader from(Object arg0) { return null; }
    public void readInto(AnnotationPropertyMap arg0) { }
}
