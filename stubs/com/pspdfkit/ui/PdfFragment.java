// Stand-in for the PDF SDK's PdfFragment, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.framework.AnnotationModeController;
import com.pspdfkit.framework.AnnotationPreferenceManager;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragment that shows a PDF document. The stand-in has no PDF engine and renders nothing: it keeps
 * the configuration, the document sources, the page index and the registered listeners, and tells
 * its document listeners that the document could not be loaded.
 */
public class PdfFragment extends Fragment implements AnnotationManager, TextSelectionManager, AnnotationModeController {

    private static final String TAG = "PSPDFKit.PdfFragment";
    /** Argument key of the configuration. */
    public static final String PARAM_CONFIGURATION = "PSPDFKit.Configuration";

    @NonNull private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    /**
     * Providers are only stored here and are never asked for drawables, whereas the SDK's fragment
     * draws what they supply over the pages.
     */
    @NonNull private final List<PdfDrawableProvider> drawableProviders = new CopyOnWriteArrayList<>();
    @NonNull private final List<OnAnnotationSelectedListener> selectedListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<OnAnnotationDeselectedListener> deselectedListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<OnAnnotationCreationModeChangeListener> creationModeListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<OnAnnotationCreationModeSettingsChangeListener> creationSettingsListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<OnAnnotationEditingModeChangeListener> editingModeListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<AnnotationProvider.OnAnnotationUpdatedListener> annotationUpdatedListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<OnTextSelectionModeChangeListener> textSelectionListeners = new CopyOnWriteArrayList<>();

    @NonNull private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable private PdfConfiguration configuration;
    @NonNull private List<DocumentSource> documentSources = new ArrayList<>();
    @Nullable private PdfDocument document;
    private boolean loadAttempted;
    private int pageIndex = 0;
    @Nullable private Annotation selectedAnnotation;
    @Nullable private AnnotationTool activeAnnotationTool;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            PdfConfiguration fromArguments = arguments.getParcelable(PARAM_CONFIGURATION);
            if (fromArguments != null) {
                configuration = fromArguments;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This stub builds only an empty frame in the configured background colour, holding a
        // hidden password view, whereas the SDK's fragment shows the rendered document pages in
        // this view.
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(getConfiguration().getBackgroundColor());
        PdfPasswordView passwordView = new PdfPasswordView(inflater.getContext());
        passwordView.setVisibility(View.GONE);
        root.addView(passwordView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted, so listeners registered in the subclasses' onStart hear the outcome.
        if (document == null && !loadAttempted && !documentSources.isEmpty()) {
            loadAttempted = true;
            mainHandler.post(this::loadDocument);
        }
    }

    private void loadDocument() {
        if (!isAdded()) {
            loadAttempted = false;
            return;
        }
        Throwable failure;
        try {
            // Without an accepted licence the SDK is not initialised, and nothing is loaded.
            PSPDFKit.ensureInitialized();
            DocumentSource source = documentSources.get(0);
            // Only the first source is used, and a source without a file URI always fails in this
            // stub, whereas the SDK's fragment can also open sources backed by a data provider and
            // show several sources as one document.
            if (source.getFileUri() == null) {
                throw new java.io.IOException("No PDF engine is available to read " + source);
            }
            setDocument(PdfDocumentLoader.openDocument(requireContext(), source.getFileUri(), source.getPassword()));
            return;
        } catch (Exception e) {
            failure = e;
        }
        Log.w(TAG, "Document could not be loaded.", failure);
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentLoadFailed(failure);
        }
    }

