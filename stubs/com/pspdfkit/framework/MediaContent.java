// Stand-in for the PDF SDK's MediaContent, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

public class MediaContent {
    public boolean active;
    public Annotation annotation;
    public boolean playOnLoad;
    public static MediaContent fromAnnotation(Annotation arg0) { return null; }
}
