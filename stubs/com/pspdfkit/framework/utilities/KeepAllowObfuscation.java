// Stand-in for the PDF SDK's KeepAllowObfuscation, which is not served: only the members the tree calls.
package com.pspdfkit.framework.utilities;

public @interface KeepAllowObfuscation {
}
