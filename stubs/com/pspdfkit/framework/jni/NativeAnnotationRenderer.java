// Stand-in for the PDF SDK's NativeAnnotationRenderer, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

public class NativeAnnotationRenderer {
}
