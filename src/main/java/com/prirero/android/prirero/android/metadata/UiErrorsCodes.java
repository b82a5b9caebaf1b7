/*
 * Numeric UI error codes, held as int constants in nested interfaces grouped by subsystem, giving
 * each failure a number to go with the message keys in TranslationKeys. Most groups take their own
 * block of values: short-code and email activation in the 1100s, node activation from 1140 to
 * 1176, database from 1200, account from 1700 and the Interpreter groups from 2000. Across the
 * file no two constants share a value, so a code alone identifies its failure. Interpreter nests
 * its own Node and Ds, whose simple names repeat the top-level Node and Ds, so references must be
 * fully qualified.
 */
package com.prirero.android.prirero.android.metadata;

public interface UiErrorsCodes {

    /**
     * Interpreter codes sit in the 2000s, apart from the 1000s used by every other group.
     */
    public interface Interpreter {
        public interface Node {
            int InvalidIdentifier = 2100;
            int InvalidActCode = 2101;
            int InconsistentAccountState = 2102;
            int ManifestIncompatibility = 2103;
            int UserCanceled = 2104;
            int InvalidPaxData = 2105;
            /**
             * Jumps from 2105 to 2111; no constant in the file uses 2106 to 2110.
             */
            int UserExpired = 2111;
        }

        public interface Ds {
            int EventCollision = 2000;
            int NoEvent = 2001;
            int EmailNotFound = 2002;
            int EventInactive = 2003;
        }
    }

    public interface SpotMan {
        int MalformedRowData = 1580;
    }

    /**
     * Activation payload handling uses 1100 and 1102-1104, short-code lookup uses 1105 and
     * 1110-1119, and email requests use 1120 and 1130-1137. Declaration order does not follow
     * value order, so check for a free number by value before adding one.
     */
    public interface Ds {
        int RequestActCodesByEmailUnknownAppError = 1120;

        int ShortCodeLookupTimeOut = 1111;
        int ShortCodeLookupServerDown = 1112;
        int ShortCodeLookupInternalServerError = 1113;
        int ShortCodeLookupEventCollision = 1114;
        int ShortCodeLookupWrongActivationCode = 1115;
        int ShortCodeLookupRequestExpired = 1116;
        int ShortCodeLookupErrorDomain = 1117;
        int ShortCodeLookupNoEvent = 1118;
        int ShortCodeLookupEventInactive = 1119;
        int ShortCodeLookupUnknownAppFailure = 1105;
        int ShortCodeLookupUnknownServerFailure = 1110;

        int RequestActCodesByEmailTimeOut = 1130;
        int RequestActCodesByEmailInternalServerError = 1131;
        int RequestActCodesByEmailServerDown = 1133;
        int RequestActCodesByEmailNotFound = 1134;
        int RequestActCodesByEmailIncorrectEmail = 1135;
        int RequestActCodesByEmailRequestExpired = 1136;
        int RequestActCodesByEmailUnknownServerError = 1132;
        int RequestActCodesByEmailErrorDomain = 1137;

        int RequestActivationSerializationFailed = 1102;
        int ResponseActivationDeserializationFailed = 1103;
        int ResponseActivationInvalidData = 1104;
        int ActCodeTooShort = 1100;
    }

    /**
     * ActivateByCodeTask raises these as UiErrorsCodes.Node for SSL, I/O, deserialization and
     * access-check failures. The unknown-app code 1140 sits apart from the 1150-1176 run, and
     * 1164-1169 are unused.
     */
    public interface Node {
        int ActivationWrongInformationError = 1175;
        int ActivationUserExpiredError = 1176;
        int ActivationAccessCheckError = 1174;
        int ActivationAccessRestricted = 1173;
        int ActivationInvalidSSLError = 1172;
        int ActivationUserCanceledError = 1171;
        int ActivationErrorDomain = 1170;
        int ActivationInvalidPinCode = 1161;
        int ActivationInvalidPinCodeLimitReached = 1163;
        int ActivationRequestLimitReached = 1162;
        int ActivationAccessCheckDeserializationFailed = 1160;
        int ActivationInternalServerError = 1158;
        int ActivationRequestExpired = 1159;
        int ActivationDeserializationFailed = 1155;
        int ActivationServerDown = 1157;
        int ActivationTimeOut = 1156;
        int ActivationFailedWithUnknownServerFailure = 1154;
        int ActivationFailedWithInconsistentAccountState = 1153;
        int ActivationFailedWithUnknownAppFailure = 1140;
        int ActivationFailedWithInvalidIdentifier = 1152;
        int ActivationResponseManifestError = 1151;
        int ActivationInvalidActCode = 1150;
    }

