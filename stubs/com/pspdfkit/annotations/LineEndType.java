// Stand-in for the PDF SDK's LineEndType, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

/** Line end shapes. */
public enum LineEndType {
    NONE,
    SQUARE,
    CIRCLE,
    DIAMOND,
    OPEN_ARROW,
    CLOSED_ARROW,
    BUTT,
    REVERSE_OPEN_ARROW,
    REVERSE_CLOSED_ARROW,
    SLASH
}
