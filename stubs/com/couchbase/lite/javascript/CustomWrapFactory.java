// A stand-in for the CustomWrapFactory of the Couchbase Lite JavaScript module under the package the
// app imports: Couchbase Lite 1.4.1 serves it as com.couchbase.lite.javascript.wrapper.CustomWrapFactory,
// with a no-argument constructor. This one extends it and keeps the scope it is made for.
package com.couchbase.lite.javascript;

import org.mozilla.javascript.Scriptable;

public class CustomWrapFactory extends com.couchbase.lite.javascript.wrapper.CustomWrapFactory {
    private final Scriptable scope;

    public CustomWrapFactory(Scriptable scope) {
        this.scope = scope;
    }

    /** The top-level scope the wrapped Java objects of this factory belong to. */
    public Scriptable getScope() {
        return scope;
    }
}
