// Stand-in for the PDF SDK's FormType, which is not served: only the members the tree calls.
package com.pspdfkit.forms;

/** Form field types. The order is the native one (NativeFormType maps by ordinal). */
public enum FormType {
    UNKNOWN,
    PUSHBUTTON,
    RADIOBUTTON,
    CHECKBOX,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}
