/*
 * Nav fragment view for document nav docs that adds no views of its own: construction goes to
 * NavFragmentView, setupViews does nothing and getViewHolder returns null.
 */
package com.prirero.android.ui.views;

import android.view.ViewGroup;

import com.prirero.android.fragments.DocumentNavFragment;
import com.prirero.android.models.navdoc.DocumentNavDoc;

public class DocumentFragmentView extends NavFragmentView<DocumentNavDoc, DocumentNavFragment> {
    public DocumentFragmentView(DocumentNavFragment documentFragment, DocumentNavDoc navDoc, ViewGroup root) {
        super(documentFragment, navDoc, root);
    }

    @Override
    public NavFragmentView.NavFragmentViewHolder getViewHolder() {
        return null;
    }

    @Override
    public void setupViews() {

    }
}
