/*
 * Shows a dialog that offers to email a reset for the app lock, acting as the view half of a
 * contract whose other half is a ResetLockContract.UserActionListener. onCreate records the parent
 * fragment and builds a ResetLockPresenter unless a listener was set beforehand. onCreateView
 * inflates the layout, writes the button captions and wires the clicks. onResume asks the listener
 * to load the user document and the dialog texts, which come back through showTitleText and
 * showMessageText. The OK button hands control to the listener's sendResetEmail, which calls back
 * into hide and showToastMessage.
 */
package com.prirero.android.lock.app.reset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.app.data.Injection;

public class ResetLockDialog extends DialogFragment implements ResetLockContract.View {

    private Button cancelButton;

    /**
     * Written onto the cancel button by initText; nothing in this class changes it, so the caption
     * is fixed rather than translated like the title and message.
     */
    private String cancelText = "CANCEL";

    private Button okButton;

    private String okText = "OK";

    private TextView messageTextView;

    /** The fragment that showed this dialog; a dismissed dialog no longer knows its parent. */
    private Fragment parentFragment;

    private ResetLockContract.UserActionListener userActionListener;

    /**
     * Needs the buttons found in onCreateView first. OK delegates to the listener, which decides
     * whether mail is sent; Cancel only closes the dialog and never contacts the listener.
     */
    private void initListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userActionListener.sendResetEmail();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initText() {
        okButton.setText(okText);
        cancelButton.setText(cancelText);

    }

    public static ResetLockDialog newInstance() {
        return new ResetLockDialog();
    }

    @Override
    public void hide() {
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read while the dialog is attached; showToastMessage goes through this fragment's
        // activity instead of asking the dialog for its own.
        parentFragment = getParentFragment();
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // A listener injected through setUserActionListener before onCreate is kept; otherwise the
        // presenter is built here with this dialog as its view.
        if(userActionListener == null)
        userActionListener = new ResetLockPresenter(this, Injection.provideDocumentRepository());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.reset_app_lock_dialog, container, false);
        messageTextView = (TextView) root.findViewById(R.id.app_lock_message);
        okButton = (Button) root.findViewById(R.id.ok);
        cancelButton = (Button) root.findViewById(R.id.cancel);
        initText();
        initListener();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both loads run on every resume, so the email accounts and texts are fetched again
        // whenever the dialog returns to the foreground.
        userActionListener.loadUserDocument();
        userActionListener.loadViewText();
    }

    @VisibleForTesting
    public void setUserActionListener(ResetLockContract.UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    @Override
    public void showMessageText(String message) {
        messageTextView.setText(message);
    }

    @Override
    public void showTitleText(String text) {
        // The title goes on the dialog window rather than on a view in the inflated layout.
        getDialog().setTitle(text);
    }

    @Override
    public void showToastMessage(final String message) {
        // When the parent has no activity the toast is dropped silently. The toast is built with
        // the application context, so it does not depend on this dialog still being shown after
        // hide().
        if(parentFragment.getActivity() != null) {
            parentFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
