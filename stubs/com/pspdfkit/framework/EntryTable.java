// Stand-in for the PDF SDK's EntryTable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** A table entry of the document info buffer. */
public class EntryTable extends BufferTable {
    public EntryTable init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }
}
