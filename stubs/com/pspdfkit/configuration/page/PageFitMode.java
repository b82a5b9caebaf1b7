// Stand-in for the PDF SDK's PageFitMode, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.page;

/** How a page is fitted into the view. */
public enum PageFitMode {
    FIT_TO_SCREEN, FIT_TO_WIDTH;
}
