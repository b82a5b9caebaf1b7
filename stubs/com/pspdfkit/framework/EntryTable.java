// Stand-in for the PDF SDK's EntryTable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** A table entry of the document info buffer: a list of points, a vector of 8-byte point structs. */
public class EntryTable extends BufferTable {
    public EntryTable init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }

    /** Number of points. */
    public int a() { int o = fieldOffset(4); return o != 0 ? vectorLength(o) : 0; }

    /** The point at the index. */
    public PointStruct a(int j) { int o = fieldOffset(4); return o != 0 ? new PointStruct().init(vectorStart(o) + j * 8, buffer) : null; }
}
