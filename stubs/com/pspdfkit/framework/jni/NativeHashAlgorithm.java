// Stand-in for the PDF SDK's NativeHashAlgorithm, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Native signature hash algorithms. */
public enum NativeHashAlgorithm {
    MD5,
    SHA160,
    SHA224,
    SHA256,
    SHA384,
    SHA512,
    UNKNOWN
}
