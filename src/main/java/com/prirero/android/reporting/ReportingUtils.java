/*
 * Static entry points for crash reporting: breadcrumbs, handled exceptions, crashes and the
 * current user. Breadcrumb and user calls only update the SentryDataProvider singleton, whose
 * helpers copy that state into later events. Handled exceptions and crashes go to the
 * SentryAndroidReporter taken from the application. A handled exception is also recorded in the
 * provider, so later events list it.
 */
package com.prirero.android.reporting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.reporting.reporter.SentryAndroidReporter;

import java.util.Map;

public class ReportingUtils {

    protected static final String TAG = ReportingUtils.class.getSimpleName();

    /**
     * Read once, when this class is initialized, from the application instance.
     */
    protected static SentryAndroidReporter sentryAndroidReporter = PrireRoApplication.getInstance().getAndroidReporter();

    private static SentryAndroidReporter getSentryAndroidReporter() {
        return sentryAndroidReporter;
    }

    public static SentryDataProvider getSentryDataProvider() {
        return SentryDataProvider.getInstance();
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        getSentryDataProvider().recordSentryBreadcrumb(breadcrumb);
    }

    public static void leaveCloseScreenBreadcrumb(String screenName) {
        leaveBreadcrumb("leaving " + screenName + " screen");
    }

    public static void leaveOpenScreenBreadcrumb(String screenName) {
        leaveBreadcrumb("showing " + screenName + " screen");
    }

    public static void logHandledException(Throwable throwable) {
        logHandledException(throwable, null, null);
    }

    public static void logHandledException(Throwable throwable, String message) {
        logHandledException(throwable, null, message);
    }

    public static void logHandledException(Throwable throwable, Map<String, Object> extras) {
        logHandledException(throwable, extras, null);
    }

    /**
     * All three shorter overloads end here, with the missing extras or message passed as null.
     */
    public static void logHandledException(Throwable throwable, Map<String, Object> extras, String message) {
        getSentryAndroidReporter().reportHandledException(throwable, extras, message);
        getSentryDataProvider().recordSentryHandledException(throwable);
    }

    public static void reportAppCrash(Throwable throwable) {
        getSentryAndroidReporter().reportAppCrash(throwable);
    }

    /**
     * The breadcrumb names the current user through UserName.toString, e.g. none_yet-ABC-none_yet
     * for a user made by fromActivationCode("ABC").
     */
    public static void setUserNameDescription(String description) {
        getSentryDataProvider().setUserNameDescription(description);
        leaveBreadcrumb("Set user meta-data for " + getSentryDataProvider().getUsername());
    }

    /**
     * Records a breadcrumb before and after the switch and clears the description, so a
     * description set for the previous user does not carry over.
     */
    public static void setUsername(UserName username) {
        leaveBreadcrumb("logging-in as a new user: " + username);
        getSentryDataProvider().setUsername(username);
        getSentryDataProvider().setUserNameDescription("");
        leaveBreadcrumb("logged-in as a new user: " + username);
    }

    public static class UserName {

        final String eventId;
        final String personId;
        final String activationUuid;

        public UserName(String eventId, String personId, String activationUuid) {
            this.eventId = eventId;
            this.personId = personId;
            this.activationUuid = activationUuid;
        }

        private static final String noEventSet = "none_yet";
        private static final String noActivationIdSet = "none_yet";
        private static final String noPersonSet = "none_yet";

        /**
         * Created lazily by none(); isNone compares identity with it, so a separately built
         * UserName holding the same none_yet values is not treated as none.
         */
        private static UserName none;

        public static UserName none() {
            if (none == null) {
                none = new UserName(noEventSet, noPersonSet, noActivationIdSet) ;
            }

            return none;
        }

        /**
         * Only the person slot is filled, with the activation code; event and activation UUID stay
         * none_yet.
         */
        public static UserName fromActivationCode(String activationCode) {
            return new UserName(noEventSet, activationCode, noActivationIdSet);
        }

        public static UserName fromEventAndActivationCode(String eventId, String activationCode) {
            return new UserName(eventId, activationCode, noActivationIdSet);
        }

        public String getActivationUuid() {
            return activationUuid;
        }

        public String getEventId() {
            return eventId;
        }

        public String getPersonId() {
            return personId;
        }

        public boolean isNone() {
            return this == none;
        }

        public String toString() {
            return eventId + "-" + personId + "-" + activationUuid;
        }
    }
}
