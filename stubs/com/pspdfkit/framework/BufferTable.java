// Stand-in for the PDF SDK's BufferTable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class BufferTable {
    public Object position;
    public Object buffer;
}
