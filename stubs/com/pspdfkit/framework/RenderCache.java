// Stand-in for the PDF SDK's RenderCache, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import io.reactivex.Completable;

public class RenderCache {
    public Object nativeCache;
    public Completable prepareDocument(InternalDocument arg0) { return null; }
}
