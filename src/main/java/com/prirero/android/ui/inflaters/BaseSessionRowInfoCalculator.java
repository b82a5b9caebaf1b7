/*
 * Turns raw rows into session row infos. init chooses the mustache templates for the session type
 * derived from the render type and reads the pagination templates from the document's default
 * render info. preCalculateRow extends the base info with a page key, the row's agenda_type and,
 * for Master sessions only, an expanded flag. init must run before preCalculateRow, or the
 * pagination templates are still null.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;
import com.prirero.android.utils.RenderValues;

/**
 * This class calculates RowInfo templated elements for Session based renderer
 */
public class BaseSessionRowInfoCalculator<I extends BaseSessionRowInfo> extends BaseRowInfoCalculator<I> {

    /**
     * Read from the document's default render info, not from the session-specific one.
     */
    private NavDoc.RenderInfo.PaginationTemplates paginationTemplates;
    /**
     * True only when the render type maps to the Master session type.
     */
    private boolean renderExpandedTemplate;

    public BaseSessionRowInfoCalculator() {
        super();
    }

    public NavDoc.RenderInfo.PaginationTemplates getPaginationTemplates() {
        return paginationTemplates;
    }

    @Override
    public void init(RenderableNavDoc navDoc, RowRenderType renderType) {
        SessionsNavFragment.SessionType sessionType = SessionsNavFragment.SessionType.fromRowRenderType(renderType);

        // The templates are picked by the session type's string, so each session type renders its
        // own fields.
        setMustacheTemplates(navDoc.getRenderInfo(sessionType.getString()).getMustacheTemplates());
        setPaginationTemplates(navDoc.getRenderInfo().getPaginationTemplates());

        renderExpandedTemplate = sessionType == SessionsNavFragment.SessionType.Master;
    }

    public void setPaginationTemplates(NavDoc.RenderInfo.PaginationTemplates paginationTemplates) {
        this.paginationTemplates = paginationTemplates;
    }

    @Override
    public I preCalculateRow(RenderValues row) {

        BaseSessionRowInfo info = super.preCalculateRow(row);

        // Every row in a page renders the same key template with its own values, giving the key
        // that groups it.
        info.pageKey = MustacheHelper.execute(getPaginationTemplates().getKey(), row);
        info.sessionRowType = CouchTyper.toString(row.get("agenda_type"));

        if (renderExpandedTemplate) {
            // Boolean.valueOf gives true only for "true" in any case; "yes", an empty string or
            // null give false. For non-Master types expand is left unset here.
            info.expand = Boolean.valueOf(renderString(row, "expanded"));
        }
        return (I)info;
    }
}
