// Stand-in for the PDF SDK's HashAlgorithm, which is not served: only the members the tree calls.
package com.pspdfkit.signatures;

/** Hash algorithms for signing. */
public enum HashAlgorithm {
    MD5,
    SHA160,
    SHA224,
    SHA256,
    SHA384,
    SHA512
}
