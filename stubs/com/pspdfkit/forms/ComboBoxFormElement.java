// Stand-in for the PDF SDK's ComboBoxFormElement, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

public class ComboBoxFormElement {
}
