package com.prirero.android.appscripts.rhino.utils;

/**
 * Marks a class whose public static methods annotated with
 * {@link org.mozilla.javascript.annotations.JSStaticFunction} are installed as global functions
 * of a script scope by {@link ScopeFunctionsInstaller}.
 */
public interface ScopeFunctionsProvider {
}
