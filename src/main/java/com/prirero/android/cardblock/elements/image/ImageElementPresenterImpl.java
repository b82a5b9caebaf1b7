/*
 * Reads an ImageElementConfig and drives the image view through its contract, so the view receives
 * only resolved values. setup rejects a null config, then configures the image itself, the overlay
 * title, the overlay subtitle and finally the overlay tint. Text, sizes and colors fall back to
 * class defaults when they are absent, empty or not positive. Title and subtitle are switched off
 * when their text is missing, and the image is switched off with a warning when its URL is
 * missing.
 */
package com.prirero.android.cardblock.elements.image;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.graphics.ColorUtils;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

public class ImageElementPresenterImpl implements ImageElementContract.ImageElementPresenter {

    /**
     * Fallbacks used when a config value is absent, empty or not positive; the opacity default is
     * a fraction that is later multiplied by 255.
     */
    public static final float IMAGE_OVERLAY_OPACITY_DEFAULT = 0.5f;
    public static final String IMAGE_TITLE_COLOR_DEFAULT = "#FFFFFF";
    public static final String IMAGE_OVERLAY_COLOR_DEFAULT = "#000000";
    public static final String IMAGE_SUBTITLE_COLOR_DEFAULT = "#FFFFFF";
    public static final int IMAGE_TITLE_DEFAULT_FONT_SIZE_SP = 24;
    public static final int IMAGE_SUBTITLE_DEFAULT_FONT_SIZE_SP = 14;
    public static final int IMAGE_TITLE_TEXT_MAX_LINES_DEFAULT = 0;
    public static final int IMAGE_DEFAULT_RIGHT_MARGIN_DP = 0;
    public static final int IMAGE_DEFAULT_LEFT_MARGIN_DP = 0;
    public static final int IMAGE_DEFAULT_TOP_MARGIN_DP = 8;
    public static final int IMAGE_DEFAULT_BOTTOM_MARGIN_DP = 8;
    public static final int IMAGE_HEIGHT_DEFAULT_DP = 100;
    public static final int IMAGE_WIDTH_DEFAULT_DP = 100;
    public static final TextElementStyleType IMAGE_TITLE_DEFAULT_FONT_STYLE = TextElementStyleType.BOLD;
    public static final TextElementStyleType IMAGE_SUBTITLE_DEFAULT_FONT_STYLE = TextElementStyleType.NORMAL;

    private ImageElementContract.ImageElementView imageElementView;
    /**
     * Color strings from the config are parsed through this shared helper, with a default color
     * passed alongside each one.
     */
    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    public ImageElementPresenterImpl(@NonNull ImageElementContract.ImageElementView imageElementView) {
        this.imageElementView = Preconditions.checkNotNull(imageElementView, "ImageElementView is NULL!");
    }

    @VisibleForTesting
    public int convertFloatOpacityValueToAlphaIntValue(Float floatOpacityValue) {
        // Casting truncates toward zero, so 0.5f gives 127.5, stored as 127, and 1.0f gives 255.
        // Values outside 0..1 produce an alpha outside 0..255. A null argument would fail on
        // unboxing, which is why the caller substitutes the default first.
        return (int) (255 * floatOpacityValue);
    }

    @VisibleForTesting
    public int getOverlayOpacity(ImageElementConfig imageElementConfig, int parsedColor) {

        final Float floatOverlayOpacityValue = imageElementConfig.getOverlayOpacity();

        // A missing opacity becomes 0.5 before conversion, so the helper never receives null from
        // here.
        final int intOverlayOpacity = convertFloatOpacityValueToAlphaIntValue(((floatOverlayOpacityValue == null) ? IMAGE_OVERLAY_OPACITY_DEFAULT : floatOverlayOpacityValue));

        // Replaces only the alpha byte of the parsed color; its red, green and blue stay as
        // configured.
        return ColorUtils.setAlphaComponent(parsedColor, intOverlayOpacity);
    }

    @VisibleForTesting
    public void setImageMargin(ImageElementConfig imageElementConfig) {

        // As with the divider, the config's own margin object is filled in place, with left and
        // right defaulting to 0 and top and bottom to 8. Example: only top 20 given yields 0, 20,
        // 0, 8.
        CardElementMargin cardElementMargin = imageElementConfig.getCardElementMargin();

        if (cardElementMargin != null) {

            if (cardElementMargin.getLeftMargin() == null) {
                cardElementMargin.setLeftMargin(IMAGE_DEFAULT_LEFT_MARGIN_DP);
            }

            if (cardElementMargin.getTopMargin() == null) {
                cardElementMargin.setTopMargin(IMAGE_DEFAULT_TOP_MARGIN_DP);
            }

            if (cardElementMargin.getRightMargin() == null) {
                cardElementMargin.setRightMargin(IMAGE_DEFAULT_RIGHT_MARGIN_DP);
            }

            if (cardElementMargin.getBottomMargin() == null) {
                cardElementMargin.setBottomMargin(IMAGE_DEFAULT_BOTTOM_MARGIN_DP);
            }

        } else {

            // Without any margin block, a new object with the same defaults is built and the
            // config is left unchanged.
            CardElementMargin defaultCardElementMargin = new CardElementMargin();

            defaultCardElementMargin.setLeftMargin(IMAGE_DEFAULT_LEFT_MARGIN_DP);
            defaultCardElementMargin.setTopMargin(IMAGE_DEFAULT_TOP_MARGIN_DP);
            defaultCardElementMargin.setRightMargin(IMAGE_DEFAULT_RIGHT_MARGIN_DP);
            defaultCardElementMargin.setBottomMargin(IMAGE_DEFAULT_BOTTOM_MARGIN_DP);
            cardElementMargin = defaultCardElementMargin;
        }

        imageElementView.setMargin(cardElementMargin);
    }

