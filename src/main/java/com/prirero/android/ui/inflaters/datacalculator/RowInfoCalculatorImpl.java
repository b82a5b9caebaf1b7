package com.prirero.android.ui.inflaters.datacalculator;

import androidx.annotation.CallSuper;

import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.RenderValues;

import java.util.Map;

/**
 * This class is responsibility for pre-calculating row before inflating it, i.e. render mustache templates from row doc
 */
public abstract class RowInfoCalculatorImpl<I extends RowInfo> implements RowInfoCalculator<I> {

    /**
     * This stays null until init runs, so renderString must not be called before init.
     */
    private Map<String, Object> mustacheTemplates;

    protected Map<String, Object> getMustacheTemplates() {
        return mustacheTemplates;
    }

    @Override
    public void init(RenderableNavDoc navDoc, RowRenderType type) {
        setMustacheTemplates(navDoc.getMustacheTemplates());
    }

    /**
     * Initialise row info
     */
    protected abstract I createInfoObject();

    @Override
    @CallSuper
    public I preCalculateRow(RenderValues data) {
        // Subclass fields are filled after this returns, so overrides must call super first, as
        // CallSuper enforces.
        I rowInfo = createInfoObject();
        rowInfo.rawData = data;
        return rowInfo;
    }

    /**
     * Helper function for rendering mustache strings
     *
     * @param data Raw data for mustache
     * @param name name of the mustache template
     */
    protected String renderString(RenderValues data, String name) {
        // The template is looked up by key name in the nav doc's template map, not passed as
        // template text.
        return MustacheHelper.execute(name, getMustacheTemplates(), data);
    }

    protected void setMustacheTemplates(Map<String, Object> mustacheTemplates) {
        this.mustacheTemplates = mustacheTemplates;
    }
}
