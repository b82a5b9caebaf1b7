package com.prirero.android.appscripts.rhino.utils;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSStaticFunction;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import timber.log.Timber;

/**
 * Installs the static functions of a {@link ScopeFunctionsProvider} into a scope, so scripts call
 * them as globals (e.g. setTimeout / clearTimeout).
 */
public final class ScopeFunctionsInstaller {

    private ScopeFunctionsInstaller() {
    }

    /**
     * Each public static method annotated with {@link JSStaticFunction} becomes a read-only,
     * non-enumerable property of the scope, named by the annotation or else by the method.
     */
    public static void install(ScriptableObject scope, Class<? extends ScopeFunctionsProvider> providerClass) {
        // getMethods lists only public methods, inherited ones included.
        for (Method method : providerClass.getMethods()) {
            JSStaticFunction annotation = method.getAnnotation(JSStaticFunction.class);
            // Methods that are not annotated, and annotated instance methods, are skipped without
            // any message.
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            // An empty annotation value is the default, so the method name is used.
            String name = annotation.value().isEmpty() ? method.getName() : annotation.value();
            FunctionObject function = new FunctionObject(name, method, scope);
            // DONTENUM keeps the function out of for-in loops. READONLY stops a script from
            // overwriting it.
            scope.defineProperty(name, function, ScriptableObject.DONTENUM | ScriptableObject.READONLY);
            Timber.v("Installed scope function " + name + " from " + providerClass.getSimpleName());
        }
    }
}
