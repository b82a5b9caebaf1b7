/*
 * Fixes RowsDataCalculator's row-info type to BaseRowInfo and adds no behaviour of its own.
 */
package com.prirero.android.tasks.precalculaterows;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.List;
import java.util.Map;

public class BaseRowsDataCalculator extends RowsDataCalculator<BaseRowInfo> {
    public BaseRowsDataCalculator(RenderableNavDoc doc, List<Map<String, Object>> rows) {
        super(doc, rows);
    }
}
