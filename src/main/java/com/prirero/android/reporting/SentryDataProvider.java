/*
 * Holds the reporting state attached to crash and error events: the current user, a description of
 * them, and bounded histories of breadcrumbs and handled exceptions. ReportingUtils writes into
 * the single instance. Four EventBuilderHelper objects read it back and add user fields, the two
 * histories as text extras, fixed app tags and device tags to an EventBuilder. Breadcrumbs and
 * handled exceptions are added and rendered inside synchronized blocks on the instance, so writers
 * and the formatting methods do not overlap.
 */
package com.prirero.android.reporting;

import android.os.Build;

import com.google.common.base.Throwables;
import com.google.common.collect.EvictingQueue;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.utils.AndroidUDID;

import io.sentry.event.EventBuilder;
import io.sentry.event.helper.EventBuilderHelper;
import io.sentry.event.interfaces.UserInterface;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SentryDataProvider {

    /**
     * Day, month and time only, e.g. 05.03 14:07; the year is left out.
     */
    private static DateTimeFormatter shortFormatter = DateTimeFormat.forPattern("dd.MM HH:mm");

    public static class BreadCrumbInfo {
        public final int sequentialNumber;
        public final String message;
        public final DateTime dateTime;

        public BreadCrumbInfo(String message, int sequentialNumber, DateTime dateTime) {
            this.sequentialNumber = sequentialNumber;
            this.message = message;
            this.dateTime = dateTime;
        }
    }

    public static class HandledExceptionInfo {
        public final int sequentialNumber;
        public final Throwable error;
        public final DateTime dateTime;

        public HandledExceptionInfo(Throwable error, int sequentialNumber, DateTime dateTime) {
            this.sequentialNumber = sequentialNumber;
            this.error = error;
            this.dateTime = dateTime;
        }
    }

    private SentryDataProvider() { }

    private static SentryDataProvider instance =  new SentryDataProvider();

    public static SentryDataProvider getInstance() {
        return instance;
    }

    //Single row
    private ReportingUtils.UserName userName = ReportingUtils.UserName.none();
    /**
     * Sent as the user name of events until setUserNameDescription replaces it.
     */
    private String userNameDescription = "no user name yet";

    //one or more rows
    private int maxBreadcrumbsCount  = 100;
    private int maxHandledExceptionCount = 7;
    /**
     * The two capacity fields are declared above the queues so they already hold 100 and 7 when
     * the queues are created. An EvictingQueue drops its oldest element once full, so only the
     * most recent 100 breadcrumbs and 7 handled exceptions are kept.
     */
    private EvictingQueue<BreadCrumbInfo> breadcrumbs = EvictingQueue.create(maxBreadcrumbsCount);
    private EvictingQueue<HandledExceptionInfo> handledExceptions = EvictingQueue.create(maxHandledExceptionCount);
    /**
     * One counter numbers both breadcrumbs and handled exceptions, so the two lists share a
     * sequence and gaps in one list mark entries of the other, e.g. breadcrumb 1, exception 2,
     * breadcrumb 3.
     */
    private int breadcrumbsCounter = 0;

    private EventBuilderHelper userInfoBuilderHelper = new UserInfoBuilderHelper(this);
    private BreadCrumbsBuilderHelper breadCrumbsBuilderHelper = new BreadCrumbsBuilderHelper(this);
    private AppInfoBuilderHelper appInfoBuilderHelper = new AppInfoBuilderHelper();
    private DeviceInfoBuilderHelper deviceInfoBuilderHelper = new DeviceInfoBuilderHelper();

    public AppInfoBuilderHelper getAppInfoBuilderHelper() {
        return appInfoBuilderHelper;
    }

    /**
     * One line per stored breadcrumb, oldest first, e.g. "12. (05.03 14:07)  leaving Home screen";
     * an empty queue gives an empty string.
     */
    protected String getBreadCrumbsAsStringTag() {

        StringBuilder builder = new StringBuilder();

        synchronized (this) {
            for (BreadCrumbInfo info : breadcrumbs) {
                builder.append(info.sequentialNumber)
                        .append(". ")
                        .append("(")
                        .append(shortFormatter.print(info.dateTime))
                        .append(")  ")
                        .append(info.message)
                        .append(System.lineSeparator());
            }

        }

        return builder.toString();
    }

    public BreadCrumbsBuilderHelper getBreadCrumbsBuilderHelper() {
        return breadCrumbsBuilderHelper;
    }

    public DeviceInfoBuilderHelper getDeviceInfoBuilderHelper() {
        return deviceInfoBuilderHelper;
    }

    /**
     * Built like the breadcrumb text, but each entry carries the full stack trace and is followed
     * by a blank line.
     */
    protected String getHandledExceptionsAsStringTag() {
        StringBuilder builder = new StringBuilder();

        synchronized (this) {
            for (HandledExceptionInfo info : handledExceptions) {
                builder.append(info.sequentialNumber)
                        .append(". ")
                        .append("(")
                        .append(shortFormatter.print(info.dateTime))
                        .append(")  ")
                        .append(Throwables.getStackTraceAsString(info.error))
                        .append(System.lineSeparator())
                        .append(System.lineSeparator())
                ;
            }
        }

        return builder.toString();
    }

    public EventBuilderHelper getUserInfoBuilderHelper() {
        return userInfoBuilderHelper;
    }

    public String getUserNameDescription() {
        return userNameDescription;
    }

    public ReportingUtils.UserName getUsername() {
        return userName;
    }

    public void recordSentryBreadcrumb(String message) {
        synchronized (this) {
            // The increment happens inside the lock, so concurrent callers never get the same
            // number.
            breadcrumbs.add(new BreadCrumbInfo(message, ++breadcrumbsCounter, DateTime.now()));
        }
    }

    public void recordSentryHandledException(Throwable error) {
        synchronized (this) {
            handledExceptions.add(new HandledExceptionInfo(error, ++breadcrumbsCounter, DateTime.now()));
        }
    }

    public void setUserNameDescription(String userNameDescription) {
        this.userNameDescription = userNameDescription;
    }

    public void setUsername(ReportingUtils.UserName userName) {
        this.userName = userName;
    }

    /**
     * Private, and only reachable through getUserInfoBuilderHelper, which exposes it as a plain
     * EventBuilderHelper.
     */
    private static class UserInfoBuilderHelper implements EventBuilderHelper {

        SentryDataProvider sentryDataProvider;

        private UserInfoBuilderHelper(SentryDataProvider sentryDataProvider) {
            this.sentryDataProvider = sentryDataProvider;
        }

        @Override
        public void helpBuildingEvent(EventBuilder eventBuilder) {

            String userNameDescription = sentryDataProvider.getUserNameDescription();
            ReportingUtils.UserName username = sentryDataProvider.getUsername();

            // The person id becomes the user id and the description becomes the user name; the IP
            // comes from NetworkHelper at build time and the email is empty. Event id and
            // activation UUID go into separate tags, so none_yet appears there before a user is
            // set.
            eventBuilder.withSentryInterface(new UserInterface(
                    username.getPersonId(),
                    userNameDescription,
                    NetworkHelper.getIpAddress(),
                    ""
            ))
            .withTag("eid", username.getEventId())
            .withTag("activation_uuid", username.getActivationUuid());
        }
    }

    public static class BreadCrumbsBuilderHelper implements EventBuilderHelper {

        final SentryDataProvider sentryDataProvider;

        private BreadCrumbsBuilderHelper(SentryDataProvider sentryDataProvider) {
            this.sentryDataProvider = sentryDataProvider;
        }

        @Override
        public void helpBuildingEvent(EventBuilder eventBuilder) {
            // Both histories are rendered at the moment the event is built, so they reflect the
            // state up to that point.
            eventBuilder.withExtra("bread_crumbs", sentryDataProvider.getBreadCrumbsAsStringTag())
                        .withExtra("handled_exceptions", sentryDataProvider.getHandledExceptionsAsStringTag());
        }
    }

    public static class AppInfoBuilderHelper implements EventBuilderHelper {
        private AppInfoBuilderHelper() {}

        @Override
        public void helpBuildingEvent(EventBuilder eventBuilder) {
            // Release and branding values are fixed strings here rather than read from the build.
            eventBuilder.withRelease("1.49.1")
                        .withTag("app_id", "com.prirero.megme15")
                        .withTag("branding_id", "megme15")
                        .withTag("branding_build_version", "1.49.1+3");
        }
    }

    public static class DeviceInfoBuilderHelper implements EventBuilderHelper {
        private DeviceInfoBuilderHelper(){}

        @Override
        public void helpBuildingEvent(EventBuilder eventBuilder) {
            // Reads locale, model, form factor, device id and display details from helpers for
            // each event; the SDK level is sent as its number in text form.
            eventBuilder.withTag("locale", DeviceHelper.getSystemDefaultLocaleString())
                        .withTag("device_model", DeviceHelper.getDeviceModelName())
                        .withTag("device_manufacturer", DeviceHelper.getDeviceManufacturer())
                        .withTag("platform", "android")
                        .withTag("platform_version", String.valueOf(Build.VERSION.SDK_INT))
                        .withTag("form_factor", DeviceHelper.getDeviceFormFactor().toString())
                        .withTag("device_id", AndroidUDID.getUdid())
                        .withExtra("resolution", DeviceHelper.getDeviceResolution())
                        .withExtra("orientation", DeviceHelper.getDeviceOrientationString())
                        .withExtra("display_density", DeviceHelper.getReadableDensity());
        }
    }

}
