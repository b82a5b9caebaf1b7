/*
 * Defines how a PDF loading screen and the logic behind it talk to each other. The logic calls the
 * View methods, the screen forwards user actions through UserActionsListener, and
 * ViewDismissedCallback runs after the screen has been removed.
 */
package com.prirero.android.pdf.loading;

import androidx.annotation.NonNull;

public interface LoadPdfContract {

    interface View {
        void dismiss(@NonNull ViewDismissedCallback viewDismissedCallback);

        void showProgressBar();

        void hideProgressBar();

        void showToastMessage(@NonNull String errorMessage);

        void showCancel();

        void hideCancel();
    }

    interface UserActionsListener {
        void loadPdf();

        void cancelPdfLoading();
    }

    interface ViewDismissedCallback {
        void onDismissed();
    }
}
