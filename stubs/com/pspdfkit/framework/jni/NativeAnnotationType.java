// Stand-in for the PDF SDK's NativeAnnotationType, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Native annotation types; same order as AnnotationType (mapped by ordinal). */
public enum NativeAnnotationType {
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
