// Stand-in for the PDF SDK's WideStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public class WideStruct {
    public WideStruct init(int arg0, ByteBuffer arg1) { return null; }
}
