// Stand-in for the PDF SDK's FormEditor, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class FormEditor {
}
