// Stand-in for the PDF SDK's GestureType, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public enum GestureType {
    Tap, DoubleTap, LongPress, Scroll;
}
