/*
 * Maps stored vertical-position strings to RelativeLayout alignment rules, and fromDbStrig returns
 * UNDEFINED for any unmatched input. UNDEFINED shares ALIGN_PARENT_BOTTOM with RIGHT, so an
 * unknown value still aligns to the bottom.
 */
package com.prirero.android.models.enums;

import android.widget.RelativeLayout;

public enum VerticalGravity {

    /**
     * The constants named LEFT and RIGHT hold "top" and "bottom". Lookup goes by these strings, so
     * "bottom" resolves to RIGHT.
     */
    LEFT("top", RelativeLayout.ALIGN_PARENT_TOP), CENTER("center", RelativeLayout.CENTER_VERTICAL), RIGHT("bottom", RelativeLayout.ALIGN_PARENT_BOTTOM),
    UNDEFINED("", RelativeLayout.ALIGN_PARENT_BOTTOM);

    final String dbString;
    final int alignmentRule;

    VerticalGravity(String dbString, int alignmentRule) {
        this.dbString = dbString;
        this.alignmentRule = alignmentRule;
    }

    public static VerticalGravity fromDbStrig(String textDq) {
        for (VerticalGravity gravity : values()) {
            if (gravity.getDbString().equals(textDq)) {
                return gravity;
            }
        }
        return UNDEFINED;
    }

    public int getAlignmentRule() {
        return alignmentRule;
    }

    public String getDbString() {
        return dbString;
    }
}
