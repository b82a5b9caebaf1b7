/*
 * Rebuilds stored annotations on an open PSPDFKit document. Each highlight and text annotation in
 * the AnnotationsDocument becomes a PSPDFKit annotation that is added to its page through the
 * annotation provider and then reported to the callback. Highlights are drawn first, then notes. A
 * highlight without saved selection rects is rebuilt from its stored line coordinates instead.
 */
package com.prirero.android.pdf.task;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.HighlightAnnotation;
import com.prirero.android.models.pdf.TextAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ShowAnnotationsTask extends AsyncTask<AnnotationsDocument, Void, Void> {

    /**
     * Width and height of the note icon rectangle. For example, x=100 and y=200 give RectF(100,
     * 200, 130, 230).
     */
    private static final int NOTE_ICON_DIM = 30;

    private PdfDocument pspdfDocument;
    private ShowAnnotationsCallback showAnnotationsCallback;

    public ShowAnnotationsTask(@NonNull ShowAnnotationsCallback showAnnotationsCallback, @NonNull PdfDocument document) {
        this.showAnnotationsCallback = Preconditions.checkNotNull(showAnnotationsCallback, "ShowAnnotationsCallback is NULL!");
        this.pspdfDocument = Preconditions.checkNotNull(document, "PSPDFDocument is NULL!");
    }

    private void showHighlightAnnotations(final List<HighlightAnnotation> highlightAnnotations) {
        for (HighlightAnnotation  annotation : highlightAnnotations) {
            // Saved selection rects are used as they are. Without them the highlight falls back to
            // its stored line coordinates.
            if (annotation.getSelectionRects() != null) {
                com.pspdfkit.annotations.HighlightAnnotation highlightAnnotation =
                        new com.pspdfkit.annotations.HighlightAnnotation(annotation.getPage(), annotation.getSelectionRects());

                highlightAnnotation.setColor(annotation.getAndroidHighlightColor());
                pspdfDocument.getAnnotationProvider().addAnnotationToPage(highlightAnnotation);
                showAnnotationsCallback.onHighlightAnnotationLoaded(highlightAnnotation);
            } else {
                // MuPdf and iOS
                showMuPdfOrIosHighlightAnnotation(annotation);
            }
        }
    }

    private void showMuPdfOrIosHighlightAnnotation(HighlightAnnotation annotation) {
        ArrayList<HighlightAnnotation.HighlightedLine> highlightedLines = annotation.getHighlightedLinesPersistent();

        // An empty line list reports an error and skips only this highlight, and the loop goes on
        // with the rest.
        if (highlightedLines.size() != 0) {
            List<RectF> rectFList = new ArrayList<>();
            for (HighlightAnnotation.HighlightedLine singleLine : highlightedLines) {
                // Each line gives one rectangle: left from x1, top from y2, right from x3 and
                // bottom from y4.
                rectFList.add(new RectF(singleLine.x1, singleLine.y2, singleLine.x3, singleLine.y4));
            }
            com.pspdfkit.annotations.HighlightAnnotation highlightAnnotation =
                    new com.pspdfkit.annotations.HighlightAnnotation(annotation.getPage(), rectFList);

            // The computed rects are written back onto the model, but nothing saves the model
            // here.
            annotation.setSelectionRects(rectFList);
            pspdfDocument.getAnnotationProvider().addAnnotationToPage(highlightAnnotation);
            showAnnotationsCallback.onHighlightAnnotationLoaded(highlightAnnotation);
        } else {
            showAnnotationsCallback.onShowAnnotationsError("Cannot find any quad points!");
        }
    }

    private void showTextAnnotations(final List<TextAnnotation> textAnnotations) {
        for (TextAnnotation annotation : textAnnotations) {
            String iconName = annotation.getIconName();
            float x = annotation.getXPersistent();
            float y = annotation.getYPersistent();
            RectF rect = new RectF(x , y, x + NOTE_ICON_DIM, y + NOTE_ICON_DIM);
            // The note is placed on the stored page with the stored content and icon name, and its
            // colour is set just after.
            NoteAnnotation noteAnnotation = new NoteAnnotation(
                    annotation.getPage(), rect, annotation.getContent(), iconName);

            noteAnnotation.setColor(annotation.getAndroidIconColour());
            pspdfDocument.getAnnotationProvider().addAnnotationToPage(noteAnnotation);
            showAnnotationsCallback.onTextAnnotationLoaded(noteAnnotation);
        }
    }

    @Override
    protected Void doInBackground(AnnotationsDocument... params) throws Exception {
        AnnotationsDocument document = params[0];

        showHighlightAnnotations(document.getHighlightAnnotations());
        showTextAnnotations(document.getTextAnnotations());


        return null;
    }

    public interface ShowAnnotationsCallback {
        void onHighlightAnnotationLoaded(@NonNull com.pspdfkit.annotations.HighlightAnnotation highlightAnnotation);
        void onTextAnnotationLoaded(@NonNull NoteAnnotation noteAnnotation);
        void onShowAnnotationsError(String error);
    }
}