    private void setDocument(@NonNull PdfDocument loaded) {
        document = loaded;
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentLoaded(loaded);
        }
    }

    /** Sets the document to show; it is loaded when the fragment starts. */
    public void setCustomPdfSource(@NonNull DocumentSource source) {
        documentSources = new ArrayList<>(Collections.singletonList(source));
        document = null;
        loadAttempted = false;
    }

    /** Sets several documents, shown as one. */
    public void setCustomPdfSources(@NonNull List<DocumentSource> sources) {
        documentSources = new ArrayList<>(sources);
        document = null;
        loadAttempted = false;
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = new PdfConfiguration.Builder().build();
        }
        return configuration;
    }

    /** Index of the page shown, or -1 without a document. */
    @IntRange(from = -1)
    public int getPageIndex() {
        return document == null ? -1 : pageIndex;
    }

    public void setPageIndex(@IntRange(from = 0) int pageIndex) {
        setPageIndex(pageIndex, false);
    }

    public void setPageIndex(@IntRange(from = 0) int pageIndex, boolean animated) {
        if (pageIndex < 0) {
            throw new IllegalArgumentException("Invalid page index " + pageIndex);
        }
        if (document != null && pageIndex >= document.getPageCount()) {
            throw new IllegalArgumentException("Invalid page index " + pageIndex + ", the document has " + document.getPageCount() + " pages.");
        }
        boolean changed = this.pageIndex != pageIndex;
        this.pageIndex = pageIndex;
        if (changed && document != null) {
            for (DocumentListener listener : documentListeners) {
                listener.onPageChanged(document, pageIndex);
            }
        }
    }

    /** Shows the given rectangle (PDF coordinates) of a page; the stand-in moves to the page. */
    public void scrollTo(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long durationMs, boolean zoom) {
        setPageIndex(pageIndex, durationMs > 0);
    }

    /** Zoom of the page; the stand-in never zooms. */
    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        // This stub always gives 1 for any page, whereas the SDK's fragment reports the page's
        // current zoom.
        return 1f;
    }

    /**
     * Transformation from PDF page coordinates (origin bottom left) to view coordinates, with the
     * page fitted to the fragment's width.
     */
    @NonNull
    public Matrix getPageToViewTransformation(@IntRange(from = 0) int pageIndex, @Nullable Matrix outMatrix) {
        Matrix matrix = outMatrix != null ? outMatrix : new Matrix();
        matrix.reset();
        View view = getView();
        if (document == null || view == null || view.getWidth() == 0) {
            return matrix;
        }
        Size size = document.getPageSize(pageIndex);
        if (size.width <= 0) {
            return matrix;
        }
        // The page is fitted to the view width and flipped so that y grows upwards, with zoom and
        // scrolling ignored, unlike the SDK's fragment; e.g. a page 612 wide and 792 high in a
        // view 1224 pixels wide gives scale 2, so page point (0, 0) lands at view point (0, 1584).
        float scale = view.getWidth() / size.width;
        matrix.setScale(scale, -scale);
        matrix.postTranslate(0, size.height * scale);
        return matrix;
    }

    public void addDocumentListener(@NonNull DocumentListener listener) {
        if (!documentListeners.contains(listener)) {
            documentListeners.add(listener);
        }
    }

    public void removeDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    public void addDrawableProvider(@NonNull PdfDrawableProvider provider) {
        if (!drawableProviders.contains(provider)) {
            drawableProviders.add(provider);
        }
    }

    public void removeDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.remove(provider);
    }

    /** Enters annotation creation mode with the last used tool (or none). */
    public void enterAnnotationCreationMode() {
        enterAnnotationCreationMode(activeAnnotationTool != null ? activeAnnotationTool : AnnotationTool.NONE);
    }

    @Override
    public void enterAnnotationCreationMode(@NonNull AnnotationTool tool) {
        if (document == null) {
            Log.w(TAG, "Annotation creation mode needs a loaded document.");
            return;
        }
        // Only the tool is remembered here: no creation-mode listener is called, whereas the SDK's
        // fragment reports entering the mode to those listeners.
        activeAnnotationTool = tool;
    }

    /** Selects the annotation and enters editing mode for it. */
    public void enterAnnotationEditingMode(@NonNull Annotation annotation) {
        setSelectedAnnotation(annotation);
    }

    /** Leaves the creation, editing or text selection mode that is active. */
    @Override
    public void exitCurrentlyActiveMode() {
        // Only the deselection listeners hear about this in the stub, through
        // setSelectedAnnotation; creation-mode and editing-mode listeners are not told the mode
        // was left, as they are in the SDK's fragment.
        activeAnnotationTool = null;
        setSelectedAnnotation(null);
    }

    public void setSelectedAnnotation(@Nullable Annotation annotation) {
        Annotation previous = selectedAnnotation;
        if (previous == annotation) {
            return;
        }
        selectedAnnotation = annotation;
        if (previous != null) {
            for (OnAnnotationDeselectedListener listener : deselectedListeners) {
                listener.onAnnotationDeselected(previous, annotation != null);
            }
        }
        if (annotation != null) {
            for (OnAnnotationSelectedListener listener : selectedListeners) {
                listener.onAnnotationSelected(annotation, false);
            }
        }
    }

    /** Tells the fragment an annotation changed, so its page is shown again. */
    public void notifyAnnotationHasChanged(@NonNull Annotation annotation) {
        if (document == null) {
            return;
        }
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
            listener.onAnnotationUpdated(annotation);
        }
        for (DocumentListener listener : documentListeners) {
            listener.onPageUpdated(document, annotation.getPageIndex());
        }
    }

    /** Runs a PDF action. The stand-in has no action handler and only logs it. */
    public void executeAction(@NonNull Action action) {
        Log.i(TAG, "Action not executed, no PDF engine: " + action);
    }

    /** Annotation tool preferences, which live with the document view (none in the stand-in). */
    @Nullable
    public AnnotationPreferenceManager getAnnotationPreferences() {
        return null;
    }

    @Override
    public void addOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        selectedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        deselectedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        deselectedListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener) {
        creationSettingsListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener) {
        creationSettingsListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.remove(listener);
    }

    @Override
    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.add(listener);
    }

    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.remove(listener);
    }

    @Override
    public void addOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener) {
        textSelectionListeners.add(listener);
    }

    @Override
    public void removeOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener) {
        textSelectionListeners.remove(listener);
    }
}
