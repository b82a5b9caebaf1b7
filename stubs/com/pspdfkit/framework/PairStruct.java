// Stand-in for the PDF SDK's PairStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public class PairStruct {
    public PairStruct init(int arg0, ByteBuffer arg1) { return null; }
}
