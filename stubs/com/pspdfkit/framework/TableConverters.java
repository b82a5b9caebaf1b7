// Stand-in for the PDF SDK's TableConverters, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.actions.Action;

/** Turns the action tables of the core's property buffers into actions; the stand-in reads none. */
public class TableConverters {
    public static Action fromNested(FieldTable arg0) { return null; }

    public static CoreActions fromTable(DocumentInfoTable arg0) { return null; }
}
