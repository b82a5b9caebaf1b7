// Stand-in for the PDF SDK's PdfActivityToolbarApi, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

/** Icons and icon colours of the PDF activity's toolbar, readable and replaceable one by one. */
public interface PdfActivityToolbarApi {

    /** Drawable resource of the edit annotations icon. */
    @DrawableRes
    int getEditAnnotationsIcon();

    void setEditAnnotationsIcon(@DrawableRes int resourceId);

    /** Drawable resource of the edit annotations icon activated. */
    @DrawableRes
    int getEditAnnotationsIconActivated();

    void setEditAnnotationsIconActivated(@DrawableRes int resourceId);

    /** Drawable resource of the outline icon. */
    @DrawableRes
    int getOutlineIcon();

    void setOutlineIcon(@DrawableRes int resourceId);

    /** Drawable resource of the outline icon activated. */
    @DrawableRes
    int getOutlineIconActivated();

    void setOutlineIconActivated(@DrawableRes int resourceId);

    /** Drawable resource of the print icon. */
    @DrawableRes
    int getPrintIcon();

    void setPrintIcon(@DrawableRes int resourceId);

    /** Drawable resource of the search icon. */
    @DrawableRes
    int getSearchIcon();

    void setSearchIcon(@DrawableRes int resourceId);

    /** Drawable resource of the search icon activated. */
    @DrawableRes
    int getSearchIconActivated();

    void setSearchIconActivated(@DrawableRes int resourceId);

    /** Drawable resource of the settings icon. */
    @DrawableRes
    int getSettingsIcon();

    void setSettingsIcon(@DrawableRes int resourceId);

    /** Drawable resource of the settings icon activated. */
    @DrawableRes
    int getSettingsIconActivated();

    void setSettingsIconActivated(@DrawableRes int resourceId);

    /** Drawable resource of the share icon. */
    @DrawableRes
    int getShareIcon();

    void setShareIcon(@DrawableRes int resourceId);

    /** Drawable resource of the thumbnail grid icon. */
    @DrawableRes
    int getThumbnailGridIcon();

    void setThumbnailGridIcon(@DrawableRes int resourceId);

    /** Drawable resource of the thumbnail grid icon activated. */
    @DrawableRes
    int getThumbnailGridIconActivated();

    void setThumbnailGridIconActivated(@DrawableRes int resourceId);

    /** Tint of the toolbar icons. */
    @ColorInt
    int getToolbarIconsColor();

    void setToolbarIconsColor(@ColorInt int color);

    /** Tint of the activated toolbar icons. */
    @ColorInt
    int getToolbarIconsColorActivated();

    void setToolbarIconsColorActivated(@ColorInt int color);
}
