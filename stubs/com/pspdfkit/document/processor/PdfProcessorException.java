// Stand-in for the PDF SDK's PdfProcessorException, which is not served: only the members the tree calls.
package com.pspdfkit.document.processor;

public class PdfProcessorException extends RuntimeException {

}
