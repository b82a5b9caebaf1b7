/*
 * Resolves a TextElementConfig into concrete view settings and substitutes defaults wherever a
 * value is missing or out of range. setup runs seven steps in a fixed order, and each reads one
 * config value and passes a resolved value to the view. setupText also switches the text on or off
 * and logs a warning when none is given. setupMaxLines passes nothing when the limit is absent or
 * not positive. Besides the shared ThemeHelper, the presenter keeps no state, so the view holds
 * every resolved value.
 */
package com.prirero.android.cardblock.elements.text;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

import static com.google.common.base.Preconditions.checkNotNull;

public class TextElementPresenterImpl implements TextElementContract.TextElementPresenter {

    // *************************************************
    //              constants
    // *************************************************
    public static final String TEXT_DEFAULT_GRAY_COLOR = "#808080";
    /**
     * Used when size is null or not positive, and passed to the view as an sp size.
     */
    public static final int TEXT_DEFAULT_SIZE_SP = 14;

    public static final CardElementPosition TEXT_DEFAULT_ALIGNMENT = CardElementPosition.LEFT;

    /**
     * Default margins in dp, applied per side only where the config leaves that side null.
     */
    public static final int CONTAINER_LEFT_MARGIN_DP = 8;
    public static final int CONTAINER_TOP_MARGIN_DP = 8;
    public static final int CONTAINER_RIGHT_MARGIN_DP = 8;
    public static final int CONTAINER_BOTTOM_MARGIN_DP = 8;

    // *************************************************
    //              variables
    // *************************************************
    private TextElementContract.TextElementView textElementView;


    // *************************************************
    //              Helper
    // *************************************************
    private ThemeHelper themeHelper = ThemeHelper.getInstance();


    // *************************************************
    //              construction methods
    // *************************************************
    public TextElementPresenterImpl(@NonNull TextElementContract.TextElementView textElementView) {
        // Fails fast on a null view, since every setup step writes to it.
        this.textElementView = checkNotNull(textElementView, "TextElementView is NULL!");
    }


    // *************************************************
    //              internal methods
    // *************************************************
    @VisibleForTesting
    public void setupMaxLines(TextElementConfig textConfig) {
        Integer numOfLines = textConfig.getMaxNumOfLines();

        // Null, zero and negative values leave the view untouched, so its field stays 0 and it
        // applies no line limit. For example, max_lines 3 is passed through and -1 is ignored.
        if (numOfLines != null && numOfLines > 0) {
            //NOTE: for max lines default value is no limit, so never set to simple text lines to 0!!!
            textElementView.setMaxNumOfLines(numOfLines);
        }
    }

    @VisibleForTesting
    public void setupText(TextElementConfig textConfig) {
        String text = textConfig.getText();

        // An empty string counts as missing. The view is disabled so it adds no TextView, and a
        // warning is logged instead of failing.
        if (text != null && !text.isEmpty()) {
            textElementView.enableText();
            textElementView.setText(text);
        } else {
            textElementView.disableText();
            showWarningLog("Block-Card: Text element configuration is missing, disable it");
        }
    }

    @VisibleForTesting
    public void setupTextAlignment(TextElementConfig textConfig) {
        String alignment = textConfig.getAlignment();

        // Null or empty falls back to LEFT, and any other string is handed unchanged to
        // CardElementPosition.fromString.
        if (alignment == null || alignment.isEmpty()) {
            textElementView.setAlignment(TEXT_DEFAULT_ALIGNMENT);
        } else {
            CardElementPosition alignmentElement = CardElementPosition.fromString(alignment);
            textElementView.setAlignment(alignmentElement);
        }
    }

    @VisibleForTesting
    public void setupTextColor(TextElementConfig textConfig) {
        String colorHexValue = textConfig.getColor();

        // A missing color uses the gray default. A given value goes through themeHelper.parseColor
        // with the same gray as its fallback argument.
        if (colorHexValue == null || colorHexValue.isEmpty()) {
            textElementView.setColor(Color.parseColor(TEXT_DEFAULT_GRAY_COLOR));
        } else {
            textElementView.setColor(themeHelper.parseColor(colorHexValue, Color.parseColor(TEXT_DEFAULT_GRAY_COLOR)));
        }

    }

    @VisibleForTesting
    public void setupTextMargin(TextElementConfig textConfig) {
        // A wholly missing margin gets all four defaults. A partial one keeps its given sides and
        // fills only the null ones, so the view never receives a null side. For example, left 16
        // with the others null yields 16, 8, 8, 8.
        CardElementMargin margin = textConfig.getCardElementMargin();

        // If no margin configuration, set default
        if (margin == null) {
            margin = new CardElementMargin();
            margin.setLeftMargin(CONTAINER_LEFT_MARGIN_DP);
            margin.setTopMargin(CONTAINER_TOP_MARGIN_DP);
            margin.setRightMargin(CONTAINER_RIGHT_MARGIN_DP);
            margin.setBottomMargin(CONTAINER_BOTTOM_MARGIN_DP);
        } else {
            if (margin.getLeftMargin() == null) {
                margin.setLeftMargin(CONTAINER_LEFT_MARGIN_DP);
            }
            if (margin.getTopMargin() == null) {
                margin.setTopMargin(CONTAINER_TOP_MARGIN_DP);
            }
            if (margin.getRightMargin() == null) {
                margin.setRightMargin(CONTAINER_RIGHT_MARGIN_DP);
            }
            if (margin.getBottomMargin() == null) {
                margin.setBottomMargin(CONTAINER_BOTTOM_MARGIN_DP);
            }
        }

        textElementView.setMargin(margin);
    }

    @VisibleForTesting
    public void setupTextSize(TextElementConfig textConfig) {
        Integer textSize = textConfig.getSize();

        // Null, zero or negative sizes become 14. For example, size 0 yields 14 and size 18 yields
        // 18.
        if (textSize == null || textSize <= 0) {
            textElementView.setSize(TEXT_DEFAULT_SIZE_SP);
        } else {
            textElementView.setSize(textSize);
        }

    }

    @VisibleForTesting
    public void setupTextStyle(TextElementConfig textConfig) {
        String style = textConfig.getStyle();

        // A missing style means NORMAL, and any other string is mapped by
        // TextElementStyleType.fromString.
        if (style == null || style.isEmpty()) {
            textElementView.setStyle(TextElementStyleType.NORMAL);
        } else {
            TextElementStyleType textElementStyleType = TextElementStyleType.fromString(style);
            textElementView.setStyle(textElementStyleType);
        }

    }

    @VisibleForTesting
    public void showWarningLog(String message) {
        // Sends the warning to Timber at warn level.
        Timber.w(message);
    }


    // *************************************************
    //              implemented methods
    // *************************************************
    @Override
    public void setup(@NonNull TextElementConfig textConfig) {
        // A null config throws before any view setter runs, so the view is left unchanged.
        checkNotNull(textConfig, "Text element config is NULL!");

        // The size, color, style, margin and alignment steps always write a value. After setup the
        // view therefore holds a non-null style, alignment and margin, which its widget build
        // reads without checks.
        setupText(textConfig);
        setupTextSize(textConfig);
        setupTextColor(textConfig);
        setupTextStyle(textConfig);
        setupTextMargin(textConfig);
        setupTextAlignment(textConfig);
        setupMaxLines(textConfig);
    }
}
