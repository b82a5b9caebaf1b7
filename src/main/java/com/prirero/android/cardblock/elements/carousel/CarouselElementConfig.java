package com.prirero.android.cardblock.elements.carousel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElementConfig;

import java.util.List;

/**
 * Jackson-mapped carousel configuration. Every field may be absent, so getters can return null;
 * the presenter substitutes defaults for title size, color, style and card weight, and disables
 * the title, detail and pager when their values are missing.
 */
public class CarouselElementConfig extends CardElementConfig {

    /** Carousel Element title. Disabled when missing. */
    @JsonProperty(CAROUSEL_TITLE_CONFIG_KEY)
    private String title;

    /** Carousel title font size. Optional, 18sp as default. */
    @JsonProperty(CAROUSEL_TITLE_FONT_SIZE_KEY)
    private Integer titleSize;

    /** Carousel title font color. Optional, GRAY (#808080) as default. */
    @JsonProperty(CAROUSEL_TITLE_COLOR_KEY)
    private String titleColor;

    /** Carousel title font style. Optional, BOLD as default. */
    @JsonProperty(CAROUSEL_TITLE_FONT_STYLE_KEY)
    private String titleStyle;

    /** Carousel card height in dp. Optional */
    @JsonProperty(CHILDS_HEIGHT_CONFIG_KEY)
    private Integer cardHeight;

    /** Carousel main block weight. Optional, 0.5 as default */
    @JsonProperty(CHILDS_WEIGHT_CONFIG_KEY)
    private Double cardWeight;

    /** Carousel child card blocks. */
    @JsonProperty(CAROUSEL_ELEMENTS_CONFIG_KEY)
    private List<CardBlockInfo> cardBlockInfos;

    /** Carousel detail container properties. Optional, disabled when not set */
    @JsonProperty(CAROUSEL_DETAIL_CONFIG_KEY)
    private CarouselElementDetailImpl carouselElementDetail;

    /**
     * JSON keys are bound through the annotations above; renaming one breaks parsing of existing
     * configs.
     */
    private static final String CAROUSEL_TITLE_CONFIG_KEY = "title";
    private static final String CAROUSEL_TITLE_FONT_SIZE_KEY = "title_size";
    private static final String CAROUSEL_TITLE_COLOR_KEY = "title_color";
    private static final String CAROUSEL_TITLE_FONT_STYLE_KEY = "title_style";
    private static final String CHILDS_HEIGHT_CONFIG_KEY = "card_height";
    private static final String CHILDS_WEIGHT_CONFIG_KEY = "card_weight";
    private static final String CAROUSEL_ELEMENTS_CONFIG_KEY = "elements";
    private static final String CAROUSEL_DETAIL_CONFIG_KEY = "detail";

    public List<CardBlockInfo> getCardBlockInfos() {
        return cardBlockInfos;
    }

    public Integer getCardHeight() {
        return cardHeight;
    }

    public Double getCardWeight() {
        return cardWeight;
    }

    public CarouselElementDetailImpl getDetail() {
        return carouselElementDetail;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public Integer getTitleSize() {
        return titleSize;
    }

    public String getTitleStyle() {
        return titleStyle;
    }
}
