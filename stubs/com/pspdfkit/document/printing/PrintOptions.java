// Stand-in for the PDF SDK's PrintOptions, which is not served: only the members the tree calls.
package com.pspdfkit.document.printing;

public class PrintOptions extends SharingOptions {

}