    /**
     * Unknown app failure is 1184. The other loading-request outcomes run from 1190 to 1195.
     */
    public interface Kickback {
        int ResponseDeserializationFailed = 1180;
        int LocalFetchingFailed = 1181;
        int SaveFailed = 1182;
        int SerializationFailed = 1183;
        int LoadingRequestUnknownAppFailure = 1184;
        int LoadingRequestUnknownServerFailure = 1190;
        int LoadingRequestNodeDown = 1191;
        int LoadingRequestInternalServerError = 1192;
        int LoadingRequestTimeOut = 1193;
        int LoadingRequestRequestExpired = 1194;
        int LoadingRequestErrorDomain = 1195;
    }

    /**
     * 1205 and 1206 are unused. ActivateByCodeTask raises CreateEventDbFailed when the event
     * database cannot be opened.
     */
    public interface Db {
        int DeleteEventDbRequestFailed = 1200;
        int StartCouchDBFailed = 1201;
        int InitializeCouchDbFailed = 1202;
        int CreatePrireRoDbFailed = 1203;
        int CreateEventDbFailed = 1204;
        int OperationFailed = 1207;
    }

    public interface MeDoc {
        int DeserializationFailed = 1220;
        int RequestFailed = 1221;
        int UpdaterFetchDeserializationFailed = 1222;
        int UpdaterFetchRequestFailed = 1223;
        int UpdaterSaveErrorSerializing = 1224;
        int UpdaterSaveDeserializationFailed = 1225;
        int UpdaterSaveRequestFailed = 1226;
    }

    public interface Camera {
        int CapturingImageFailed = 1240;
        int LoadingLibraryFailed = 1241;
    }

    public interface Meeting {
        int CreationFailed = 1260;
    }

    public interface Conversation {
        int FetchNewMessageFailed = 1280;
        int CreateConversationFailed = 1281;
        int CreateNewMessageFailed = 1282;
        int NoConversationId = 1283;
    }

    public interface Note {
        int DeletingFailed = 1300;
    }

    public interface Vote {
        int FetchVoteDocFailed = 1320;
    }

    public interface Theme {
        int DeserializationFailed = 1340;
        int LoadingFailed = 1341;
    }

    public interface Storage {
        int OperationFailed = 1380;
        int CachingFailed = 1381;
    }

    /**
     * Values are not contiguous: 1400, 1404, 1500, 1502 and 1504, then 1520 and 1521.
     * ActivateByCodeTask uses HTTPTimeOut when the event-access check times out.
     */
    public interface Network {
        int BadRequest = 1400;
        int FileNotFound = 1404;
        int InternalServerError = 1500;
        int ServerDown = 1502;
        int HTTPTimeOut = 1504;
        int RequestExpired = 1520;
        int RequestErrorDomain = 1521;
    }

    /**
     * Declared after Network but numbered 1480-1481. That falls in the gap between Network's 1404
     * and 1500, as does Comment's 1460.
     */
    public interface EventsList {
        int ReActivateEventError = 1480;
        int ReActivateEventAccessDbError = 1481;
    }

    public interface Comment {
        int SaveFailed = 1460;
    }

    /**
     * Raw and typed variants interleave: raw codes are the even values 1540-1544 and typed codes
     * the odd values 1541-1545. Each raw and typed pair covers the same stage: loading, processing
     * or error handling.
     */
    public interface DataSource {
        int RawSourceLoadingError = 1540;
        int RawSourceProcessingError = 1542;
        int RawSourceErrorHandlingError = 1544;

        int TypedSourceLoadingError = 1541;
        int TypedSourceProcessingError = 1543;
        int TypedSourceErrorHandlingError = 1545;
    }

    /**
     * The constant UnknownError (1600) has the same name as its enclosing interface, so it is
     * written UnknownError.UnknownError.
     */
    public interface UnknownError {
        int ActivationError = 1601;
        int InitialReplicationError = 1602;
        int UnknownError = 1600;

    }


    /**
     * Codes 1703-1705 match the TPL keys in TranslationKeys.Account by name, and 1701, 1702 and
     * 1707 match the email keys, but no code links a number to its key.
     */
    public interface AccountError {
        int EmailExpiredError = 1700;
        int EmailInvitationsFailedError = 1701;
        int EmailTokenRequestFailedError = 1702;
        int TPLInvitationsFailedError = 1703;
        int TPLInvitationsUnauthorizedError = 1704;
        int TPLInvitationsLoginFailedError = 1705;
        int AccountUnknownError = 1706;
        int EmailUnknownError = 1707;
    }

    public interface ActivationConfError {
        int LoginConfFailedError = 1720;
        int LoginConfFallBackFailedError = 1721;
    }
}
