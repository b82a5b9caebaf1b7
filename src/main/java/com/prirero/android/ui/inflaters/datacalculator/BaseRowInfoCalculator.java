/*
 * Fills a BaseRowInfo by rendering a fixed set of named mustache templates against the row data,
 * after the parent has created the object and attached the raw data to it.
 */
package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.ui.elements.gif.ScaleMode;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

public class BaseRowInfoCalculator<I extends BaseRowInfo> extends RowInfoCalculatorImpl<I> {

    /**
     * Template names looked up in the nav doc's templates; each one fills the BaseRowInfo field
     * with the matching meaning.
     */
    private static final String TITLE = "title";
    private static final String SUBTITLE = "subtitle";
    private static final String BADGE = "badge";
    private static final String IMG = "img";
    private static final String PLACEHOLDER = "placeholder_img";
    private static final String IMG_SCALE_MODE = "img_scale_mode";
    private static final String BACKGROUND_IMG = "background_img";

    /*
     * Initialise row info
     */
    @Override
    protected I createInfoObject() {
        return (I) new BaseRowInfo();
    }

    @Override
    public I preCalculateRow(RenderValues data) {
        BaseRowInfo rowInfo = (BaseRowInfo) super.preCalculateRow(data);
        rowInfo.title = renderString(data, TITLE);
        rowInfo.subtitle = renderString(data, SUBTITLE);
        rowInfo.badge = renderString(data, BADGE);
        rowInfo.img = renderString(data, IMG);
        rowInfo.placeHolder = renderString(data, PLACEHOLDER);
        // The scale mode is the only field that is parsed rather than stored as the rendered text.
        rowInfo.imageScaleMode = ScaleMode.fromString(renderString(data, IMG_SCALE_MODE));
        rowInfo.backgroundImage = renderString(data, BACKGROUND_IMG);
        return (I) rowInfo;
    }
}
