// Stand-in for the PDF SDK's WideStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** A 16-byte struct of the document info buffer: a rect of four floats, left, top, right, bottom. */
public class WideStruct extends BufferStruct {
    public WideStruct init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }

    public float getLeft() { return buffer.getFloat(position); }
    public float getTop() { return buffer.getFloat(position + 4); }
    public float getRight() { return buffer.getFloat(position + 8); }
    public float getBottom() { return buffer.getFloat(position + 12); }
}
