// Stand-in for the PDF SDK's AnnotationParcel, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import io.reactivex.MaybeSource;

public class AnnotationParcel {
    public AnnotationParcel(Annotation arg0) { }
    public static android.os.Parcelable.Creator<AnnotationParcel> CREATOR;
    public MaybeSource<Annotation> getAnnotation(InternalDocument arg0) { return null; }
}
