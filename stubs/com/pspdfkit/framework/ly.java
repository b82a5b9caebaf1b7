// Stand-in for the PDF SDK's ly, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class ly {
    public ly(byte arg0) { }
    public int a(String arg0) { return 0; }
    public void e(int arg0) { }
    public boolean m;
    public void a(int arg0, int arg1) { }
    public int a() { return 0; }
    public byte[] d() { return null; }
    public void a(float arg0) { }
}
