/*
 * Keeps a headless, tag-identified fragment in the PdfFragment's fragment manager that shares one
 * annotation once the user picks a target in the sharing menu. attachToFragment finds or creates
 * the instance, stores the PdfFragment and annotation in its public fields and adds it
 * synchronously. performShare then picks a sharing path from the annotation type. The instance
 * keeps the sharing controller it creates, and onResume and onPause attach and detach that
 * controller and any action menu to the current activity, so both follow the activity through
 * pause and resume.
 */
package com.pspdfkit.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.sharing.DefaultEmbeddedFileSharingController;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingIntentHelper;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.actionmenu.ActionMenu;
import com.pspdfkit.ui.actionmenu.SharingMenu;

/**
 * Controls an annotation sharing menu and connects with the required options and APIs to complete
 * a sharing interaction.
 */
public final class AnnotationSharingMenuFragment extends Fragment implements SharingMenu.SharingMenuListener {

    /**
     * Used both to look up an existing instance and to add a new one, so repeated calls reuse the
     * instance already added under this tag.
     */
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.AnnotationSharingMenuFragment.FRAGMENT_TAG";

    /**
     * Cleared in onDetach, so the instance does not keep pointing at a PdfFragment after it
     * detaches.
     */
    @Nullable public PdfFragment pdfFragment;

    /** The annotation we are trying to share. */
    @Nullable public Annotation annotation;

    /** The current action menu. */
    @Nullable public ActionMenu actionMenu;

    /**
     * Set by performShare for stamp and file annotations and kept so that onResume and onPause can
     * attach it to the current activity and detach it again.
     */
    @Nullable public DocumentSharingController sharingController;

    public AnnotationSharingMenuFragment() {
        // Retains the instance across configuration changes whenever no parent fragment is
        // reported at construction.
        if (this.getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    /**
     * Creates a new instance of {@link AnnotationSharingMenuFragment} and attaches it to the given annotation and
     * PdfFragment.
     * @param pdfFragment The {@link PdfFragment} containing the view.
     * @param annotation The annotation to share.
     * @return The resulting {@link AnnotationSharingMenuFragment} attached to the pdfFragment.
     */
    @NonNull
    public static AnnotationSharingMenuFragment attachToFragment(@NonNull PdfFragment pdfFragment, @NonNull Annotation annotation) {
        final FragmentManager manager = pdfFragment.getFragmentManager();
        // An instance already under the tag wins: it just gets its PdfFragment and annotation
        // replaced, and the previous annotation is dropped.
        AnnotationSharingMenuFragment annotationSharingMenuFragment = (AnnotationSharingMenuFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (annotationSharingMenuFragment == null) {
            annotationSharingMenuFragment = new AnnotationSharingMenuFragment();
        }
        annotationSharingMenuFragment.pdfFragment = pdfFragment;
        annotationSharingMenuFragment.annotation = annotation;
        if (!annotationSharingMenuFragment.isAdded()) {
            final FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(annotationSharingMenuFragment, FRAGMENT_TAG);
            // commitNow adds the fragment before returning, so isAdded is already true when the
            // caller receives the instance.
            fragmentTransaction.commitNow();
        }
        return annotationSharingMenuFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pdfFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an activity there is nothing to attach the menu or controller to, so they stay
        // detached until a later resume.
        if (getActivity() == null) {
            return;
        }
        if (actionMenu != null) {
            actionMenu.onAttach(getActivity());
        }
        if (sharingController != null) {
            sharingController.onAttach(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (actionMenu != null) {
            actionMenu.onDetach();
        }
        if (sharingController != null) {
            sharingController.onDetach();
        }
    }

    @Override
    public void performShare(@NonNull ShareTarget resolveInfo) {
        // A missing activity or annotation makes the share a silent no-op. The same holds below
        // when a stamp has no bitmap, a file annotation has no embedded file, or a text annotation
        // has empty contents.
        if (getActivity() == null || annotation == null) {
            return;
        }
        switch (annotation.getType()) {
            case STAMP:
                final StampAnnotation stampAnnotation = (StampAnnotation) annotation;
                final Bitmap bitmap = stampAnnotation.getBitmap();
                if (bitmap == null) {
                    return;
                }
                // A new controller targeting the chosen ShareTarget replaces any earlier one.
                sharingController = new DefaultEmbeddedFileSharingController(getActivity(), resolveInfo);
                DocumentSharingManager.shareBitmap(bitmap, sharingController);
                break;
            case FILE:
                final FileAnnotation fileAnnotation = (FileAnnotation) annotation;
                final EmbeddedFile file = fileAnnotation.getFile();
                if (file == null) {
                    return;
                }
                sharingController = new DefaultEmbeddedFileSharingController(getActivity(), resolveInfo);
                DocumentSharingManager.shareEmbeddedFile(file, sharingController);
                break;
            case FREETEXT:
            case NOTE:
                final String text = annotation.getContents();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                final Intent intent = DocumentSharingIntentHelper.getShareTextIntent(text);
                // Restricting the intent to the target's package sends the text straight to the
                // chosen app instead of letting the system ask again.
                intent.setPackage(resolveInfo.getPackageName());
                startActivity(intent);
                break;
            // Other annotation types are not shared here and are ignored.
            default:
                break;
        }
    }
}
