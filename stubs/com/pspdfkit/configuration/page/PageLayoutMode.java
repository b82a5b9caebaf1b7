// Stand-in for the PDF SDK's PageLayoutMode, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.page;

public enum PageLayoutMode {
    SINGLE, DOUBLE, AUTO;
}
