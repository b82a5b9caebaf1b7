package com.pspdfkit.annotations.defaults;

/**
 * Annotation properties exposed in the annotation inspector.
 *
 */
public enum AnnotationProperty {
    /**
     * Listed in a provider's supported set to make the inspector show the matching option.
     */
    COLOR,
    FILL_COLOR,
    THICKNESS,
    TEXT_SIZE,
    BORDER_STYLE,
    LINE_ENDS,
    LINE_ENDS_FILL_COLOR,
    ANNOTATION_NOTE,
    ANNOTATION_ALPHA,
    FONT,
    OUTLINE_COLOR,
    REPEAT_OVERLAY_TEXT,
    OVERLAY_TEXT,
}
