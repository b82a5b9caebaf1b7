/*
 * Dialog fragment whose title, message and buttons are set by the caller before it is shown.
 * onCreateDialog picks one button layout: up to three templated buttons from mButtons, else a
 * single dismiss button with mSingleButtonText, else a translated default dismiss button. Only
 * templated buttons go through ButtonClickListener, which runs the button's AppScript action or
 * parses its rendered target into a PrireRoUri function, executed against parentNavFragment or
 * this fragment, and then dismisses. The instance is retained across configuration changes, so
 * these fields survive.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.Map;

/**
 * AlertDialogFragment is customizable dialog to provide information to the
 * user.
 */
public class AlertDialogFragment extends DialogFragment {

	protected static final String TAG = AlertDialogFragment.class.getSimpleName();

	protected String mTitle;
	protected String mMessage;
	protected String mSingleButtonText;
	/**
	 * Button definitions read by index: 0 is the negative button, 1 the positive, 2 the neutral;
	 * each map may hold 'title', 'target' and 'appscript_action'.
	 */
	protected List<Map<String, Object>> mButtons;

	/**
	 * Values used to render button targets; titles are rendered with a separate, empty
	 * RenderValues.
	 */
	protected RenderValues mMappings = new RenderValues();

	/**
	 * Passed to PrireRoUri.parse, and makes the dialog non-cancelable when set.
	 */
	protected boolean mBeforeStart;

	private Fragment parentNavFragment;

		
	
	public Fragment getParentNavFragment() {
		return parentNavFragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setRetainInstance(true);

		ButtonClickListener listener = new ButtonClickListener();
		RenderValues renderValues = new RenderValues();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Set title
		if (!Strings.isNullOrEmpty(mTitle)) {
			builder.setTitle(mTitle);
		}

		// Set message
		if (!Strings.isNullOrEmpty(mMessage)) {
			builder.setMessage(mMessage);
		}

		if (mButtons != null) {
			// A failure on one title stops the later buttons from being added, while the buttons
			// already set stay.
			try {

				// Set negative button
				if (mButtons.size() > 0)
					builder.setNegativeButton(MustacheHelper.execute(CouchTyper.toString(mButtons.get(0).get("title")), renderValues), listener);

				// Set positive button
				if (mButtons.size() > 1)
					builder.setPositiveButton(MustacheHelper.execute(CouchTyper.toString(mButtons.get(1).get("title")), renderValues), listener);

				// Set neutral button
				if (mButtons.size() > 2)
					builder.setNeutralButton(MustacheHelper.execute(CouchTyper.toString(mButtons.get(2).get("title")), renderValues), listener);

			} catch (Exception e) {
				PrireRoLog.e(TAG, "Unable to add buttons to dialog", e);
			}
		} else if (mSingleButtonText != null) {
			// Single and default buttons only dismiss and do not use ButtonClickListener, so
			// mButtons is never read for them.
			builder.setPositiveButton(mSingleButtonText, (dialog, which) -> dialog.dismiss());
		} else {
			builder.setNegativeButton(TrHelper.getInstance().find("general.dismiss"), (dialog, which) -> dialog.dismiss());
		}

		return builder.create();
	}

	@Override
	public void onDestroyView() {

		// Clearing the dismiss message keeps the retained dialog from being dismissed when its
		// view is destroyed during a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);

		super.onDestroyView();
	}

	public void setBeforeStart(boolean mIsBeforeStart) {
		this.mBeforeStart = mIsBeforeStart;

		// Passing false later does not make the dialog cancelable again.
		if (mBeforeStart)
			this.setCancelable(false);
	}

	public void setButtons(List<Map<String, Object>> buttons) {
		this.mButtons = buttons;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	/**
	 * Some dialogs may require a parent fragment to do complex work on their behalf.
	 * This allows us to set a parent fragment that will be used instead of AlertDialogFragment itself
	 * as the parent for any uri's that open fragments.
	 */
	public void setParentNavFragment(Fragment parentNavFragment) {
		this.parentNavFragment = parentNavFragment;
	}

	public void setSingleButton(String singleButtonText) {
		this.mSingleButtonText = singleButtonText;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * Button listener
	 */
	class ButtonClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			Map<String, Object> btnDef = null;

			// Each button constant maps back to the definition index it was built from in
			// onCreateDialog; a protected hook is called before the template runs.
			switch (which) {
				case DialogInterface.BUTTON_NEUTRAL:
					onPositiveButtonClick(dialog);
					btnDef = mButtons.get(2);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					onNegativeButtonClick(dialog);
					btnDef = mButtons.get(0);
					break;
				case DialogInterface.BUTTON_POSITIVE:
					onNeutralButtonClick(dialog);
					btnDef = mButtons.get(1);
					break;
				default:
					break;
			}

			if (btnDef != null) {

				// Process button template
				try {

					// An AppScript action takes precedence; the target template is used only when
					// no action is present.
					AsPendingFunction asAppScriptFunction = (AsPendingFunction) btnDef.get("appscript_action");
					if (asAppScriptFunction != null) {
						asAppScriptFunction.trigger();
					} else {
						// The target is rendered with mMappings and then parsed; any exception
						// here is logged by the catch below.
						String before = MustacheHelper.execute(CouchTyper.toString(btnDef.get("target")), mMappings);
						PrireRoUri uriObject = PrireRoUri.parse(before, mBeforeStart);

						PrireRoFunction buttonFunction = uriObject.getFunction();
						buttonFunction.execute(parentNavFragment != null ? parentNavFragment : AlertDialogFragment.this);

						//Only use broadcasts if before start
						if (buttonFunction.isBeforeStartFunctionWithoutUi()) {
							Intent intent = new Intent("before_start_executed");
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}
					}
				} catch (Exception e) {
					PrireRoLog.e(TAG, "Unable to execute button template!", e);
				}

			}

			// Dismissed whether or not the template ran successfully.
			dialog.dismiss();
		}
	}

	/**
	 * Empty hooks for subclasses, called from ButtonClickListener before a button's template runs.
	 */
	protected void onNegativeButtonClick(DialogInterface dialog) {
	}

	protected void onNeutralButtonClick(DialogInterface dialog) {
	}

	protected void onPositiveButtonClick(DialogInterface dialog) {
	}

}
