// Stand-in for the PDF SDK's PageLayoutMode, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.page;

/** Single pages, double pages, or chosen by the screen. */
public enum PageLayoutMode {
    SINGLE, DOUBLE, AUTO;
}
