/*
 * Base wrapper that parses a deep-link intent's data URI, accepts it only for known schemes and
 * classifies it by URI authority into a PrireRoIntentType. Subclasses call this constructor first,
 * then read their own query parameters from the protected intentUrl. The type stays null when the
 * intent has no data or its scheme is rejected.
 */
package com.prirero.android.intents;

import android.content.Intent;
import android.net.Uri;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

public class PrireRoIntent extends Intent {
    private static final String TAG = PrireRoIntent.class.getSimpleName();

    /**
     * Assigned as soon as the data parses, before the scheme check, so subclasses can read it even
     * when isValid is false.
     */
    protected Uri intentUrl;
    private boolean isValid;
    private PrireRoIntentType prireRoIntentType;

    public enum PrireRoIntentType{
        ACTIVATION,
        INVITATION,
        RESET_APP_LOCK,
        RESET_EVENT_LOCK,
        PASSWORD_RECOVERY,
        UNKNOW
    }

    public PrireRoIntent(Intent intent) {

        if (intent != null && intent.getData() != null) {
            try {
                intentUrl = Uri.parse(intent.getData().toString());

                // The app's own activation scheme or the fixed "prirero" scheme are accepted. Any
                // other scheme keeps isValid false and leaves the type unset.
                if (PrireRoApplication.getInstance().getAppActivationScheme().equals(intentUrl.getScheme()) || "prirero".equals(intentUrl.getScheme())) {
                    isValid = true;
                    setPrireRoIntentType();
                }
            } catch (Exception e) {
                // Failures are logged at debug level and not rethrown, so bad intent data does not
                // propagate out of the constructor.
                PrireRoLog.d(TAG, "Unable to parse activation code from intent data", e);
            }
        }
    }

    private void setPrireRoIntentType() {

        // Classification takes two steps: authority string to numeric code, then code to enum,
        // with the authorities matching the subclasses' constants. For example, "resetLock" yields
        // code 2 and RESET_EVENT_LOCK, while "resetAppLock" yields 3 and RESET_APP_LOCK; any other
        // authority keeps -1 and maps to UNKNOW.
        int intentCode = -1;
        switch (intentUrl.getAuthority()) {
            case "act":
                intentCode = 0;
                break;
            case "invite":
                intentCode = 1;
                break;
            case "resetLock":
                intentCode = 2;
                break;
            case "resetAppLock":
                intentCode = 3;
                break;
            case "password-reset":
                intentCode = 4;
                break;
            default:
                break;
        }

        switch (intentCode) {
            case 0:
                prireRoIntentType = PrireRoIntentType.ACTIVATION;
                break;
            case 1:
                prireRoIntentType = PrireRoIntentType.INVITATION;
                break;
            case 2:
                prireRoIntentType = PrireRoIntentType.RESET_EVENT_LOCK;
                break;
            case 3:
                prireRoIntentType = PrireRoIntentType.RESET_APP_LOCK;
                break;
            case 4:
                prireRoIntentType = PrireRoIntentType.PASSWORD_RECOVERY;
                break;
            default:
                prireRoIntentType = PrireRoIntentType.UNKNOW;
                break;
        }
    }

    public PrireRoIntentType getPrireRoIntentType(){
        return prireRoIntentType;
    }

    public boolean isValid(){
        return isValid;
    }

}
