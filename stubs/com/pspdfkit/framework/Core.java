// Stand-in for the PDF SDK's Core, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class Core {
    public static Analytics.LicenseFeatures getLicenseFeatures() { return null; }
}
