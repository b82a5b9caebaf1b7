/*
 * Extends Releasable with a PageState that is set together with a Renderable; getState may return
 * null.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface StatefulReleasable<V extends Renderable, S extends PageState> extends Releasable<V> {

    void setState(@NonNull V renderable, @Nullable S state);

    @Nullable
    S getState();
}
