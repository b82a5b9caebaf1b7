package com.pspdfkit.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.framework.Analytics;
import com.pspdfkit.framework.ResourceStrings;
import com.pspdfkit.framework.Preconditions;
import com.pspdfkit.framework.UiUtils;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

/**
 * Manages the options menu of the PDF activity, and handles clicks on menu items.
 */
public class PdfActivityMenuManager implements PdfActivityToolbarApi {

    @IdRes
    public static final int MENU_OPTION_THUMBNAIL_GRID = R.id.pspdf__menu_option_thumbnail_grid;

    @IdRes
    public static final int MENU_OPTION_SEARCH = R.id.pspdf__menu_option_search;

    @IdRes
    public static final int MENU_OPTION_OUTLINE = R.id.pspdf__menu_option_outline;

    @IdRes
    public static final int MENU_OPTION_EDIT_ANNOTATIONS = R.id.pspdf__menu_option_edit_annotations;

    @IdRes
    public static final int MENU_OPTION_SHARE = R.id.pspdf__menu_option_share;

    @IdRes
    public static final int MENU_OPTION_SETTINGS = R.id.pspdf__menu_option_settings;

    /**
     * Callback listener for menu actions.
     */
    interface ActivityMenuListener {
        void showSettingsPopupWindow(@NonNull View anchorView);
        void showSharingMenu();
        void toggleView(@NonNull PSPDFKitViews.Type viewType);
        void toggleView(@NonNull PSPDFKitViews.Type viewType, long delayMillis);
        void toggleAnnotationCreationMode();
    }

    // Constructor arguments.
    @NonNull private final Activity owner;
    @NonNull private final ActivityMenuListener listener;
    @NonNull private final PdfActivityConfiguration activityConfiguration;

    // Menu views and resources.
    @NonNull
    private ActiveViewComponent lastActiveViewComponent = ActiveViewComponent.NONE;
    private boolean showingMenu = true;
    @ColorInt private int iconsColor;
    @ColorInt private int iconsColorActivated;
    @DrawableRes private int thumbnailGridIcon, outlineIcon, searchIcon, editAnnotationsIcon, shareIcon, printIcon, settingsIcon, thumbnailGridIconActivated, outlineIconActivated, searchIconActivated, editAnnotationsIconActivated, settingsIconActivated;
    @Nullable private Drawable thumbnailGridIconDrawable, thumbnailGridIconActivatedDrawable, outlineIconDrawable, outlineIconActivatedDrawable, searchIconDrawable, searchIconActivatedDrawable, editAnnotationsIconDrawable, editAnnotationsIconActivatedDrawable, shareIconDrawable, printIconDrawable, settingsIconDrawable, settingsIconActivatedDrawable, documentInfoIconDrawable;
    @Nullable private MenuItem miThumbnailGrid, miOutline, miSearch, miEditAnnotations, miShare, miSettings;

    /**
     * Creates a new menu manager object, responsible for the PdfActivity action bar menu.
     * @param activity The {@code Activity} the listener should be bound to. This argument cannot be null.
     * @param listener The listener that will be bound to the custom menu actions. This argument cannot be null.
     * @param config The activity configuration. This argument cannot be null.
     */
    public PdfActivityMenuManager(@NonNull final Activity activity, @NonNull final ActivityMenuListener listener, @NonNull final PdfActivityConfiguration config) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(listener, "listener");
        Preconditions.checkNotNull(config, "activityConfiguration");

        this.owner = activity;
        this.listener = listener;
        this.activityConfiguration = config;

