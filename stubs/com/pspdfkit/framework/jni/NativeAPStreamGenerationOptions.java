// Stand-in for the PDF SDK's NativeAPStreamGenerationOptions, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Options for making an appearance stream; same order as AppearanceStreamGenerationOptions. */
public enum NativeAPStreamGenerationOptions {
    USE_APSTREAM_FOR_PREVIEW
}
