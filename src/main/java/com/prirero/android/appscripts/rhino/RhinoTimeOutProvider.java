/*
 * Provides timeout support for scripts using Rhino Function callbacks. The static JSStaticFunction
 * methods setTimeout and clearTimeout forward to the timeout provider of JsEngine.getInstance()
 * rather than to this instance.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.rhino.utils.ScopeFunctionsProvider;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.annotations.JSStaticFunction;

public class RhinoTimeOutProvider extends TimeOutProvider<Function> implements ScopeFunctionsProvider {

    public RhinoTimeOutProvider(final JsEngine<Function, ?> jsEngine) {
        super(jsEngine);
    }

    @JSStaticFunction
    public static void clearTimeout(int id) {
        JsEngine.getInstance().getTimeOutProvider().clearTimeout(id);
    }

    @JSStaticFunction
    public static int setTimeout(Function fn, Double timeout) {
        return JsEngine.getInstance().getTimeOutProvider().setTimeout(fn, timeout);
    }

}
