// Stand-in for the PDF SDK's FloatPointStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class FloatPointStruct {
    public Object a() { return null; }
    public Object b() { return null; }
}
