// Stand-in for the PDF SDK's HideActionTable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** Table of a hide action: the annotations (uid, page, index) and whether to hide them. */
public final class HideActionTable extends BufferTable {
    public HideActionTable init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }

    public int getReferenceCount() { int o = fieldOffset(4); return o != 0 ? vectorLength(o) : 0; }

    public Reference getReference(int j) { int o = fieldOffset(4); return o != 0 ? new Reference().init(indirect(vectorStart(o) + j * 4), buffer) : null; }

    public boolean shouldHide() { int o = fieldOffset(6); return o != 0 && buffer.get(o + position) != 0; }

    public static int createFieldsVector(NativeBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }

    public static int createTable(NativeBuilder builder, int referencesOffset, boolean hide) {
        builder.startTable(2);
        builder.addBoolean(1, hide, false);
        builder.addOffset(0, referencesOffset);
        return builder.endTable();
    }

    /** One annotation reference: uid text, page index and annotation index. */
    public static final class Reference extends BufferTable {
        public Reference init(int i, ByteBuffer bb) { position = i; buffer = bb; return this; }

        public String getText() { int o = fieldOffset(4); return o != 0 ? readString(o + position) : null; }

        public int getPageIndex() { int o = fieldOffset(6); return o != 0 ? buffer.getInt(o + position) : 0; }

        public int getAnnotationIndex() { int o = fieldOffset(8); return o != 0 ? buffer.getInt(o + position) : 0; }
    }
}
