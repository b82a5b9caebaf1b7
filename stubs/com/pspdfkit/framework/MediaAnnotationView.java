// Stand-in for the PDF SDK's MediaAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.document.PdfDocument;

public class MediaAnnotationView {
    public void seekTo(int arg0) { }
    public void release() { }
    public void setMediaContent(Object arg0) { }
    public Object player;
    public void play() { }
    public void pause() { }
    public void setOnMediaPlaybackChangeListener(OnMediaPlaybackChangeListener arg0) { }
    public int getPosition() { return 0; }
    public MediaAnnotationView(Object arg0, PdfDocument arg1) { }

    public static interface OnMediaPlaybackChangeListener {
    }
}
