// Stand-in for the PDF SDK's FloatPointStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** A point of two floats, x at byte 0 and y at byte 4. */
public class FloatPointStruct extends BufferStruct {
    public FloatPointStruct init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }

    public float a() { return buffer.getFloat(position); }

    public float b() { return buffer.getFloat(position + 4); }
}
