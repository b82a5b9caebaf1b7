// Stand-in for the PDF SDK's PageAttachEvent, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class PageAttachEvent {
    public Object getParentView() { return null; }
}
