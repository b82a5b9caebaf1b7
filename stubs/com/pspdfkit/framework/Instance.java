// Stand-in for the PDF SDK's Instance, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class Instance {
    public static Object getLocalizationService() { return null; }
    public static Object getActivityRegistry() { return null; }
}
