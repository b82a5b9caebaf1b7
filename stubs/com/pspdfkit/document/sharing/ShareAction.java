// Stand-in for the PDF SDK's ShareAction, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

public enum ShareAction {
    SEND, VIEW;
}
