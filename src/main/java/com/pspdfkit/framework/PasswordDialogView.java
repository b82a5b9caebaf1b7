/*
 * Builds a password prompt from an inflated layout and forwards the user's choice to an optional
 * listener. A text watcher enables the sign button only while the trimmed input is non-empty. Sign
 * and cancel clicks call the listener's matching method and do nothing when no listener is set.
 * The field, text container and throbber views are exposed publicly for callers to use.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.pspdfkit.R;

public final class PasswordDialogView extends FrameLayout {
    public static final int defaultStyleAttr = R.attr.pspdf__sharingDialogStyle;
    public static final int defaultStyleRes = R.style.PSPDFKit_SharingDialog;

    /**
     * Interface through which events from this view are dispatched to the rest
     * of the system.
     */
    public interface PasswordDialogListener {
        /** Invoked when the user enters the password and presses the sign button. */
        void onPasswordEntered(@NonNull String password);

        /** Invoked when the user cancels the operation. */
        void onPasswordCanceled();
    }

    public TextInputEditText passwordField;
    public View textContainer;
    public View throbber;

    private TextView signButton;

    @Nullable
    private PasswordDialogListener listener;

    /**
     * Click handlers read this field at click time, so a replaced or cleared listener applies to
     * the next click.
     */
    public final void setListener(@Nullable final PasswordDialogListener listener) {
        this.listener = listener;
    }

    public PasswordDialogView(@NonNull Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.pspdf__signature_list_dialog, this, true);

        textContainer = rootView.findViewById(R.id.pspdf__signature_text_container);

        passwordField = rootView.findViewById(R.id.pspdf__signature_password_edittext);
        // The watcher uses signButton, which is assigned further down, so it relies on no text
        // change firing before that assignment.
        passwordField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty: "  " trims to length 0 and disables the
                // button.
                boolean passwordEmpty = s.toString().trim().length() == 0;
                if (passwordEmpty) {
                    signButton.setEnabled(false);
                } else {
                    signButton.setEnabled(true);
                }
            }
        });

        throbber = rootView.findViewById(R.id.pspdf__signature_throbber);

        signButton = (TextView) rootView.findViewById(R.id.pspdf__signature_sign_button);
        signButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The untrimmed text is passed on, so " abc " reaches the listener with its
                    // spaces.
                    listener.onPasswordEntered(passwordField.getText().toString());
                }
            }
        });

        View cancelButton = rootView.findViewById(R.id.pspdf__signature_sign_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // Cancel only notifies the listener; the view changes no state of its own.
                    listener.onPasswordCanceled();
                }
            }
        });
    }
}
