// Stand-in for the PDF SDK's NoteEditorStyleBoxDetailsView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.annotations.note.ui;

import android.content.Context;
import android.view.View;

public class NoteEditorStyleBoxDetailsView extends android.widget.LinearLayout {
    public NoteEditorStyleBoxDetailsView(Context context) {
        super(context);
    }
}
