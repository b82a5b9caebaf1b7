// Stand-in for the PDF SDK's DocumentXmpMetadata, which is not served: only the members the tree calls.
package com.pspdfkit.document.metadata;

public interface DocumentXmpMetadata {

}
