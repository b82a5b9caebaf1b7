// Stand-in for the PDF SDK's MediaPlaybackHandler, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

public class MediaPlaybackHandler {

    public static interface OnMediaPlaybackChangeListener {
        void deactivate(@NonNull MediaContent mediaContent);
        void remove(@NonNull MediaContent mediaContent);
        void add(@NonNull MediaContent mediaContent);
    }
}
