/*
 * Holds the sections of one theme JSON document and builds theme nodes for navigation screens,
 * blocks and rows. Each builder collects layered nodes into a list and hands that list to
 * Themer.mergeItems. getNav layers the shared layouts with nav entries. getBlock and getRow layer
 * a theme node that the caller passes in. Font paths are looked up in the fonts section and
 * rendered as Mustache templates.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.NavFragmentType;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;

/**
 * A per-event theme.
 */
public class EventTheme {
    protected JsonNode mFonts;
    protected JsonNode mLayouts;
    protected JsonNode mNavs;
    protected boolean mBundledTheme = false;
    protected JsonNode activationScreens;

    /**
     * Uses path() rather than get(), so a section absent from themeDoc is stored as a MissingNode
     * instead of null. themeDoc itself must not be null.
     */
    public EventTheme(JsonNode themeDoc, boolean bundled) {
        mBundledTheme = bundled;
        mFonts = themeDoc.path("fonts");
        mLayouts = themeDoc.path("layouts");
        mNavs = themeDoc.path("navs");
        activationScreens = themeDoc.path("activation_screens");
    }

    public JsonNode getActivationScreens() {
        return activationScreens;
    }

    /**
     * A complete block theme document is:
     * - theme.list_row
     * - theme.block_type
     * - rowData
     * (last overrides previous items if present)
     */
    public JsonNode getBlock(BlockType blockType, JsonNode theme, JsonNode rowData) {
        List<JsonNode> mergeList = new ArrayList<>();

        JsonNode defaultTheme = theme.path("list_row");
        mergeList.add(defaultTheme);

        if (blockType != null) {
            JsonNode blockTemplate = theme.path(blockType.getTypeString());
            mergeList.add(blockTemplate);
        }

        mergeList.add(rowData);

        return Themer.mergeItems(mergeList);
    }

    public JsonNode getDefault() {
        return mLayouts;
    }

    /**
     * The selector's getFile() value is the key into the fonts section. The text found there goes
     * through MustacheHelper with a fresh RenderValues, so no row-specific values take part in
     * rendering.
     */
    public String getFontFilePath(Themer.ThemeFontSelector fontType) {
        RenderValues values = new RenderValues();
        return MustacheHelper.execute(mFonts.path(fontType.getFile()).asText(), values);
    }

    /**
     * Layers are added in a fixed order: shared layouts, then the nav entry keyed by the nav type
     * string, then the entry keyed by the nav document's id, then the document's own override if
     * it has one. A null navDoc yields a MissingNode without merging.
     */
    public JsonNode getNav(NavDoc navDoc) {
        if (navDoc == null) {
            return MissingNode.getInstance();
        }
        List<JsonNode> mergeList = new ArrayList<>();

        NavFragmentType navType = navDoc.getNavType();

        mergeList.add(mLayouts); // OK if missing

        if (mNavs != null) {
            JsonNode navTypeTemplate = mNavs.path(navType.getNavString());
            mergeList.add(navTypeTemplate);
            JsonNode navIdTemplate = mNavs.path(navDoc.getId());
            mergeList.add(navIdTemplate);
        }

        if (navDoc.getNavThemeOverride() != null) {
            mergeList.add(navDoc.getNavThemeOverride());
        }

        return  Themer.mergeItems(mergeList);
    }

    public JsonNode getNav(String navType) {
        return Themer.merge(mLayouts, mNavs.path(navType)); // OK if one is missing
    }

    public JsonNode getRow(RowRenderType rowRenderType, JsonNode theme, JsonNode rowData) {
        List<JsonNode> mergeList = new ArrayList<>();

        JsonNode defaultTheme = theme.path("list_row");
        mergeList.add(defaultTheme);

        if (rowRenderType != null) {
            JsonNode blockTemplate = theme.path(rowRenderType.getRowType());
            mergeList.add(blockTemplate);
        }

        mergeList.add(rowData);

        return Themer.mergeItems(mergeList);
    }

    public boolean isBundled() {
        return mBundledTheme;
    }
}
