// Stand-in for the PDF SDK's NoteEditorStyleBoxDetailsView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.annotations.note.ui;

public class NoteEditorStyleBoxDetailsView {
}
