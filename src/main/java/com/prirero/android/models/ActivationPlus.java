/*
 * Immutable pair of a pax field name and its value; the constructor rejects null for either.
 */
package com.prirero.android.models;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

public class ActivationPlus {
	private String paxField = "";
	private String paxValue = "";

	public ActivationPlus(@NonNull String paxField, @NonNull String paxValue) {
		// checkNotNull throws NullPointerException with this message, so the "" initial values are
		// always replaced.
		this.paxField = Preconditions.checkNotNull(paxField, "PaxField is NULL!");
		this.paxValue = Preconditions.checkNotNull(paxValue, "PaxValue is NULL!");
	}

	@NonNull
	public String getPaxField() {
		return paxField;
	}

	@NonNull
	public String getPaxValue() {
		return paxValue;
	}
}
