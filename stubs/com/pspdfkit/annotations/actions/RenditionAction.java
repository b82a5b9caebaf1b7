// Stand-in for the PDF SDK's RenditionAction, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.document.PdfDocument;

import java.util.List;

import io.reactivex.Maybe;

/** Plays, pauses or stops the media of a screen annotation. */
public class RenditionAction extends Action {
    /** What to do with the media. */
    public enum RenditionActionType {
        PLAY,
        STOP,
        PAUSE,
        RESUME,
        PLAY_STOP
    }

    @NonNull private final RenditionActionType renditionActionType;
    private final int screenAnnotationPageIndex;
    private final int screenAnnotationObjectNumber;

    public RenditionAction(@NonNull RenditionActionType renditionActionType, int screenAnnotationPageIndex,
                           int screenAnnotationObjectNumber, @Nullable List<Action> subActions) {
        super(subActions);
        this.renditionActionType = renditionActionType;
        this.screenAnnotationPageIndex = screenAnnotationPageIndex;
        this.screenAnnotationObjectNumber = screenAnnotationObjectNumber;
    }

    @NonNull
    public RenditionActionType getRenditionActionType() {
        return renditionActionType;
    }

    /** The screen annotation the action plays, looked up by page and object number. */
    @NonNull
    public Maybe<ScreenAnnotation> getScreenAnnotationAsync(@NonNull PdfDocument document) {
        return document.getAnnotationProvider().getAnnotationAsync(screenAnnotationPageIndex, screenAnnotationObjectNumber)
                .ofType(ScreenAnnotation.class);
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RENDITION;
    }
}
