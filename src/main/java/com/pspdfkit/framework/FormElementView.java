package com.pspdfkit.framework;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.manager.FormManager;

import io.reactivex.Single;

/**
 *  Base interface for all wrapped form element views.
 */
public interface FormElementView<T extends FormElement> extends FormManager.OnFormElementEditingModeChangeListener {

    /** Returns the wrapped view as a {@link View} instance. */
    @NonNull View getView();

    /** Return the wrapped {@link FormElement} instance. */
    @Nullable T getFormElement();

    /** Emits whether the view was changed. */
    @NonNull
    Single<Boolean> observeChanges();

    /** Selects the wrapped view. */
    void select();

    /** Deselects the wrapped view. */
    void deselect();

    /** Update the state of the view. */
    void update();
}
