// Stand-in for the PDF SDK's PageAttachEvent, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.framework.views.document.DocumentView;

public class PageAttachEvent {
    public com.pspdfkit.framework.views.page.PageLayout getParentView() { return null; }
}
