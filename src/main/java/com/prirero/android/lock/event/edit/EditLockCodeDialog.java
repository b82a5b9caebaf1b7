/*
 * Preference dialog for changing the event lock code. It shows old, new and confirm fields, or
 * only an alert when an app lock is set; arguments from the preference pick the keyboard and alert
 * mode when the view is bound. On OK, onDismiss reads the fields and passes them to the
 * preference, whose presenter validates them. A failed rule calls showError, which re-shows the
 * dialog and makes onDismiss skip the base dismissal, so the errors stay visible.
 */
package com.prirero.android.lock.event.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockFieldType;

public class EditLockCodeDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

    /**
     * Translation keys, looked up through TrHelper.
     */
    private static final String PASSWORD_OLD_HINT_TEXT = "event_lock.label.old_password";
    private static final String PASSWORD_NEW_HINT_TEXT = "event_lock.label.new_password";
    private static final String PASSWORD_CONFIRM_HINT_TEXT = "event_lock.label.confirm_new_password";
    private static final String SUBTITLE_TEXT = "event_lock.label.subtitle";
    /**
     * Set directly as the subtitle, without translation.
     */
    private static final String APP_LOCK_ENABLED_ERROR_MSG = "App lock is set, event lock is disabled";
    public static final String KEY_ARG = "key";
    public static final String SHOW_DIGIT_KEYBOARD_ARG = "showDigitKeyboard";
    public static final String SHOW_APP_LOCK_ALERT_ARG = "showAppLockAlert";

    private boolean showDigitKeyboard;
    private boolean showAppLockAlert;
    private TextInputLayout oldPasswordTextInputLayout;
    private TextInputLayout newPasswordTextInputLayout;
    private TextInputLayout newPasswordConfirmTextInputLayout;

    private TextInputEditText oldPasswordTextInputEditText;
    private TextInputEditText newPasswordTextInputEditText;
    private TextInputEditText newPasswordConfirmTextInputEditText;
    private TextView editLockSubtitleTextView;
    /**
     * Set by onClick before the dialog is dismissed and read in onDismiss; reset to
     * BUTTON_NEGATIVE once the OK path has run.
     */
    private int whichButtonClicked;
    /**
     * Set in onDismiss. showError re-shows it only when it is non-null, so errors raised before
     * the first dismissal reopen nothing.
     */
    private AlertDialog alertDialog;
    /**
     * Set when showError runs, so onDismiss keeps the dialog open to show the errors.
     */
    private boolean errorShown;

    /**
     * Fills the hints and subtitle from TrHelper, so it must run after onBindDialogView has looked
     * up the views.
     */
    private void setI18NTranslations() {

        TrHelper trHelper = TrHelper.getInstance();
        oldPasswordTextInputLayout.setHint(trHelper.find(PASSWORD_OLD_HINT_TEXT));
        newPasswordTextInputLayout.setHint(trHelper.find(PASSWORD_NEW_HINT_TEXT));
        newPasswordConfirmTextInputLayout.setHint(trHelper.find(PASSWORD_CONFIRM_HINT_TEXT));

        editLockSubtitleTextView.setText(TrHelper.getInstance().find(SUBTITLE_TEXT));
    }

    private void showAppLockAlert() {
        if (showAppLockAlert) {
            // Hides all three fields so only the alert text shows; onDismiss also skips the save
            // in this mode.
            oldPasswordTextInputLayout.setVisibility(View.GONE);
            newPasswordTextInputLayout.setVisibility(View.GONE);
            newPasswordConfirmTextInputLayout.setVisibility(View.GONE);

            editLockSubtitleTextView.setText(APP_LOCK_ENABLED_ERROR_MSG);
        }
    }

    private void useDigitKeyboard() {
        // The old-code field keeps a text password keyboard in both modes; only the new and
        // confirm fields switch to digits.
        if (showDigitKeyboard) {
            oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // TYPE_CLASS_NUMBER has no password variation, so the transformation method is what
            // masks the digits.
            newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void clearErrors() {
        // Disabling the error also removes the space the layout reserves for the message.
        oldPasswordTextInputLayout.setErrorEnabled(false);
        oldPasswordTextInputLayout.setError("");

        newPasswordTextInputLayout.setErrorEnabled(false);
        newPasswordTextInputLayout.setError("");

        newPasswordConfirmTextInputLayout.setErrorEnabled(false);
        newPasswordConfirmTextInputLayout.setError("");
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return getPreference();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Reads the flags that the preference put into the arguments bundle; a missing key yields
        // false.
        showDigitKeyboard = getArguments().getBoolean(SHOW_DIGIT_KEYBOARD_ARG);
        showAppLockAlert = getArguments().getBoolean(SHOW_APP_LOCK_ALERT_ARG);

        oldPasswordTextInputLayout = view.findViewById(R.id.oldPasswordTextInputLayout);
        newPasswordTextInputLayout = view.findViewById(R.id.newPasswordTextInputLayout);
        newPasswordConfirmTextInputLayout = view.findViewById(R.id.newPasswordConfirmTextInputLayout);

        oldPasswordTextInputEditText = view.findViewById(R.id.oldPasswordTextInputEditText);
        newPasswordTextInputEditText = view.findViewById(R.id.newPasswordTextInputEditText);
        newPasswordConfirmTextInputEditText = view.findViewById(R.id.newPasswordConfirmTextInputEditText);

        editLockSubtitleTextView = view.findViewById(R.id.event_lock_subtitle);

        // Order matters: showAppLockAlert runs after setI18NTranslations, so its message replaces
        // the translated subtitle.
        setI18NTranslations();
        useDigitKeyboard();
        showAppLockAlert();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Only records the button; the save itself waits for onDismiss.
        whichButtonClicked = which;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // The entered values are handled in onDismiss
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Stored so that showError, called back during onOkPressed below, can re-show this dialog.
        alertDialog = ((AlertDialog) dialog);
        errorShown = false;

        if (!showAppLockAlert && whichButtonClicked == Dialog.BUTTON_POSITIVE) {
            String oldPassword = oldPasswordTextInputEditText.getText().toString();
            String password = newPasswordTextInputEditText.getText().toString();
            String confirmPassword = newPasswordConfirmTextInputEditText.getText().toString();

            // Reset before validation so that a later dismissal of the re-shown dialog, for
            // example with the back key, isn't treated as another OK.
            whichButtonClicked = Dialog.BUTTON_NEGATIVE;
            ((EditLockCodePreference) getPreference()).onOkPressed(oldPassword, password, confirmPassword);
        }
        // The preference is notified before the base dismiss runs, so validation can call
        // showError while the dialog reference is set. The base dismiss is skipped when an
        // error was shown, so the dialog stays open.
        if (!errorShown) {
            super.onDismiss(dialog);
        }
    }

    /**
     * Marks the field's layout with the message. Then, if onDismiss has stored the dialog, it sets
     * errorShown and shows the dialog again. PASSWORD can be hit several times in one validation;
     * each setError replaces the previous text, so the last message wins.
     */
    public void showError(LockFieldType field, String error) {
        switch (field) {
            case OLD_PASSWORD:
                oldPasswordTextInputLayout.setErrorEnabled(true);
                oldPasswordTextInputLayout.setError(error);
                break;
            case PASSWORD:
                newPasswordTextInputLayout.setErrorEnabled(true);
                newPasswordTextInputLayout.setError(error);
                break;
            case CONFIRM_PASSWORD:
                newPasswordConfirmTextInputLayout.setErrorEnabled(true);
                newPasswordConfirmTextInputLayout.setError(error);
                break;
        }

        if (alertDialog != null) {
            errorShown = true;
            alertDialog.show();
        }
    }
}
