// Stand-in for the PDF SDK's FloatPointStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class FloatPointStruct {
    public float a() { return 0f; }
    public float b() { return 0f; }
}
