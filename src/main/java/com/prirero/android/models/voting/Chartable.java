package com.prirero.android.models.voting;

/**
 * An entry a voting chart can draw: its absolute result and its chart colour (a colour string
 * such as "#ff0000"). Entries compare by result so a list of them can be sorted for display.
 */
public interface Chartable extends Comparable<Chartable> {

    /**
     * An absolute result, not a share of the total.
     */
    int getAbsoluteValue();

    String getColor();
}
