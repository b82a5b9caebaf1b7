/*
 * Loads the annotations document for a navdoc in doInBackground and hands the result or any thrown
 * error to the callback, whose interface comment says it is called on the main thread. An existing
 * document is read from the active event's database by its doc id. A navdoc without a doc id gets
 * a fresh, unsaved document linked to its parent.
 */
package com.prirero.android.pdf.task;

import com.google.common.annotations.VisibleForTesting;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.notes.model.NoteNavDoc;

public class LoadAnnotationDocumentTask extends AsyncTask<DocumentNavDoc, Void, AnnotationsDocument> {
    public static final String LOADING_ERROR = "annotations_loading_error";
    private PrireRoApplication prireRoApplication;
    private LoadAnnotationCallback loadAnnotationCallback;


    public LoadAnnotationDocumentTask(LoadAnnotationCallback callback) {
        // Taken at construction. Tests replace it through setPrireRoApplication before the task
        // runs.
        prireRoApplication = PrireRoApplication.getInstance();
        loadAnnotationCallback = callback;
    }

    @Override
    protected void onError(Throwable error) {
        loadAnnotationCallback.onAnnotationLoaderError(error);
    }

    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }

    @Override
    protected AnnotationsDocument doInBackground(DocumentNavDoc... params) throws Exception {
        AnnotationsDocument annotationDocument;

        PrireRoDatabase eventDatabase = prireRoApplication.getActiveEvent().getEventDatabase();

        // Only the first argument is read, and it is used through its NoteNavDoc type.
        NoteNavDoc docNavDoc = params[0];
        String docId = docNavDoc.getDocId();
        if(docId != null) {
            annotationDocument = eventDatabase.get(AnnotationsDocument.class, docId);
        } else {
            // The parent doc id is copied so that a later save can store the new document under
            // the right parent.
            annotationDocument = new AnnotationsDocument();
            annotationDocument.setParentDocId(docNavDoc.getParentDocId());
        }

        return annotationDocument;
    }

    @Override
    protected void onSuccess(AnnotationsDocument result) {
        loadAnnotationCallback.onAnnotationLoaderSuccess(result);
    }

    /**
     * Callback interface for handling annotation document loading called from the main thread.
     */
    public interface LoadAnnotationCallback {
        void onAnnotationLoaderSuccess(AnnotationsDocument result);
        void onAnnotationLoaderError(Throwable error);
    }
}
