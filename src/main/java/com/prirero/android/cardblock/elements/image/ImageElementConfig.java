/*
 * Holds an image element's settings as read from JSON, with each private field bound to a
 * snake_case key by Jackson's JsonProperty annotation. Fields use boxed types so a missing key
 * stays null, which the image presenter reads as "use the default". Only getters are exposed;
 * values arrive through deserialization, and margins come from the base config rather than this
 * class.
 */
package com.prirero.android.cardblock.elements.image;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

public class ImageElementConfig extends CardElementConfig {

    /**
     * Key strings must match the incoming JSON names exactly; a changed key no longer binds the
     * JSON value to its field.
     */
    private static final String IMAGE_TITLE_TEXT_CONFIG_KEY = "title";
    private static final String IMAGE_TITLE_FONT_STYLE_KEY = "title_style";
    private static final String IMAGE_TITLE_COLOR_KEY = "title_color";
    private static final String IMAGE_TITLE_FONT_SIZE_KEY = "title_size";
    private static final String IMAGE_TITLE_MAX_NUM_OF_LINES = "title_max_lines";
    private static final String IMAGE_SUBTITLE_TEXT_CONFIG_KEY = "subtitle";
    private static final String IMAGE_SUBTITLE_COLOR_KEY = "subtitle_color";
    private static final String IMAGE_SUBTITLE_FONT_SIZE_KEY = "subtitle_size";
    private static final String IMAGE_SUBTITLE_FONT_STYLE_KEY = "subtitle_style";
    private static final String IMAGE_OVERLAY_COLOR_KEY = "overlay_color";
    private static final String IMAGE_OVERLAY_OPACITY_KEY = "overlay_opacity";
    private static final String IMAGE_URL_CONFIG_KEY = "url";
    private static final String IMAGE_WIDTH_CONFIG_KEY = "width";
    private static final String IMAGE_HEIGHT_CONFIG_KEY = "height";
    private static final String IMAGE_MAX_WIDTH_CONFIG_KEY = "max_width";
    private static final String IMAGE_CORNER_RADIUS = "corner_radius";

    @JsonProperty(IMAGE_TITLE_TEXT_CONFIG_KEY)
    private String title;

    /**
     * Style names are later turned into a text style type by TextElementStyleType.fromString in
     * the presenter.
     */
    @JsonProperty(IMAGE_TITLE_FONT_STYLE_KEY)
    private String titleStyle;

    @JsonProperty(IMAGE_TITLE_COLOR_KEY)
    private String titleColor;

    /**
     * The presenter treats a size or line count of zero or less like a missing one and substitutes
     * its default.
     */
    @JsonProperty(IMAGE_TITLE_FONT_SIZE_KEY)
    private Integer titleSize;

    @JsonProperty(IMAGE_TITLE_MAX_NUM_OF_LINES)
    private Integer titleMaxLines;

    @JsonProperty(IMAGE_SUBTITLE_TEXT_CONFIG_KEY)
    private String subtitle;

    @JsonProperty(IMAGE_SUBTITLE_COLOR_KEY)
    private String subtitleColor;

    @JsonProperty(IMAGE_SUBTITLE_FONT_SIZE_KEY)
    private Integer subtitleSize;

    @JsonProperty(IMAGE_SUBTITLE_FONT_STYLE_KEY)
    private String subtitleStyle;

    /**
     * The overlay color is combined with overlay_opacity into one ARGB value. The opacity is
     * multiplied by 255 and truncated, so 0.5 gives alpha 127 and a value above 1 gives an alpha
     * over 255.
     */
    @JsonProperty(IMAGE_OVERLAY_COLOR_KEY)
    private String overlayColor;

    @JsonProperty(IMAGE_OVERLAY_OPACITY_KEY)
    private Float overlayOpacity;

    @JsonProperty(IMAGE_URL_CONFIG_KEY)
    private String url;

    @JsonProperty(IMAGE_WIDTH_CONFIG_KEY)
    private Integer width;

    @JsonProperty(IMAGE_HEIGHT_CONFIG_KEY)
    private Integer height;

    /**
     * Unlike width and height, max width and corner radius have no default: when they are absent
     * or not positive, the presenter never calls the view for them.
     */
    @JsonProperty(IMAGE_MAX_WIDTH_CONFIG_KEY)
    private Integer maxWidth;

    @JsonProperty(IMAGE_CORNER_RADIUS)
    private Integer cornerRadius;

    public Integer getCornerRadius() {
        return cornerRadius;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getMaxWidth() {
        return maxWidth;
    }

    public String getOverlayColor() {
        return overlayColor;
    }

    public Float getOverlayOpacity() {
        return overlayOpacity;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public Integer getSubtitleSize() {
        return subtitleSize;
    }

    public String getSubtitleStyle() {
        return subtitleStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public Integer getTitleMaxLines() {
        return titleMaxLines;
    }

    public Integer getTitleSize() {
        return titleSize;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public String getUrl() {
        return url;
    }

    public Integer getWidth() {
        return width;
    }
}
