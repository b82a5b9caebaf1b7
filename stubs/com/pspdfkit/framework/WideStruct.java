// Stand-in for the PDF SDK's WideStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** A 16-byte struct of the document info buffer. */
public class WideStruct extends BufferStruct {
    public WideStruct init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }
}