        // Get styled attributes for activity icons.
        final TypedArray typedArray = activity.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__ActionBarIcons, R.attr.pspdf__actionBarIconsStyle, R.style.PSPDFKit_ActionBarIcons);
        // Both colors fall back to white when the theme does not set them.
        iconsColor = typedArray.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, ContextCompat.getColor(activity, R.color.pspdf__color_white));
        iconsColorActivated = typedArray.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(activity, R.color.pspdf__color_white));

        outlineIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline);
        searchIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search);
        thumbnailGridIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails);
        editAnnotationsIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations);
        shareIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        printIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon, R.drawable.pspdf__ic_print);
        settingsIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIcon, R.drawable.pspdf__ic_settings);

        // Outline, search, edit annotations and settings fall back to their regular drawables as
        // the activated icon. Only the thumbnail grid has a separate activated default.
        outlineIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline);
        searchIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search);
        thumbnailGridIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated, R.drawable.pspdf__ic_thumbnails_active);
        editAnnotationsIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIconActivated, R.drawable.pspdf__ic_edit_annotations);
        settingsIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIconActivated, R.drawable.pspdf__ic_settings);
        // The TypedArray must be recycled only after every attribute has been read.
        typedArray.recycle();

        // Load all icon drawables.
        thumbnailGridIconDrawable = UiUtils.loadDrawable(owner, thumbnailGridIcon);
        thumbnailGridIconActivatedDrawable = UiUtils.loadDrawable(owner, thumbnailGridIconActivated);
        outlineIconDrawable = UiUtils.loadDrawable(owner, outlineIcon);
        outlineIconActivatedDrawable = UiUtils.loadDrawable(owner, outlineIconActivated);
        searchIconDrawable = UiUtils.loadDrawable(owner, searchIcon);
        searchIconActivatedDrawable = UiUtils.loadDrawable(owner, searchIconActivated);
        editAnnotationsIconDrawable = UiUtils.loadDrawable(owner, editAnnotationsIcon);
        editAnnotationsIconActivatedDrawable = UiUtils.loadDrawable(owner, editAnnotationsIconActivated);
        shareIconDrawable = UiUtils.loadDrawable(owner, shareIcon);
        printIconDrawable = UiUtils.loadDrawable(owner, printIcon);
        settingsIconDrawable = UiUtils.loadDrawable(owner, settingsIcon);
        settingsIconActivatedDrawable = UiUtils.loadDrawable(owner, settingsIconActivated);

        // Initial setup.
        updateMenuIcons();
    }

    /**
     * Updates the icons for a single menu item.
     *
     * @param activeViewComponent true, if the activated icon and color should be used.
     */
    private void updateMenuIconState(@Nullable MenuItem menuItem,
                                     boolean activeViewComponent,
                                     @ColorInt int iconColor,
                                     @ColorInt int iconColorActivated,
                                     @Nullable Drawable iconDrawable,
                                     @Nullable Drawable iconDrawableActivated)
    {
        // Items are null until onPrepareOptionsMenu has added them, and the constructor calls this
        // before any menu exists. In those cases this is a no-op.
        if (menuItem == null) {
            return;
        }

        // Requires both the active flag and a non-null activated drawable. If either is missing,
        // the regular icon is used, so a missing activated icon never leaves the item blank.
        if (activeViewComponent && iconDrawableActivated != null) {
            // Toggled menu items.
            DrawableCompat.setTint(iconDrawableActivated, iconColorActivated);
            menuItem.setIcon(iconDrawableActivated);
        } else {
            // Inactive/regular items.
            if (iconDrawable != null) {
                // Tinting changes the shared drawable, so every item using the same drawable gets
                // the same color.
                DrawableCompat.setTint(iconDrawable, iconColor);
            }
            // A null drawable is still set, which clears the item's icon.
            menuItem.setIcon(iconDrawable);
        }
    }

    /**
     * Updates the icons of the toolbar menu.
     */
    private void updateMenuIcons() {
        updateMenuIcons(lastActiveViewComponent);
    }

    /** @return The icon drawable resource ID to use for the toolbar 'Edit annotations' button. */
    @Override
    public int getEditAnnotationsIcon() {
        return editAnnotationsIcon;
    }

    /** @return The activated icon drawable resource ID to use for the toolbar 'Edit annotations' button. */
    @Override
    public int getEditAnnotationsIconActivated() {
        return editAnnotationsIconActivated;
    }

    /** @return The icon drawable resource ID to use for the toolbar 'Outline' button. */
    @Override
    public int getOutlineIcon() {
        return outlineIcon;
    }

    /** @return The activated icon drawable resource ID to use for the toolbar 'Outline' button. */
    @Override
    public int getOutlineIconActivated() {
        return outlineIconActivated;
    }

    /** @return The icon drawable resource ID to use for the toolbar 'Print' button. */
    @Override
    public int getPrintIcon() {
        return printIcon;
    }

    /** @return The icon drawable resource ID to use for the toolbar 'Search' button. */
    @Override
    public int getSearchIcon() {
        return searchIcon;
    }

    /** @return The activated icon drawable resource ID to use for the toolbar 'Search' button. */
    @Override
    public int getSearchIconActivated() {
        return searchIconActivated;
    }

    /** @return The icon drawable resource ID to use for the toolbar 'Settings' button. */
    @Override
    public int getSettingsIcon() {
        return settingsIcon;
    }

    /** @return The activated icon drawable resource ID to use for the toolbar 'Settings' button. */
    @Override
    public int getSettingsIconActivated() {
        return settingsIconActivated;
    }

    /** @return The icon drawable resource ID to use for the toolbar 'Share' button. */
    @Override
    public int getShareIcon() {
        return shareIcon;
    }

    /** @return The icon drawable resource ID to use for the toolbar 'Thumbnail Grid' button. */
    @Override
    public int getThumbnailGridIcon() {
        return thumbnailGridIcon;
    }

    /** @return The activated icon drawable resource ID to use for the toolbar 'Thumbnail Grid' button. */
    @Override
    public int getThumbnailGridIconActivated() {
        return thumbnailGridIconActivated;
    }

    /** @return The icon color to use for the non-active toolbar buttons. */
    @Override
    public int getToolbarIconsColor() {
        return iconsColor;
    }

    /** @return The icon color to use for active toolbar buttons. */
    @Override
    public int getToolbarIconsColorActivated() {
        return iconsColorActivated;
    }

    /**
     * Hides all menu items.
     */
    void hideMenu() {
        // Invalidating makes the framework call onPrepareOptionsMenu again, which clears the menu
        // and returns false while showingMenu is false.
        showingMenu = false;
        owner.invalidateOptionsMenu();
    }

    /**
     * Dispatches a menu click by item id. Returns true only for the thumbnail grid, search and
     * outline toggles, and false for every other id.
     */
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == MENU_OPTION_THUMBNAIL_GRID) {
            // Invoke listener that is responsible for showing/hiding the thumbnail grid.
            listener.toggleView(PSPDFKitViews.Type.VIEW_THUMBNAIL_GRID);
            return true;
        } else if (itemId == MENU_OPTION_SEARCH) {
            // Search type 1 opens the search view with a 300ms delay.
            listener.toggleView(
                    PSPDFKitViews.Type.VIEW_SEARCH,
                    (activityConfiguration.getSearchType() == 1 ? 300L : 0L));
            return true;
        } else if (itemId == MENU_OPTION_OUTLINE) {
            listener.toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
            return true;
        } else if (itemId == MENU_OPTION_EDIT_ANNOTATIONS) {
            // Returns false even though the click was handled, as do the settings and share
            // branches. Only the view toggles above return true.
            listener.toggleAnnotationCreationMode();
            return false;
        } else if (itemId == MENU_OPTION_SETTINGS) {
            @Nullable View anchorView = owner.findViewById(MENU_OPTION_SETTINGS);

            // findViewById can return null when the settings item has no view of its own, for
            // example when it sits in an overflow menu.
            if (anchorView == null) {
                // Fall back to the last child of the toolbar coordinator as anchor for the settings popup window.
                ToolbarCoordinatorLayout toolbarCoordinator = (ToolbarCoordinatorLayout) owner.findViewById(R.id.pspdf__toolbar_coordinator);
                // This cast and child lookup assume the coordinator exists and has at least one
                // child. With zero children the index is -1, getChildAt returns null, and a null
                // anchor is passed on.
                anchorView = toolbarCoordinator.getChildAt(toolbarCoordinator.getChildCount() - 1);
            }

            listener.showSettingsPopupWindow(anchorView);
            return false;
        } else if (itemId == MENU_OPTION_SHARE) {
            listener.showSharingMenu();
            return false;
        }
        return false;
    }

    @SuppressLint("AlwaysShowAction")
    public boolean onPrepareOptionsMenu(@NonNull Menu menu, @Nullable PdfDocument document) {
        // The menu is rebuilt from scratch on every prepare call, so each item field is
        // overwritten with the newly added MenuItem. Items whose feature is disabled keep their
        // old reference from an earlier prepare call, and updateMenuIcons still tints them.
        menu.clear();
        // When hidden, the cleared menu is left empty, and returning false tells the framework not
        // to show it.
        if (!showingMenu) {
            return false;
        }

        boolean menuAdded = false;
        if (Analytics.getInstance().isAnnotationCreationSupported(activityConfiguration.getConfiguration())) {
            // Every item is added with order 0, so they appear in insertion order: edit
            // annotations, outline, search, settings, share, thumbnail grid.
            miEditAnnotations = menu.add(Menu.NONE, MENU_OPTION_EDIT_ANNOTATIONS, 0, ResourceStrings.getString(owner, R.string.pspdf__annotations, null));
            // Annotations can only be edited if the document grants annotation and form permissions.
            final boolean hasPermission = document != null && document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS);
            if (editAnnotationsIconDrawable != null) {
                // Disabled items use alpha 0x80 (128 of 255, about 50% opacity) instead of full
                // 0xFF. The drawable is shared with updateMenuIcons, so the alpha persists until
                // the next prepare call.
                editAnnotationsIconDrawable.setAlpha(hasPermission ? 0xFF : 0x80);
            }
            if (miEditAnnotations != null) {
                miEditAnnotations.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miEditAnnotations.setEnabled(hasPermission);
            }
            menuAdded = true;
        }

        if (activityConfiguration.isOutlineEnabled() || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled()) {
            miOutline = menu.add(Menu.NONE, MENU_OPTION_OUTLINE, 0, ResourceStrings.getString(owner, R.string.pspdf__activity_menu_outline, null));
            boolean isOutlineEmpty = true;
            // The document is read only when it is non-null. Without a document the outline counts
            // as empty.
            if (document != null && !document.getOutline().isEmpty()) {
                isOutlineEmpty = false;
            }

            // Enabled if there is a document that has an outline, or the annotation or bookmark list is enabled.
            boolean enabled = (document != null && (!isOutlineEmpty || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled()));
            if (outlineIconDrawable != null) {
                outlineIconDrawable.setAlpha(enabled ? 0xFF : 0x80);
            }

            if (miOutline != null) {
                if (!enabled) {
                    miOutline.setTitle(R.string.pspdf__activity_menu_no_outline);
                }
                miOutline.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miOutline.setEnabled(enabled);
            }
            menuAdded = true;
        }

        if (activityConfiguration.isSearchEnabled()) {
            miSearch = menu.add(Menu.NONE, MENU_OPTION_SEARCH, 0, ResourceStrings.getString(owner, R.string.pspdf__activity_menu_search, null));
            if (searchIconDrawable != null) {
                searchIconDrawable.setAlpha(document != null ? 0xFF : 0x80);
            }

            if (miSearch != null) {
                miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSearch.setEnabled(document != null);
            }
            menuAdded = true;
        }

        if (activityConfiguration.isSettingsItemEnabled()) {
            miSettings = menu.add(Menu.NONE, MENU_OPTION_SETTINGS, 0, ResourceStrings.getString(owner, R.string.pspdf__activity_menu_settings, null));
            if (settingsIconDrawable != null) {
                settingsIconDrawable.setAlpha(document != null ? 0xFF : 0x80);
            }

            if (miSettings != null) {
                miSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSettings.setEnabled(document != null);
            }
            menuAdded = true;
        }

        // This branch never sets menuAdded. A menu with only the share item returns false from
        // this method.
        if (activityConfiguration.isShareEnabled() || DocumentPrintManager.get().isPrintingAvailable(activityConfiguration)) {
            miShare = menu.add(Menu.NONE, MENU_OPTION_SHARE, 0, ResourceStrings.getString(owner, R.string.pspdf__share, null));
            if (miShare != null) {
                boolean shareEnabled = document != null;
                // If the item exists only because printing is available (sharing is off), its
                // enabled state follows whether printing is enabled for this document. When
                // sharing is on, a loaded document is enough.
                if (shareEnabled && !activityConfiguration.isShareEnabled() && DocumentPrintManager.get().isPrintingAvailable(activityConfiguration)) {
                    shareEnabled = DocumentPrintManager.get().isPrintingEnabled(activityConfiguration, document);
                }
                miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miShare.setEnabled(shareEnabled);

                // The item shows the print icon when sharing is disabled, so both icons are updated.
                if (shareIconDrawable != null) {
                    shareIconDrawable.setAlpha(shareEnabled ? 0xFF : 0x80);
                }
                if (printIconDrawable != null) {
                    printIconDrawable.setAlpha(shareEnabled ? 0xFF : 0x80);
                }
            }
        }

        if (activityConfiguration.isThumbnailGridEnabled()) {
            miThumbnailGrid = menu.add(Menu.NONE, MENU_OPTION_THUMBNAIL_GRID, 0, ResourceStrings.getString(owner, R.string.pspdf__activity_menu_pagegrid, null));
            if (thumbnailGridIconDrawable != null) {
                thumbnailGridIconDrawable.setAlpha(document != null ? 0xFF : 0x80);
            }

            if (miThumbnailGrid != null) {
                miThumbnailGrid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miThumbnailGrid.setEnabled(document != null);
            }
            menuAdded = true;
        }

        updateMenuIcons();
        return menuAdded;
    }

    /**
     * This sets the icon drawable set for the toolbar 'Edit annotations' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setEditAnnotationsIcon(@DrawableRes int resourceId) {
        // Only the drawable is replaced here. The resource id field keeps its themed value, so
        // getEditAnnotationsIcon and the other getters keep returning the id resolved in the
        // constructor even after a setter call. The same holds for every icon setter below.
        editAnnotationsIconDrawable = UiUtils.loadDrawable(owner, resourceId);
        // Re-tints existing items right away. On a menu not yet prepared this only records state,
        // and the alpha values are applied on the next prepare.
        updateMenuIcons();
    }

    /**
     * This sets the activated icon drawable set for the toolbar 'Edit annotations' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setEditAnnotationsIconActivated(@DrawableRes int resourceId) {
        editAnnotationsIconActivatedDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the icon drawable set for the toolbar 'Outline' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setOutlineIcon(@DrawableRes int resourceId) {
        outlineIconDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the activated icon drawable set for the toolbar 'Outline' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setOutlineIconActivated(@DrawableRes int resourceId) {
        outlineIconActivatedDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the icon drawable set for the toolbar 'Print' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setPrintIcon(@DrawableRes int resourceId) {
        printIconDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }


    /**
     * This sets the icon drawable set for the toolbar 'Search' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setSearchIcon(@DrawableRes int resourceId) {
        searchIconDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the activated icon drawable set for the toolbar 'Search' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setSearchIconActivated(@DrawableRes int resourceId) {
        searchIconActivatedDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the icon drawable set for the toolbar 'Settings' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setSettingsIcon(@DrawableRes int resourceId) {
        settingsIconDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the activated icon drawable set for the toolbar 'Settings' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setSettingsIconActivated(@DrawableRes int resourceId) {
        settingsIconActivatedDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the icon drawable set for the toolbar 'Share' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setShareIcon(@DrawableRes int resourceId) {
        shareIconDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the icon drawable set for the toolbar 'Thumbnail Grid' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setThumbnailGridIcon(@DrawableRes int resourceId) {
        thumbnailGridIconDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the activated icon drawable set for the toolbar 'Thumbnail Grid' button.
     *
     * @param resourceId The resource ID of the icon drawable set to be used.
     */
    @Override
    public void setThumbnailGridIconActivated(@DrawableRes int resourceId) {
        thumbnailGridIconActivatedDrawable = UiUtils.loadDrawable(owner, resourceId);
        updateMenuIcons();
    }

    /**
     * This sets the color to be used for non-active toolbar buttons.
     *
     * @param color The color of the toolbar icons.
     */
    @Override
    public void setToolbarIconsColor(@ColorInt int color) {
        // This color is applied to the current items right away and reused for every later tint.
        this.iconsColor = color;
        updateMenuIcons();
    }

    /**
     * This sets the color to be used for active toolbar buttons.
     *
     * @param color The color of the toolbar icons.
     */
    @Override
    public void setToolbarIconsColorActivated(@ColorInt int color) {
        this.iconsColorActivated = color;
        updateMenuIcons();
    }

    /**
     * Shows all menu items.
     */
    void showMenu() {
        // The next prepare call re-adds the items, with new MenuItem instances assigned to the
        // item fields.
        showingMenu = true;
        owner.invalidateOptionsMenu();
    }

    /**
     * Update the menu icon states for the given active view component.
     * @param lastActiveComponent The currently active view component.
     */
    void updateMenuIcons(@NonNull ActiveViewComponent lastActiveComponent) {
        // The component is stored so that later setter calls and the no-argument overload tint
        // against the same active item.
        lastActiveViewComponent = lastActiveComponent;

        // The item of the active view component gets its activated icon.
        updateMenuIconState(miOutline,
                lastActiveComponent == PdfActivityMenuManager.ActiveViewComponent.OUTLINE,
                iconsColor, iconsColorActivated,
                outlineIconDrawable, outlineIconActivatedDrawable);

        // Each item is tinted independently: at most one component is active, so at most one of
        // these calls gets true. A component with no menu item (for example, a null miSearch
        // because search is disabled) is skipped inside updateMenuIconState.
        updateMenuIconState(miSearch,
                lastActiveComponent == PdfActivityMenuManager.ActiveViewComponent.SEARCH,
                iconsColor, iconsColorActivated,
                searchIconDrawable, searchIconActivatedDrawable);

        updateMenuIconState(miThumbnailGrid,
                lastActiveComponent == PdfActivityMenuManager.ActiveViewComponent.THUMBNAIL_GRID,
                iconsColor, iconsColorActivated,
                thumbnailGridIconDrawable, thumbnailGridIconActivatedDrawable);

        updateMenuIconState(miEditAnnotations,
                lastActiveComponent == PdfActivityMenuManager.ActiveViewComponent.ANNOTATION_CREATION_TOOLBAR,
                iconsColor, iconsColorActivated,
                editAnnotationsIconDrawable, editAnnotationsIconActivatedDrawable);

        updateMenuIconState(miSettings,
                lastActiveComponent == PdfActivityMenuManager.ActiveViewComponent.SETTINGS,
                iconsColor, iconsColorActivated,
                settingsIconDrawable, settingsIconActivatedDrawable);

        // Special handling for the "Share" item.
        updateMenuIconState(miShare,
                false,
                iconsColor, iconsColorActivated,
                activityConfiguration.isShareEnabled() ? shareIconDrawable : printIconDrawable, null /* No activated icon for this button. */);
    }

    /**
     * Identifies which view currently has its menu item shown as activated. NONE means every item
     * uses its regular icon.
     */
    enum ActiveViewComponent {
        NONE, THUMBNAIL_GRID, SEARCH, OUTLINE, ANNOTATION_CREATION_TOOLBAR, SETTINGS
    }
}
