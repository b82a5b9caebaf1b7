// Stand-in for the PDF SDK's PageScrollDirection, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.page;

/** Direction pages are scrolled in. */
public enum PageScrollDirection {
    HORIZONTAL, VERTICAL;
}
