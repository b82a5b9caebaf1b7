// Stand-in for the PDF SDK's ResetFormTable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** Table of a reset form action: field names and flags (bit 1: exclude the fields). */
public final class ResetFormTable extends BufferTable {
    public ResetFormTable init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }

    public int getFieldCount() { int o = fieldOffset(4); return o != 0 ? vectorLength(o) : 0; }

    public TextTable getField(int j) { int o = fieldOffset(4); return o != 0 ? new TextTable().init(indirect(vectorStart(o) + j * 4), buffer) : null; }

    public long getFlags() { int o = fieldOffset(6); return o != 0 ? buffer.getLong(o + position) : 0L; }

    public static int createFieldsVector(NativeBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }

    public static int createTable(NativeBuilder builder, int fieldsOffset, long flags) {
        builder.startTable(2);
        builder.addLong(1, flags);
        builder.addOffset(0, fieldsOffset);
        return builder.endTable();
    }
}
