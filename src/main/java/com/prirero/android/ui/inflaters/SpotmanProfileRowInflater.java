/*
 * Adds a profile banner to the plain row. setupViews loads the row's background image
 * asynchronously into the holder. After the base styling, themeView sets the overlay's
 * transparency and the profile image's border color from the row directives. Both theming helpers
 * are public for tests and read the row directives on each call.
 */
package com.prirero.android.ui.inflaters;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.VisibleForTesting;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

public class SpotmanProfileRowInflater extends RowInflater {

    /**
     * Theme key holding the overlay opacity, read as a whole percentage.
     */
    public static final String THEME_BANNER_OVERLAY_ALPHA = "banner_overlay_alpha";
    /**
     * Overlay alpha used when a banner is set but the theme gives no value.
     */
    public static final float OVERLAY_DEFAULT_VALUE = 0.2f;

    @VisibleForTesting
    public void applyAlphaToTheBackgroundOverlay(BaseRowInflater.BaseRowViewHolder viewHolder, BaseRowInfo rowInfo) {

        if(!StringUtils.isBlank(rowInfo.backgroundImage)){
            if (getRowDirectives().has(THEME_BANNER_OVERLAY_ALPHA)) {
                // asInt gives 0 for non-numeric text; dividing by 100 maps a percentage to View
                // alpha, so 35 becomes 0.35.
                int intAlpha = getRowDirectives().get(THEME_BANNER_OVERLAY_ALPHA).asInt();
                viewHolder.backgroundOverlay.setAlpha(intAlpha / 100.0f);
            } else {
                viewHolder.backgroundOverlay.setAlpha(OVERLAY_DEFAULT_VALUE);
            }
        } else {
            // If there is no banner image display a single color
            viewHolder.backgroundOverlay.setAlpha(0);
        }
    }

    @VisibleForTesting
    public void applyProfileRoundedImageBorderColor(BaseRowInflater.BaseRowViewHolder viewHolder) {
        // asText with a default returns opaque white only when background_color is missing or
        // null, so the border takes the row's background color.
        String hexColorForImageBorder = getRowDirectives().path("background_color").asText("#ffffffff");
        int intColorForImageBorder = getThemeHelper().parseColor(hexColorForImageBorder);
        ColorStateList colorStateListForBorder = ColorStateList.valueOf(intColorForImageBorder);
        // The cast requires the layout's image view to be a RoundedImageView.
        RoundedImageView roundedImageView = ((RoundedImageView) viewHolder.imageView);
        roundedImageView.setBorderColor(colorStateListForBorder);
    }

    @Override
    public void setupViews(final BaseRowInflater.BaseRowViewHolder viewHolder, BaseRowInfo rowInfo) {
        super.setupViews(viewHolder, rowInfo);

        if(!StringUtils.isBlank(rowInfo.backgroundImage)){
            // Loading runs off the calling thread, and the callback fills the background image
            // when the bitmap arrives. Start, cancel and failure leave the view untouched, and
            // nothing is loaded for a blank URL.
            ImageLoader.getInstance().loadImage(rowInfo.backgroundImage, new ImageLoadingListener() {

                public void onLoadingStarted(String imageUri, View view) {
                }

                // The Bitmap-only BitmapDrawable constructor is deprecated, hence the suppression.
                @SuppressWarnings("deprecation")
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.backgroundImage.setImageDrawable(new BitmapDrawable(loadedImage));
                }

                public void onLoadingCancelled(String imageUri, View view) {

                }

                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }
            });
        }
    }


    @Override
    public void themeView(BaseRowInflater.BaseRowViewHolder viewHolder, BaseRowInfo rowInfo) {
        super.themeView(viewHolder, rowInfo);

        applyAlphaToTheBackgroundOverlay(viewHolder, rowInfo);
        applyProfileRoundedImageBorderColor(viewHolder);
    }
}
