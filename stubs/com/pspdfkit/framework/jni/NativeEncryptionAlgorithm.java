// Stand-in for the PDF SDK's NativeEncryptionAlgorithm, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Native signature encryption algorithms. */
public enum NativeEncryptionAlgorithm {
    RSA,
    DSA,
    ECDSA,
    UNKNOWN
}
