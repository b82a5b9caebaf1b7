// Stand-in for the PDF SDK's PdfPasswordView, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Asks for the password of a protected document (a plain view in the stand-in). */
public class PdfPasswordView extends FrameLayout {

    public PdfPasswordView(@NonNull Context context) {
        super(context);
    }

    public PdfPasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
