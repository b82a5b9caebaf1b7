// Stand-in for the PDF SDK's DocumentPrintManager, which is not served: only the members the tree calls.
package com.pspdfkit.document.printing;

public class DocumentPrintManager {

}
