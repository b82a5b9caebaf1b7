// Stand-in for the PDF SDK's PdfProcessor, which is not served: only the members the tree calls.
package com.pspdfkit.document.processor;

public final class PdfProcessor {

}
