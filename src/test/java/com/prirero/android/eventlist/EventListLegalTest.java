/*
 * Checks two legal steps of the event list under the accounts branding, which the rule applies
 * around each test. Tapping an invitation opens the event's privacy-policy dialog; OK is refused
 * with a toast until its checkbox is ticked, and then the event installs for person p1001. Once
 * the first opening has stored the legal document's link in the default preferences, a reopened
 * list shows a legal-document menu item, and that item loads the document in a web view dialog.
 */
package com.prirero.android.eventlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.LoginHarness;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Legal requirements in the event list of the stand-in's "accounts" branding, which has a
 * privacy policy for the seed event (short code ABC) and an event-list legal document.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListLegalTest {

    @Rule
    public final TestRule brand = LoginHarness.rebranded("accounts");

    /**
     * Polls until a fragment with this tag is attached and has its view, so callers can reach its
     * buttons; the tag also serves as the wait's description.
     */
    static DialogFragment dialog(ActivityScenario<PrireRoActivity> scenario, String tag) {
        return AppHarness.waitFor(scenario, 10, tag, a -> {
            DialogFragment shown = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
            return shown != null && shown.getView() != null ? shown : null;
        });
    }

    @Test
    public void installingAnInvitationAsksToAcceptTheEventsPolicyFirst() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = EventListTest.openListOfAda()) {
            Fragment invitations = LoginHarness.fragment(scenario, "events");
            View invitation = EventListTest.waitForRow(scenario, invitations, "Seed Event");
            scenario.onActivity(a -> invitation.performClick());
            DialogFragment policy = dialog(scenario, "event_policy_dialog");
            assertTrue(AppHarness.visibleTexts(policy.getView()).contains("I agree to the event's privacy policy"));
            // OK before the policy is accepted: the app says so, and nothing installs.
            scenario.onActivity(a -> policy.getView().findViewById(R.id.ok_button).performClick());
            // The toast must carry the bundled translation of the legal-requirements error key.
            assertEquals(TrHelper.getInstance().findBundled("login.legal_requirements.error"), ShadowToast.getTextOfLatestToast());
            scenario.onActivity(a -> {
                ((CheckBox) policy.getView().findViewById(R.id.spp_checkbox)).performClick();
                policy.getView().findViewById(R.id.ok_button).performClick();
            });
            // The home fragment appearing is the sign that the event installed once the policy was
            // accepted.
            LoginHarness.fragment(scenario, "home");
            assertEquals("p1001", PrireRoApplication.getInstance().getActiveEvent().getPersonId());
        }
    }

    @Test
    public void eventListLegalDocumentOpensFromTheListsMenu() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = EventListTest.openListOfAda()) {
            Fragment first = LoginHarness.fragment(scenario, "events");
            EventListTest.waitForRow(scenario, first, "Seed Event");
            // The list fetched the document's link; the next opening offers it.
            AppHarness.waitFor(scenario, 10, "the stored link", a -> PrireRoApplication.getInstance()
                    .getSharedPreferences(a.getPackageName() + "_preferences", 0).getAll().keySet().stream()
                    .anyMatch(key -> key.endsWith("_legal_event_list_url")) ? true : null);
            // Adds a new event list fragment; the wait below compares by identity, so it ends only
            // on this new instance once it is resumed, never on the first list.
            scenario.onActivity(a -> FragmentHelper.addEventListFragment(a.getSupportFragmentManager(), null));
            Fragment events = AppHarness.waitFor(scenario, 10, "the reopened list", a -> {
                Fragment shown = a.getSupportFragmentManager().findFragmentByTag("events");
                return shown != first && shown != null && shown.isResumed() ? shown : null;
            });
            scenario.onActivity(a -> {
                Toolbar toolbar = events.getView().findViewById(R.id.events_toolbar);
                // The item must be visible before it is fired, so the test fails here if the
                // reopened list left it hidden.
                assertTrue(toolbar.getMenu().findItem(R.id.legal_document).isVisible());
                toolbar.getMenu().performIdentifierAction(R.id.legal_document, 0);
            });
            DialogFragment document = dialog(scenario, "policy_dialog");
            WebView page = document.getView().findViewById(R.id.webview);
            // The shadow's last loaded URL stays null until the dialog asks the WebView to load,
            // so the wait ends with the address once a page is loaded.
            String url = AppHarness.waitFor(scenario, 10, "the document loaded", a -> shadowOf(page).getLastLoadedUrl());
            assertEquals(AppHarness.STAND_IN + "/ds/api/v1/legal/documents/accounts/event-list.html", url);
        }
    }
}
