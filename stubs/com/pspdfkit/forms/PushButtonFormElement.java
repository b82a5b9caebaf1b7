// Stand-in for the PDF SDK's PushButtonFormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

public class PushButtonFormElement {
}
