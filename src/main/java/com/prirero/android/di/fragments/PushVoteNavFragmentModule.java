/*
 * Declares an empty Dagger module; it contributes no bindings to any graph.
 */
package com.prirero.android.di.fragments;

@dagger.Module
public class PushVoteNavFragmentModule {
}
