// Stand-in for the PDF SDK's MediaAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import com.pspdfkit.document.PdfDocument;

public class MediaAnnotationView extends StandInAnnotationView {
    public void seekTo(int arg0) { }
    public void setMediaContent(Object arg0) { }
    public android.widget.VideoView player;
    public void play() { }
    public void pause() { }
    public void setOnMediaPlaybackChangeListener(OnMediaPlaybackChangeListener arg0) { }
    public int getPosition() { return 0; }
    public MediaAnnotationView(Context arg0, PdfDocument arg1) {
        super(arg0);
    }

    public static interface OnMediaPlaybackChangeListener {
    }
}
