/*
 * Reads and writes a one-slot table holding a long. Slot 0 is read back at fieldOffset 4, and an
 * absent field reads as 0L.
 */
package com.pspdfkit.framework;

public final class LongTable extends BufferTable {
  public long getLongValueZ() { int o = fieldOffset(4); return o != 0 ? buffer.getLong(o + position) : 0L; }

  public static int createLongTable(NativeBuilder builder, long longValuez) {
    builder.startTable(1);
    builder.addLong(0, longValuez);
    return builder.endTable();
  }
}
