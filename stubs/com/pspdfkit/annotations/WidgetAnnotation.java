// Stand-in for the PDF SDK's WidgetAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import io.reactivex.Maybe;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.annotations.actions.Action;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** The annotation of a form element. */
public class WidgetAnnotation extends Annotation {
    @Nullable private final String imageResourceId;

    public WidgetAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable String imageResourceId, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
        this.imageResourceId = imageResourceId;
    }

    private WidgetAnnotation(int pageIndex) {
        super(pageIndex);
        this.imageResourceId = null;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.WIDGET;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new WidgetAnnotation(getPageIndex());
    }

    static final int KEY_ACTION = 3000;

    @Nullable
    public Action getAction() {
        return properties.getValue(KEY_ACTION, Action.class);
    }

    /** The form element of this widget; form fields come from the PDF core, so there is none. */
    @NonNull
    public Maybe<FormElement> getFormElementAsync() {
        // Unlike the SDK, the Maybe always completes empty here, so only onComplete runs.
        return Maybe.empty();
    }

    /** The form element of this widget, when forms were loaded; form fields come from the PDF core, so there is none. */
    @Nullable
    public FormElement getFormElement() {
        return null;
    }
}
