// Stand-in for the PDF SDK's EncryptionAlgorithm, which is not served: only the members the tree calls.
package com.pspdfkit.signatures;

/** Encryption algorithms of signature keys. */
public enum EncryptionAlgorithm {
    RSA,
    DSA,
    ECDSA
}
