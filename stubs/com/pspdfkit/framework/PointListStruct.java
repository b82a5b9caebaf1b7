// Stand-in for the PDF SDK's PointListStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class PointListStruct {
    public int a() { return 0; }
    public PointStruct a(int arg0) { return null; }
}
