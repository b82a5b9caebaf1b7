// Stand-in for the PDF SDK's PrintOptionsProvider, which is not served: only the members the tree calls.
package com.pspdfkit.document.printing;

public interface PrintOptionsProvider {

}
