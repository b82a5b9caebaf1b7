// Stand-in for the PDF SDK's DocumentPdfMetadata, which is not served: only the members the tree calls.
package com.pspdfkit.document.metadata;

public interface DocumentPdfMetadata {

}
