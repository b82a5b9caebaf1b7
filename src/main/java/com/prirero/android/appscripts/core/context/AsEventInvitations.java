/*
 * Lists invitations for the active event in one of two modes chosen by the installed_instances
 * parameter. That mode uses installed events whose parent is the active event, taken from the
 * me-document; otherwise invitations are loaded online for the event. Both run on a worker and
 * answer (error map) or (null, {invitations: [...]}).
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsEventInvitations extends AsInvitations {

    @Override
    public void getAll(final Map params, @NonNull final AsFunction function) {

        executeAppScriptsWorkers(() -> {
            // Get installed instances
            Boolean installedInstances = CouchTyper.toBoolean(params.get("installed_instances"), false);

            // Installed mode converts every installed event whose parent id equals the active
            // event id into an invitation. When none match, the answer is an empty list, not an
            // error.
            if (installedInstances) {
                List<Invitation> invitationList = new ArrayList<>();
                try {
                    for (PrireRoEvent event : MeDoc.getMeDocSync().getEvents().values()) {
                        if (getApp().getActiveEvent().getEventId().equals(event.getParentEvent())) {
                            Invitation invitation = event.toInvitation();
                            invitationList.add(invitation);
                        }
                    }
                    return toArray(null, ImmutableMap.of("invitations", toMaps(invitationList)));
                } catch (LocalDbTask.LocalDbException e) {
                    return toArray(toErrorMap("Unable to get installed events"));
                }
            }
            // Get invitations (online)
            else {
                MeDoc meDoc = MeDoc.getCachedMeDocument();
                // Online mode needs at least one account registered on the device before any load
                // is attempted.
                if (meDoc.getAccounts().isEmpty()) {
                    return toArray(toErrorMap("No account registered on the device"));
                }

                try {
                    AsInvitations.AsInvitationResponse response = loadInvitations(getApp().getActiveEvent().getEventId(), null);

                    List<Invitation> invitationList = response.invitations;
                    Map<String, Object> data = new HashMap<>();
                    data.put("invitations", toMaps(invitationList));
                    // sso_token is added only when the response carries one, so scripts must treat
                    // the key as optional.
                    if (response.ssoToken != null) {
                        data.put("sso_token", response.ssoToken);
                    }

                    return toArray(null, data);
                } catch (Exception e) {
                    // Every failure of the online load collapses into this one generic error.
                    return toArray(toErrorMap("Impossible to load invitations"));
                }
            }

        }, function);
    }
}
