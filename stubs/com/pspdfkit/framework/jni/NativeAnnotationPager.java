// Stand-in for the PDF SDK's NativeAnnotationPager, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/** Hands annotations to the core in pages. */
public abstract class NativeAnnotationPager {
    public abstract int size();

    @NonNull
    public abstract ArrayList<NativeAnnotation> get(int page, int pageSize);
}
