/*
 * Views two inline floats, x at byte 0 and y at byte 4, starting from the position set by init.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class PointStruct extends BufferStruct {
  public PointStruct init(int _i, ByteBuffer _bb) { position = _i; buffer = _bb; return this; }

  public float getX() { return buffer.getFloat(position + 0); }
  public float getY() { return buffer.getFloat(position + 4); }
}
