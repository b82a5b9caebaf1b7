// Stand-in for the PDF SDK's RenderCache, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Completable;

/** Cache of rendered pages. The renderer is not there, so nothing is cached. */
public final class RenderCache {
    /** The core's cache object; there is none. */
    @Nullable public Object nativeCache;

    /** Prepares the cache for a document; nothing to prepare. */
    @NonNull
    public Completable prepareDocument(@NonNull InternalDocument document) {
        return Completable.complete();
    }
}
