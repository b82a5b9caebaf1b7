/*
 * Views a single float stored inline at a buffer position. init must run before getFloatValue and
 * returns this, so calls can be chained.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class FloatStruct extends BufferStruct {
  private void reset(int _i, ByteBuffer _bb) { position = _i; buffer = _bb; }

  public FloatStruct init(int _i, ByteBuffer _bb) { reset(_i, _bb); return this; }

  public float getFloatValue() { return buffer.getFloat(position + 0); }
}
