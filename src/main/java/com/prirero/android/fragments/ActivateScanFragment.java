/*
 * Base scan screen for activation: it inflates the activation scan layout and turns each scanned
 * string into either an invitation (email plus token) or an activation code. Subclasses receive
 * the result through three abstract hooks. runScanEvents picks the route from the content's shape:
 * invitation links first, then the app's activation scheme, then a URL with a code query
 * parameter, and otherwise the raw text.
 */
package com.prirero.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.ui.views.ScanFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class ActivateScanFragment extends ScanNavFragment {
	protected String getCodeFromUrl(String url) {
		// return code from url url, null if not url
		try {
			URL parsedUrl = new URL(url);
			String fullQuery = parsedUrl.getQuery();
			if(fullQuery == null){
				return null; // not url
			}
			String[] fullParams = fullQuery.split("&");
			Map<String,String> queryParams = new HashMap<String,String>();
			for(String param:fullParams){
				// Each pair needs an '='; a bare key throws, and the catch then returns null for
				// the whole string. Values are not URL-decoded, and a repeated key keeps its last
				// value, e.g. '?a=1&code=AB&code=CD' gives 'CD'.
				queryParams.put(param.split("=")[0],param.split("=")[1]);	
			}
			return queryParams.get("code");
		} catch (Exception e) {
			PrireRoLog.e(TAG, "Impossible to parse url with activation code", e);
			return null;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		setOwnToolbar(false);

		View fragmentView = inflateFragmentView(inflater, container, R.layout.fragment_scan_activation);

		scanFragmentView = new ScanFragmentView(this, getNavDoc(), fragmentView);

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onFragmentDestroy();
	}

	@Override
	public void onResume() {
		isActivationScanFragment = true;
		getActionBar().show();

		super.onResume();
	}

	// impl ScanNavFragment

	@Override
	protected void runScanEvents (String scanContent) {
		
		// Matches 'invite' anywhere in the content; if either query parameter is missing, the
		// content goes on unchanged to onActivationCodeScanned.
		if (scanContent.contains("invite")) {
			String email = Uri.parse(scanContent).getQueryParameter("email");
			String token = Uri.parse(scanContent).getQueryParameter("invitationToken");
			if (email != null && token != null) {
				onInvitationEmailScanned(token, email);
				return;
			}
		} else if (scanContent.startsWith(mApp.getAppActivationScheme())) {
			// Strips the scheme plus '://act?' prefix and keeps the rest as the code; content that
			// uses the scheme without that exact prefix passes through unchanged.
			scanContent = scanContent.replace(mApp.getAppActivationScheme() + "://act?", "");
		} else {
			// Text that is not a URL, or a URL without a code parameter, gives null, and the
			// original content is kept.
			String activationCode = getCodeFromUrl(scanContent);
			if(activationCode != null){
				scanContent = activationCode;
			}
		}
		onActivationCodeScanned(scanContent);
	}

	@Override
	public void setNavMenu() {
		super.setNavMenu();
		getActionBar().setTitle(ActivationHelper.translateBranding("instantiation.scan.title"));
	}

	public abstract void onFragmentDestroy();
	public abstract void onActivationCodeScanned(String activationCode);
	public abstract void onInvitationEmailScanned(String token, String email);
}
