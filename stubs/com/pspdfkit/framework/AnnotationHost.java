// Stand-in for the PDF SDK's AnnotationHost, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import java.util.List;

public class AnnotationHost {
    public void attachMode(AnnotationToolProvider arg0) { }
    public void detachMode(AnnotationToolProvider arg0) { }
    public android.content.Context getContext() { return null; }
    public com.pspdfkit.ui.PdfFragment getFragment() { return null; }
    public void prepareAnnotation(Annotation arg0) { }
    public com.pspdfkit.ui.special_mode.manager.AnnotationManager annotationManager;
    public int getColor() { return 0; }
    public float getAlpha() { return 0f; }
    public AnnotationChangeTracker getUndoRecorder() { return null; }
    public PdfConfiguration getConfiguration() { return null; }
    public void removeToolProvider(FreeTextAnnotationModeHandler arg0) { }
    public void addToolProvider(FreeTextAnnotationModeHandler arg0) { }
    public List<AnnotationToolProvider> toolProviders;
    public void setCreatedAnnotation(Annotation arg0) { }
    public float getTextSize() { return 0f; }
    public int getFillColor() { return 0; }
    public float getThickness() { return 0f; }
    public com.pspdfkit.annotations.BorderStyle getBorderStyle() { return null; }
    public List<Integer> getBorderDashArray() { return null; }
    public com.pspdfkit.ui.fonts.Font getFont() { return null; }
    public androidx.core.util.Pair<com.pspdfkit.annotations.LineEndType, com.pspdfkit.annotations.LineEndType> getLineEnds() { return null; }
    public AnnotationChangeTracker getEventRecorder() { return null; }
    public void showAnnotationEditor(Annotation arg0) { }
}
