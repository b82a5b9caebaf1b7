// Stand-in for the PDF SDK's AnnotationChangeTracker, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class AnnotationChangeTracker {
    public void track(Object arg0) { }
    public void recordEvent(Object arg0) { }
    public void recordEdit(Object arg0) { }
    public void record(AnnotationEvents arg0) { }
}
