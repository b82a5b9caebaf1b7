// Stand-in for the PDF SDK's RenderingState, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class RenderingState {

    public static class Detail {
    }
}
