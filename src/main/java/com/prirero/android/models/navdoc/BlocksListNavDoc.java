/*
 * Describes a block list screen as bound by Jackson: an optional parallax header, search and
 * filter settings, pull-to-refresh, a divider, column counts per orientation and padding. Field
 * initializers supply the values used when a key is absent: pull-to-refresh on, one column in each
 * orientation, thin landscape columns and zero padding. The header, divider, filter source and
 * search term have no initializer and stay null when absent.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;

import java.io.Serializable;

public class BlocksListNavDoc extends NavDoc {
    private static final long serialVersionUID = -4101329264177276562L;

    @JsonProperty("parallax_header")
    private ParallaxHeader parallaxHeader;

    @JsonProperty("searchable")
    private boolean searchable;

    @JsonProperty("search_term")
    private String searchTerm;

    @JsonProperty("filters_ds")
    private DataSource filtersDs;

    /**
     * Defaults to true, so lists refresh on pull unless the JSON sets this to false.
     */
    @JsonProperty("pull_to_refresh")
    private boolean pullToRefreshEnabled = true;

    @JsonProperty("list_divider")
    private ListDivider listDivider;

    /**
     * Both column counts default to 1 when absent, giving a single-column list in either
     * orientation.
     */
    @JsonProperty("columns_portrait")
    private int portraitColumnCount = 1;

    @JsonProperty("columns_landscape")
    private int landscapeColumnCount = 1;

    /**
     * Defaults to true when the key is absent.
     */
    @JsonProperty("columns_landscape_thin")
    private boolean landscapeColumnThin = true;

    /**
     * Initialized here, so getListPadding returns a zero-padding object when the list_padding key
     * is absent.
     */
    @JsonProperty("list_padding")
    private ListPadding listPadding = new ListPadding();

    public DataSource getFiltersDs() {
        return filtersDs;
    }

    public int getLandscapeColumnCount() {
        return landscapeColumnCount;
    }

    public ListDivider getListDivider() {
        return listDivider;
    }

    public ListPadding getListPadding() {
        return listPadding;
    }

    public ParallaxHeader getParallaxHeader() {
        return parallaxHeader;
    }

    public int getPortraitColumnCount() {
        return portraitColumnCount;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public boolean isLandscapeColumnThin() {
        return landscapeColumnThin;
    }

    public boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    public boolean isSearchable() {
        return searchable;
    }

    /**
     * Horizontal and vertical padding as integers. Both are 0 when absent.
     */
    public static class ListPadding implements Serializable {
        private static final long serialVersionUID = -2758423318775794755L;

        @JsonProperty("horizontal")
        private int horizontal = 0;

        @JsonProperty("vertical")
        private int vertical = 0;

        public int getHorizontal() {
            return horizontal;
        }

        public int getVertical() {
            return vertical;
        }
    }

    /**
     * A divider described by a size, a color string and a type string. TYPE_SPACE and TYPE_LINE
     * are the named type values, but the field is a plain string and holds whatever the JSON
     * sends.
     */
    public static class ListDivider implements Serializable {
        public static final String TYPE_SPACE = "space";
        public static final String TYPE_LINE = "line";
        private static final long serialVersionUID = 2696744750146072316L;

        @JsonProperty("size")
        private int size;

        @JsonProperty("type")
        private String type;

        @JsonProperty("color")
        private String color;

        public String getColor() {
            return color;
        }

        public int getSize() {
            return size;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Header image URL with minimum and maximum heights. The heights read 0 when their keys are
     * absent.
     */
    public static class ParallaxHeader implements Serializable {
        private static final long serialVersionUID = 2905129598759156752L;

        @JsonProperty("max_height")
        private int maxHeight;

        @JsonProperty("min_height")
        private int minHeight;

        @JsonProperty("image_url")
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getMinHeight() {
            return minHeight;
        }
    }
}
