// Stand-in for the PDF SDK's PdfProcessorTask, which is not served: only the members the tree calls.
package com.pspdfkit.document.processor;

public class PdfProcessorTask {

}
