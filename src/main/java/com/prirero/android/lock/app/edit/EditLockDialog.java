/*
 * Dialog fragment that shows the edit-lock screen and hands its logic to an EditLockPresenter
 * built in onCreate from the shared lock repository. onCreateView inflates the layout, binds the
 * three password fields, subtitle and buttons, and wires the button listeners; onResume then asks
 * the presenter to load properties, and the presenter drives the screen through the
 * EditLockContract.View methods implemented here. OK sends the three typed values to the
 * presenter, while Cancel simply dismisses.
 */
package com.prirero.android.lock.app.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockType;

public class EditLockDialog extends DialogFragment implements EditLockContract.View {

    private Button okButton;
    private Button cancelButton;
    private TextInputEditText oldPasswordTextInputEditText;
    private TextInputEditText newPasswordTextInputEditText;
    private TextInputEditText newPasswordConfirmTextInputEditText;
    private TextInputLayout oldPasswordTextInputLayout;
    private TextInputLayout newPasswordTextInputLayout;
    private TextInputLayout newPasswordConfirmTextInputLayout;
    private TextView editLockSubtitleTextView;
    /**
     * Optional; stays null unless setOnDismissListener is called, which onDismiss checks before
     * notifying.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Created in onCreate, which runs before onCreateView wires the buttons and before onResume
     * loads properties, so both can use it.
     */
    private EditLockContract.UserActionListener userActionListener;
    /**
     * Button labels applied in onCreateView; this class never changes them, so these fixed texts
     * are what the buttons show.
     */
    private String okText = "OK";
    private String cancelText = "CANCEL";

    /**
     * Must run after onCreateView has found the buttons and fields; OK reads the current text of
     * all three fields and forwards it to the presenter without any checks here.
     */
    private void initListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordTextInputEditText.getText().toString();
                String newPassword = newPasswordTextInputEditText.getText().toString();
                String confirmNewPassword = newPasswordConfirmTextInputEditText.getText().toString();
                userActionListener.savePassword(oldPassword, newPassword, confirmNewPassword);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    public static EditLockDialog newInstance() {
        return new EditLockDialog();
    }

    /**
     * Every branch masks all three fields with PasswordTransformationMethod, so typed characters
     * are hidden whatever keyboard the lock type selects.
     */
    private void setKeyboardLayout(LockType lockType){
        switch (lockType){
            case PASSWORD:
                oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                break;
            // For PIN, only the new and confirm fields get a numeric keyboard; the old field keeps
            // the text password setup. TYPE_CLASS_NUMBER alone has no password variation, so the
            // transformation method is what hides the digits.
            case PIN:
                oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());


                newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                break;
            // Any other lock type falls back to the same text password setup as PASSWORD.
            default:
                oldPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                oldPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                newPasswordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;

        }

    }


    @Override
    public void clearErrors() {
        // Hides the soft keyboard via DeviceHelper, then for each layout turns error display off
        // and empties its message so no earlier error stays visible.
        DeviceHelper.hideKeyboard(getContext(), getView());
        oldPasswordTextInputLayout.setErrorEnabled(false);
        oldPasswordTextInputLayout.setError("");
        newPasswordTextInputLayout.setErrorEnabled(false);
        newPasswordTextInputLayout.setError("");
        newPasswordConfirmTextInputLayout.setErrorEnabled(false);
        newPasswordConfirmTextInputLayout.setError("");


    }

    @Override
    public void hide() {
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DialogFragment applies its style when the dialog is created, so setStyle has to be
        // called here, before that happens.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // The presenter gets this fragment as its view and the process-wide lock repository, so
        // the cached settings are shared across dialog instances.
        userActionListener = new EditLockPresenter(Injection.provideLockDataRepository(), this);

    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.edit_app_lock_dialog, container, false);

        // The show methods and listeners use these fields, so they only work once onCreateView has
        // run and assigned them.
        oldPasswordTextInputLayout = (TextInputLayout) root.findViewById(R.id.oldPasswordTextInputLayout);
        newPasswordTextInputLayout = (TextInputLayout) root.findViewById(R.id.newPasswordTextInputLayout);
        newPasswordConfirmTextInputLayout = (TextInputLayout) root.findViewById(R.id.newPasswordConfirmTextInputLayout);
        oldPasswordTextInputEditText = (TextInputEditText) root.findViewById(R.id.oldPasswordTextInputEditText);
        newPasswordTextInputEditText = (TextInputEditText) root.findViewById(R.id.newPasswordTextInputEditText);
        newPasswordConfirmTextInputEditText = (TextInputEditText) root.findViewById(R.id.newPasswordConfirmTextInputEditText);
        editLockSubtitleTextView = (TextView) root.findViewById(R.id.edit_lock_subtitle);
        okButton = (Button) root.findViewById(R.id.ok);
        cancelButton = (Button) root.findViewById(R.id.cancel);

        okButton.setText(okText);
        cancelButton.setText(cancelText);

        // Attached after the fields are bound, since the OK handler reads them when clicked.
        initListener();

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class handles the dismissal first; the listener is then given getDialog()
        // rather than the dialog argument.
        super.onDismiss(dialog);
        // The listener is only notified if setOnDismissListener was called before the dialog
        // was dismissed.
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so titles, hints and keyboard type are reapplied each time the
        // dialog comes back; with the repository's settings cache, repeat loads skip re-reading
        // the asset.
        userActionListener.loadProperties();
    }

    @Override
    public void setOnDismissListener(@NonNull DialogInterface.OnDismissListener dismissListener) {
        // Rejects null with a message; a later call replaces the previous listener.
        this.dismissListener = Preconditions.checkNotNull(dismissListener, "OnDismissListener is NULL!");
    }

    @Override
    public void showConfirmNewPasswordHint(String confirmNewPasswordHint) {
        newPasswordConfirmTextInputLayout.setHint(confirmNewPasswordHint);
    }

    @Override
    public void showError(LockFieldType lockFieldType, String errorMessage) {

        // A field type not listed here leaves every field unchanged.
        switch (lockFieldType){
            case OLD_PASSWORD:
                oldPasswordTextInputLayout.setErrorEnabled(true);
                oldPasswordTextInputLayout.setError(errorMessage);
                break;
            case PASSWORD:
                newPasswordTextInputLayout.setErrorEnabled(true);
                newPasswordTextInputLayout.setError(errorMessage);
                break;
            case CONFIRM_PASSWORD:
                newPasswordConfirmTextInputLayout.setErrorEnabled(true);
                newPasswordConfirmTextInputLayout.setError(errorMessage);
                break;
        }

    }

    @Override
    public void showKeyboard(LockType lockType) {
        // The lock type chooses input type and masking for all three fields at once.
        setKeyboardLayout(lockType);
    }

    @Override
    public void showNewPasswordHint(String newPasswordHint) {
        newPasswordTextInputLayout.setHint(newPasswordHint);
    }

    @Override
    public void showOldPasswordHint(String oldPasswordHint) {
        oldPasswordTextInputLayout.setHint(oldPasswordHint);
    }

    @Override
    public void showSubtitle(String subtitle) {
        editLockSubtitleTextView.setText(subtitle);
    }

    @Override
    public void showTitle(String title) {
        // getDialog() is only non-null once the dialog has been created, so this relies on being
        // called after that, as the onResume property load is.
        getDialog().setTitle(title);
    }

    @Override
    public void showToastMessage(String message) {
        // Shown briefly with the fragment's context; this needs the fragment to be attached, as
        // getContext() is null otherwise.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
