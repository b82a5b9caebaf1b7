// Stand-in for the PDF SDK's MediaOptions, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

/** Options of media annotations. */
public enum MediaOptions {
    NO_FLAGS,
    AUTO_PLAY,
    CONTROLS_ENABLED,
    LOOP
}
