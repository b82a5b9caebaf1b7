/*
 * Reads and builds a table holding a short, a reference to a nested table and a vector of further
 * FieldTables, so these tables can nest recursively. init sets the position and buffer that every
 * getter reads, so it has to run first.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class FieldTable extends BufferTable {
  public FieldTable init(int _i, ByteBuffer _bb) { position = _i; buffer = _bb; return this; }

  public short getShortValue() { int o = fieldOffset(4); return o != 0 ? buffer.getShort(o + position) : 0; }
  /**
   * Returns the number of entries in the vector in slot 4.
   */
  public int getTableCount() { int o = fieldOffset(12); return o != 0 ? vectorLength(o) : 0; }
  public BufferTable getNestedTable( BufferTable obj) {
    int o = fieldOffset(10);
    if (o != 0) {
      int i = o + position;
      // Resolves the stored reference by adding its int to the field's own position. For example,
      // a field at 100 holding 40 puts the table at 140. The passed object is filled in and
      // returned, or null is returned when the field is absent.
      obj.position = i + buffer.getInt(i);
      obj.buffer = buffer;
      return obj;
    }
    return null;
  }
  public FieldTable getTableAt( int j) { int o = fieldOffset(12); return o != 0 ? new FieldTable().init(indirect(vectorStart(o) + j * 4), buffer) : null; }

  public static void startFieldTable(NativeBuilder builder) {
    // The table has five slots. Slots 0, 3 and 4 map to fieldOffset 4, 10 and 12 in the getters.
    builder.startTable(5);
  }
  public static void addShortValue(NativeBuilder builder, short shortValue) { builder.addShort(0, shortValue); }
  public static void addNestedTable(NativeBuilder builder, int offset) { builder.addOffset(3, offset); }
  public static void addTableVector(NativeBuilder builder, int offset) { builder.addOffset(4, offset); }
  public static int createTableVector(NativeBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endFieldTable(NativeBuilder builder) {
    return builder.endTable();
  }
}
