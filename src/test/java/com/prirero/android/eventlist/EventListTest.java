/*
 * Signs an account in through its invitation link and drives the event list. openListOfAda asks
 * the directory through LoginHarness to send invitations, takes the token from the reply, and
 * launches the app with an invite deep link. Rows are found by scanning the recycler's attached
 * children for visible text, with waitFor polling until they appear or disappear. The long test
 * goes in order: search, install, switcher, removal. It ends only when MeDoc holds no events.
 */
package com.prirero.android.eventlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.LoginHarness;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * One test installs: the app keeps its Application in static finals (ActivateEventTask.mApp; one
 * Application per process on a device), so only the first test of a JVM to load it can install.
 *
 * The event list: the account's invitations and installed events, opening, searching, removing.
 * The account comes in by its invitation link, as from the invitation mail.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    @Before
    public void setUp() {
        // Runs before each test, so both tests get the harness as LoginHarness.start sets it up.
        LoginHarness.start();
    }

    static ActivityScenario<PrireRoActivity> openListOfAda() throws Exception {
        String token = LoginHarness.post("/ds/api/v1/request-invitations", "{\"email\":\"ada@example.com\"}")
                .replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
        return AppHarness.launch("prirero://invite?invitationToken=" + token + "&email=ada@example.com");
    }

    /** The list's row showing {@code text}, or null. */
    static View row(Fragment events, String text) {
        // Only attached children are scanned, so a row scrolled out of the recycler is reported as
        // absent.
        RecyclerView list = events.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View waitForRow(ActivityScenario<PrireRoActivity> scenario, Fragment events, String text) {
        // Polls row with a limit of 20 until the matching row is attached.
        return AppHarness.waitFor(scenario, 20, "the row " + text, a -> row(events, text));
    }

    @Test
    public void searchThenInstallTheInvitationThenRemoveIt() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = openListOfAda()) {
            Fragment invitations = LoginHarness.fragment(scenario, "events");
            waitForRow(scenario, invitations, "Seed Event");
            EditText search = invitations.getView().findViewById(R.id.searchText);
            scenario.onActivity(a -> search.setText("nothing like it"));
            // The lambda returns true only once no row shows the event, so this waits for the
            // filter to remove it.
            AppHarness.waitFor(scenario, 10, "the row filtered out", a -> row(invitations, "Seed Event") == null ? true : null);
            // The lowercase query still has to find "Seed Event".
            scenario.onActivity(a -> search.setText("seed"));
            View invitation = waitForRow(scenario, invitations, "Seed Event");
            // Clicking the invitation installs the event and opens its home page, which makes it
            // the active event.
            scenario.onActivity(a -> invitation.performClick());
            LoginHarness.fragment(scenario, "home");
            assertEquals("p1001", PrireRoApplication.getInstance().getActiveEvent().getPersonId());
            // The event switcher, as the home's menu opens it: the open event is its current card.
            scenario.onActivity(a -> FragmentHelper.addEventListFragment(a.getSupportFragmentManager(), null));
            Fragment events = LoginHarness.fragment(scenario, "events");
            View current = AppHarness.waitFor(scenario, 20, "the current event card", a -> {
                View card = events.getView().findViewById(R.id.currentEventCard);
                // The card counts only once it is shown and displays the event's name.
                return card.isShown() && AppHarness.visibleTexts(card).contains("Seed Event") ? card : null;
            });
            scenario.onActivity(a -> current.performLongClick());
            DialogFragment confirm = AppHarness.waitFor(scenario, 10, "the removal question", a -> {
                DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("remove_installed_event_dialog");
                // The dialog fragment is added before its dialog exists and shows, so all three
                // conditions are checked.
                return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
            });
            // The positive button confirms removing the installed event.
            scenario.onActivity(a -> ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            AppHarness.waitFor(scenario, 20, "the event removed", a -> {
                try {
                    return MeDoc.getMeDocSync().getEvents().isEmpty() ? true : null;
                } catch (Exception e) {
                    // getEvents can throw a checked exception, which the lambda cannot pass on, so
                    // it is rethrown as an AssertionError.
                    throw new AssertionError(e);
                }
            });
        }
    }

    @Test
    public void closingTheSearchOffersNoLegalDocumentTheListHasNot() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = openListOfAda()) {
            Fragment events = LoginHarness.fragment(scenario, "events");
            waitForRow(scenario, events, "Seed Event");
            // This branding has no event-list legal document.
            scenario.onActivity(a -> {
                Toolbar toolbar = events.getView().findViewById(R.id.events_toolbar);
                // Opening the search by its menu id and closing it again rebuilds the toolbar's
                // menu, and the legal item must stay hidden afterwards.
                toolbar.getMenu().performIdentifierAction(R.id.search, 0);
                events.getView().findViewById(R.id.searchClose).performClick();
                assertFalse(toolbar.getMenu().findItem(R.id.legal_document).isVisible());
            });
        }
    }
}
