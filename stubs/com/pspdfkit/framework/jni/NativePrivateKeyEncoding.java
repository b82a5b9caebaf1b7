// Stand-in for the PDF SDK's NativePrivateKeyEncoding, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Encodings of raw private keys. */
public enum NativePrivateKeyEncoding {
    PKCS1,
    PKCS8
}
