/*
 * Static helpers that build the URLs and names for an event's node API, its node databases, the
 * on-device server and its local databases. They also keep a per-install device database password
 * in shared preferences. Node API calls share one base, the node API URL followed by "eid/<event
 * id>", built by a private StringBuilder helper that each endpoint method extends with a path. A
 * second overload builds the same base from an activation subdomain and full code. Local database
 * names come from a key supplied by the cached MeDoc.
 */
package com.prirero.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.util.UUID;

public final class PrireRoApi {

    private PrireRoApi() {
    }

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = PrireRoApi.class.getSimpleName();

    public enum FpType {
        FlushWebViewPool("flushwebviewspool"),
        LocalNotification("local_notification"),
        NavDocument("nav"),
        Person("person"),
        PersonPhoto("person_photo"),
        Unknown("");

        public String fpType;

        FpType(String fpType) {
            this.fpType = fpType;
        }

        /**
         * Matches on the wire string. A null or unmatched value gives Unknown, and so does an
         * empty string, since that is Unknown's wire string.
         */
        public static FpType fromString(String type) {
            for (FpType fpType : values()) {
                if (fpType.fpType.equals(type)) {
                    return fpType;
                }
            }
            return Unknown;
        }
    }

    /**
     * URL format: http(s)://<node>/api/v1/eid/<eid>
     * <p/>
     * Returns Node API base url, used for all other calls to the node
     */
    public static String getNodeApiEventUrl(PrireRoEvent event) {
        // Returns null for a null event rather than throwing. Most endpoint methods below use the
        // inner builder directly and so need a non-null event.
        StringBuilder url = getNodeApiEventUrlInner(event);
        if (url == null) {
            return null;
        }
        return url.toString();
    }

    private static StringBuilder getNodeApiEventUrlInner(PrireRoEvent event) {
        if (event == null) {
            return null;
        }
        // The node API URL is used as-is before "eid/", so it must end with a slash. For example,
        // base "X/api/v1/" and event id 42 give "X/api/v1/eid/42".
        return new StringBuilder().append(event.getNodeApiUrl()).append("eid/").append(event.getEventId());
    }

    public static String getEventLocalDatabaseKey(PrireRoEvent localEvent) {
        return MeDoc.getCachedMeDocument().getEventLocalDatabaseKey(localEvent);
    }

    public static String getEventLocalDatabaseName(PrireRoEvent localEvent) {
        return getEventLocalDatabaseName(getEventLocalDatabaseKey(localEvent));
    }

    /**
     * For example, key "k1" gives "dbdev-ev-k1", which getEventLocalDatabaseUrl appends after the
     * device server address and a slash.
     */
    public static String getEventLocalDatabaseName(String localEventDbKey) {
        return "dbdev-ev-" + localEventDbKey;
    }

    /**
     * Returns the URL on the local device server where the given
     * event's local container / internal database is kept
     */
    public static String getEventLocalDatabaseUrl(PrireRoEvent localEvent) {
        return getLocalDeviceServerUrl() + "/" + getEventLocalDatabaseName(localEvent);
    }

    /**
     * URL format: http://<node>/dbnode-ev-<eid>
     * <p/>
     * Where the event container is located on the node
     */
    public static String getNodeDatabaseUrl(PrireRoEvent event) {
        if (event == null) {
            return null;
        }

        // With rcouch sync enabled the path gains a "/_db" segment: event 42 gives
        // "<node>/_db/dbnode-ev-42" instead of "<node>/dbnode-ev-42".
        if (event.isRcouchSyncEnabled()) {
            return event.getNodeUrl() + "/_db/dbnode-ev-" + event.getEventId();
        }

        return event.getNodeUrl() + "/dbnode-ev-" + event.getEventId();
    }

