package com.prirero.android.meeting;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

/**
 * What the meeting tests do as a user of the activated seed event: pick a suggested person.
 */
final class Meetings {

    private Meetings() {
    }

    /** Types into a person field, waits for this suggestion, then taps it as the drop-down does. */
    static void pick(ActivityScenario<PrireRoActivity> scenario, AutoCompleteTextView field, String typed, String name) {
        // Text is set on the main thread, where the field filters its suggestions.
        scenario.onActivity(a -> field.setText(typed));
        int position = AppHarness.waitFor(scenario, 10, name + " among the suggestions", a -> {
            ListAdapter adapter = field.getAdapter();
            // Matched by exact toString equality. Returning null while the name is absent keeps
            // the wait going.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).toString().equals(name)) {
                    return i;
                }
            }
            return null;
        });
        scenario.onActivity(a -> {
            // A throwaway ListView with the field's adapter stands in for the drop-down's list, so
            // the listener gets a parent and a row view. The position also serves as the id.
            ListView list = new ListView(a);
            list.setAdapter(field.getAdapter());
            field.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(position, null, list), position, position);
        });
    }
}
