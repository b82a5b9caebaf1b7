/*
 * Base alert dialog that shows a title and message from its arguments, with buttons added by an
 * overridable hook. showSelf stores the title and message as arguments, then waits for AppHelper
 * to report a visible activity before showing itself. The tag is built from getDialogPrefixName
 * and the instance's hash code. Subclasses override onBuilderConstructed for other buttons and
 * getDialogPrefixName for the tag.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;

public class SimpleDialog extends DialogFragment {
	
    protected TrHelper trHelper = TrHelper.getInstance();
    /**
     * Shared no-op click handler; the alert dialog still closes itself after the button is
     * clicked.
     */
    protected final DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // just dismiss
        }
    };

    public String geMessage() {
        return getArguments().getString("message");
    }

    public String geTitle() {
        return getArguments().getString("title");
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * The default adds a single OK button; subclasses replace this to set their own buttons.
     */
    protected void onBuilderConstructed(AlertDialog.Builder builder) {
        builder.setPositiveButton(trHelper.findBundled("general.ok"), emptyListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(geTitle())
                .setMessage(geMessage());

        // Called after the title and message are set, so subclasses only need to add buttons.
        onBuilderConstructed(builder);

        return builder.create();
    }

    public void showSelf(final String title, final String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        setArguments(args);

        // Showing is deferred until a fragment manager from a visible activity is available.
        AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
            @Override
            public void onAppVisible(final FragmentManager fragmentManager) {
                // The tag reads "simple_dialog_" followed by the hash code, so separate instances
                // get separate tags.
                show(fragmentManager, getDialogPrefixName() + "_" + hashCode());
            }
        });
    }

    @NonNull
    protected String getDialogPrefixName() {
        return "simple_dialog";
    }
}
