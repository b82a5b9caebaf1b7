/*
 * Converts PSPDFKit annotations into the app's highlight and text models, sets them on the given
 * AnnotationsDocument, and then persists that document in the active event's database. The
 * document is updated when it already exists and its revision differs from the last one updated,
 * created when it is new, and deleted when it holds no annotations. Database IOExceptions are
 * wrapped as LocalDbException code 1207, and any failure in the task is logged and shown in a
 * dialog with code 1600.
 */
package com.prirero.android.pdf.task;

import com.google.common.annotations.VisibleForTesting;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.HighlightAnnotation;
import com.prirero.android.models.pdf.TextAnnotation;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SaveAnnotationsTask extends AsyncTask<AnnotationsDocument, Void, Void> {
    private final static String TAG = SaveAnnotationsTask.class.getSimpleName();
    private List<Annotation> annotationList;
    /**
     * Neither list is ever cleared, so each doInBackground run appends to what earlier runs added.
     */
    private List<HighlightAnnotation> highlightAnnotationList =  new ArrayList<>();
    private List<TextAnnotation> textAnnotationList = new ArrayList<>();
    private PrireRoApplication prireRoApplication;
    /**
     * Static, so it is shared by every instance and keeps the last updated revision between saves.
     */
    private static String documentRevision = "";

    public SaveAnnotationsTask(List<Annotation> annotations) {
        this.annotationList = annotations;
        prireRoApplication = PrireRoApplication.getInstance();
    }

    private void createAnnotationDocumentIntoDbIfNew(AnnotationsDocument annotationsDocument) throws LocalDbTask.LocalDbException {
        try {
            PrireRoDatabase eventDatabase = prireRoApplication.getActiveEvent().getEventDatabase();
            if (eventDatabase != null) {
                if (annotationsDocument.isNew()) {
                    eventDatabase.create(annotationsDocument);
                }
            }
        } catch (IOException e) {
            throw new LocalDbTask.LocalDbException(1207, "general.operation_failed", e);
        }
    }

    private void deleteAnnotationDocumentFromDbIfEmpty(AnnotationsDocument annotationsDocument) throws LocalDbTask.LocalDbException {
        try {
            PrireRoDatabase eventDatabase = prireRoApplication.getActiveEvent().getEventDatabase();
            if (eventDatabase != null) {
                if (!annotationsDocument.hasAnnotations()) {
                    eventDatabase.delete(annotationsDocument);
                }
            }
        } catch (IOException e) {
            throw new LocalDbTask.LocalDbException(1207, "general.operation_failed", e);
        }
    }

    /**
     * Update runs before create so that a just-created document is not updated in the same pass.
     * Delete runs last, so a new document with no annotations is created and then deleted at once.
     */
    private void processAnnotationDocument(AnnotationsDocument annotationsDocument) throws LocalDbTask.LocalDbException {
        updateAnnotationDocumentIntoDbIfNotNew(annotationsDocument);
        createAnnotationDocumentIntoDbIfNew(annotationsDocument);
        deleteAnnotationDocumentFromDbIfEmpty(annotationsDocument);
    }

    private void storeHighlightAnnotation(com.pspdfkit.annotations.HighlightAnnotation annotation) {
        HighlightAnnotation highlightAnnotation = new HighlightAnnotation();
        highlightAnnotation.setPage(annotation.getPageIndex());
        highlightAnnotation.setSelectionRects(annotation.getRects());
        // Both the selection rects and the selection points are set from the same rects.
        highlightAnnotation.setSelectionPoints(annotation.getRects());
        highlightAnnotation.setSelectableOnClickArea(annotation.getBoundingBox());
        highlightAnnotation.setAndroidHighlightColor(annotation.getColor());

        highlightAnnotationList.add(highlightAnnotation);
    }

    private void storeNoteAnnotation(NoteAnnotation annotation) {
        TextAnnotation textAnnotation = new TextAnnotation();
        textAnnotation.setPage(annotation.getPageIndex());
        // The left and bottom of the bounding box are stored as the note position.
        // ShowAnnotationsTask rebuilds the icon rectangle from this point.
        textAnnotation.setXPersistent(annotation.getBoundingBox().left);
        textAnnotation.setYPersistent(annotation.getBoundingBox().bottom);
        textAnnotation.setContent(annotation.getContents());
        textAnnotation.setIconName(annotation.getIconName());
        textAnnotation.setAndroidIconColour(annotation.getColor());

        textAnnotationList.add(textAnnotation);
    }

    private void updateAnnotationDocumentIntoDbIfNotNew(AnnotationsDocument annotationsDocument) throws LocalDbTask.LocalDbException {
        try {
            PrireRoDatabase eventDatabase = prireRoApplication.getActiveEvent().getEventDatabase();
            if (eventDatabase != null) {
                // An update is skipped when the document's revision matches the last updated one,
                // so repeated saves of an unchanged revision do not write again.
                if (!annotationsDocument.isNew() && !documentRevision.equals(annotationsDocument.getRevision())) {
                    // The revision is read before the update and recorded only after the update
                    // returns, so a failed update leaves the stored revision as it was.
                    String revision = annotationsDocument.getRevision();
                    eventDatabase.update(annotationsDocument);
                    documentRevision = revision;
                }
            }
        } catch (IOException e) {
            throw new LocalDbTask.LocalDbException(1207, "general.operation_failed", e);
        }
    }

    @VisibleForTesting
    public List<Annotation> getAnnotationList() {
        return annotationList;
    }

    @VisibleForTesting
    public List<HighlightAnnotation> getHighlightAnnotationList() {
        return highlightAnnotationList;
    }

    @VisibleForTesting
    public List<TextAnnotation> getTextAnnotationList() {
        return textAnnotationList;
    }

    @Override
    protected void onError(Throwable e) {
        super.onError(e);
        PrireRoLog.e(TAG, "Annotations were not saved: 1600", e);
        ErrorUiNotifier.showDialog(1600, "general.operation_failed");
    }

    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }

    @Override
    protected Void doInBackground(AnnotationsDocument... params) throws Exception {
        AnnotationsDocument annotationsDocument = params[0];

        // Each annotation is tested against both types separately. Annotations of any other type
        // are dropped.
        for (Annotation annotation: annotationList) {
            if (annotation instanceof com.pspdfkit.annotations.HighlightAnnotation) {
                storeHighlightAnnotation((com.pspdfkit.annotations.HighlightAnnotation) annotation);
            }

            if (annotation instanceof NoteAnnotation) {
                storeNoteAnnotation((NoteAnnotation) annotation);
            }
        }

        // The built lists replace whatever highlight and text annotations the document held
        // before.
        annotationsDocument.setHighlightAnnotations(highlightAnnotationList);
        annotationsDocument.setTextAnnotations(textAnnotationList);

        processAnnotationDocument(annotationsDocument);
        return null;
    }
}
