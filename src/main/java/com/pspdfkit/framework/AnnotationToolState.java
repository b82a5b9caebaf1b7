/*
 * Parcelable snapshot of an annotation tool together with a list of annotations, an optional form
 * element and an optional text selection. At construction, each annotation and the form element's
 * annotation are wrapped in AnnotationParcel. The state therefore carries parcels rather than live
 * annotations, and they must be resolved against a document again after restore.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationToolState implements Parcelable {
    @Nullable public final AnnotationTool tool;
    @Nullable public final AnnotationParcel formElement;
    @Nullable public final TextSelection textSelection;
    @NonNull public final List<AnnotationParcel> annotations;

    public AnnotationToolState(@Nullable AnnotationTool tool, @NonNull List<Annotation> annotations, @Nullable FormElement formElement, @Nullable TextSelection textSelection) {
        this.tool = tool;
        // Only the form element's annotation is kept; the form element itself is not stored.
        this.formElement = formElement != null ? new AnnotationParcel(formElement.getAnnotation()) : null;
        this.textSelection = textSelection;
        // Presized to the input size; an empty input list gives an empty, non-null list.
        this.annotations = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            this.annotations.add(new AnnotationParcel(annotation));
        }
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tool is written by enum name, with null kept as null. The write order here (tool,
        // annotations, form element, text selection) must match the read order in the Parcel
        // constructor.
        dest.writeString(tool == null ? null : tool.name());
        dest.writeTypedList(annotations);
        dest.writeParcelable(formElement, flags);
        dest.writeParcelable(textSelection, flags);
    }

    protected AnnotationToolState(Parcel in) {
        String toolName = in.readString();
        // valueOf throws for a name that is not an AnnotationTool constant, so the enum's constant
        // names must not change between writing and reading.
        this.tool = toolName == null ? null : AnnotationTool.valueOf(toolName);
        // Reads the list written by writeTypedList, rebuilding each element through
        // AnnotationParcel.CREATOR.
        this.annotations = in.createTypedArrayList(AnnotationParcel.CREATOR);
        this.formElement = in.readParcelable(AnnotationParcel.class.getClassLoader());
        this.textSelection = in.readParcelable(TextSelection.class.getClassLoader());
    }

    public static final Creator<AnnotationToolState> CREATOR = new Creator<AnnotationToolState>() {
        @Override
        public AnnotationToolState createFromParcel(Parcel source) {
            return new AnnotationToolState(source);
        }

        @Override
        public AnnotationToolState[] newArray(int size) {
            return new AnnotationToolState[size];
        }
    };
}
