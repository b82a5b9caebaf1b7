/*
 * Declares no bindings, so including it in the root component adds nothing.
 */
package com.prirero.android.di;

@dagger.Module
public class NetworkModule {
}
