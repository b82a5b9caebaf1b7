// Stand-in for the PDF SDK's AnnotationEditor, which is not served: only the members the tree calls.
package com.pspdfkit.ui.editor;

public class AnnotationEditor extends androidx.fragment.app.DialogFragment {

}
