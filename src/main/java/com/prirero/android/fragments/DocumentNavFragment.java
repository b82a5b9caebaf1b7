/*
 * Shows a document-type navigation entry by inflating its layout and handing the nav document to a
 * DocumentFragmentView.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.ui.views.DocumentFragmentView;

public class DocumentNavFragment extends NavFragment<DocumentNavDoc, DocumentFragmentView> {

	@Override
	protected void onReloadTriggered() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup navNavigationView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_document_nav);
		// Assigns the inherited view field with the current nav document.
		view = new DocumentFragmentView(this, getNavDoc(), navNavigationView);
		return view.getView();
	}
}
