/*
 * Turns a MediaTextElementConfig into calls on a MediaTextView. setup checks the config, then sets
 * up the image, side title, title and subtitle, and the margins last. Each setup step reads one
 * config value and either forwards it or, when it is null, empty or not positive, forwards a
 * default constant. Text parts with no text are disabled on the view and a warning is logged
 * through Timber. The presenter keeps no state besides the view and the theme helper, so calling
 * setup again re-applies every value.
 */
package com.prirero.android.cardblock.elements.mediatext;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.cardblock.elements.CardElementShape;
import com.prirero.android.cardblock.elements.mediatext.MediaTextElementContract.MediaTextPresenter;
import com.prirero.android.cardblock.elements.mediatext.MediaTextElementContract.MediaTextView;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

public class MediaTextElementPresenterImpl implements MediaTextPresenter {

    /**
     * Margin defaults in dp; they are used for each side the config leaves null.
     */
    public static final int CONTAINER_DEFAULT_BOTTOM_MARGIN_DP = 8;
    public static final int CONTAINER_DEFAULT_LEFT_MARGIN_DP = 8;
    public static final int CONTAINER_DEFAULT_RIGHT_MARGIN_DP = 8;
    public static final int CONTAINER_DEFAULT_TOP_MARGIN_DP = 8;
    /**
     * Image size defaults in dp; for example, image_width of 0 or an absent key gives
     * setImageWidth(50).
     */
    public static final int IMAGE_DEFAULT_HEIGHT_VALUE_DP = 50;
    public static final String IMAGE_DEFAULT_POSITION = "left";
    public static final int IMAGE_DEFAULT_WIDTH_VALUE_DP = 50;
    /**
     * Fallback colours for all three texts. The hex string is valid, so Color.parseColor, which
     * throws on a bad string, does not throw here.
     */
    public static final String SIDETITLE_COLOR_DEFAULT = "#808080";
    public static final int SIDETITLE_DEFAULT_FONT_SIZE_SP = 14;
    public static final String SUBTITLE_COLOR_DEFAULT = "#808080";
    public static final int SUBTITLE_DEFAULT_FONT_SIZE_SP = 16;
    /**
     * Sent when the config line limit is null, zero or negative.
     */
    public static final int SUBTITLE_TEXT_MAX_LINES_DEFAULT = 0;
    public static final String TITLE_COLOR_DEFAULT = "#808080";
    public static final int TITLE_DEFAULT_FONT_SIZE_SP = 18;
    public static final int TITLE_TEXT_MAX_LINES_DEFAULT = 0;

    public static final TextElementStyleType TITLE_DEFAULT_FONT_STYLE = TextElementStyleType.BOLD;
    public static final TextElementStyleType SUBTITLE_DEFAULT_FONT_STYLE = TextElementStyleType.NORMAL;
    /**
     * The side title's default style is the same one as the subtitle's, so changing
     * SUBTITLE_DEFAULT_FONT_STYLE changes both.
     */
    public static final TextElementStyleType SIDETITLE_DEFAULT_FONT_STYLE = SUBTITLE_DEFAULT_FONT_STYLE;

    private MediaTextView mediaTextView;
    private ThemeHelper themeHelper;

    /**
     * Fails at once with a NullPointerException carrying the given message if view is null, so
     * later calls can use mediaTextView without checks. themeHelper is fetched once here and used
     * for every colour.
     */
    public MediaTextElementPresenterImpl(@NonNull MediaTextView view) {
        themeHelper = ThemeHelper.getInstance();
        mediaTextView = Preconditions.checkNotNull(view, "MediaTextView is NULL!");
    }

    @VisibleForTesting
    public void setupImage(MediaTextElementConfig config) {
        // The source is set up first; shape, width, height and radius are still sent when the
        // image was disabled for lack of a URL.
        setupLeftImage(config);
        setupLeftShapeImage(config);
        setupImageWidth(config);
        setupImageHeight(config);
        setupImageCornerRadius(config);
    }

