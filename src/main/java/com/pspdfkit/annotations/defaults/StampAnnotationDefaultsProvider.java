/*
 * Offers the stamps shown in the stamp picker. Each call builds a new list of picker items from
 * predefined stamp types, using the stored context to build each item. The provider also exposes
 * default PDF dimensions and an aspect ratio for a stamp. It lists the annotation note as the only
 * supported property and does not force defaults.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A default implementation of {@link AnnotationDefaultsProvider} used to automatically provide default
 * properties for stamp annotations.
 */
public class StampAnnotationDefaultsProvider implements AnnotationDefaultsStampProvider {

    public static final float DEFAULT_STAMP_ANNOTATION_PDF_WIDTH = 210f; // Roughly 74mm
    public static final float DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT = 70f; // Roughly 24.7mm
    /**
     * Height divided by width, so 70 / 210 gives one third, about 0.333.
     */
    public static final float DEFAULT_STAMP_ANNOTATION_ASPECT_RATIO = DEFAULT_STAMP_ANNOTATION_PDF_HEIGHT / DEFAULT_STAMP_ANNOTATION_PDF_WIDTH;

    /**
     * Passed to every StampPickerItem builder call in getStampsForPicker.
     */
    @NonNull
    private final Context context;

    /**
     * Creates new instance of a {@link StampAnnotationDefaultsProvider} using the specified {@link android.content.Context}
     *
     * @param context an Android context.
     */
    public StampAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public List<StampPickerItem> getStampsForPicker() {
        // A new list on each call, so a caller may add, remove or reorder items without affecting
        // later calls.
        ArrayList<StampPickerItem> pickerItems = new ArrayList<>();
        // The order of these calls is the order the picker receives, twenty items in all.
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.APPROVED).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.NOT_APPROVED).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.DRAFT).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.FINAL).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.COMPLETED).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.CONFIDENTIAL).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.FOR_PUBLIC_RELEASE).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.NOT_FOR_PUBLIC_RELEASE).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.FOR_COMMENT).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.VOID).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.PRELIMINARY_RESULTS).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.INFORMATION_ONLY).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.ACCEPTED).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.REJECTED).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.INITIAL_HERE).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.SIGN_HERE).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.WITNESS).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM).build());
        // The last two entries add a date-time subtitle through withDateTimeSubtitle(true, true).
        // As a result REJECTED appears twice, once plain and once with the subtitle.
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.REVISED).withDateTimeSubtitle(true, true).build());
        pickerItems.add(StampPickerItem.fromPredefinedType(context, PredefinedStampType.REJECTED).withDateTimeSubtitle(true, true).build());

        return pickerItems;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Only the note is reported as supported.
        return EnumSet.of(AnnotationProperty.ANNOTATION_NOTE);
    }

    @Override
    public boolean forceDefaults() {
        // Returning false leaves the defaults as suggestions rather than forced values.
        return false;
    }
}
