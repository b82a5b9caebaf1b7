// Stand-in for the PDF SDK's FlatDate, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class FlatDate {
    public static int createFlatDate(ly arg0, long arg1) { return 0; }
}
