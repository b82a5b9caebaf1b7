// Stand-in for the PDF SDK's MediaContent, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.media.MediaUri;

/** Playable media of an annotation (screen, rich media or a link to a video). */
public final class MediaContent {
    @NonNull public final Annotation annotation;
    public boolean active;
    public boolean playOnLoad;

    private MediaContent(@NonNull Annotation annotation) {
        this.annotation = annotation;
    }

    /** The media of the annotation, or null when it has none. */
    @Nullable
    public static MediaContent fromAnnotation(@NonNull Annotation annotation) {
        if (annotation instanceof ScreenAnnotation || annotation instanceof RichMediaAnnotation) {
            return new MediaContent(annotation);
        }
        if (annotation instanceof LinkAnnotation && ((LinkAnnotation) annotation).getAction() instanceof UriAction) {
            String uri = ((UriAction) ((LinkAnnotation) annotation).getAction()).getUri();
            if (uri != null && MediaUri.parse(uri).isVideoUri()) {
                return new MediaContent(annotation);
            }
        }
        return null;
    }
}
