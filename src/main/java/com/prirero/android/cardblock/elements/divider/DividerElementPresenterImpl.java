/*
 * Turns a divider's parsed configuration into concrete values and pushes them into its view
 * through the contract setters. setup rejects a null config, then resolves color, thickness and
 * margin in that order. Each falls back to a class default when the configured value is absent or
 * unusable. The view only stores what it receives, and this class keeps no state beyond the view
 * reference and the color-parsing helper.
 */
package com.prirero.android.cardblock.elements.divider;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

public class DividerElementPresenterImpl implements DividerElementContract.DividerPresenter {

    /**
     * Defaults used whenever the config leaves a value out; the thickness goes to the view
     * unchanged, and the view converts it from dp to pixels.
     */
    public static final String DIVIDER_DEFAULT_COLOR = "#808080";
    public static final int DIVIDER_DEFAULT_THICKNESS = 1;
    public static final int DIVIDER_MARGIN_LEFT_DP = 8;
    public static final int DIVIDER_MARGIN_TOP_DP = 8;
    public static final int DIVIDER_MARGIN_RIGHT_DP = 8;
    public static final int DIVIDER_MARGIN_BOTTOM_DP = 8;

    /**
     * Shared helper instance by default; setThemeHelper swaps it so color parsing can be replaced.
     */
    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    private DividerElementContract.DividerElementView dividerElementView;

    public DividerElementPresenterImpl(@NonNull DividerElementContract.DividerElementView dividerElementView) {
        this.dividerElementView = Preconditions.checkNotNull(dividerElementView, "DividerView is NULL!");
    }

    @VisibleForTesting
    public void setDividerColor(DividerElementConfig dividerElementConfig) {
        String color = dividerElementConfig.getColor();
        // Null and empty both count as missing and get the default plus a warning. A non-empty
        // value goes to parseColor with the default color as its second argument.
        if (color != null && !color.isEmpty()) {
            dividerElementView.setBackgroundColor(themeHelper.parseColor(color, Color.parseColor(DIVIDER_DEFAULT_COLOR)));
        } else {
            dividerElementView.setBackgroundColor(Color.parseColor(DIVIDER_DEFAULT_COLOR));
            showWarningLog("Block-Card: Divider color configuration is missing, set default value");
        }
    }

    @VisibleForTesting
    public void setDividerMargin(DividerElementConfig dividerElementConfig) {

        // The margin object belongs to the config and is filled in place, so after setup the
        // config itself carries the defaults and a second call finds no null sides. Example: left
        // 16 configured and the rest absent gives 16, 8, 8, 8.
        CardElementMargin cardElementMargin = dividerElementConfig.getCardElementMargin();

        if (cardElementMargin != null) {

            if (cardElementMargin.getLeftMargin() == null) {
                cardElementMargin.setLeftMargin(DIVIDER_MARGIN_LEFT_DP);
            }

            if (cardElementMargin.getTopMargin() == null) {
                cardElementMargin.setTopMargin(DIVIDER_MARGIN_TOP_DP);
            }

            if (cardElementMargin.getRightMargin() == null) {
                cardElementMargin.setRightMargin(DIVIDER_MARGIN_RIGHT_DP);
            }

            if (cardElementMargin.getBottomMargin() == null) {
                cardElementMargin.setBottomMargin(DIVIDER_MARGIN_BOTTOM_DP);
            }

        } else {
            // With no margin block at all, a fresh object with all four sides at 8 is built
            // instead, and the config is left without one.
            CardElementMargin defaultCardElementMargin = new CardElementMargin();
            defaultCardElementMargin.setLeftMargin(DIVIDER_MARGIN_LEFT_DP);
            defaultCardElementMargin.setTopMargin(DIVIDER_MARGIN_TOP_DP);
            defaultCardElementMargin.setRightMargin(DIVIDER_MARGIN_RIGHT_DP);
            defaultCardElementMargin.setBottomMargin(DIVIDER_MARGIN_BOTTOM_DP);
            cardElementMargin = defaultCardElementMargin;
        }

        dividerElementView.setMargin(cardElementMargin);
    }

    @VisibleForTesting
    public void setDividerThickness(DividerElementConfig dividerElementConfig) {
        Integer thickness = dividerElementConfig.getThickness();
        // Zero and negative values are treated as missing, so the view never receives a thickness
        // below 1.
        if (thickness != null && thickness > 0) {
            dividerElementView.setThickness(thickness);
        } else {
            dividerElementView.setThickness(DIVIDER_DEFAULT_THICKNESS);
            showWarningLog("Block-Card: Divider thickness configuration is missing, set default value");
        }
    }

    @VisibleForTesting
    public void setThemeHelper(ThemeHelper themeHelper) {
        this.themeHelper = themeHelper;
    }

    @VisibleForTesting
    public void showWarningLog(String warning) {
        Timber.w(warning);
    }

    @Override
    public void setup(@NonNull DividerElementConfig dividerElementConfig) {
        // Each step reads its own part of the config independently. All three must run before the
        // view's first getView, which reads the stored values.
        Preconditions.checkNotNull(dividerElementConfig, "Divider config is NULL!");
        setDividerColor(dividerElementConfig);
        setDividerThickness(dividerElementConfig);
        setDividerMargin(dividerElementConfig);
    }
}
