/*
 * Gives REST-calling tasks shared error routing and response validation. onError unwraps one
 * ExecutionException and sends a BackEndException to onServiceError, which shows an error dialog
 * and logs it unless logging was disabled; any other Throwable goes to onWorkflowError, which only
 * logs. validate turns a failed node reply into a BackEndException, letting a body error_code take
 * precedence over the HTTP status. BackEndException carries the UI error code, the message key and
 * an optional title used by the dialog. Because it extends IOException, it passes through code
 * that declares or catches IOException.
 */
package com.prirero.android.tasks;

import androidx.annotation.CallSuper;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.helpers.ErrorUiNotifier;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.Response;

import timber.log.Timber;

public abstract class BackEndTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = "BackEndTask";

    /**
     * Read only in onServiceError, where it suppresses the log line; notifyError still shows the
     * dialog.
     */
    private boolean reportServerError = true;

    /**
     * Disable the logging of error when it occurs.
     * Should be called before the execution of the task.
     */
    protected void disableLogging() {
        reportServerError = false;
    }

    protected void notifyError(BackEndException e) {
        // The title is null unless the exception was built with the three-string constructor.
        ErrorUiNotifier.showDialog(e.getUiErrorCode(), e.getErrorMessageKey(), e.getLocalizedMessageTitle());
    }

    @Override
    protected void onError(Throwable e) {
        // Only one level is unwrapped, so a BackEndException nested deeper is handled as a
        // workflow error.
        if (e instanceof ExecutionException) {
            e = e.getCause();
        }
        if (e instanceof BackEndException) {
            onServiceError((BackEndException) e);
        } else {
            onWorkflowError(e);
        }
    }

    @CallSuper
    protected void onServiceError(BackEndException e) {
        notifyError(e);

        if (reportServerError) {
            Timber.e("An error at communicating to REST service: ", e);
        }
    }

    @CallSuper
    protected void onWorkflowError(Throwable e) {
        Timber.e(e);
    }

    /**
     * Does nothing for a 2xx reply and otherwise always throws; nodeInfo is used only to log its
     * activation code, and responseString must be the already-read body because the reply stream
     * can't supply it again.
     */
    protected void validate(String responseString, Response response, NodeInfo nodeInfo) throws BackEndException {
        if (!response.isSuccessful()) {
            int httpStatusCode = response.code();
            Timber.e("Error at activation on node:  code: " + nodeInfo.getActivationCode() + ", status code: " + httpStatusCode + ", status message : " + response.message());

            ServiceErrorInfo errorInfo = ServiceErrorInfo.fromErrorResponse(responseString);

            Integer errorCode = errorInfo.getErrorCode();

            if (errorCode != null) {
                Timber.e("Error from Node. 'error_code' = " + errorCode + ", text = " + errorInfo.getErrorText());
                // Node codes map to UI codes, e.g. 2111 gives 1176 "instantiation.user_expired",
                // and 2100 gives 1152, the same as a bare 401. Code 2105 and any unlisted code
                // keep their value, e.g. 2200 gives BackEndException(2200,
                // "instantiation.activation_assistance").
                switch (errorCode) {
                    case 2100:
                        // invalid activation code
                        throw new BackEndException(1152, "instantiation.invalid_activation_code");
                    case 2101:
                        throw new BackEndException(1150, "instantiation.invalid_activation_code");
                    case 2102:
                        throw new BackEndException(1153, "instantiation.activation_assistance_noretry");
                    case 2103:
                        // app manifest error
                        throw new BackEndException(1151, "instantiation.manifest_incompatibility");
                    case 2104:
                        throw new BackEndException(1171, "instantiation.invalid_activation_code");
                    case 2105:
                        // Activation data does not match the app
                        throw new BackEndException(2105, "instantiation.activation_wrong_information");

                    case 2111:
                        // Activation code is valid, but expired.
                        throw new BackEndException(1176, "instantiation.user_expired");

                    default:
                        throw new BackEndException(errorCode, "instantiation.activation_assistance");
                }
            } else {
                // Used only when the body has no error_code; 405 and 412 both give 1151, and any
                // unlisted status, e.g. 503, gives 1154.
                switch (httpStatusCode) {
                    case 401:
                        // Unauthorized
                        throw new BackEndException(1152, "instantiation.invalid_activation_code");
                    case 400:
                        // BadRequest
                        throw new BackEndException(1150, "instantiation.invalid_activation_code");
                    case 405:
                    case 412:
                        // MethodNotAllowed / PreconditionFailed
                        throw new BackEndException(1151, "instantiation.manifest_incompatibility");
                    case 500:
                        // InternalServerError
                        throw new BackEndException(1158, "instantiation.activation_assistance");
                    case 502:
                        // BadGateway
                        throw new BackEndException(1157, "instantiation.activation_assistance");
                    case 504:
                        // timeout
                        throw new BackEndException(1156, "instantiation.activation_assistance");
                    default:
                        throw new BackEndException(1154, "instantiation.activation_assistance");
                }
            }
        }
    }

    /**
     * Extends IOException, so a catch (IOException) block around validate also catches it.
     */
    public static class BackEndException extends IOException {

        private static final long serialVersionUID = 3720441522555284487L;

        private final int uiErrorCode;
        private final String errorMessageKey;
        /**
         * Not final because only the three-string constructor sets it; it stays null otherwise.
         */
        private String localizedMessageTitle;

        public BackEndException(int uiErrorCode, String errorMessageKey) {
            super(toLogMessage(uiErrorCode, errorMessageKey));
            this.uiErrorCode = uiErrorCode;
            this.errorMessageKey = errorMessageKey;
        }

        /**
         * The title comes second here and the message key third, whereas the two-argument form
         * takes the key second.
         */
        public BackEndException(int uiErrorCode, String localizedMessageTitle, String errorMessageKey) {
            this(uiErrorCode, errorMessageKey);
            this.localizedMessageTitle = localizedMessageTitle;
        }

        /**
         * Keeps the underlying cause, e.g. the connectivity IOException, and leaves the title
         * null.
         */
        public BackEndException(int uiErrorCode, String errorMessageKey, Throwable throwable) {
            super(toLogMessage(uiErrorCode, errorMessageKey), throwable);
            this.uiErrorCode = uiErrorCode;
            this.errorMessageKey = errorMessageKey;
        }

        /**
         * Builds the exception message, e.g. (1136,
         * "instantiation.activation_connectivity_problem") gives "1136;
         * instantiation.activation_connectivity_problem".
         */
        private static String toLogMessage(int uiErrorCode, String errorMessageKey) {
            return uiErrorCode + "; " + errorMessageKey;
        }

        public String getErrorMessageKey() {
            return errorMessageKey;
        }

        public String getLocalizedMessageTitle() {
            return localizedMessageTitle;
        }

        public int getUiErrorCode() {
            return uiErrorCode;
        }
    }
}
