// Stand-in for the PDF SDK's InvalidPSPDFKitLicenseException, which is not served: only the members the tree calls.
package com.pspdfkit.exceptions;

/** Thrown when the licence does not allow a feature (the stand-in allows none). */
public class InvalidPSPDFKitLicenseException extends PSPDFKitException {
    public InvalidPSPDFKitLicenseException(String message) {
        super(message);
    }

    public InvalidPSPDFKitLicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
