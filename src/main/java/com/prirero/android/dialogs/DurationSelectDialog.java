/*
 * Lists duration suggestions from an adapter supplied by the caller and reports the tapped one to
 * a listener as a number and a title. The adapter and the listener are plain fields.
 * setDurationsAdapter must therefore be called before the dialog is created, and
 * setDurationSelectDialogListener before a row is tapped.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.modules.meeting.NewMeetingNavUi;

import java.util.Map;

public class DurationSelectDialog extends DialogFragment {

    public interface DurationSelectDialogListener {
        void onDurationSelected(int duration, String durationTitle);
    }

    /**
     * Shared by all instances to look up translated strings.
     */
    private static final TrHelper trHelper = TrHelper.getInstance();

    private DurationSelectDialogListener durationSelectDialogListener;
    private ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Retaining the instance keeps the adapter and listener fields across configuration
        // changes, since neither is stored in the arguments.
        setRetainInstance(true);
        builder
                .setTitle(trHelper.find("newmeeting_nav.select_duration"))
                .setCancelable(true)
                .setAdapter(durationsAdapter,
                        (dialog, which) -> {
                            NewMeetingNavUi.SuggestionItem item = durationsAdapter.getItem(which);
                            // A null item skips the callback, but the dialog is still dismissed
                            // below.
                            if (item != null) {
                                // Each item's value map is read by key: "duration" is converted to
                                // an int and "title" to a string through CouchTyper.
                                Map<String, Object> values = item.getValues();
                                durationSelectDialogListener
                                        .onDurationSelected(CouchTyper.toInt(values.get("duration")),
                                                CouchTyper.toString(values.get("title")));
                            }
                            dismiss();
                        });

        return builder.create();
    }

    public void setDurationSelectDialogListener(DurationSelectDialogListener durationSelectDialogListener) {
        this.durationSelectDialogListener = durationSelectDialogListener;
    }

    public void setDurationsAdapter(ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter) {
        this.durationsAdapter = durationsAdapter;
    }
}