    @VisibleForTesting
    public void setupImage(ImageElementConfig imageElementConfig) {
        // Every step below runs even when the URL is missing and the image has been disabled.
        setupImageUrl(imageElementConfig);
        setupImageHeight(imageElementConfig);
        setupImageWidth(imageElementConfig);
        setupImageMaxWidth(imageElementConfig);
        setupImageCornerRadius(imageElementConfig);
        setImageMargin(imageElementConfig);
    }

    @VisibleForTesting
    public void setupImageCornerRadius(ImageElementConfig imageElementConfig) {
        Integer imageCornerRadius = imageElementConfig.getCornerRadius();
        // No default radius: a missing or non-positive value leaves the view untouched, keeping
        // whatever radius it already had.
        if (imageCornerRadius != null && imageCornerRadius > 0) {
            imageElementView.setImageCornerRadius(imageCornerRadius);
        }
    }

    @VisibleForTesting
    public void setupImageHeight(ImageElementConfig imageElementConfig) {
        Integer imageHeight = imageElementConfig.getHeight();
        // Zero or negative falls back to 100, the same value as the width default.
        if (imageHeight != null && imageHeight > 0) {
            imageElementView.setImageHeight(imageHeight);
        } else {
            imageElementView.setImageHeight(IMAGE_HEIGHT_DEFAULT_DP);
        }
    }

    @VisibleForTesting
    public void setupImageMaxWidth(ImageElementConfig imageElementConfig) {
        Integer maxWidth = imageElementConfig.getMaxWidth();
        // Like the corner radius, max width has no fallback and is only sent when positive.
        if (maxWidth != null && maxWidth > 0) {
            imageElementView.setImageMaxWidth(maxWidth);
        }
    }