    @VisibleForTesting
    public void setupImageCornerRadius(MediaTextElementConfig config) {
        Integer imageCornerRadius = config.getImageCornerRadius();
        // Unlike width and height there is no fallback value: zero, negative or null sends
        // nothing, so the view keeps its current radius.
        if (imageCornerRadius != null && imageCornerRadius > 0) {
            mediaTextView.setImageCornerRadius(imageCornerRadius);
        }
        // no else: default corner radius
    }

    @VisibleForTesting
    public void setupImageHeight(MediaTextElementConfig config) {
        Integer imageHeight = config.getImageHeight();
        // For example, 80 gives setImageHeight(80), while null, 0 or -5 give 50.
        if (imageHeight != null && imageHeight > 0) {
            mediaTextView.setImageHeight(imageHeight);
        } else {
            mediaTextView.setImageHeight(IMAGE_DEFAULT_HEIGHT_VALUE_DP);
        }
    }

    @VisibleForTesting
    public void setupImageWidth(MediaTextElementConfig config) {
        Integer imageWidth = config.getImageWidth();
        if (imageWidth != null && imageWidth > 0) {
            mediaTextView.setImageWidth(imageWidth);
        } else {
            mediaTextView.setImageWidth(IMAGE_DEFAULT_WIDTH_VALUE_DP);
        }
    }

