/*
 * Turns a parsed carousel config into view calls and fills in defaults for anything missing or out
 * of range. setup runs the steps in a fixed order: title text, size, color and style, then child
 * weight and height, the detail section, the children and finally the margins. Each step reads one
 * or a few config values, chooses enabled or disabled, or a given or default value, and calls the
 * matching view method. Colors are parsed to ints here, so the view gets only resolved values. A
 * missing title or missing children only logs a warning.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

import timber.log.Timber;

public class CarouselElementPresenterImpl implements CarouselElementContract.CarouselElementPresenter {

    /**
     * The single view this presenter drives, set once in the constructor and checked for null
     * there.
     */
    private CarouselElementContract.CarouselElementView carouselElementView;

    public static final TextElementStyleType CAROUSEL_TITLE_DEFAULT_FONT_STYLE =
            TextElementStyleType.BOLD;
    public static final TextElementStyleType CAROUSEL_DETAIL_LABEL_DEFAULT_FONT_STYLE =
            TextElementStyleType.NORMAL;

    /**
     * Default hex colors, parsed with Color.parseColor each time one is needed.
     */
    public static final String CAROUSEL_TITLE_COLOR_DEFAULT = "#808080";
    public static final String CAROUSEL_DETAIL_LABEL_COLOR_DEFAULT = "#808080";
    public static final int CAROUSEL_TITLE_DEFAULT_FONT_SIZE_SP = 18;
    public static final int CAROUSEL_DETAIL_LABEL_SIZE_DEFAULT = 14;
    /**
     * Page width fraction used when card_weight is missing, zero or negative.
     */
    public static final double DEFAULT_CHILD_WEIGHT = 0.5;

    /**
     * Default margins in dp, applied per side only where the config leaves that side null.
     */
    public static final int CONTAINER_DEFAULT_LEFT_MARGIN_DP = 0;
    public static final int CONTAINER_DEFAULT_TOP_MARGIN_DP = 8;
    public static final int CONTAINER_DEFAULT_RIGHT_MARGIN_DP = 0;
    public static final int CONTAINER_DEFAULT_BOTTOM_MARGIN_DP = 8;

    /**
     * Shared ThemeHelper instance used to parse configured colors with a fallback value.
     */
    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    public CarouselElementPresenterImpl(@NonNull CarouselElementContract.CarouselElementView carouselElementView) {
        this.carouselElementView = Preconditions.checkNotNull(carouselElementView, "Carousel view is NULL!");
    }

    @Override
    public void setup(@NonNull CarouselElementConfig carouselElementConfig) {
        Preconditions.checkNotNull(carouselElementConfig, "Carousel config is NULL!");
        setupTitle(carouselElementConfig);
        setupTitleSize(carouselElementConfig);
        setupTitleColor(carouselElementConfig);
        setupTitleTextStyle(carouselElementConfig);
        // Weight and height reach the view before setChilds is called.
        setupChildsWeight(carouselElementConfig);
        setupChildsHeight(carouselElementConfig);
        setupDetail(carouselElementConfig);
        setupChilds(carouselElementConfig);
        setupMargin(carouselElementConfig);
    }

    @VisibleForTesting
    public void setupTitle(CarouselElementConfig carouselElementConfig) {
        String cardBlockTitle = carouselElementConfig.getTitle();
        // Null and empty titles are treated alike: both disable the title and log a warning.
        if (cardBlockTitle != null && !cardBlockTitle.isEmpty()) {
            carouselElementView.enableTitle();
            carouselElementView.setTitle(cardBlockTitle);
        } else {
            carouselElementView.disableTitle();
            showWarningLog("Block-Card: Carousel title configuration is missing, disable it");
        }
    }

    @VisibleForTesting
    public void setupTitleColor(CarouselElementConfig carouselElementConfig) {
        String cardBlockTitleColor = carouselElementConfig.getTitleColor();
        if (cardBlockTitleColor != null && !cardBlockTitleColor.isEmpty()) {
            // Gray is passed to ThemeHelper.parseColor as the fallback value for the configured
            // string.
            carouselElementView.setTitleColor(themeHelper.parseColor(cardBlockTitleColor, Color.parseColor(CAROUSEL_TITLE_COLOR_DEFAULT)));
        } else {
            carouselElementView.setTitleColor(Color.parseColor(CAROUSEL_TITLE_COLOR_DEFAULT));
        }
    }

    @VisibleForTesting
    public void setupTitleSize(CarouselElementConfig carouselElementConfig) {
        Integer cardBlockTitleSize = carouselElementConfig.getTitleSize();
        // Zero or negative sizes count as missing; for example title_size 0 gives 18 sp.
        if (cardBlockTitleSize != null && cardBlockTitleSize > 0) {
            carouselElementView.setTitleFontSize(cardBlockTitleSize);
        } else {
            carouselElementView.setTitleFontSize(CAROUSEL_TITLE_DEFAULT_FONT_SIZE_SP);
        }
    }

    @VisibleForTesting
    public void setupTitleTextStyle(CarouselElementConfig carouselElementConfig) {
        String cardBlockTitleStyle = carouselElementConfig.getTitleStyle();
        if (cardBlockTitleStyle != null && !cardBlockTitleStyle.isEmpty()) {
            // Only a non-empty string goes through fromString; null or empty goes straight to
            // BOLD.
            carouselElementView.setTitleFontStyle(TextElementStyleType.fromString(cardBlockTitleStyle));
        } else {
            carouselElementView.setTitleFontStyle(CAROUSEL_TITLE_DEFAULT_FONT_STYLE);
        }
    }

    @VisibleForTesting
    public void setupChilds(CarouselElementConfig carouselElementConfig) {
        // An empty elements list disables the pager just like a missing one.
        if (carouselElementConfig.getCardBlockInfos() != null && !carouselElementConfig.getCardBlockInfos().isEmpty()) {
            carouselElementView.enablePagerContainer();
            carouselElementView.setChilds(carouselElementConfig.getCardBlockInfos());
        } else {
            carouselElementView.disablePagerContainer();
            showWarningLog("Block-Card: Carousel elements configuration is missing, disable it");
        }
    }

    @VisibleForTesting
    public void setupChildsHeight(CarouselElementConfig carouselElementConfig) {
        Integer childHeight = carouselElementConfig.getCardHeight();
        // There is no default here: when card_height is missing or not positive, setChildHeight is
        // never called.
        if (childHeight != null && childHeight > 0) {
            carouselElementView.setChildHeight(childHeight);
        }
    }

    @VisibleForTesting
    public void setupChildsWeight(CarouselElementConfig carouselElementConfig) {
        Double childWeight = carouselElementConfig.getCardWeight();
        // The negated test lets through any value that is not less than or equal to 0, which
        // includes NaN; 0.3 is passed as is, while 0 and -1 give 0.5.
        if (childWeight != null && !(childWeight <= 0)) {
            carouselElementView.setChildWeight(childWeight);
        } else {
            carouselElementView.setChildWeight(DEFAULT_CHILD_WEIGHT);
        }
    }

    @VisibleForTesting
    public void setupDetail(CarouselElementConfig carouselElementConfig) {
        CarouselElementContract.CarouselDetail carouselDetail = carouselElementConfig.getDetail();
        // The detail is enabled only when its label is non-empty; color, size and style then take
        // defaults where missing.
        if (carouselDetail != null && carouselDetail.isSet()) {
            carouselElementView.enableDetail();
            setupDetailLabel(carouselDetail);
            setupDetailLabelColor(carouselDetail);
            setupDetailLabelSize(carouselDetail);
            setupDetailLabelStyle(carouselDetail);
            setupDetailAction(carouselDetail);
        } else {
            carouselElementView.disableDetail();
        }
    }

    @VisibleForTesting
    public void setupDetailLabel(CarouselElementContract.CarouselDetail carouselDetail) {
        String detailLabel = carouselDetail.getLabel();
        // Through setupDetail, isSet has already ensured a non-empty label, so this check matters
        // only for direct calls.
        if (detailLabel != null && !detailLabel.isEmpty()) {
            carouselElementView.setDetailLabel(detailLabel);
        }
    }

    @VisibleForTesting
    public void setupDetailLabelColor(CarouselElementContract.CarouselDetail carouselDetail) {

        // Same fallback rule as the title color: gray when the value is empty or cannot be parsed.
        if (carouselDetail.getLabelColor() != null && !carouselDetail.getLabelColor().isEmpty()) {
            carouselElementView.setDetailLabelColor(themeHelper.parseColor(carouselDetail.getLabelColor(), Color.parseColor(CAROUSEL_DETAIL_LABEL_COLOR_DEFAULT)));
        } else {
            carouselElementView.setDetailLabelColor(Color.parseColor(CAROUSEL_DETAIL_LABEL_COLOR_DEFAULT));
        }
    }

    @VisibleForTesting
    public void setupDetailLabelSize(CarouselElementContract.CarouselDetail carouselDetail) {
        int detailLabelSize = carouselDetail.getLabelSize();
        // label_size reads as 0 when absent, so any value below 1 gives 14.
        if (detailLabelSize >= 1) {
            carouselElementView.setDetailLabelFontSize(detailLabelSize);
        } else {
            carouselElementView.setDetailLabelFontSize(CAROUSEL_DETAIL_LABEL_SIZE_DEFAULT);
        }
    }

    @VisibleForTesting
    public void setupDetailLabelStyle(CarouselElementContract.CarouselDetail carouselDetail) {
        // getLabelStyle converts its string on each call, so the conversion runs twice here; a
        // null result selects NORMAL.
        if (carouselDetail.getLabelStyle() != null) {
            carouselElementView.setDetailLabelFontStyle(carouselDetail.getLabelStyle());
        } else {
            carouselElementView.setDetailLabelFontStyle(CAROUSEL_DETAIL_LABEL_DEFAULT_FONT_STYLE);
        }
    }

    @VisibleForTesting
    public void setupDetailAction(CarouselElementContract.CarouselDetail carouselDetail) {
        // The action is enabled before it is passed to the view; without an action only
        // disableDetailAction is called.
        if (carouselDetail.getDetailAction() != null) {
            carouselElementView.enableDetailAction();
            carouselElementView.setDetailAction(carouselDetail.getDetailAction());
        } else {
            carouselElementView.disableDetailAction();
        }
    }

    @VisibleForTesting
    public void setupMargin(CarouselElementConfig carouselElementConfig) {
        // Null sides of the returned margin object are filled in place; for example, with only the
        // left side set to 4 the result is 4, 8, 0, 8 dp.
        CardElementMargin elementMargin = carouselElementConfig.getCardElementMargin();

        if (elementMargin != null) {
            if (elementMargin.getLeftMargin() == null) {
                elementMargin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            }
            if (elementMargin.getTopMargin() == null) {
                elementMargin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            }
            if (elementMargin.getRightMargin() == null) {
                elementMargin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            }
            if (elementMargin.getBottomMargin() == null) {
                elementMargin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
            }
        } else {
            // With no margin config at all, a new object carries all four defaults: 0, 8, 0 and 8
            // dp.
            elementMargin = new CardElementMargin();
            elementMargin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            elementMargin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            elementMargin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            elementMargin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
        }
        carouselElementView.setMargin(elementMargin);

    }

    @VisibleForTesting
    public void showWarningLog(String warningMessage) {
        // Every warning goes to Timber at warn level.
        Timber.w(warningMessage);
    }

}
