// Stand-in for the PDF SDK's SubmitFormTable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** Table of a submit form action: target URI, field names and flag bits. */
public final class SubmitFormTable extends BufferTable {
    public SubmitFormTable init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }

    public String getUri() { int o = fieldOffset(4); return o != 0 ? readString(o + position) : null; }

    public int getFieldCount() { int o = fieldOffset(6); return o != 0 ? vectorLength(o) : 0; }

    public TextTable getField(int j) { int o = fieldOffset(6); return o != 0 ? new TextTable().init(indirect(vectorStart(o) + j * 4), buffer) : null; }

    public long getFlags() { int o = fieldOffset(8); return o != 0 ? buffer.getLong(o + position) : 0L; }

    public static int createFieldsVector(NativeBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }

    public static int createTable(NativeBuilder builder, int uriOffset, int fieldsOffset, long flags) {
        builder.startTable(3);
        builder.addLong(2, flags);
        builder.addOffset(1, fieldsOffset);
        builder.addOffset(0, uriOffset);
        return builder.endTable();
    }
}
