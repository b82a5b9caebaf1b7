// Stand-in for the PDF SDK's NativeAPStreamOrigin, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Where an appearance stream comes from. */
public enum NativeAPStreamOrigin {
    CUSTOM
}
