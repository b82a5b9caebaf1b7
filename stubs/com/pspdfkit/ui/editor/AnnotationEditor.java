// Stand-in for the PDF SDK's AnnotationEditor, which is not served: only the members the tree calls.
package com.pspdfkit.ui.editor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.AnnotationChangeTracker;
import com.pspdfkit.ui.PdfFragment;

import io.reactivex.Maybe;

/** Dialog that edits the text contents of a note or free text annotation. */
public class AnnotationEditor extends DialogFragment {

    public static final String FRAGMENT_TAG = "PSPDFKit.AnnotationEditor";

    public interface OnDismissedListener {
        /** {@code saved} is true when the dialog was closed by deleting the annotation's contents. */
        void onAnnotationEditorDismissed(@NonNull AnnotationEditor annotationEditor, boolean saved);
    }

    @Nullable private Annotation annotation;
    @Nullable private PdfFragment pdfFragment;
    @Nullable private OnDismissedListener onDismissedListener;
    private boolean saved;

    /** An editor for the annotation, or null when its type has no text to edit. */
    @Nullable
    public static AnnotationEditor forAnnotation(@NonNull Annotation annotation, @NonNull PdfFragment pdfFragment, @NonNull AnnotationChangeTracker changeTracker) {
        if (annotation.getType() != AnnotationType.NOTE && annotation.getType() != AnnotationType.FREETEXT) {
            return null;
        }
        FragmentManager manager = pdfFragment.getFragmentManager();
        AnnotationEditor editor = manager != null ? (AnnotationEditor) manager.findFragmentByTag(FRAGMENT_TAG) : null;
        if (editor == null) {
            editor = new AnnotationEditor();
        }
        editor.annotation = annotation;
        editor.pdfFragment = pdfFragment;
        return editor;
    }

    public void setOnDismissedListener(@Nullable OnDismissedListener listener) {
        onDismissedListener = listener;
    }

    /** Shows the editor over the fragment; {@code fromUser} is whether the user asked for it. */
    public void show(boolean fromUser) {
        if (pdfFragment == null || pdfFragment.getFragmentManager() == null || isAdded()) {
            return;
        }
        show(pdfFragment.getFragmentManager(), FRAGMENT_TAG);
    }

    /** The edited annotation, looked up in the document. */
    @NonNull
    public Maybe<Annotation> getAnnotation(@NonNull PdfDocument document) {
        return annotation != null ? Maybe.just(annotation) : Maybe.<Annotation>empty();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        if (annotation != null) {
            input.setText(annotation.getContents());
        }
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(R.string.pspdf__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (annotation != null) {
                            annotation.setContents(input.getText().toString());
                            if (pdfFragment != null) {
                                pdfFragment.notifyAnnotationHasChanged(annotation);
                            }
                        }
                    }
                })
                .setNeutralButton(R.string.pspdf__delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saved = true;
                    }
                })
                .setNegativeButton(R.string.pspdf__cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissedListener != null) {
            onDismissedListener.onAnnotationEditorDismissed(this, saved);
        }
        saved = false;
    }
}
