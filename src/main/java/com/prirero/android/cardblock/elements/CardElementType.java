package com.prirero.android.cardblock.elements;

/**
 * Kind of a card element, from its JSON "type"; the strings are the subtype names that
 * CardElementImpl registers. An unknown type reads as UNKNOWN.
 */
public enum CardElementType {
    DIVIDER("divider"),
    /**
     * The JSON strings differ from the constant names here, e.g. MEDIATEXT is "media-text" and TAG
     * is "tag-list".
     */
    MEDIATEXT("media-text"),
    IMAGE("image"),
    ACTIONS("actions"),
    TEXT("text"),
    CAROUSEL("carousel"),
    TAG("tag-list"),
    UNKNOWN("unknown");

    private final String type;

    CardElementType(String type) {
        this.type = type;
    }

    public static CardElementType fromString(String type) {
        for (CardElementType elementType : values()) {
            // Unlike the other card enums, this match is case-sensitive: "Image" reads as UNKNOWN.
            // Null also gives UNKNOWN.
            if (elementType.type.equals(type)) {
                return elementType;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return type;
    }
}
