/*
 * Concrete activation scanner. A scanned code first goes through a legal-requirements lookup keyed
 * by the app branding and the code's first three characters. If requirements exist, a policy
 * dialog has to be accepted before activation; if none exist, activation starts at once; a failed
 * lookup only shows an error. Activation hands the code to SyncFragment. A scanned invitation
 * instead stores the email account on the current MeDoc and, on success, replaces the fullscreen
 * content with a new event list.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prirero.android.R;
import com.prirero.android.eventlist.EventListFragment;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.fragments.sync.data.SyncParams;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.models.MeDoc;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import timber.log.Timber;

public class ActivationWithScanFragment extends ActivateScanFragment {


	/**
	 * 1. Show legal requirements for brand if available
	 * 2. activate the code
	 */
	@Override
	public void onActivationCodeScanned(final String activationCode) {
		// Work waits until an activity is visible; the callback's argument is passed on as the
		// fragment manager used for later back-stack pops.
		AppHelper.INSTANCE.onActivityVisible(activity -> activateByCodeOrShowLegalRequirements(activationCode, activity));
	}

	@Override
	public void onFragmentDestroy() {
		// Hides the action bar that onResume showed.
		getActionBar().hide();
	}

	@SuppressLint("CheckResult")
	@Override
	public void onInvitationEmailScanned(String token, String email) {
		MeDoc.get().flatMapCompletable(meDoc -> {
			return meDoc.storeEmailAccount(email, token);
		}).observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				() -> AppHelper.INSTANCE.onActivityVisible(activity -> {
					// insert event list fragment & clear back stack
					FragmentHelper.clearFragmentsBackStack(activity);
					Fragment fragment = activity.findFragmentById(R.id.fullscreen_container);
					EventListFragment eventListFragment = new EventListFragment();

					FragmentTransaction trans = activity.beginTransaction();
					// The current fullscreen fragment, if any, is removed before the event list is
					// added, so the container holds one fragment.
					if (fragment != null) {
						trans.remove(fragment);
					}
					trans.add(R.id.fullscreen_container, eventListFragment, "events");
					trans.commit();
				}),
				Timber::w
			);
	}

	private void showPolicyDialog(@NonNull final String activationCode, @NonNull final ArrayList<LegalRequirement> legalRequirements, @NonNull FragmentManager fragmentManager) {
		// Accepting the policy pops the top back-stack entry of the passed manager, then starts
		// activation.
		EventPolicyDialog policyDialog = EventPolicyDialog.newInstance(() -> {
			fragmentManager.popBackStackImmediate();
			activateByCode(activationCode);
		});
		Bundle args = new Bundle();
		args.putSerializable("legal_requirements", legalRequirements);
		policyDialog.setArguments(args);
		// Shown with the activity's support fragment manager, not the one passed in.
		policyDialog.show(getPrireRoActivity().getSupportFragmentManager(), "event_policy_dialog");
	}

	private void activateByCode(@NonNull final String activationCode) {
		SyncFragment.startSyncFragmentWithActCode(activationCode, SyncParams.INSTANCE.openedFromEventList(true));
	}

	private void activateByCodeOrShowLegalRequirements(@NonNull final String activationCode, @NonNull FragmentManager fragmentManager) {
		String brandShortCode = "";
		// Codes shorter than three characters give an empty short code, e.g. 'ABCD12' gives 'ABC'
		// but 'AB' gives ''.
		if (!activationCode.isEmpty() && activationCode.length() >= 3) {
			brandShortCode = activationCode.substring(0, 3);
		}
		String brandName = mApp.getAppBranding();
		LegalRequirementsManagerImpl.INSTANCE.getLegalRequirementsForBrandAndShortCode(brandName, brandShortCode, new LegalRequirementsManager.LoadLegalRequirementsCallback() {
			@Override
			public void onDownloadFailed(@NonNull Throwable error) {
				Timber.e(error.toString());
				// No activation happens after a failure; the user sees a generic error dialog.
				ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed");
			}

			@Override
			public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
				showPolicyDialog(activationCode, legalRequirements, fragmentManager);
			}

			@Override
			public void onDownloadMissing() {
				// Nothing to show: the same pop-then-activate sequence as accepting the dialog.
				fragmentManager.popBackStackImmediate();
				activateByCode(activationCode);
			}
		}, "ActivationWithScanFragment");
	}
}
