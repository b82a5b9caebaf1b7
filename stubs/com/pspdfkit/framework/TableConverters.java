// Stand-in for the PDF SDK's TableConverters, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class TableConverters {
    public static CoreActions fromTable(DocumentInfoTable arg0) { return null; }
}