    @VisibleForTesting
    public void setupLeftImage(MediaTextElementConfig config) {
        // left image url
        String imageUrl = config.getImageUrl();
        // The image is enabled and given its source only when a non-empty URL is present.
        // Otherwise it is disabled and a warning is logged.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            mediaTextView.enableImage();
            mediaTextView.setImageSrc(imageUrl);
            // The position is not read from the config, which has no position key. It always comes
            // from the fixed "left" constant.
            mediaTextView.setImagePosition(CardElementPosition.fromString(IMAGE_DEFAULT_POSITION));
        } else {
            mediaTextView.disableImage();
            showWarningLog("Block-Card: Media-text image configuration is missing, disable it");
        }
    }

    @VisibleForTesting
    public void setupLeftShapeImage(MediaTextElementConfig config) {
        String imageShape = config.getImageShape();
        // A non-empty shape string is converted by CardElementShape.fromString; a missing or empty
        // one gives SQUARE.
        if (imageShape != null && !imageShape.isEmpty()) {
            CardElementShape shape = CardElementShape.fromString(imageShape);
            mediaTextView.setImageShape(shape);
        } else {
            mediaTextView.setImageShape(CardElementShape.SQUARE);
        }
    }

    @VisibleForTesting
    public void setupMargin(MediaTextElementConfig config) {
        CardElementMargin margin;

        CardElementMargin cardElementMargin = config.getCardElementMargin();
        // Fills only the sides left null, so a config with only left = 16 ends up as 16, 8, 8, 8
        // (left, top, right, bottom).
        if (cardElementMargin != null) {
            margin = cardElementMargin;

            if (margin.getLeftMargin() == null) {
                margin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            }

            if (margin.getTopMargin() == null) {
                margin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            }

            if (margin.getRightMargin() == null) {
                margin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            }

            if (margin.getBottomMargin() == null) {
                margin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
            }

        } else {
            // With no margin in the config, all four sides get the 8 dp default.
            margin = new CardElementMargin();
            margin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            margin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            margin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            margin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
        }

        mediaTextView.setMargin(margin);
    }

    @VisibleForTesting
    public void setupSideTitle(MediaTextElementConfig config) {
        String sideTitle = config.getSideTitle();

        if (sideTitle != null && !sideTitle.isEmpty()) {
            mediaTextView.enableSideTitle();
            mediaTextView.setSideTitle(sideTitle);
        } else {
            mediaTextView.disableSideTitle();
            showWarningLog("Block-Card: Media-text side title configuration is missing, disable it");
        }
    }

    @VisibleForTesting
    public void setupSideTitleAction(MediaTextElementConfig config) {
        MediaTextElementSideTitleActionImpl sideTitleActionImpl = config.getSideTitleAction();

        // A missing action disables it on the view; a present one is forwarded as-is, without
        // checking its path or params.
        if(sideTitleActionImpl == null) {
            mediaTextView.disableSideTitleAction();
            showWarningLog("Block-Card - SideLabel action not set, disable it");
        } else {
            mediaTextView.enableSideTitleAction();
            mediaTextView.setSideTitleAction(sideTitleActionImpl);
        }
    }

    @VisibleForTesting
    public void setupSideTitleColor(MediaTextElementConfig config) {
        String sideTitleColor = config.getSideTitleColor();

        if (sideTitleColor != null && !sideTitleColor.isEmpty()) {
            // The default colour is passed to themeHelper.parseColor as its second argument; what
            // happens to a string it cannot read is up to ThemeHelper.
            mediaTextView.setSideTitleColor(themeHelper.parseColor(sideTitleColor, Color.parseColor(SIDETITLE_COLOR_DEFAULT)));
        }
        // default side title color
        else {
            mediaTextView.setSideTitleColor(Color.parseColor(SIDETITLE_COLOR_DEFAULT));
        }
    }

    @VisibleForTesting
    public void setupSideTitleSize(MediaTextElementConfig config) {
        Integer sideTitleSize = config.getSideTitleSize();
        // Font sizes in sp; only positive values are used, otherwise 14.
        if (sideTitleSize != null && sideTitleSize > 0) {
            mediaTextView.setSideTitleFontSize(sideTitleSize);
        } else {
            mediaTextView.setSideTitleFontSize(SIDETITLE_DEFAULT_FONT_SIZE_SP);
        }
    }

    @VisibleForTesting
    public void setupSideTitleTextStyle(MediaTextElementConfig config) {
        String sideTitleStyle = config.getSideTitleStyle();

        if (sideTitleStyle != null && !sideTitleStyle.isEmpty()) {
            // Style strings go through TextElementStyleType.fromString; empty or null gives the
            // default style.
            mediaTextView.setSideTitleFontStyle(TextElementStyleType.fromString(sideTitleStyle));
        } else {
            mediaTextView.setSideTitleFontStyle(SIDETITLE_DEFAULT_FONT_STYLE);
        }
    }

    @VisibleForTesting
    public void setupSubTitle(MediaTextElementConfig config) {
        String subtitle = config.getSubtitle();

        if (subtitle != null && !subtitle.isEmpty()) {
            mediaTextView.enableSubtitle();
            mediaTextView.setSubTitle(subtitle);

        } else {
            mediaTextView.disableSubtitle();
            showWarningLog("Block-Card: Media-text subtitle configuration is missing, disable it");
        }
    }

    @VisibleForTesting
    public void setupSubTitleColor(MediaTextElementConfig config) {
        String subTitleColor = config.getSubtitleColor();

        if (subTitleColor != null && !subTitleColor.isEmpty()) {
            mediaTextView.setSubTitleColor(themeHelper.parseColor(subTitleColor, Color.parseColor(SUBTITLE_COLOR_DEFAULT)));
        }
        // default sub color
        else {
            mediaTextView.setSubTitleColor(Color.parseColor(SUBTITLE_COLOR_DEFAULT));
        }
    }

    @VisibleForTesting
    public void setupSubTitleMaxNumOfLines(MediaTextElementConfig config) {
        Integer subTitleMaxNumOfLines = config.getSubTitleMaxNumOfLines();

        // A configured limit of 3 is sent as 3. Null, 0 or negative values send 0, the same as
        // leaving the key out.
        if (subTitleMaxNumOfLines != null && subTitleMaxNumOfLines > 0) {
            mediaTextView.setSubTitleMaxNumOfLines(subTitleMaxNumOfLines);
        } else {
            mediaTextView.setSubTitleMaxNumOfLines(SUBTITLE_TEXT_MAX_LINES_DEFAULT);
        }
    }

    @VisibleForTesting
    public void setupSubTitleSize(MediaTextElementConfig config) {
        Integer subtitleSize = config.getSubtitleSize();

        if (subtitleSize != null && subtitleSize > 0) {
            mediaTextView.setSubTitleFontSize(subtitleSize);
        } else {
            mediaTextView.setSubTitleFontSize(SUBTITLE_DEFAULT_FONT_SIZE_SP);
        }
    }

    @VisibleForTesting
    public void setupSubTitleTextStyle(MediaTextElementConfig config) {
        String subtitleStyle = config.getSubtitleStyle();

        if (subtitleStyle != null && !subtitleStyle.isEmpty()) {
            mediaTextView.setSubTitleFontStyle(TextElementStyleType.fromString(subtitleStyle));
        } else {
            mediaTextView.setSubTitleFontStyle(SUBTITLE_DEFAULT_FONT_STYLE);
        }
    }

    @VisibleForTesting
    public void setupTitle(MediaTextElementConfig config) {
        String title = config.getTitle();

        if (title != null && !title.isEmpty()) {
            mediaTextView.enableTitle();
            mediaTextView.setTitle(title);
        } else {
            mediaTextView.disableTitle();
            showWarningLog("Block-Card: Media-text title configuration is missing, disable it");
        }
    }

    @VisibleForTesting
    public void setupTitleColor(MediaTextElementConfig config) {
        String titleColor = config.getTitleColor();

        if (titleColor != null && !titleColor.isEmpty()) {
            mediaTextView.setTitleColor(themeHelper.parseColor(titleColor, Color.parseColor(TITLE_COLOR_DEFAULT)));
        }
        // default title color
        else {
            mediaTextView.setTitleColor(Color.parseColor(TITLE_COLOR_DEFAULT));
        }
    }

    @VisibleForTesting
    public void setupTitleMaxNumOfLines(MediaTextElementConfig config) {
        Integer titleMaxNumOfLines = config.getTitleMaxNumOfLines();

        if (titleMaxNumOfLines != null && titleMaxNumOfLines > 0) {
            mediaTextView.setTitleMaxNumOfLines(titleMaxNumOfLines);
        } else {
            mediaTextView.setTitleMaxNumOfLines(TITLE_TEXT_MAX_LINES_DEFAULT);
        }
    }

    @VisibleForTesting
    public void setupTitleSize(MediaTextElementConfig config) {
        Integer titleSize = config.getTitleSize();

        if (titleSize != null && titleSize > 0) {
            mediaTextView.setTitleFontSize(titleSize);
        } else {
            mediaTextView.setTitleFontSize(TITLE_DEFAULT_FONT_SIZE_SP);
        }
    }

    @VisibleForTesting
    public void setupTitleTextStyle(MediaTextElementConfig config) {
        String titleStyle = config.getTitleStyle();

        if (titleStyle != null && !titleStyle.isEmpty()) {
            mediaTextView.setTitleFontStyle(TextElementStyleType.fromString(titleStyle));
        } else {
            mediaTextView.setTitleFontStyle(TITLE_DEFAULT_FONT_STYLE);
        }
    }

    /**
     * Kept as its own method so tests can check or silence the warnings.
     */
    @VisibleForTesting
    public void showWarningLog(String msg) {
        Timber.w(msg);
    }

    @Override
    public void setup(@NonNull MediaTextElementConfig config) {
        // A null config throws a NullPointerException before any view call, so the view is never
        // left half set up.
        Preconditions.checkNotNull(config, "MediaText config is NULL!");

        // Each step reads its own config field, and the text parts are styled even when their text
        // was disabled.
        setupImage(config);

        setupSideTitle(config);
        setupSideTitleColor(config);
        setupSideTitleSize(config);
        setupSideTitleTextStyle(config);
        setupSideTitleAction(config);

        setupTitle(config);
        setupTitleSize(config);
        setupTitleColor(config);
        setupTitleTextStyle(config);
        setupTitleMaxNumOfLines(config);

        setupSubTitle(config);
        setupSubTitleSize(config);
        setupSubTitleColor(config);
        setupSubTitleTextStyle(config);
        setupSubTitleMaxNumOfLines(config);

        // Margins go last and do not depend on any earlier step.
        setupMargin(config);
    }

}
