/*
 * Reads and builds a two-slot table: a short in slot 0 (fieldOffset 4) and, in slot 1 (fieldOffset
 * 6), a reference to a FieldTable. There is no init, so the owning table sets position and buffer
 * directly.
 */
package com.pspdfkit.framework;

public final class ViewTable extends BufferTable {
  public short getShortValue() { int o = fieldOffset(4); return o != 0 ? buffer.getShort(o + position) : 0; }
  /**
   * Each call creates a new FieldTable and resolves the reference with indirect. It returns null
   * when slot 1 is absent.
   */
  public FieldTable getFieldTable() { FieldTable obj = new FieldTable(); int o = fieldOffset(6); return o != 0 ? obj.init(indirect(o + position), buffer) : null; }

  public static void startViewTable(NativeBuilder builder) { builder.startTable(2); }
  public static void addShortValue(NativeBuilder builder, short shortValue) { builder.addShort(0, shortValue); }
  public static void addFieldTable(NativeBuilder builder, int fieldTableOffset) { builder.addOffset(1, fieldTableOffset); }
  public static int endViewTable(NativeBuilder builder) {
    return builder.endTable();
  }
}
