package com.prirero.android.cardblock.elements;

/**
 * Shape of a card element's image: a circle crops it round, a square keeps it as it is (with an
 * optional corner radius). Anything else reads as SQUARE.
 */
public enum CardElementShape {
    CIRCLE("circle"), SQUARE("square");

    private final String value;

    CardElementShape(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive. Null or an unknown string falls back to SQUARE, since there is no UNKNOWN
     * shape.
     */
    public static CardElementShape fromString(String value) {
        for (CardElementShape shape : values()) {
            if (shape.value.equalsIgnoreCase(value)) {
                return shape;
            }
        }
        return SQUARE;
    }

    @Override
    public String toString() {
        return value;
    }
}
