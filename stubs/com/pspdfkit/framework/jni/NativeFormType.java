// Stand-in for the PDF SDK's NativeFormType, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Native form field types; same order as FormType (mapped by ordinal). */
public enum NativeFormType {
    UNKNOWN,
    PUSHBUTTON,
    RADIOBUTTON,
    CHECKBOX,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}
