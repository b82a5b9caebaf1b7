// Stand-in for the PDF SDK's PairStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** An 8-byte struct of the document info buffer: a point of two floats, x at byte 0 and y at byte 4. */
public class PairStruct extends BufferStruct {
    public PairStruct init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }

    public float a() { return buffer.getFloat(position); }

    public float b() { return buffer.getFloat(position + 4); }
}
