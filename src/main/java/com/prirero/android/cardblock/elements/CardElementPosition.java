package com.prirero.android.cardblock.elements;

/**
 * Horizontal placement of a card element's content. Unknown or missing values map to UNKNOWN,
 * which the views treat like LEFT.
 */
public enum CardElementPosition {
    LEFT("left"), CENTER("center"), RIGHT("right"), UNKNOWN("unknown");

    private final String value;

    CardElementPosition(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive. Null or any unmatched string gives UNKNOWN, never null.
     */
    public static CardElementPosition fromString(String value) {
        for (CardElementPosition position : values()) {
            if (position.value.equalsIgnoreCase(value)) {
                return position;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Returns the JSON string, e.g. CENTER gives "center".
        return value;
    }
}
