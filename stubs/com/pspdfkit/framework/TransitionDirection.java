// Stand-in for the PDF SDK's TransitionDirection, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public enum TransitionDirection {
    NONE;
}
