/*
 * Forwards each loaded source list to the fragment's loadNavItems, so every load from the nav
 * doc's loader rebuilds the bar's items.
 */
package com.prirero.android.bottombar;

import com.prirero.android.models.ds.SourceConsumer;

import java.util.List;

public final class NavItemsSourceConsumer implements SourceConsumer {
	private final BottomNavigationNavFragment fragment;

	public NavItemsSourceConsumer(BottomNavigationNavFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSourceLoaded(List source) {
		fragment.loadNavItems(source);
	}
}
