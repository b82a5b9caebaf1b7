// Stand-in for the PDF SDK's PSPDFKitNotInitializedException, which is not served: only the members the tree calls.
package com.pspdfkit.exceptions;

/** Thrown when the PDF SDK is used before it was initialised. */
public class PSPDFKitNotInitializedException extends PSPDFKitException {
    public PSPDFKitNotInitializedException(String message) {
        super(message);
    }
}
