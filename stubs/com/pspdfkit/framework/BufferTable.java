// Stand-in for the PDF SDK's BufferTable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class BufferTable {
    public int position;
    public java.nio.ByteBuffer buffer;
}
