/*
 * Reads and writes one record of typed attributes stored in a ByteBuffer as a table of optional
 * fields. Reading starts at getRootAsDocumentInfoTable, which finds the table. Each getter then
 * asks fieldOffset for its field, and on zero it returns a default (0, 0L, 0.0f, false or null)
 * without touching the buffer. Struct fields are read in place, while nested tables and vector
 * elements are reached through indirect. Writing uses the static helpers on a NativeBuilder in the
 * order start, add per slot, end, and the value that endDocumentInfoTable returns is the table's
 * offset.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DocumentInfoTable extends BufferTable {
  /**
   * Sets the caller's ByteBuffer to little-endian, which is a lasting change to that buffer. It
   * then reads the int at the buffer's current position as a distance to the table, so a position
   * of 0 holding 12 puts the table at byte 12. The read is absolute, so the buffer's position does
   * not move.
   */
  public static DocumentInfoTable getRootAsDocumentInfoTable(ByteBuffer _bb) {
    DocumentInfoTable obj = new DocumentInfoTable();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    obj.position = _bb.getInt(_bb.position()) + _bb.position();
    obj.buffer = _bb;
    return obj;
  }

  /**
   * Scalar getters add fieldOffset's result to the table position and read there. A zero offset
   * means the field is absent, so an absent field and a stored 0 look the same to callers.
   */
  public short getAnnotationType() { int o = fieldOffset(4); return o != 0 ? buffer.getShort(o + position) : 0; }
  public int getProperty1() { int o = fieldOffset(6); return o != 0 ? buffer.getInt(o + position) : 0; }
  public int getProperty18() { int o = fieldOffset(8); return o != 0 ? buffer.getInt(o + position) : 0; }
  public long getProperty0() { int o = fieldOffset(10); return o != 0 ? buffer.getLong(o + position) : 0L; }
  /**
   * Strings are read by readString at the field location. Unlike the scalars, an absent string
   * comes back as null.
   */
  public String getProperty20() { int o = fieldOffset(12); return o != 0 ? readString(o + position) : null; }
  /**
   * Each public struct getter creates a new WideStruct, so repeated calls return distinct objects
   * over the same bytes.
   */
  public WideStruct getBoundingBox() { return getBoundingBox(new WideStruct()); }
  /**
   * The struct's bytes sit at the field itself, so the object is initialized at o + position with
   * no indirect step.
   */
  private WideStruct getBoundingBox(WideStruct obj) { int o = fieldOffset(14); return o != 0 ? obj.init(o + position, buffer) : null; }
  public WideStruct getProperty22() { return getProperty22(new WideStruct()); }
  private WideStruct getProperty22(WideStruct obj) { int o = fieldOffset(16); return o != 0 ? obj.init(o + position, buffer) : null; }
  /**
   * Count getters hand the field offset to vectorLength and return 0 for an absent vector, so a
   * loop from 0 to count - 1 does nothing in that case.
   */
  public int getRectCount() { int o = fieldOffset(18); return o != 0 ? vectorLength(o) : 0; }
  public int getPointCount() { int o = fieldOffset(20); return o != 0 ? vectorLength(o) : 0; }
  public int getPointListCount() { int o = fieldOffset(22); return o != 0 ? vectorLength(o) : 0; }
  public FieldTable getAction() { return getAction(new FieldTable()); }
  /**
   * Unlike struct fields, this field holds a reference that indirect resolves to the nested
   * FieldTable's position. The returned table shares this table's buffer object.
   */
  private FieldTable getAction(FieldTable obj) { int o = fieldOffset(24); return o != 0 ? obj.init(indirect(o + position), buffer) : null; }
  public int getViewTableCount() { int o = fieldOffset(26); return o != 0 ? vectorLength(o) : 0; }
  public String getProperty4000() { int o = fieldOffset(28); return o != 0 ? readString(o + position) : null; }
  public IdStruct getColor() { return getColor(new IdStruct()); }
  private IdStruct getColor(IdStruct obj) { int o = fieldOffset(30); return o != 0 ? obj.init(o + position, buffer) : null; }
  public IdStruct getProperty13() { return getProperty13(new IdStruct()); }
  private IdStruct getProperty13(IdStruct obj) { int o = fieldOffset(32); return o != 0 ? obj.init(o + position, buffer) : null; }
  public IdStruct getProperty11() { return getProperty11(new IdStruct()); }
  private IdStruct getProperty11(IdStruct obj) { int o = fieldOffset(34); return o != 0 ? obj.init(o + position, buffer) : null; }
  public IdStruct getProperty1004() { return getProperty1004(new IdStruct()); }
  private IdStruct getProperty1004(IdStruct obj) { int o = fieldOffset(38); return o != 0 ? obj.init(o + position, buffer) : null; }
  public float getProperty101() { int o = fieldOffset(40); return o != 0 ? buffer.getFloat(o + position) : 0.0f; }
  public FloatStruct getProperty12() { return getProperty12(new FloatStruct()); }
  private FloatStruct getProperty12(FloatStruct obj) { int o = fieldOffset(42); return o != 0 ? obj.init(o + position, buffer) : null; }
  public short getBlendMode() { int o = fieldOffset(44); return o != 0 ? buffer.getShort(o + position) : 0; }
  public int getBorderDashCount() { int o = fieldOffset(46); return o != 0 ? vectorLength(o) : 0; }
  public short getBorderStyle() { int o = fieldOffset(48); return o != 0 ? buffer.getShort(o + position) : 0; }
  public String getProperty1001() { int o = fieldOffset(58); return o != 0 ? readString(o + position) : null; }
  public float getProperty1002() { int o = fieldOffset(60); return o != 0 ? buffer.getFloat(o + position) : 0.0f; }
  public byte getProperty1005() { int o = fieldOffset(64); return o != 0 ? buffer.get(o + position) : 0; }
  public RectStruct getEdgeInsets() { return getEdgeInsets(new RectStruct()); }
  private RectStruct getEdgeInsets(RectStruct obj) { int o = fieldOffset(70); return o != 0 ? obj.init(o + position, buffer) : null; }
  public int getLineEndCount() { int o = fieldOffset(72); return o != 0 ? vectorLength(o) : 0; }
  public String getProperty3() { int o = fieldOffset(82); return o != 0 ? readString(o + position) : null; }
  public String getProperty5() { int o = fieldOffset(84); return o != 0 ? readString(o + position) : null; }
  public String getProperty4() { int o = fieldOffset(86); return o != 0 ? readString(o + position) : null; }
  public String getProperty6002() { int o = fieldOffset(88); return o != 0 ? readString(o + position) : null; }
  public String getProperty6001() { int o = fieldOffset(90); return o != 0 ? readString(o + position) : null; }
  public String getProperty2() { int o = fieldOffset(92); return o != 0 ? readString(o + position) : null; }
  public LongStruct getCreationDate() { return getCreationDate(new LongStruct()); }
  private LongStruct getCreationDate(LongStruct obj) { int o = fieldOffset(94); return o != 0 ? obj.init(o + position, buffer) : null; }
  public LongStruct getModificationDate() { return getModificationDate(new LongStruct()); }
  private LongStruct getModificationDate(LongStruct obj) { int o = fieldOffset(96); return o != 0 ? obj.init(o + position, buffer) : null; }
  public long getFlags() { int o = fieldOffset(98); return o != 0 ? buffer.getLong(o + position) : 0L; }
  public String getProperty6() { int o = fieldOffset(100); return o != 0 ? readString(o + position) : null; }
  /**
   * A boolean is one byte: any nonzero byte reads as true, and an absent field reads as false.
   */
  public boolean getProperty2000() { int o = fieldOffset(104); return o != 0 ? buffer.get(o + position) != 0 : false; }
  public byte getProperty1000() { int o = fieldOffset(106); return o != 0 ? buffer.get(o + position) : 0; }
  public boolean getProperty4001() { int o = fieldOffset(108); return o != 0 ? buffer.get(o + position) != 0 : false; }
  public String getProperty7002() { int o = fieldOffset(118); return o != 0 ? readString(o + position) : null; }
  public String getProperty7003() { int o = fieldOffset(120); return o != 0 ? readString(o + position) : null; }
  public int getProperty7000() { int o = fieldOffset(122); return o != 0 ? buffer.getInt(o + position) : 0; }
  public int getMediaOptions() { int o = fieldOffset(124); return o != 0 ? buffer.getInt(o + position) : 0; }
  public String getProperty21() { int o = fieldOffset(128); return o != 0 ? readString(o + position) : null; }
  public int getProperty17() { int o = fieldOffset(130); return o != 0 ? buffer.getInt(o + position) : 0; }
  public short getAuthorState() { int o = fieldOffset(132); return o != 0 ? buffer.getShort(o + position) : 0; }
  public IdStruct getProperty8001() { return getProperty8001(new IdStruct()); }
  private IdStruct getProperty8001(IdStruct obj) { int o = fieldOffset(136); return o != 0 ? obj.init(o + position, buffer) : null; }
  public String getProperty8002() { int o = fieldOffset(138); return o != 0 ? readString(o + position) : null; }
  public boolean getProperty8003() { int o = fieldOffset(140); return o != 0 ? buffer.get(o + position) != 0 : false; }
  /**
   * Elements of this vector are 4-byte references. Element j sits at vectorStart + 4j, so j = 2
   * reads the reference at vectorStart + 8, and indirect turns it into the ViewTable's position.
   * ViewTable has no init, so its fields are set directly. The index is not checked here, so
   * callers keep j below getViewTableCount().
   */
  public ViewTable getViewTableAt( int j) {
    ViewTable obj = new ViewTable();
    int o = fieldOffset(26);
    if (o != 0) {
      obj.position = indirect(vectorStart(o) + j * 4);
      obj.buffer = buffer;
      return obj;
    }
    return null;
  }
  /**
   * Dash values are ints stored inline 4 bytes apart. When the vector is absent, every j returns
   * 0.
   */
  public int getBorderDashAt( int j) { int o = fieldOffset(46); return o != 0 ? buffer.getInt(vectorStart(o) + j * 4) : 0; }
  public PairStruct getPointAt( int j) { return getPointAt(new PairStruct(), j); }
  /**
   * Points are 8-byte inline elements, so element 3 starts at vectorStart + 24.
   */
  private PairStruct getPointAt( PairStruct obj,  int j) { int o = fieldOffset(20); return o != 0 ? obj.init(vectorStart(o) + j * 8, buffer) : null; }
  /**
   * Line ends are shorts 2 bytes apart, so index 5 is read at vectorStart + 10.
   */
  public short getLineEndAt( int j) { int o = fieldOffset(72); return o != 0 ? buffer.getShort(vectorStart(o) + j * 2) : 0; }
  public WideStruct getRectAt( int j) { return getRectAt(new WideStruct(), j); }
  /**
   * Rect elements are 16 bytes each, so j = 3 starts at vectorStart + 48. They are read in place,
   * not through indirect.
   */
  private WideStruct getRectAt( WideStruct obj,  int j) { int o = fieldOffset(18); return o != 0 ? obj.init(vectorStart(o) + j * 16, buffer) : null; }
  public EntryTable getPointListAt( int j) { return getPointListAt(new EntryTable(), j); }
  /**
   * As in getViewTableAt, each element is a 4-byte reference resolved by indirect. Here the
   * caller-supplied EntryTable is filled in and returned.
   */
  private EntryTable getPointListAt( EntryTable obj,  int j) {
    int o = fieldOffset(22);
    if (o != 0) {
      obj.init(indirect(vectorStart(o) + j * 4), buffer);
      return obj;
    }
    return null;
  }

  /**
   * Opens a table with 69 slots, numbered 0 to 68. Slot n in the add helpers is the field that the
   * getters read with fieldOffset(4 + 2n). For example, slot 0 maps to 4 (getAnnotationType), slot
   * 20 to 44 (getBlendMode) and slot 47 to 98 (getFlags). The add calls go between this call and
   * endDocumentInfoTable.
   */
  public static void startDocumentInfoTable(NativeBuilder builder) { builder.startTable(69); }
  /**
   * The number in each helper's name is the slot, not a size. Slot 0 holds the short that
   * getAnnotationType reads back.
   */
  public static void addShort0(NativeBuilder builder, short shortValue) { builder.addShort(0, shortValue); }
  /**
   * Slot 2 stores the int itself, which getProperty18 reads at fieldOffset 8.
   */
  public static void addInt2(NativeBuilder builder, int intValue) { builder.addInt(2, intValue); }
  /**
   * Despite the Int in its name, this helper stores an offset into slot 4, the string field that
   * getProperty20 reads at fieldOffset 12. The argument is therefore a builder offset, not a plain
   * number.
   */
  public static void addInt4(NativeBuilder builder, int offset) { builder.addOffset(4, offset); }
  /**
   * addStruct fills slot 5, the inline WideStruct that getBoundingBox reads at fieldOffset 14.
   * Slot 6 holds the one getProperty22 reads at 16.
   */
  public static void addOffset5(NativeBuilder builder, int offset) { builder.addStruct(5, offset); }
  public static void addOffset6(NativeBuilder builder, int offset) { builder.addStruct(6, offset); }
  /**
   * Slot 7 holds the offset of the rect vector that getRectAt reads at fieldOffset 18.
   */
  public static void addInt7(NativeBuilder builder, int offset) { builder.addOffset(7, offset); }
  /**
   * Slot 8 holds the offset of the point vector read at fieldOffset 20.
   */
  public static void addInt8(NativeBuilder builder, int value) { builder.addOffset(8, value); }
  /**
   * This helper does not set slot 8. It calls startVector with 8 where the create...Vector helpers
   * pass the element width, which matches getPointAt's 8-byte stride. The value goes where those
   * helpers pass the element count.
   */
  public static void addIntAligned8(NativeBuilder builder, int value) { builder.startVector(8, value, 4); }
  /**
   * Slot 9 takes the offset of a reference vector, such as one from createFirstOffsetVector, whose
   * elements getPointListAt resolves.
   */
  public static void addInt9(NativeBuilder builder, int offset) { builder.addOffset(9, offset); }
  /**
   * Slot 10 takes the offset of the nested FieldTable that getAction reads at fieldOffset 24.
   */
  public static void addInt10(NativeBuilder builder, int value) { builder.addOffset(10, value); }
  /**
   * Slot 11 takes the offset of the reference vector that getViewTableAt walks at fieldOffset 26.
   */
  public static void addInt11(NativeBuilder builder, int value) { builder.addOffset(11, value); }
  public static void addInt12(NativeBuilder builder, int intValue) { builder.addOffset(12, intValue); }
  /**
   * Slots 13, 14, 15 and 17 hold the inline IdStructs read at fieldOffset 30, 32, 34 and 38.
   */
  public static void addOffset13(NativeBuilder builder, int offset) { builder.addStruct(13, offset); }
  public static void addOffset14(NativeBuilder builder, int offset) { builder.addStruct(14, offset); }
  public static void addOffset15(NativeBuilder builder, int offset) { builder.addStruct(15, offset); }
  /**
   * Passes 16 as the element width, matching the 16-byte stride getRectAt uses. The value is the
   * element count.
   */
  public static void addIntAligned16(NativeBuilder builder, int value) { builder.startVector(16, value, 4); }
  public static void addOffset17(NativeBuilder builder, int offset) { builder.addStruct(17, offset); }
  /**
   * Slot 18 holds the float that getProperty101 reads at fieldOffset 40.
   */
  public static void addFloat18(NativeBuilder builder, float value) { builder.addFloat(18, value); }
  public static void addOffset19(NativeBuilder builder, int offset) { builder.addStruct(19, offset); }
  public static void addShort20(NativeBuilder builder, short value) { builder.addShort(20, value); }
  /**
   * Slot 21 takes the offset of the dash vector, for example the result of createIntVector, which
   * getBorderDashAt reads.
   */
  public static void addInt21(NativeBuilder builder, int offset) { builder.addOffset(21, offset); }
  /**
   * Slot 22 holds the short that getBorderStyle reads at fieldOffset 48.
   */
  public static void addShort22(NativeBuilder builder, short value) { builder.addShort(22, value); }
  public static void addInt27(NativeBuilder builder, int offset) { builder.addOffset(27, offset); }
  public static void addFloat28(NativeBuilder builder, float value) { builder.addFloat(28, value); }
  /**
   * Slot 30 is a single byte, read by getProperty1005 at fieldOffset 64.
   */
  public static void addByte30(NativeBuilder builder, byte value) { builder.addByte(30, value); }
  /**
   * Slot 33 holds the inline RectStruct that getEdgeInsets reads at fieldOffset 70.
   */
  public static void addOffset33(NativeBuilder builder, int offset) { builder.addStruct(33, offset); }
  /**
   * Slot 34 takes the offset of a short vector from createShortVector, which getLineEndAt reads.
   */
  public static void addInt34(NativeBuilder builder, int offset) { builder.addOffset(34, offset); }
  public static void addInt39(NativeBuilder builder, int offset) { builder.addOffset(39, offset); }
  public static void addInt40(NativeBuilder builder, int offset) { builder.addOffset(40, offset); }
  public static void addInt41(NativeBuilder builder, int value) { builder.addOffset(41, value); }
  public static void addInt42(NativeBuilder builder, int value) { builder.addOffset(42, value); }
  public static void addInt43(NativeBuilder builder, int value) { builder.addOffset(43, value); }
  public static void addInt44(NativeBuilder builder, int value) { builder.addOffset(44, value); }
  /**
   * Slots 45 and 46 hold the inline LongStructs read as creation and modification dates at
   * fieldOffset 94 and 96.
   */
  public static void addOffset45(NativeBuilder builder, int offset) { builder.addStruct(45, offset); }
  public static void addOffset46(NativeBuilder builder, int offset) { builder.addStruct(46, offset); }
  /**
   * Slot 47 is the 8-byte value that getFlags reads at fieldOffset 98.
   */
  public static void addLong47(NativeBuilder builder, long value) { builder.addLong(47, value); }
  public static void addInt48(NativeBuilder builder, int offset) { builder.addOffset(48, offset); }
  /**
   * Passes false as the third argument, the same false that getProperty2000 returns when the field
   * is absent.
   */
  public static void addBoolean50(NativeBuilder builder, boolean value) { builder.addBoolean(50, value, false); }
  public static void addByte51(NativeBuilder builder, byte value) { builder.addByte(51, value); }
  public static void addBoolean52(NativeBuilder builder, boolean value) { builder.addBoolean(52, value, false); }
  public static void addInt62(NativeBuilder builder, int value) { builder.addOffset(62, value); }
  /**
   * Unlike its neighbours, this helper stores the int itself through addInt, read back by
   * getProperty17 at fieldOffset 130.
   */
  public static void addInt63(NativeBuilder builder, int value) { builder.addInt(63, value); }
  public static void addShort64(NativeBuilder builder, short value) { builder.addShort(64, value); }
  /**
   * Slot 66 holds the inline IdStruct that getProperty8001 reads at fieldOffset 136.
   */
  public static void addOffset66(NativeBuilder builder, int offset) { builder.addStruct(66, offset); }
  public static void addInt67(NativeBuilder builder, int offset) { builder.addOffset(67, offset); }
  public static void addBoolean68(NativeBuilder builder, boolean value) { builder.addBoolean(68, value, false); }
  /**
   * Builds a vector of 4-byte references by adding data from the last index down to index 0. The
   * result of endVector is the offset to store in a slot such as addInt9 or addInt11. An empty
   * array gives an empty vector.
   */
  public static int createFirstOffsetVector(NativeBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int createSecondOffsetVector(NativeBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  /**
   * Int elements are stored inline 4 bytes each, which is the layout getBorderDashAt reads. Pass
   * the result to addInt21.
   */
  public static int createIntVector(NativeBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  /**
   * Uses a width and alignment of 2 to match getLineEndAt's 2-byte stride. Pass the result to
   * addInt34.
   */
  public static int createShortVector(NativeBuilder builder, short[] data) { builder.startVector(2, data.length, 2); for (int i = data.length - 1; i >= 0; i--) builder.addShort(data[i]); return builder.endVector(); }
  /**
   * Closes the table opened by startDocumentInfoTable and returns its offset, which another table
   * or vector can then reference.
   */
  public static int endDocumentInfoTable(NativeBuilder builder) {
    return builder.endTable();
  }
}
