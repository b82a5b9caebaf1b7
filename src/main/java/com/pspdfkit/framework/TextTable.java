/*
 * Reads and writes a table of a string and two ints. Slots 0, 1 and 2 are read at fieldOffset 4, 6
 * and 8, and an absent string reads as null.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class TextTable extends BufferTable {
  public TextTable init(int _i, ByteBuffer _bb) { position = _i; buffer = _bb; return this; }

  public String getText() { int o = fieldOffset(4); return o != 0 ? readString(o + position) : null; }
  public int getIntB() { int o = fieldOffset(6); return o != 0 ? buffer.getInt(o + position) : 0; }
  public int getIntC() { int o = fieldOffset(8); return o != 0 ? buffer.getInt(o + position) : 0; }

  /**
   * text is the builder offset of a string that has already been written. Slot 3 is set to 0 and
   * no getter here reads it. The slots are added from highest to lowest.
   */
  public static int createTextTable(NativeBuilder builder, int text, int intB, int intC) {
    builder.startTable(4);
    builder.addInt(3, 0);
    builder.addInt(2, intC);
    builder.addInt(1, intB);
    builder.addOffset(0, text);
    return builder.endTable();
  }
}
