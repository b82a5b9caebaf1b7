// Stand-in for the PDF SDK's AnnotationType, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

/** The kinds of PDF annotation. The order is the native one (NativeAnnotationType maps by ordinal). */
public enum AnnotationType {
    NONE,
    NOTE,
    LINK,
    FREETEXT,
    LINE,
    SQUARE,
    CIRCLE,
    POLYGON,
    POLYLINE,
    HIGHLIGHT,
    UNDERLINE,
    SQUIGGLY,
    STRIKEOUT,
    STAMP,
    CARET,
    INK,
    FILE,
    SOUND,
    WIDGET,
    SCREEN,
    RICHMEDIA,
    REDACT
}
