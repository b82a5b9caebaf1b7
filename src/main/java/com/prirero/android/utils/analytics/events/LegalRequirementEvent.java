package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.LegalRequirementProperty;

/*
  Defines information posted to Analytic provider in the moment legal requirements are requested,
  with the class that asked for them.
 */

public class LegalRequirementEvent extends Event implements AnalyticEvent {
    private static final String LEGAL_REQUIREMENT_EVENT = "legal_requirement_evt";

    public LegalRequirementEvent(String callerClassName) {
        super(LEGAL_REQUIREMENT_EVENT);
        // The property is set in the constructor so that getProperty's cast holds from the start.
        // A later setProperty with another type would make that cast throw ClassCastException.
        initProperty(callerClassName);
    }

    private void initProperty(String callerClassName) {
        LegalRequirementProperty property = new LegalRequirementProperty();
        property.setFromClass(callerClassName);
        super.setProperty(property);
    }

    @Override
    public LegalRequirementProperty getProperty() {
        return (LegalRequirementProperty) super.getProperty();
    }

}
