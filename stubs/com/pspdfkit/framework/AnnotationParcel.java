// Stand-in for the PDF SDK's AnnotationParcel, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.Nullable;
import com.pspdfkit.annotations.Annotation;
import io.reactivex.MaybeSource;

public class AnnotationParcel implements android.os.Parcelable {
    public AnnotationParcel(@Nullable Annotation arg0) {
        this.annotation = arg0;
    }
    /** The annotation this parcel was made from (parcels read back hold none). */
    public MaybeSource<Annotation> getAnnotation(InternalDocument arg0) {
        return annotation == null ? io.reactivex.Maybe.<Annotation>empty() : io.reactivex.Maybe.just(annotation);
    }
    @Nullable private final Annotation annotation;
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
    }
    public static final android.os.Parcelable.Creator<AnnotationParcel> CREATOR = new android.os.Parcelable.Creator<AnnotationParcel>() {
        @Override
        public AnnotationParcel createFromParcel(android.os.Parcel in) {
            return new AnnotationParcel((Annotation) null);
        }
    
        @Override
        public AnnotationParcel[] newArray(int size) {
            return new AnnotationParcel[size];
        }
    };
}
