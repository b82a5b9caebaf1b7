/*
 * Groups UI text keys as string constants inside nested interfaces, one per screen or feature;
 * interface fields are implicitly public, static and final, so callers write
 * TranslationKeys.Group.Name. Each value is a dotted key whose first segment often differs from
 * the interface name: Activation keys start with "instantiation." and Vote keys with
 * "votecomment_nav.". ActivateByCodeTask passes Activation keys to BackEndException together with
 * a numeric code from UiErrorsCodes, pairing a message key with an error number.
 */
package com.prirero.android.prirero.android.metadata;

/**
 * Contains all the translation keys used by the UI activities
 */
public interface TranslationKeys {

    /**
     * translation keys used for authentication activity
     */
    public interface Login {

        String LegalRequirementsError = "login.legal_requirements.error";
    }

    /**
     * translation keys used for eventlist activity
     */
    public interface EventList {

        /**
         * The other keys in this group sit under "eventslist.invitations." or
         * "eventslist.installed.", and each empty state has a title, subtitle and button key.
         */
        String EventListTitle = "eventslist.title";

        //keys for no events in invitations
        String InvitationNoEventTitle = "eventslist.invitations.noevents.title";
        String InvitationNoEventSubtitle = "eventslist.invitations.noevents.subtitle";
        String InvitationNoEventButton = "eventslist.invitations.noevents.button";

        //keys for no account
        String InvitationNoAccountTitle = "eventslist.invitations.noaccounts.title";
        String InvitationNoAccountSubtitle = "eventslist.invitations.noaccounts.subtitle";
        String InvitationNoAccountButton = "eventslist.invitations.noaccounts.button";

        //keys for connection error
        String InvitationNoInternetTitle = "eventslist.invitations.nointernet.title";
        String InvitationNoInternetSubtitle = "eventslist.invitations.nointernet.subtitle";
        String InvitationNoInternetButton = "eventslist.invitations.nointernet.button";

        /**
         * Stands alone, with no title, subtitle or button siblings, and uses an underscore segment
         * rather than a nested one.
         */
        String InvitationNoInvite = "eventslist.invitations.no_invite";

        //keys for no events installed
        String InstalledNoEventTitle = "eventslist.installed.noevents.title";
        String InstalledNoEventSubtitle = "eventslist.installed.noevents.subtitle";
        String InstalledNoEventButton = "eventslist.installed.noevents.button";
    }

    /**
     * Translation keys used for password checker messages
     */
    public interface PasswordChecker {
        /**
         * Despite the interface name, these keys live under "general.password_check.". They are
         * declared in order from low to very strong.
         */
        String PasswordCheckerLow = "general.password_check.low";
        String PasswordCheckerMedium = "general.password_check.medium";
        String PasswordCheckerStrong = "general.password_check.strong";
        String PasswordCheckerVeryStrong = "general.password_check.very_strong";
    }

    /**
     * Dialog keys come in title, text and button triples that share a segment, such as
     * "account.refresh.". A new dialog needs all three entries.
     */
    public interface Account {
        //account conf dialogs
        String DialogRefreshTitle = "account.refresh.title";
        String DialogRefreshText = "account.refresh.text";
        String DialogRefreshButton = "account.refresh.button";

        String DialogAlreadyExistsTitle = "account.already_exists.title";
        String DialogAlreadyExistsText = "account.already_exists.text";
        String DialogAlreadyExistsButton = "account.already_exists.button";

        String DialogAuthFailedTitle = "account.auth_failed.title";
        String DialogAuthFailedText = "account.auth_failed.text";
        String DialogAuthFailedButton = "account.auth_failed.button";

        /**
         * The constant names say AuthRecoverFailed, but the key segment is "recover_failed",
         * without "auth".
         */
        String DialogAuthRecoverFailedTitle = "account.recover_failed.title";
        String DialogAuthRecoverFailedText = "account.recover_failed.text";
        String DialogAuthRecoverFailedButton = "account.recover_failed.button";

        String AccountNoConnectivity = "account.no_connectivity";
        String PasswordMustMatch = "account.password_match";
        String PasswordMustBeStronger = "account.password_stronger";

        //TPL invitations alerts
        String TPLInvitationsFailed = "account.tpl.invitations_failed";
        String TPLInvitationsUnauthorizedError = "account.tpl.unauthorized";
        String TPLInvitationsLoginFailedError = "account.tpl.login_failed";

        //Alerts - invite by email
        String EmailInvalid = "account.email.invalid";
        String EmailTokenFailed = "account.email.token_failed";
        String EmailInvitationsFailed = "account.email.invitations_failed";
        String EmailUnknown = "account.email.unknown_email";

        //reset password
        String AccountResetPasswordTitle = "account.account_reset_password.title";
        String AccountResetPasswordSubtitle = "account.account_reset_password.subtitle";
        String AccountResetPasswordPassword = "account.account_reset_password.password";
        String AccountResetPasswordConfirmPassword = "account.account_reset_password.confirm_password";
    }

    /**
     * These keys use the "activation." prefix, while the Activation interface below uses
     * "instantiation.". To locate a key, search by its value, not by its group name.
     */
    public interface LoginConf {
        String LoginConfFailed = "activation.login_conf_failed";
    }

    public interface NewMeeting {
        String CreationFailed = "newmeeting_nav.create.error";
    }

    public interface Conversation {
        //alert messages
        String LoadMessagesFailed = "conversation_nav.load_messages_failed";
        String SendMessageFailed = "conversation_nav.send_message_failed";
        String StartConversationFailed = "conversation_nav.start_conversation_failed";
    }

    public interface Vote {
        String FetchVoteFailed = "votecomment_nav.fetch_vote_failed";
    }

    public interface Camera {
        String TakePhotoFailed = "camera_nav.take_photo_failed";
    }

    public interface Activation {
        //Alerts
        String InvalidCode = "instantiation.invalid_activation_code";
        String UserHasExpired = "instantiation.user_expired";
        String AlreadyActivated = "instantiation.already_activated";
        /**
         * Although the constant is named ActivationFailed, its key is "activation_assistance".
         * ActivateByCodeTask uses it for deserialization, event-database and access-check
         * failures, and uses the NoRetry variant below for an SSL failure.
         */
        String ActivationFailed = "instantiation.activation_assistance";
        String ActivationFailedNoRetry = "instantiation.activation_assistance_noretry";
        String ActivationWrongInformation = "instantiation.activation_wrong_information";
        String ReOpenActivatedEvent = "instantiation.reopen_activated_event";
        /**
         * ActivateByCodeTask uses this key for network I/O failures during activation and during
         * the access check. It is a different key from General.ServerNotReachable, which has the
         * same simple name.
         */
        String ServerNotReachable = "instantiation.activation_connectivity_problem";
        String UpdateYourApp = "instantiation.manifest_incompatibility";
        String NoEventsForMailFound = "instantiation.email_not_found";
        String QrCodeActivationTitle = "instantiation.scan.title";
        String QrCodeActivationText = "instantiation.scan.text";

        //Dialogs
        String ButtonOk = "instantiation.button.ok";
        String ButtonCancel = "instantiation.button.cancel";
    }

    public interface General {
        String Cancel = "general.cancel";
        String OK = "general.ok";
        String LaunchFailed = "general.startup_failed";
        String OperationFailed = "general.operation_failed";
        String DeletionFailed = "general.deletion_failed";
        /**
         * Has the same simple name as Activation.ServerNotReachable but resolves to
         * "general.network_expired". A static import of both groups makes an unqualified use
         * ambiguous.
         */
        String ServerNotReachable = "general.network_expired";
    }
}
