package com.prirero.android.branding.set;

import androidx.annotation.NonNull;

/**
 * Contract between the branding input dialog and its presenter.
 */
public interface SetBrandingContract {

  interface View {

    /**
     * Notified once a branding has been verified and stored, after the dialog is closed.
     */
    interface BrandingViewListener {

      void onConfirmed();
    }

    /** closeView closes displayed dialog in view */
    void closeView();

    void enableButtons();

    void disableButtons();

    /** set title */
    void setTitle(String title);

    /** set subtitle */
    void setSubtitle(String subtitle);

    /** hide input text view */
    void hideInputText();

    /**
     * show input text view
     */
    void showInputText();

    /**
     * show progress bar
     */
    void showProgressBar();

    /**
     * hide progress bar
     */
    void hideProgressBar();

    /**
     * show message toast
     *
     * @param message - {@link String} message toast text
     */
    void showToastMessage(@NonNull String message);

    /**
     * Must be called before the user confirms, since the presenter rejects a null listener.
     */
    void registerBrandingViewListener(@NonNull BrandingViewListener listener);

  }

  interface UserActionListener {

    /** setup initial view data */
    void setup();


    /**
     * Verifies the name with the branding service and stores it only if it exists.
     */
    void setBranding(@NonNull String branding, @NonNull View.BrandingViewListener brandingViewListener);

    void cancelOperation();
  }
}
