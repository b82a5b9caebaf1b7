// Stand-in for the PDF SDK's AnnotationHost, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What annotation creation modes work with: the fragment, the current tool settings (colour,
 * thickness, ...), the attached modes and tool providers, and the change log for undo.
 */
public class AnnotationHost {
    @NonNull private final PdfFragment fragment;
    @NonNull private final PdfConfiguration configuration;
    @NonNull public final AnnotationManager annotationManager;
    @NonNull public final List<AnnotationToolProvider> toolProviders = new ArrayList<>();
    @NonNull private final List<AnnotationToolProvider> attachedModes = new ArrayList<>();
    @NonNull private final AnnotationChangeTracker changeTracker = new AnnotationChangeTracker();
    private int color = Color.RED;
    private int fillColor = Color.TRANSPARENT;
    private float alpha = 1f;
    private float thickness = 2f;
    private float textSize = 18f;
    @NonNull private BorderStyle borderStyle = BorderStyle.SOLID;
    @Nullable private List<Integer> borderDashArray;
    @Nullable private Font font;
    @NonNull private Pair<LineEndType, LineEndType> lineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);
    @Nullable private Annotation createdAnnotation;

    public AnnotationHost(@NonNull PdfFragment fragment, @NonNull PdfConfiguration configuration, @NonNull AnnotationManager annotationManager) {
        this.fragment = fragment;
        this.configuration = configuration;
        this.annotationManager = annotationManager;
    }

    @NonNull
    public Context getContext() {
        return fragment.requireContext();
    }

    @NonNull
    public PdfFragment getFragment() {
        return fragment;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public void attachMode(@NonNull AnnotationToolProvider mode) {
        if (!attachedModes.contains(mode)) {
            attachedModes.add(mode);
        }
    }

    public void detachMode(@NonNull AnnotationToolProvider mode) {
        attachedModes.remove(mode);
    }

    public void addToolProvider(@NonNull AnnotationToolProvider provider) {
        if (!toolProviders.contains(provider)) {
            toolProviders.add(provider);
        }
    }

    public void removeToolProvider(@NonNull AnnotationToolProvider provider) {
        toolProviders.remove(provider);
    }

    /** Gives a new annotation the current creator name. */
    public void prepareAnnotation(@NonNull Annotation annotation) {
        String creator = fragment.getAnnotationPreferences().getAnnotationCreator();
        if (creator != null) {
            annotation.setCreator(creator);
        }
    }

    public void setCreatedAnnotation(@Nullable Annotation annotation) {
        this.createdAnnotation = annotation;
    }

    /** Opens the editor of a note; the note editor is the fragment's, so this only remembers it. */
    public void showAnnotationEditor(@NonNull Annotation annotation) {
        this.createdAnnotation = annotation;
    }

    @NonNull
    public AnnotationChangeTracker getUndoRecorder() {
        return changeTracker;
    }

    @NonNull
    public AnnotationChangeTracker getEventRecorder() {
        return changeTracker;
    }

    public int getColor() {
        return color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getThickness() {
        return thickness;
    }

    public float getTextSize() {
        return textSize;
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    @Nullable
    public List<Integer> getBorderDashArray() {
        return borderDashArray;
    }

    @Nullable
    public Font getFont() {
        return font;
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return lineEnds;
    }
}
