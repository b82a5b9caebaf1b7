/*
 * Mutable stamp placement settings: a context, an aspect-ratio flag, public maximum sizes of 250
 * and package-private minimum sizes of 32.
 */
package com.pspdfkit.framework;

import android.content.Context;

import androidx.annotation.NonNull;

public final class StampPlacementConfig {
    @NonNull
    public final Context context;
    public boolean keepAspectRatio = true;
    public float maxWidth = 250.0f;
    public float maxHeight = 250.0f;
    float minWidth = 32.0f;
    float minHeight = 32.0f;

    public StampPlacementConfig(@NonNull Context context) {
        this.context = context;
    }
}
