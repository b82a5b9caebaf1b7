// Stand-in for the PDF SDK's EmbeddedFileSource, which is not served: only the members the tree calls.
package com.pspdfkit.document.files;

public class EmbeddedFileSource {

}
