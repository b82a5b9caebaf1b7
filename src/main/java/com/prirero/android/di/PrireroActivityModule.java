/*
 * Declares no bindings; the activity subcomponent that installs it gains nothing from it.
 */
package com.prirero.android.di;

@dagger.Module
public class PrireroActivityModule {
}
