package com.prirero.android.cardblock.elements.text;

/**
 * Font style of a card element's text. Unknown or missing values read as NORMAL.
 */
public enum TextElementStyleType {
    NORMAL("normal"), BOLD("bold"), ITALIC("italic"), BOLD_ITALIC("bold_italic");

    private final String value;

    TextElementStyleType(String value) {
        this.value = value;
    }

    /**
     * Matches case-insensitively and accepts "bold-italic" as well as "bold_italic".
     */
    public static TextElementStyleType fromString(String value) {
        // Handled before trim, which would otherwise throw on null.
        if (value == null) {
            return NORMAL;
        }
        // For example, " Bold-Italic " becomes "Bold_Italic", which matches BOLD_ITALIC.
        String normalized = value.trim().replace('-', '_');
        for (TextElementStyleType styleType : values()) {
            if (styleType.value.equalsIgnoreCase(normalized)) {
                return styleType;
            }
        }
        return NORMAL;
    }

    @Override
    public String toString() {
        return value;
    }
}
