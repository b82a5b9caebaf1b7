/*
 * Stateless shared task that invalidates PatchedRequire's cached modules. RhinoAsExecutor runs its
 * single INSTANCE synchronously on an event loop when the script cache is cleared.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.utils.concurrent.VoidCallable;

import patched.org.mozilla.javascript.commonjs.module.PatchedRequire;

public final class ModuleCacheInvalidator implements VoidCallable {

    public static final ModuleCacheInvalidator INSTANCE = new ModuleCacheInvalidator();

    private ModuleCacheInvalidator() {
    }

    @Override
    public final void voidCall() {
        PatchedRequire.invalidateCachedModules();
    }

}
