/*
 * Base for nav fragment views whose fragment is a FilterableNavFragment; each subclass applies a
 * FiltersDocument to its content through filter and keeps NavFragmentView's construction.
 */
package com.prirero.android.ui.views;

import android.view.View;

import com.prirero.android.fragments.FilterableNavFragment;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.NavDoc;

public abstract class FilterableFragmentView<ND extends NavDoc, F extends FilterableNavFragment> extends NavFragmentView<ND, F> {

    protected FilterableFragmentView(F fragment, ND navDoc, View view) {
        super(fragment, navDoc, view);
    }

    public abstract void filter(FiltersDocument filter);
}
