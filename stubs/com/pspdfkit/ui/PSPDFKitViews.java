// Stand-in for the PDF SDK's PSPDFKitViews, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumMap;
import java.util.Map;

/** The views of the PDF activity (fragment, search, thumbnail grid, outline...), shown one at a time. */
public class PSPDFKitViews {

    public enum Type {
        VIEW_NONE, VIEW_SEARCH, VIEW_THUMBNAIL_GRID, VIEW_OUTLINE, VIEW_DOCUMENT_INFO
    }

    @Nullable private final PdfFragment fragment;
    @NonNull private final Map<Type, View> views = new EnumMap<>(Type.class);
    @NonNull private Type activeViewType = Type.VIEW_NONE;

    public PSPDFKitViews(@Nullable PdfFragment fragment) {
        this.fragment = fragment;
    }

    @Nullable
    public PdfFragment getFragment() {
        return fragment;
    }

    /** Registers the view that represents a type. */
    public void setView(@NonNull Type type, @Nullable View view) {
        if (view == null) {
            views.remove(type);
        } else {
            views.put(type, view);
        }
    }

    @NonNull
    public Type getActiveViewType() {
        return activeViewType;
    }

    /** Shows the view of the type, or hides it when it is the one shown. */
    public void toggleView(@NonNull Type viewType) {
        Type target = activeViewType == viewType ? Type.VIEW_NONE : viewType;
        for (Map.Entry<Type, View> entry : views.entrySet()) {
            entry.getValue().setVisibility(entry.getKey() == target ? View.VISIBLE : View.GONE);
        }
        activeViewType = target;
    }

    public void toggleView(@NonNull final Type viewType, long delayMillis) {
        if (delayMillis <= 0) {
            toggleView(viewType);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> toggleView(viewType), delayMillis);
        }
    }
}
