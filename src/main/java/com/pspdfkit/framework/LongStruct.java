/*
 * Views an 8-byte long stored inline, with init setting the read position, and can also write one.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class LongStruct extends BufferStruct {
  private void reset(int _i, ByteBuffer _bb) { position = _i; buffer = _bb; }

  public LongStruct init(int _i, ByteBuffer _bb) { reset(_i, _bb); return this; }

  public long getLongValue() { return buffer.getLong(position + 0); }

  public static int createLongStruct(NativeBuilder builder, long longValue) {
    // Aligns the builder to 8 bytes for the 8-byte value before putting the long, then returns the
    // offset of the written struct.
    builder.prep(8, 8);
    builder.putLong(longValue);
    return builder.offset();
  }
}
