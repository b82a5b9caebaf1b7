/*
 * Shows a fixed, translated insufficient-storage alert with an icon and no buttons.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class InsufficientSpaceDialog extends DialogFragment {
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setRetainInstance(true);
		// Not cancelable and without buttons, so back presses and outside taps leave it open; only
		// code can dismiss it.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setTitle(TrHelper.getInstance().find("general.insufficient_storage"))
				.setMessage(TrHelper.getInstance().find("general.insufficient_storage_text"))
				.setIcon(R.drawable.alert)
				.create();
	}
}
