/*
 * Views 16 inline bytes as four floats in left, top, right, bottom order at offsets 0, 4, 8 and
 * 12. init must run before any getter.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class RectStruct extends BufferStruct {
  private void reset(int _i, ByteBuffer _bb) { position = _i; buffer = _bb; }

  public RectStruct init(int _i, ByteBuffer _bb) { reset(_i, _bb); return this; }

  public float getRight() { return buffer.getFloat(position + 8); }
  public float getBottom() { return buffer.getFloat(position + 12); }
  public float getLeft() { return buffer.getFloat(position + 0); }
  public float getTop() { return buffer.getFloat(position + 4); }
}
