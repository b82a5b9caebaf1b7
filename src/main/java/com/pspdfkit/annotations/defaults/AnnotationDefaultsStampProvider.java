package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

/**
 * Interface for managing defaults values of stamp annotations.
 */
public interface AnnotationDefaultsStampProvider extends AnnotationDefaultsProvider {

    /**
     * Get the stamps that should be displayed when stamp picker is shown.
     * The stamps are displayed in order in which they are returned.
     *
     * @return List of available stamps.
     */
    @NonNull
    List<StampPickerItem> getStampsForPicker();

}
