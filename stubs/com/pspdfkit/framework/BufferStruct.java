// Stand-in for the PDF SDK's BufferStruct, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** Base of the fixed-size structs inside the core's property buffers. */
public class BufferStruct {
    /** Position of the struct in the buffer. */
    protected int position;
    protected ByteBuffer buffer;
}
