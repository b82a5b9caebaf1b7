// Stand-in for the PDF SDK's AnnotationTriggerEvent, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

/** Events of an annotation or form field that can run an action. */
public enum AnnotationTriggerEvent {
    MOUSE_DOWN,
    MOUSE_UP,
    RECEIVE_FOCUS,
    LOOSE_FOCUS,
    FIELD_FORMAT,
    FIELD_CHANGED,
    FORM_CALCULATE,
    FORM_VALIDATE
}
