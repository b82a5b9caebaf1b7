// Stand-in for the PDF SDK's GoToEmbeddedAction, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Opens a PDF embedded in the document. */
public class GoToEmbeddedAction extends Action {
    @Nullable private final String pdfPath;
    private final boolean newWindow;
    private final int pageIndex;

    public GoToEmbeddedAction(@Nullable String pdfPath, boolean newWindow, int pageIndex, @Nullable List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
        this.pdfPath = pdfPath;
        this.newWindow = newWindow;
    }

    @Nullable
    public String getPdfPath() {
        return pdfPath;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean isNewWindow() {
        return newWindow;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO_EMBEDDED;
    }
}
