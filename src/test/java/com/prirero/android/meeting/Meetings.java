package com.prirero.android.meeting;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.couchbase.lite.QueryRow;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.OpenNavFunction;
import com.prirero.android.testing.AppHarness;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

/**
 * What the meeting tests do as a user of the activated seed event: open a nav from the home as an
 * opennav link does, pick a suggested person; and what they read: the event database.
 */
final class Meetings {

    private Meetings() {
    }

    /** Runs {@code prirero://opennav?<json>} on the home and waits for the nav it opens. */
    static Fragment openNav(ActivityScenario<PrireRoActivity> scenario, String json) {
        // the guard against opening the same nav twice within a second is static
        new OpenNavFunction().setLastNavDoc(null);
        Fragment home = AppHarness.waitFor(scenario, 10, "the home",
                a -> a.getSupportFragmentManager().findFragmentByTag("home"));
        Fragment[] before = new Fragment[1];
        String id = json.replaceAll("^\\{\"_id\":\"([^\"]+)\".*", "$1");
        scenario.onActivity(a -> {
            before[0] = a.getSupportFragmentManager().findFragmentByTag(id);
            PrireRoUri.parse("prirero://opennav?" + json).getFunction().execute(home);
        });
        return AppHarness.waitFor(scenario, 10, id, a -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(id);
            return f != null && f != before[0] && f.getView() != null ? f : null;
        });
    }

    /** Types into a person field, waits for this suggestion, then taps it as the drop-down does. */
    static void pick(ActivityScenario<PrireRoActivity> scenario, AutoCompleteTextView field, String typed, String name) {
        scenario.onActivity(a -> field.setText(typed));
        int position = AppHarness.waitFor(scenario, 10, name + " among the suggestions", a -> {
            ListAdapter adapter = field.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).toString().equals(name)) {
                    return i;
                }
            }
            return null;
        });
        scenario.onActivity(a -> {
            ListView list = new ListView(a);
            list.setAdapter(field.getAdapter());
            field.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(position, null, list), position, position);
        });
    }

    /** The first document of the active event's database that matches, or null. */
    static Map<String, Object> eventDoc(Predicate<Map<String, Object>> wanted) {
        try {
            for (Iterator<QueryRow> it = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase()
                    .getDatabase().createAllDocumentsQuery().run(); it.hasNext(); ) {
                Map<String, Object> doc = it.next().getDocument().getProperties();
                if (doc != null && wanted.test(doc)) {
                    return doc;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
