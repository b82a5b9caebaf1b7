// Stand-in for the PDF SDK's PropertyInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector;

import android.view.View;

import androidx.annotation.NonNull;

/** One row of the property inspector. */
public interface PropertyInspectorView {

    /** The view shown for the row. */
    @NonNull
    View getView();
}