    /**
     * Returns string formatted like:
     * <p/>
     * dbdev-evinq-<eid>
     */
    public static String getDeviceDatabaseNameUpstream(PrireRoEvent localEvent) {
        if (localEvent == null) {
            return null;
        }
        return "dbdev-evinq-" + localEvent.getEventId();
    }

    public static String getDeviceDatabasePassword() {
        // The value under "s" in the private "boot" preferences is created once and then reused.
        // The password therefore stays the same for the install until that preference is cleared.
        SharedPreferences bootSp = mApp.getSharedPreferences("boot",
                Context.MODE_PRIVATE);

        String uuidHex = bootSp.getString("s", null);

        try {
            // Create password if it doesn't exist
            if (uuidHex == null) {
                // Generate password
                String uuid = UUID.randomUUID().toString();

                // UUID text is ASCII, so this yields one byte per character: 36 bytes, written out
                // as 72 lowercase hex digits, with each dash becoming "2d".
                byte[] uuidStrBytes = (new String(uuid.getBytes(), "UTF-8")).getBytes();

                // Generate UUID Hex representation
                StringBuilder uuidHexBuilder = new StringBuilder();
                for (byte b : uuidStrBytes) {
                    uuidHexBuilder.append(String.format("%02x", b & 0xff));
                }

                uuidHex = uuidHexBuilder.toString();

                // Store it
                bootSp.edit().putString("s", uuidHex).commit();
            }

            // Build UUID string representation
            final byte[] uuidHexBytes = new byte[uuidHex.length() / 2];

            String ctxHex = "";
            // Decodes the stored hex back to the UUID text two digits at a time: an even index
            // starts a pair and an odd one completes and parses it. Each pair is an ASCII code
            // below 0x80, so Byte.parseByte accepts it. Any parse, decode or split failure is
            // caught below and gives null.
            for (int i = 0, index = 0, len = uuidHex.length(); i < len; i++) {
                String charHex = uuidHex.substring(i, i + 1);

                if (i % 2 == 0) {
                    ctxHex = charHex;
                } else {
                    ctxHex += charHex;
                    uuidHexBytes[index++] = Byte.parseByte(ctxHex, 16);
                }
            }

            // Start building the reordered UUID
            StringBuilder uuidBuilder = new StringBuilder();
            // The UUID text splits on dashes into five groups, joined in the order 2, 4, 1, 3, 0.
            // For example, "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee" becomes
            // "cccc-eeeeeeeeeeee-bbbb-dddd-aaaaaaaa".
            String[] uuidParts = new String(uuidHexBytes, "UTF-8").split("-");

            // Append the UUID prefix
            uuidBuilder.append(uuidParts[2]).append("-");

            // Append UUID suffix
            uuidBuilder.append(uuidParts[4]).append("-");

            // Append rest of the UUID
            uuidBuilder.append(uuidParts[1]).append("-");
            uuidBuilder.append(uuidParts[3]).append("-");
            uuidBuilder.append(uuidParts[0]);

            return uuidBuilder.toString();
        } catch (Exception ex) {
            PrireRoLog.e(TAG, "Unable to locate device database password!");
        }

        return null;
    }

    /**
     * Url syntax:
     * <p/>
     * <node>/dbnode-evinq-<eid>
     * <p/>
     * Where the inquiries/interactions container is located on the node
     */
    public static String getIncomingDatabaseName(PrireRoEvent localEvent) {
        // Returns a full node URL, not only a name, and applies the same "/_db" rule as
        // getNodeDatabaseUrl.
        if (localEvent == null) {
            return null;
        }

        if (localEvent.isRcouchSyncEnabled()) {
            return localEvent.getNodeUrl() + "/_db/dbnode-evinq-" + localEvent.getEventId();
        } else {
            return localEvent.getNodeUrl() + "/dbnode-evinq-" + localEvent.getEventId();
        }
    }