    @VisibleForTesting
    public void setupImageUrl(ImageElementConfig imageElementConfig) {
        String imageUrl = imageElementConfig.getUrl();
        // Only a missing image is logged; missing title or subtitle text just hides that text
        // without a warning.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            imageElementView.enableImage();
            imageElementView.setImageSrc(imageUrl);
        } else {
            imageElementView.disableImage();
            showWarningLog("Block-Card: Image src configuration is empty or missing!");
        }
    }

    @VisibleForTesting
    public void setupImageWidth(ImageElementConfig imageElementConfig) {
        Integer imageWidth = imageElementConfig.getWidth();
        if (imageWidth != null && imageWidth > 0) {
            imageElementView.setImageWidth(imageWidth);
        } else {
            imageElementView.setImageWidth(IMAGE_WIDTH_DEFAULT_DP);
        }
    }

    @VisibleForTesting
    public void setupOverlayColorAndOpacity(ImageElementConfig imageElementConfig) {
        String color = imageElementConfig.getOverlayColor();
        // Both branches apply the opacity, so the overlay always gets an alpha from the config or
        // from the 0.5 default; only the base color differs.
        if (color != null && !color.isEmpty()) {
            imageElementView.setOverlayColorAndOpacity(getOverlayOpacity(imageElementConfig, themeHelper.parseColor(color, Color.parseColor(IMAGE_OVERLAY_COLOR_DEFAULT))));
        } else {
            imageElementView.setOverlayColorAndOpacity(getOverlayOpacity(imageElementConfig, Color.parseColor(IMAGE_OVERLAY_COLOR_DEFAULT)));
        }
    }

    @VisibleForTesting
    public void setupOverlaySubtitleColor(ImageElementConfig imageElementConfig) {
        String color = imageElementConfig.getSubtitleColor();
        if (color != null && !color.isEmpty()) {
            // The same default constant is used both when the string is missing and as the second
            // argument to parseColor.
            imageElementView.setOverlaySubtitleFontColor(themeHelper.parseColor(color, Color.parseColor(IMAGE_SUBTITLE_COLOR_DEFAULT)));
        } else {
            imageElementView.setOverlaySubtitleFontColor(Color.parseColor(IMAGE_SUBTITLE_COLOR_DEFAULT));
        }
    }

    @VisibleForTesting
    public void setupOverlaySubtitleSize(ImageElementConfig imageElementConfig) {
        Integer size = imageElementConfig.getSubtitleSize();
        if (size != null && size > 0) {
            imageElementView.setOverlaySubtitleFontSize(size);
        } else {
            imageElementView.setOverlaySubtitleFontSize(IMAGE_SUBTITLE_DEFAULT_FONT_SIZE_SP);
        }
    }

    @VisibleForTesting
    public void setupOverlaySubtitleText(ImageElementConfig imageElementConfig) {
        String subtitleText = imageElementConfig.getSubtitle();
        // Empty text counts as missing and hides the subtitle. The other subtitle setters still
        // run afterwards, so hidden text still receives size, color and style.
        if (subtitleText != null && !subtitleText.isEmpty()) {
            imageElementView.enableOverlaySubtitle();
            imageElementView.setOverlaySubtitle(subtitleText);
        } else {
            imageElementView.disableOverlaySubtitle();
        }
    }

    @VisibleForTesting
    public void setupOverlaySubtitleTextStyle(ImageElementConfig imageElementConfig) {
        // A non-empty style string is converted by TextElementStyleType.fromString; otherwise
        // subtitles get the NORMAL style.
        String titleTextStyleValue = imageElementConfig.getSubtitleStyle();
        if (titleTextStyleValue != null && !titleTextStyleValue.isEmpty()) {
            imageElementView.setOverlaySubtitleFontStyle(TextElementStyleType.fromString(titleTextStyleValue));
        } else {
            imageElementView.setOverlaySubtitleFontStyle(IMAGE_SUBTITLE_DEFAULT_FONT_STYLE);
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleColor(ImageElementConfig imageElementConfig) {
        String color = imageElementConfig.getTitleColor();
        if (color != null && !color.isEmpty()) {
            imageElementView.setOverlayTitleFontColor(themeHelper.parseColor(color, Color.parseColor(IMAGE_TITLE_COLOR_DEFAULT)));
        } else {
            imageElementView.setOverlayTitleFontColor(Color.parseColor(IMAGE_TITLE_COLOR_DEFAULT));
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleMaxNumOfLines(ImageElementConfig imageElementConfig) {
        Integer numOfLines = imageElementConfig.getTitleMaxLines();
        // A configured 0 and an absent value end up identical, since both reach the view as 0.
        if (numOfLines != null && numOfLines > 0) {
            imageElementView.setOverlayTitleMaxNumOfLines(numOfLines);
        } else {
            imageElementView.setOverlayTitleMaxNumOfLines(IMAGE_TITLE_TEXT_MAX_LINES_DEFAULT);
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleSize(ImageElementConfig imageElementConfig) {
        Integer size = imageElementConfig.getTitleSize();
        if (size != null && size > 0) {
            imageElementView.setOverlayTitleFontSize(size);
        } else {
            imageElementView.setOverlayTitleFontSize(IMAGE_TITLE_DEFAULT_FONT_SIZE_SP);
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleText(ImageElementConfig imageElementConfig) {
        String titleText = imageElementConfig.getTitle();
        if (titleText != null && !titleText.isEmpty()) {
            imageElementView.enableOverlayTitle();
            imageElementView.setOverlayTitle(titleText);
        } else {
            imageElementView.disableOverlayTitle();
        }
    }

    @VisibleForTesting
    public void setupOverlayTitleTextStyle(ImageElementConfig imageElementConfig) {
        String titleTextStyleValue = imageElementConfig.getTitleStyle();
        if (titleTextStyleValue != null && !titleTextStyleValue.isEmpty()) {
            // Titles default to BOLD, and subtitles to NORMAL, when no style string is given.
            imageElementView.setOverlayTitleFontStyle(TextElementStyleType.fromString(titleTextStyleValue));
        } else {
            imageElementView.setOverlayTitleFontStyle(IMAGE_TITLE_DEFAULT_FONT_STYLE);
        }
    }

    @VisibleForTesting
    public void showWarningLog(String warning) {
        Timber.w(warning);
    }

    @Override
    public void setup(@NonNull ImageElementConfig imageElementConfig) {

        // Title setters run before subtitle setters and the overlay tint comes last. Each step
        // reads only its own config fields, so none depends on another's result.
        Preconditions.checkNotNull(imageElementConfig, "Block-Card: Image configuration is NULL!");

        setupImage(imageElementConfig);

        setupOverlayTitleText(imageElementConfig);
        setupOverlayTitleColor(imageElementConfig);
        setupOverlayTitleSize(imageElementConfig);
        setupOverlayTitleTextStyle(imageElementConfig);
        setupOverlayTitleMaxNumOfLines(imageElementConfig);

        setupOverlaySubtitleText(imageElementConfig);
        setupOverlaySubtitleSize(imageElementConfig);
        setupOverlaySubtitleColor(imageElementConfig);
        setupOverlaySubtitleTextStyle(imageElementConfig);

        setupOverlayColorAndOpacity(imageElementConfig);
    }
}
