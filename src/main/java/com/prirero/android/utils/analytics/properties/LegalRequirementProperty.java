package com.prirero.android.utils.analytics.properties;

/*
  Set of parameters which define from where the legal requirements were requested.
 */

public class LegalRequirementProperty extends EventProperty implements AnalyticEventProperty {

    /**
     * This is the key under which the caller's class name is reported.
     */
    public static final String IS_FROM_CLASS_PROPERTY = "is_from_class";

    /**
     * Simple name of the class that asked for the legal requirements, e.g. "EventListFragment".
     */
    private String fromClass;

    /**
     * Named after the reported key is_from_class; it gives the caller's class name.
     */
    public String isFromClass() {
        return fromClass;
    }

    /**
     * setFromClass and isFromClass do not match, and an "is" getter returning a String is not a
     * bean getter. Bean-style tools therefore will not pair them.
     */
    public void setFromClass(String fromClass) {
        this.fromClass = fromClass;
    }

}
