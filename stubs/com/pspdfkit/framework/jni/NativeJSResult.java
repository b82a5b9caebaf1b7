// Stand-in for the PDF SDK's NativeJSResult, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

public class NativeJSResult {
}
