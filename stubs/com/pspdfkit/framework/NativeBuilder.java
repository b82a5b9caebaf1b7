// Stand-in for the PDF SDK's NativeBuilder, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class NativeBuilder {
    public void startTable(int arg0) { }
    public void addShort(int arg0, short arg1) { }
    public void addInt(int arg0, int arg1) { }
    public void addOffset(int arg0, int arg1) { }
    public void addStruct(int arg0, int arg1) { }
    public void startVector(int arg0, int arg1, int arg2) { }
    public void addFloat(int arg0, float arg1) { }
    public void addByte(int arg0, byte arg1) { }
    public void addLong(int arg0, long arg1) { }
    public void addBoolean(int arg0, boolean arg1, boolean arg2) { }
    public void addOffset(int arg0) { }
    public int endVector() { return 0; }
    public void addInt(int arg0) { }
    public void addShort(short arg0) { }
    public int endTable() { return 0; }
    public void prep(int arg0, int arg1) { }
    public void putLong(long arg0) { }
    public int offset() { return 0; }
    /** Writes the string; the stand-in builder keeps no bytes, so the offset is 0. */
    public int createString(String value) { return 0; }
}
