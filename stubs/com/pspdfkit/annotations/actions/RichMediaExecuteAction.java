// Stand-in for the PDF SDK's RichMediaExecuteAction, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.document.PdfDocument;

import java.util.List;

import io.reactivex.Maybe;

/** Controls the media of a rich media annotation. */
public class RichMediaExecuteAction extends Action {
    /** The media command. */
    public enum RichMediaExecuteActionType {
        PLAY,
        PAUSE,
        SEEK,
        REWIND
    }

    @NonNull private final RichMediaExecuteActionType richMediaExecuteActionType;
    private final int richMediaAnnotationPageIndex;
    private final int richMediaAnnotationObjectNumber;

    public RichMediaExecuteAction(@NonNull RichMediaExecuteActionType richMediaExecuteActionType, int richMediaAnnotationPageIndex,
                                  int richMediaAnnotationObjectNumber, @Nullable List<Action> subActions) {
        super(subActions);
        this.richMediaExecuteActionType = richMediaExecuteActionType;
        this.richMediaAnnotationPageIndex = richMediaAnnotationPageIndex;
        this.richMediaAnnotationObjectNumber = richMediaAnnotationObjectNumber;
    }

    @NonNull
    public RichMediaExecuteActionType getRichMediaExecuteActionType() {
        return richMediaExecuteActionType;
    }

    /** The rich media annotation the action controls, looked up by page and object number. */
    @NonNull
    public Maybe<RichMediaAnnotation> getRichMediaAnnotationAsync(@NonNull PdfDocument document) {
        return document.getAnnotationProvider().getAnnotationAsync(richMediaAnnotationPageIndex, richMediaAnnotationObjectNumber)
                .ofType(RichMediaAnnotation.class);
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RICH_MEDIA_EXECUTE;
    }
}
