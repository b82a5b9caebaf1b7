package com.prirero.android.nav;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the conversation, voting and Q&A tests do as a user: type into the app's message field,
 * pick a suggested person, tap a toolbar action; and what they read afterwards: the event
 * database, and the stand-in's node API as any client reads it.
 */
final class Messaging {

    /**
     * Static helpers only; never instantiated.
     */
    private Messaging() {
    }

    /**
     * Opens the seed conversation nav as a conversation list does: with the conversation (its id
     * and participants) as the nav's context.
     */
    static Fragment openTeamConversation(ActivityScenario<PrireRoActivity> scenario) {
        // Participants map ids to display names, as a conversation list passes them.
        NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_conversation\",\"_ds_ctx\":"
                + "{\"conversation_id\":\"conv_team\",\"participants\":{\"p1001\":\"Ada Example\",\"p1002\":\"Bob Example\"}}}");
        return NavSetup.waitForFragment(scenario, "nav_t_conversation");
    }

    /** Types a message into an {@code ActionEditTextView} and taps its send button. */
    static void typeAndSend(View actionEditText, String text) {
        ((EditText) actionEditText.findViewById(R.id.edit_text)).setText(text);
        // The text is set first, so the button sends it.
        actionEditText.findViewById(R.id.button).performClick();
    }

    /**
     * Types into a person field, waits until the suggestions offer this person, then taps that
     * suggestion as the drop-down list does.
     */
    static void pick(ActivityScenario<PrireRoActivity> scenario, AutoCompleteTextView field, String typed, String name) {
        scenario.onActivity(a -> field.setText(typed));
        // Keeps the latest suggestions, so a failed wait can say what was offered.
        java.util.List<String> offered = new java.util.ArrayList<>();
        int position;
        try {
        position = AppHarness.waitFor(scenario, 10, name + " among the suggestions", a -> {
            ListAdapter adapter = field.getAdapter();
            // Cleared on each poll, so it holds only the latest suggestions.
            offered.clear();
            // A null adapter offers nothing, and the wait goes on.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                offered.add(adapter.getItem(i).toString());
                if (adapter.getItem(i).toString().equals(name)) {
                    return i;
                }
            }
            return null;
        });
        } catch (AssertionError e) {
            // Adds the suggestions seen last to the timeout message.
            throw new AssertionError(e.getMessage() + "; offered " + offered);
        }
        scenario.onActivity(a -> {
            // onItemClick receives the drop-down as its parent, so a throwaway ListView carries
            // the adapter. The row view is null, and the position also serves as the id.
            ListView list = new ListView(a);
            list.setAdapter(field.getAdapter());
            field.getOnItemClickListener().onItemClick(list, null, position, position);
        });
    }

    /** Taps the toolbar action with this title. */
    static void tapAction(ActivityScenario<PrireRoActivity> scenario, String title) {
        scenario.onActivity(a -> {
            for (int i = 0; i < a.getMainToolbar().getMenu().size(); i++) {
                MenuItem item = a.getMainToolbar().getMenu().getItem(i);
                // Hidden items are skipped even when their title matches.
                if (title.contentEquals(item.getTitle()) && item.isVisible()) {
                    // The action view is clicked, as a tap on a toolbar action lands there.
                    item.getActionView().performClick();
                    return;
                }
            }
            throw new AssertionError("no visible action " + title);
        });
    }

    /** GETs a path of the stand-in; the answer's body, or null unless it is 200. */
    static String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHarness.STAND_IN + path).openConnection();
            // Null for any other status, so a polling wait keeps trying until the path exists.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Network and read errors fail the test at once.
            throw new AssertionError(e);
        }
    }
}
