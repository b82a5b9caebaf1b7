package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.RenderValues;

/**
 * Pre-calculates the data of a row before it is inflated: init takes the templates of the nav doc
 * for a row render type, then each row's raw data is rendered into a row info.
 *
 * @param <I> row info type built for each row
 */
public interface RowInfoCalculator<I extends RowInfo> {

    /**
     * Must run before preCalculateRow.
     */
    void init(RenderableNavDoc navDoc, RowRenderType type);

    /**
     * Called once for each row after init, with that row's raw values.
     */
    I preCalculateRow(RenderValues data);
}
