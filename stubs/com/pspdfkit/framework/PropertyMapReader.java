// Stand-in for the PDF SDK's PropertyMapReader, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class PropertyMapReader {
    public static Object from(Object arg0) { return null; }
}
