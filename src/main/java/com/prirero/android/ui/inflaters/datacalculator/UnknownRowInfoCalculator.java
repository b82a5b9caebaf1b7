package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import timber.log.Timber;

/**
 * A fallback calculator that renders nothing: it logs the data it could not handle and returns a
 * blank BaseRowInfo.
 */
public class UnknownRowInfoCalculator implements RowInfoCalculator {

    /**
     * Initialise row info
     */
    @Override
    public BaseRowInfo preCalculateRow(RenderValues data) {
        Timber.e("Unable to pre-calculate row info: " + data);
        // Unlike RowInfoCalculatorImpl, this sets no field on the new info, not even rawData.
        return new BaseRowInfo();
    }

    @Override
    public void init(RenderableNavDoc navDoc, RowRenderType type) {

    }
}
