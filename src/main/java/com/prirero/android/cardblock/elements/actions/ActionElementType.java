package com.prirero.android.cardblock.elements.actions;

/**
 * How an action is drawn: an icon only, a label only, both, or UNKNOWN when it has neither.
 */
public enum ActionElementType {
    /**
     * Has no string values or fromString, unlike the other card enums.
     */
    ICON, LABEL, ICON_WITH_LABEL, UNKNOWN
}
