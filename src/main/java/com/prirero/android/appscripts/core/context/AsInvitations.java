/*
 * Gathers invitations for every account in the cached user document and hands them to script code
 * as plain maps. Each email account is loaded with its token, and each third-party account posts
 * its credentials to its own endpoint. Both paths parse an invitation response, add its
 * invitations to one shared set and keep the latest SSO token seen. Subclasses implement getAll
 * and can use toMaps to turn the collected invitations into maps for the callback.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;

import com.prirero.android.activation.emaillogin.task.EmailInvitationsLoader;
import com.prirero.android.activation.thirdpartylogin.task.TplInvitationsLoader;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.MeDoc.AccountType;
import com.prirero.android.tasks.ActivationFormTask;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

@SuppressWarnings("WeakerAccess")
public abstract class AsInvitations extends JsAwareObject {
	private static final String TAG = AsInvitations.class.getSimpleName();

	protected AsInvitationResponse loadInvitations(String pin, Boolean deleteStagedContacts) throws Exception {
		// A set keeps an invitation returned by more than one account only once, using
		// Invitation's equals and hashCode; the order of the accounts is not kept.
		Set<Invitation> invitations = new HashSet<>();

		// Each account that returns a token overwrites this one, so the token from the last such
		// account in map order wins; it stays null if no account returned one.
		String sso = null;

		for (AccountType accountType : MeDoc.getCachedMeDocument().getAccounts().values()) {
			if (accountType.getType() == AccountType.Type.Email) {
				Response response = EmailInvitationsLoader.getInstance().load(accountType.token, pin, deleteStagedContacts);

				// An unsuccessful email response is skipped without an error, so the remaining
				// accounts are still loaded.
				if (response.isSuccessful()) {
					InvitationResponse emailInvitations = ObjectMapperFactory.getObjectMapper()
							.readValue(response.body().string(), InvitationResponse.class);
					if (emailInvitations.ssoToken != null) {
						sso = emailInvitations.ssoToken;
					}
					if (emailInvitations != null && emailInvitations.invitations != null) {
						invitations.addAll(emailInvitations.invitations);
					}
				}
			} else if (accountType.getType() == AccountType.Type.ThirdPartyClient) {
				Map<String, String> headers = ActivationFormTask.Companion.initHeaders();
				if (pin != null) {
					// This writes the PIN into the account's own credentials map, so the change
					// stays on the cached account object.
					accountType.credentials.put("parent_event", pin);
				}
				InvitationResponse tplInvitations = TplInvitationsLoader.parseResponse(
						TplInvitationsLoader.load(accountType.endpoint, headers, accountType.credentials));
				if (tplInvitations.ssoToken != null) {
					sso = tplInvitations.ssoToken;
				}
				if (tplInvitations != null && tplInvitations.invitations != null) {
					invitations.addAll(tplInvitations.invitations);
				}
			}
		}
		// The set is copied into a list for the response; its order follows the set's iteration,
		// not the account order.
		return new AsInvitationResponse(new ArrayList<>(invitations), sso);
	}

	public class AsInvitationResponse {
		List<Invitation> invitations;
		String ssoToken;

		public AsInvitationResponse(List<Invitation> invitations, String ssoToken) {
			this.invitations = invitations;
			this.ssoToken = ssoToken;
		}
	}

	/**
	 * The shared object mapper converts the invitation by its serialized properties, so nested
	 * objects come back as maps or lists.
	 */
	protected Map<String, Object> toMap(Invitation invitation) {
		return ObjectMapperFactory.getObjectMapper().convertValue(invitation, Map.class);
	}

	protected List<Map<String, Object>> toMaps(List<Invitation> invitations) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Invitation invitation : invitations) {
			list.add(toMap(invitation));
		}
		return list;
	}

	abstract public void getAll(Map asPromise, @NonNull AsFunction cb);
}
