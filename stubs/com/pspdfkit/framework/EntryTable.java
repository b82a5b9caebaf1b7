// Stand-in for the PDF SDK's EntryTable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public class EntryTable {
    public void init(int arg0, ByteBuffer arg1) { }
}
