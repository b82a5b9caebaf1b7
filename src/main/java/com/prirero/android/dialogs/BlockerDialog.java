/*
 * Shows a blocking message in an alert dialog with two buttons and reports the user's choice to a
 * listener. The title, message, button labels and an integer cpt all come from the fragment
 * arguments. The message is rendered as HTML when it looks like markup; otherwise it is shown as
 * plain text with its web links made tappable. The listener is set through setListener and is not
 * part of the arguments, so it must be set before a button is pressed.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.common.base.Verify;
import com.prirero.android.R;

import org.apache.commons.lang3.StringEscapeUtils;

public class BlockerDialog extends DialogFragment {

    public static final String TITLE_ARG = "title";
    public static final String MESSAGE_ARG = "message";
    public static final String CANCEL_BUTTON_TEXT_ARG = "cancel_button_text";
    public static final String NEXT_BUTTON_TEXT_ARG = "next_button_text";

    /**
     * Handed back unchanged to onBlockerAgreed when the positive button is pressed.
     */
    public static final String CPT_ARG = "cpt";
    private BlockerDialogListener blockerDialogListener;

    public interface BlockerDialogListener {
        void onBlockerNotAgreed();

        void onBlockerAgreed(int cpt);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps the listener field across configuration changes, because
        // the listener is not stored in the arguments.
        setRetainInstance(true);
        final String title = getArguments().getString(TITLE_ARG);
        final String message = getArguments().getString(MESSAGE_ARG);
        final String cancelText = getArguments().getString(CANCEL_BUTTON_TEXT_ARG);
        final String nextText = getArguments().getString(NEXT_BUTTON_TEXT_ARG);
        final int cpt = getArguments().getInt(CPT_ARG);

        Spanned messageHtml = null;
        SpannableString messageToSet = null;
        // Any message holding both '<' and '>' anywhere counts as HTML, so "a < b > c" takes the
        // HTML branch too. The message argument must be present, because contains is called on it
        // directly.
        boolean textContainHtmlTags = message.contains("<") && message.contains(">");

        if (textContainHtmlTags == true) {
            messageHtml = Html.fromHtml(message);
        } else {
            // set the text explicitly
            messageToSet = SpannableString.valueOf(StringEscapeUtils.unescapeJava(message));
        }
        TextView textView = new TextView(getContext());
        textView.setPadding((int)getResources().getDimension(R.dimen.blocker_padding),
            (int)getResources().getDimension(R.dimen.blocker_padding),
            (int)getResources().getDimension(R.dimen.blocker_padding),
            (int)getResources().getDimension(R.dimen.blocker_padding));
        if (textContainHtmlTags == true) {
            textView.setText(messageHtml);
        } else {
            // Linkify runs only on the plain-text branch; in the HTML branch, links come from the
            // anchor tags.
            Linkify.addLinks(messageToSet, Linkify.WEB_URLS);
            textView.setText(messageToSet);
        }
        // Needed in both branches so that link spans respond to taps instead of staying inert.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(textView)
                .setNegativeButton(cancelText, (dialog, which) -> {
                    // Verify throws if setListener was never called, so the failure names the
                    // missing listener instead of surfacing as a null dereference.
                    Verify.verifyNotNull(blockerDialogListener, "BlockerDialogListener is NULL!");
                    blockerDialogListener.onBlockerNotAgreed();
                })
                .setPositiveButton(nextText, (dialog, which) -> {
                    Verify.verifyNotNull(blockerDialogListener, "BlockerDialogListener is NULL!");
                    blockerDialogListener.onBlockerAgreed(cpt);
                })
                .create();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the view teardown of a retained dialog from
        // dismissing the fragment during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    public void setListener(BlockerDialogListener blockerDialogListener) {
        this.blockerDialogListener = blockerDialogListener;
    }
}
