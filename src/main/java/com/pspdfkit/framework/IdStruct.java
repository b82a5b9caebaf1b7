/*
 * Views a 4-byte id stored inline and returns it as unsigned inside a long, so the int -1 reads as
 * 4294967295.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class IdStruct extends BufferStruct {
  private void reset(int _i, ByteBuffer _bb) { position = _i; buffer = _bb; }

  public IdStruct init(int _i, ByteBuffer _bb) { reset(_i, _bb); return this; }

  public long getId() { return buffer.getInt(position + 0) & 0xFFFFFFFFL; }
}
