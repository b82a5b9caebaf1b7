// Stand-in for the PDF SDK's PSPDFKitException, which is not served: only the members the tree calls.
package com.pspdfkit.exceptions;

/** Runtime error of the PDF SDK. */
public class PSPDFKitException extends RuntimeException {
    public PSPDFKitException(String message) {
        super(message);
    }

    public PSPDFKitException(String message, Throwable cause) {
        super(message, cause);
    }
}