    public static String getLocalDeviceServerUrl() {
        PrireRoServer deviceServer = mApp.getDeviceServer();
        // Plain http to the device server's host and port, with no trailing slash, so callers add
        // "/" before a database name.
        return "http://" + deviceServer.getHost() + ":" + deviceServer.getPort();
    }

    public static String getQuestionsUrl(PrireRoEvent event) {
        // The inner builder is dereferenced directly, so the event must be non-null. For example,
        // base "X/api/v1/eid/42" gives "X/api/v1/eid/42/tagcloud/cloudentry".
        return getNodeApiEventUrlInner(event)
                .append("/tagcloud/cloudentry")
                .toString();
    }

    public static String getVotingUrl(PrireRoEvent event) {
        return getNodeApiEventUrlInner(event)
                .append("/voting/votingballot")
                .toString();
    }

    public static String getNotificationUrl(PrireRoEvent event, String notificationId) {
        // A null notification id gives null before the event is used.
        if (notificationId == null) {
            return null;
        }
        return getNodeApiEventUrlInner(event)
                .append("/push_notifications/").append(notificationId)
                .toString();
    }

    public static String getOthersMeetingScheduleUrl(PrireRoEvent event) {
        return getNodeApiEventUrlInner(event)
                .append("/appointment/busyslots")
                .toString();
    }

    public static String getValidateNodeWithAppManifestUrl(PrireRoEvent event) {
        return getNodeApiEventUrlInner(event)
                .append("/manifest")
                .toString();
    }

    public static String getValidateNodeWithAppManifestUrl(String activationSubDomain, String fullActivationCode) {
        return getNodeApiEventUrlInner(activationSubDomain, fullActivationCode)
                .append("/manifest")
                .toString();
    }

    public static String getNodeVersionUrl(PrireRoEvent event) {
        // Appends straight to the node API URL, with no "eid/<id>" segment.
        return event.getNodeApiUrl() + "nodeidentity";
    }

    public static String getNodeWebSocketUrl(PrireRoEvent event) {
        String url = event.getNodeApiUrl() + "websockets?";
        // For example, event 42 and person 7 give "<node
        // API>websockets?source=nativeApp&eid=42&pid=7". The ids are inserted as they are, without
        // URL encoding.
        url += "source=nativeApp&eid=" + event.getEventId() + "&pid=" + event.getPersonId();
        return url;
    }

    public static String getNodeApiEventUrl(String activationSubDomain, String fullActivationCode) {
        return getNodeApiEventUrlInner(activationSubDomain, fullActivationCode)
                .toString();
    }

    private static StringBuilder getNodeApiEventUrlInner(String activationSubDomain, String fullActivationCode) {
        // Either argument being null gives null here. Every public caller then calls append or
        // toString on the result, so both arguments must be non-null.
        if (activationSubDomain == null || fullActivationCode == null) {
            return null;
        }

        // Unlike the event variant, this adds "/api/v1/eid/" itself, so the subdomain should carry
        // no trailing slash. For example, "X" and code "ab12" give "X/api/v1/eid/ab12".
        return new StringBuilder()
                .append(activationSubDomain)
                .append("/api/v1/eid/")
                .append(fullActivationCode);
    }

    public static String getActivateAuthUrl(String activationSubDomain, String fullActivationCode) {
        return getNodeApiEventUrlInner(activationSubDomain, fullActivationCode)
                .append("/activation-auth")
                .toString();
    }

    public static String getActivateOnNodeByFullCodeUrl(String activationSubDomain, String fullActivationCode) {
        return getNodeApiEventUrlInner(activationSubDomain, fullActivationCode)
                .append("/activation")
                .toString();
    }

    /**
     * Returns the node URL of the app script for the given build stamp,
     * e.g. `.../appscripts/<buildStamp>`.
     */
    public static String getNodeAppScriptUrl(PrireRoEvent event, String buildStamp) {
        return getNodeApiEventUrlInner(event)
                .append("/appscripts/").append(buildStamp)
                .toString();
    }
}
