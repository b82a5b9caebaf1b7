// Stand-in for the PDF SDK's GestureType, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public enum GestureType {
    NONE;
    public static Object Scroll;
    public static Object LongPress;
    public static Object DoubleTap;
    public static Object Tap;
}
