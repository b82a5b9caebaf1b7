// Stand-in for the PDF SDK's EmbeddedFilesProvider, which is not served: only the members the tree calls.
package com.pspdfkit.document.files;

public interface EmbeddedFilesProvider {

}
