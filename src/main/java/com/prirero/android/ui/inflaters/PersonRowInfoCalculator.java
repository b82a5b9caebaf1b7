/*
 * Extends the base row calculation with a person's position, rendered from the "position" value
 * into the row info that PersonRowInflater shows or hides.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.PersonRowInfo;
import com.prirero.android.utils.RenderValues;

public class PersonRowInfoCalculator extends BaseRowInfoCalculator<PersonRowInfo> {

    private static final String POSITION = "position";

    @Override
    protected PersonRowInfo createInfoObject() { return new PersonRowInfo(); }

    @Override
    public PersonRowInfo preCalculateRow(RenderValues renderValues) {
        PersonRowInfo rowInfo = super.preCalculateRow(renderValues);

        // Runs after the base fields are filled, so only the position is added here.
        rowInfo.position = renderString(renderValues, POSITION);
        
        return rowInfo;
    }
}
