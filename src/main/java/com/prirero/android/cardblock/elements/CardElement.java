/*
 * Declares the contract for one card element: it builds its view, exposes that view and reports
 * its type, with nested view and presenter roles.
 */
package com.prirero.android.cardblock.elements;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public interface CardElement {

	void setupView();

    View getView();

	@NonNull
	CardElementType getElementType();

	interface ElementView {

		void setMargin(@NonNull CardElementMargin margin);

		void setBackgroundColor(@ColorInt int color);
	}

	interface ElementPresenter<T extends CardElementConfig> {

		void setup(@NonNull T elementConfig);
	}
}
