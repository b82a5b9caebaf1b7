/*
 * Settings preference that owns the lock-code dialog and acts as the view for an
 * EditLockPresenter. It passes OK input to the presenter, relays errors and hiding to the dialog,
 * and shows toasts itself. The presenter is built in a field initializer and, while it is being
 * constructed, may set the keyboard and alert flags, which initDialog then copies into the
 * dialog's arguments.
 */
package com.prirero.android.lock.event.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.preference.DialogPreference;

import com.prirero.android.R;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.event.data.Injection;

public class EditLockCodePreference extends DialogPreference implements EditLockContract.View {

    private EditLockCodeDialog editLockCodeDialog;
    /**
     * Field initializers run after super(context, attrs) and before the constructor body, so the
     * presenter's calls to showDigitKeyboard and showAppLockAlert land before initDialog reads the
     * flags.
     */
    private EditLockContract.UserActionListener userActionListener = new EditLockPresenter(Injection.provideLockDataRepository(), this);
    /**
     * These two flags have no initializers, so the values the presenter sets above are not reset
     * to false.
     */
    private boolean showDigitKeyboard;
    private boolean showAppLockAlert;

    public EditLockCodePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.edit_lock_code_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);

        initDialog();

    }

    private void initDialog() {
        editLockCodeDialog = new EditLockCodeDialog();

        Bundle args = new Bundle();
        // The flags are copied once here; calling showDigitKeyboard or showAppLockAlert later
        // doesn't change the bundle.
        args.putString(EditLockCodeDialog.KEY_ARG, getKey());
        args.putBoolean(EditLockCodeDialog.SHOW_DIGIT_KEYBOARD_ARG, showDigitKeyboard);
        args.putBoolean(EditLockCodeDialog.SHOW_APP_LOCK_ALERT_ARG, showAppLockAlert);
        editLockCodeDialog.setArguments(args);
    }

    public void clearErrors() {
        editLockCodeDialog.clearErrors();
    }

    /**
     * Returns the {@link EditLockCodeDialog} of this preference.
     */
    public EditLockCodeDialog getDialog() {
        return editLockCodeDialog;
    }

    public void hide() {
        editLockCodeDialog.dismiss();
    }

    public void onOkPressed(String oldPassword, String password, String confirmPassword) {
        userActionListener.savePassword(oldPassword, password, confirmPassword);
    }

    public void showAppLockAlert() {
        showAppLockAlert = true;
    }

    public void showDigitKeyboard() {
        showDigitKeyboard = true;
    }

    public void showError(LockFieldType field, String error) {
        editLockCodeDialog.showError(field, error);
    }

    public void showToastMessage(final String message) {
        // Posting to the main looper lets this be called from any thread, such as the one
        // delivering the save callback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
