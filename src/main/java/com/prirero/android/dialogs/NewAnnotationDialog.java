/*
 * Edits annotation text in a scrollable editor inside an alert dialog and reports edits, OK,
 * Cancel and dismissal to one listener. onCreateDialog reads the title, hint and initial text from
 * the arguments and fills the editor. It then asks getDialogBuilder for the builder, a hook that
 * subclasses override to change the buttons. The listener is a plain field set through
 * setNewAnnotationListener, and each callback checks that it is non-null. It must therefore be set
 * before the user types, presses a button or the dialog closes.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;

public class NewAnnotationDialog extends DialogFragment {
    public static final String ANNOTATION_TITLE_ARG = "ANNOTATION_TITLE_ARG";
    public static final String ANNOTATION_HINT_ARG = "ANNOTATION_HINT_ARG";
    public static final String ANNOTATION_TEXT_ARG = "ANNOTATION_TEXT_ARG";

    /**
     * Not saved in the arguments; retaining the instance keeps it across configuration changes.
     */
    private NewAnnotationDialogListener annotationDialogListener;
    private String annotationTitleArg;
    private String annotationHintArg;
    private String annotationTextArg;

    /**
     * Wraps the editor in a full-size scroll view, attaches the text watcher and adds OK and
     * Cancel. Subclasses call this and then replace buttons on the returned builder.
     */
    protected AlertDialog.Builder getDialogBuilder(final FastRenderingEditText annotationContentView) {
        ScrollView scrollView = new ScrollView(getActivity());
        ViewGroup.LayoutParams svlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(svlp);
        // The editor becomes the scroll view's only child, so long text scrolls instead of growing
        // the dialog.
        scrollView.addView(annotationContentView);
        // Each edit after the watcher is attached passes the full current text, not just the
        // changed range, to the listener.
        annotationContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                Preconditions.checkNotNull(annotationDialogListener, "NewAnnotationListener is NULL!");
                annotationDialogListener.onTextChanged(charSequence.toString());
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // nothing
            }

        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(annotationTitleArg)
                .setView(scrollView)
                .setPositiveButton(TrHelper.getInstance().find("general.ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Preconditions.checkNotNull(annotationDialogListener, "NewAnnotationListener is NULL!");
                        // Reads the editor text at click time, so the latest edit is the one
                        // reported.
                        annotationDialogListener.onOkButton(annotationContentView.getText().toString());
                    }
                })
                .setNeutralButton(TrHelper.getInstance().find("general.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        Preconditions.checkNotNull(annotationDialogListener, "NewAnnotationListener is NULL!");
                        annotationDialogListener.onCancelButton();
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the listener and argument fields across configuration changes.
        setRetainInstance(true);

        // getArguments() must be non-null; a missing key yields a null title, hint or text.
        annotationTitleArg = getArguments().getString(ANNOTATION_TITLE_ARG);
        annotationHintArg = getArguments().getString(ANNOTATION_HINT_ARG);
        annotationTextArg = getArguments().getString(ANNOTATION_TEXT_ARG);

        final FastRenderingEditText annotationContentView = new FastRenderingEditText(getActivity(), null);

        annotationContentView.setHint(annotationHintArg);
        // Set before getDialogBuilder attaches the watcher, so the listener sees no change for the
        // initial text.
        annotationContentView.setText(annotationTextArg);

        return getDialogBuilder(annotationContentView)
                                .create();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the view teardown of a retained dialog from
        // dismissing it during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Runs on every dismissal, including after OK or Cancel, and before the fragment's own
        // dismiss handling.
        Preconditions.checkNotNull(annotationDialogListener, "NewAnnotationListener is NULL!");
        annotationDialogListener.onDialogDismissed();
        super.onDismiss(dialog);
    }

    public interface NewAnnotationDialogListener {
        void onOkButton(String annotationText);

        void onCancelButton();

        void onDialogDismissed();

        void onTextChanged(String text);
    }

    public void setNewAnnotationListener(NewAnnotationDialogListener annotationDialogListener) {
        this.annotationDialogListener = annotationDialogListener;
    }
}
