package com.pspdfkit.ui;

import android.net.Uri;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.activity.UserInterfaceViewMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.DataProvider;

import java.util.List;

/**
 * Operations exposed by the PDF activity for loading documents, switching view mode and
 * configuration, navigating pages and controlling user interface visibility.
 */
interface PdfActivityApi {

    /**
     * Returns the {@link PdfFragment} that manages the document view.
     */
    @NonNull
    PdfFragment getPdfFragment();

    /**
     * Set the document to be displayed in the {@link PdfFragment}.
     *
     * @param dataProvider Used to retrieve data of the document.
     * @param password Password of the document, or {@code null}.
     */
    void setDocumentFromDataProvider(@NonNull DataProvider dataProvider, @Nullable String password);

    /**
     * Set multiple documents as a single PDF to be displayed in the {@link PdfFragment}.
     *
     * @param dataProviders Used to retrieve data of the documents.
     * @param passwords Passwords of the documents, or {@code null}.
     */
    void setDocumentFromDataProviders(@NonNull List<DataProvider> dataProviders, @Nullable List<String> passwords);

    /**
     * The passwords list, when given, pairs with the uris list by position, the same way
     * setDocumentFromDataProviders pairs passwords with providers.
     */
    void setDocumentFromUris(@NonNull List<Uri> uris, @Nullable List<String> passwords);

    /**
     * Loads a single document from uri; password is null for documents without one.
     */
    void setDocumentFromUri(@NonNull Uri uri, @Nullable String password);

    /**
     * Null when no document has been loaded yet.
     */
    @Nullable
    PdfDocument getDocument();

    /**
     * Mode last applied through setUserInterfaceViewMode or the configuration.
     */
    @NonNull
    UserInterfaceViewMode getUserInterfaceViewMode();

    /**
     * Set the way PSPDFKit user interface will be presented to the user.
     *
     * @param userInterfaceViewMode The view mode to be used.
     */
    void setUserInterfaceViewMode(@NonNull UserInterfaceViewMode userInterfaceViewMode);

    /**
     * The configuration currently used by the activity.
     */
    @NonNull
    PdfActivityConfiguration getConfiguration();

    /**
     * Replaces the activity configuration used for its user interface and document display.
     */
    void setConfiguration(@NonNull PdfActivityConfiguration configuration);

    /**
     * Defines after what period of inactivity the screen sleep mode gets activated.
     */
    long getScreenTimeout();

    /**
     * Timeout is a period of inactivity before screen sleep mode is activated; the unit follows
     * getScreenTimeout.
     */
    void setScreenTimeout(long timeout);

    /**
     * Returns a reference to the menu manager used by this activity.
     */
    @NonNull
    PdfActivityMenuManager getActivityMenuManager();

    /**
     * Returns the current page index.
     *
     * @return The current page index, -1 if there is no page index set.
     */
    @IntRange(from = -1L)
    int getPageIndex();

    /**
     * Sets the current page index.
     *
     * @param pageIndex The page number to set the current page index to.
     */
    void setPageIndex(@IntRange(from = 0L) int pageIndex);

    /**
     * Sets the current page index.
     *
     * @param pageIndex The page number to set the current page index to.
     * @param animated Use animation for the transition if true, no animation if false.
     */
    void setPageIndex(@IntRange(from = 0L) int pageIndex, boolean animated);

    /**
     * Returns the page number of the neighboring placed page.
     *
     * @param relativePosition relative position to the current page, -1 for the previous, 1 for the next.
     * @return The page number of the neighboring page or -1 if there are no more pages.
     */
    @IntRange(from = -1L)
    int getSiblingPageIndex(@IntRange(from = -1L) int relativePosition);

    /**
     * True while the user interface is shown, as changed by show, hide, toggle and
     * setUserInterfaceVisible.
     */
    boolean isUserInterfaceVisible();

    /**
     * Show the user interface of the viewer.
     */
    void showUserInterface();

    /**
     * Hide the user interface of the viewer.
     */
    void hideUserInterface();

    /**
     * Toggle the user interface of the viewer.
     */
    void toggleUserInterface();

    /**
     * Set the user interface to be visible or hidden.
     */
    void setUserInterfaceVisible(boolean visible, boolean withAnimation);

    /**
     * Returns the {@link PSPDFKitViews} instance.
     */
    @NonNull
    PSPDFKitViews getPSPDFKitViews();

}
