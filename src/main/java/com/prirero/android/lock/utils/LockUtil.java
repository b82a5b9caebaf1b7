/*
 * Builds an event's icon URL from the couchbase_url global mapping, the event's local database
 * name, the event id and the img path from its description in the system language, e.g.
 * "/icon.png" gives base/db/id/icon.png; a path without a leading slash yields null.
 */
package com.prirero.android.lock.utils;

import com.google.common.base.Verify;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.RenderValues;

public class LockUtil {

  public static String getEventIconURI(PrireRoEvent prireRoEvent) {
    Verify.verifyNotNull(prireRoEvent, "PrireRoEvent is Null!");
    String iconUri = TrHelper.getInstance().findWithSystemLanguage("img", prireRoEvent.getEventDescription());
    String result = RenderValues.globalMappings.get("couchbase_url") +
            "/" + PrireRoApi.getEventLocalDatabaseName(prireRoEvent);

    if (iconUri.startsWith("/")) {
      result += "/" + prireRoEvent.getEventId() + iconUri;
    } else {
      result = null;
    }

    return result;
  }
}
