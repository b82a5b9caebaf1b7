// Stand-in for the PDF SDK's PdfProcessorException, which is not served: only the members the tree calls.
package com.pspdfkit.document.processor;

/** Processing a document failed. */
public class PdfProcessorException extends RuntimeException {
    public PdfProcessorException(String message) {
        super(message);
    }
}
