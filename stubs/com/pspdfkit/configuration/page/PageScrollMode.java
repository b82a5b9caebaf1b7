// Stand-in for the PDF SDK's PageScrollMode, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.page;

/** Scrolling page by page or continuously. */
public enum PageScrollMode {
    PER_PAGE, CONTINUOUS;
}
