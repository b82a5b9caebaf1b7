// Stand-in for the PDF SDK's AnnotationHost, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;

public class AnnotationHost {
    public void attachMode(NoneCreationMode arg0) { }
    public void detachMode(NoneCreationMode arg0) { }
    public Object getContext() { return null; }
    public Object getFragment() { return null; }
    public void prepareAnnotation(NoteAnnotation arg0) { }
    public Object annotationManager;
    public boolean getColor() { return false; }
    public Object getAlpha() { return null; }
    public Object getUndoRecorder() { return null; }
    public PdfConfiguration getConfiguration() { return null; }
    public void removeToolProvider(FreeTextAnnotationModeHandler arg0) { }
    public void addToolProvider(FreeTextAnnotationModeHandler arg0) { }
    public Object toolProviders;
    public void setCreatedAnnotation(FreeTextAnnotation arg0) { }
    public Object getTextSize() { return null; }
    public Object getFillColor() { return null; }
    public Object getThickness() { return null; }
    public Object getBorderStyle() { return null; }
    public Object getBorderDashArray() { return null; }
    public Object getFont() { return null; }
    public Object getLineEnds() { return null; }
    public Object getEventRecorder() { return null; }
    public void showAnnotationEditor(NoteAnnotation arg0) { }
}
