// Stand-in for the PDF SDK's BufferTable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Base of the tables read from the core's property buffers (a little-endian table layout with a
 * vtable of field offsets before each table).
 */
public class BufferTable {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Position of the table in the buffer. */
    protected int position;
    protected ByteBuffer buffer;

    /** Offset of the field from the table start, or 0 when the field is absent. */
    protected int fieldOffset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }

    /** Follows the relative offset stored at the given position. */
    protected int indirect(int offset) {
        return offset + buffer.getInt(offset);
    }

    /** Reads the length-prefixed UTF-8 string the offset at the given position points to. */
    protected String readString(int offset) {
        offset += buffer.getInt(offset);
        int length = buffer.getInt(offset);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = buffer.get(offset + 4 + i);
        }
        return new String(bytes, UTF_8);
    }

    /** Number of elements of the vector field at the given field offset. */
    protected int vectorLength(int fieldOffset) {
        int offset = fieldOffset + position;
        offset += buffer.getInt(offset);
        return buffer.getInt(offset);
    }

    /** Position of the first element of the vector field at the given field offset. */
    protected int vectorStart(int fieldOffset) {
        int offset = fieldOffset + position;
        return offset + buffer.getInt(offset) + 4;
    }
}
