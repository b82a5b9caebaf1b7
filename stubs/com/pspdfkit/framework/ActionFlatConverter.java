// Stand-in for the PDF SDK's ActionFlatConverter, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.actions.Action;

public class ActionFlatConverter {
    public static int toFlatAction(Action arg0, ly arg1) { return 0; }
    public static int toFlatCoreActions(CoreActions arg0, ly arg1) { return 0; }
}
