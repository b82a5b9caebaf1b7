/*
 * Loads invitations for the app context and keeps the last loaded list in an instance field, so
 * AsApp's script-running methods can find invitations by activation code without reloading. getAll
 * always reloads and refreshes that list, while getAppInvitations loads only when nothing is
 * cached.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsAppInvitations extends AsInvitations {

	/**
	 * Null until the first load; replaced by every successful getAll.
	 */
	private List<Invitation> invitations;

	@Override
	public void getAll(Map params, @NonNull final AsFunction callback) {
		executeAppScriptsWorkers(() -> {
			// Without a registered account an error is reported and the cached list is left as it
			// was.
			if (MeDoc.getCachedMeDocument().getAccounts().isEmpty()) {
				return toArray(toErrorMap("No account registered on the device"));
			}

			try {
				AsInvitationResponse response = loadInvitations(null, true);
				invitations = response.invitations;

				Map<String, Object> responseMap = new HashMap<>();
				responseMap.put("invitations", toMaps(invitations));

				// "sso_token" is added only when the response carries one.
				if (response.ssoToken != null) {
					responseMap.put("sso_token", response.ssoToken);
				}

				return toArray(null, responseMap);
			} catch (Exception e) {
				return toArray(toErrorMap("Impossible to load invitations"));
			}
		},callback);
	}

	@WorkerThread
	List<Invitation> getAppInvitations() throws Exception {
		// loads the invitations once and reuses them afterwards
		if (invitations == null) {
			invitations = loadInvitations(null, true).invitations;
		}

		return invitations;
	}
}
