/*
 * Extends NavDoc for pages made of rendered rows by reading the "render" section as a
 * RowRenderInfo, which adds a row navtype and a row theme. The row navtype string is parsed into a
 * RowRenderType, which supplies the inflater and the row info calculator for this document. The
 * overloads that take renderedAs, renderType or sessionType ignore their argument and return the
 * same result as their no-argument forms.
 */
package com.prirero.android.models.navdoc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.MoreObjects;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

public class RenderableNavDoc extends NavDoc {

    /**
     * Inside "render", "navtype" names the row render type and "theme" holds the row theme
     * override.
     */
    public static class RowRenderInfo extends RenderInfo {
        private String rowNavRenderType;

        public RowRenderInfo() {}

        @Nullable
        public String getRowNavRenderType() {
            return rowNavRenderType;
        }

        private Map rowThemeOverrideMap;
        private transient JsonNode rowThemeOverride;

        @JsonProperty(value = "navtype")
        public void setRowNavRenderType(String rowNavRenderType) {
            this.rowNavRenderType = rowNavRenderType;
        }

        @JsonProperty(value = "theme")
        void setRowThemeOverride(Map rowThemeOverride) {
            this.rowThemeOverrideMap = rowThemeOverride;
        }

        @JsonIgnore
        public JsonNode getRowThemeOverride() {
            if (rowThemeOverrideMap == null) {
                return MissingNode.getInstance();
            }
            if (rowThemeOverride == null) {
                rowThemeOverride = ObjectMapperFactory.getObjectMapper().convertValue(rowThemeOverrideMap, JsonNode.class);
            }
            return rowThemeOverride;
        }

        /**
         * Annotated with "theme" so that serializing writes the raw map back under the same key
         * the setter reads.
         */
        @JsonProperty(value = "theme")
        Map getRowThemeOverridePersistent() {
            return rowThemeOverrideMap;
        }
    }

    private static final long serialVersionUID = -7129980483868348038L;

    @JsonProperty("render")
    private RowRenderInfo rowRender;

    @NonNull
    public RowRenderType getRowRenderType(String renderedAs) {
        return getRowRenderType();
    }

    public RenderInfo getRenderInfo(String renderType) {
        return getRenderInfo();
    }

    @Override
    public RowRenderInfo getRenderInfo() {
        // Overrides the NavDoc version with a covariant return type; when "render" is absent, a
        // new empty RowRenderInfo is returned on each call and is not stored.
        return rowRender == null ? new RowRenderInfo() : rowRender;
    }

    public BaseRowInflater getInflater() {
        return getRowRenderType().getInflater(this);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <I extends RowInfo> RowInfoCalculator<I> getRowInfoCalculator() {
        return (RowInfoCalculator<I>) getRowRenderType().getRowInfoCalculator(this);
    }

    @NonNull
    public RowRenderType getRowRenderType() {
        // The string may be null when "render" or its "navtype" is absent, and
        // RowRenderType.fromString is handed that null.
        return RowRenderType.fromString(getRowRenderTypeString());
    }

    @Nullable
    private String getRowRenderTypeString() {
        return getRenderInfo().getRowNavRenderType();
    }

    public JsonNode getSessionRowThemeOverride(SessionsNavFragment.SessionType sessionType) {
        return getRowThemeOverride();
    }

    public JsonNode getRowThemeOverride() {
        return getRenderInfo().getRowThemeOverride();
    }

    @NonNull
    @Override
    protected MoreObjects.ToStringHelper getStringHelper() {
        // For example, a page without a row navtype shows rowRenderType=UNKNOWN in toString.
        String rowRenderTypeString = MoreObjects.firstNonNull(getRowRenderTypeString(), "UNKNOWN");

        return super.getStringHelper()
                .add("rowRenderType", rowRenderTypeString);
    }
}
