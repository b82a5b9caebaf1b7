package com.prirero.android.eventlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.activation.LoginHarness;
import com.prirero.android.eventlist.fragment.AccountsFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The accounts of the event list (its accounts sheet): removing one revokes its token on the
 * directory service; a token the directory no longer takes (401) marks the account expired.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every scenario here starts from what LoginHarness.start sets
        // up.
        LoginHarness.start();
    }

    /** The HTTP status of the stand-in's invitations for {@code token}. */
    static int invitationsStatus(String token) throws Exception {
        // Returns only the status, without reading the body; the tests read 200 as the token still
        // accepted and 401 as refused.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHarness.STAND_IN + "/ds/api/v1/invitations").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"invitationToken\":\"" + token + "\"}").getBytes("UTF-8"));
        return connection.getResponseCode();
    }

    /** Opens the accounts sheet from the list's menu; Ada's row in it. */
    static View adaRow(ActivityScenario<PrireRoActivity> scenario, Fragment events) {
        scenario.onActivity(a -> {
            Toolbar toolbar = events.getView().findViewById(R.id.events_toolbar);
            // Fires the toolbar's accounts item as a tap would; the sheet then appears in the
            // fullscreen container, which the wait below polls for.
            toolbar.getMenu().performIdentifierAction(R.id.menu_accounts, 0);
        });
        return AppHarness.waitFor(scenario, 10, "Ada's account row", a -> {
            Fragment sheet = a.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container);
            if (!(sheet instanceof AccountsFragment) || sheet.getView() == null) {
                return null;
            }
            View account = sheet.getView().findViewById(R.id.account);
            // findViewById returns the first account view, so this matches only once that view
            // shows Ada's address; its parent is the whole row, which holds the refresh and trash
            // buttons.
            return account != null && AppHarness.visibleTexts(account).contains("ada@example.com")
                    ? (View) account.getParent() : null;
        });
    }

    static String adaToken() throws Exception {
        // Throws a NullPointerException if the me document holds no account for Ada, so call it
        // only after her account is stored.
        return MeDoc.getMeDocSync().getAccounts().get("ada@example.com").token;
    }

    @Test
    public void removingAnAccountRevokesItsToken() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = EventListTest.openListOfAda()) {
            Fragment events = LoginHarness.fragment(scenario, "events");
            EventListTest.waitForRow(scenario, events, "Seed Event");
            String token = adaToken();
            // Confirms the token is accepted before the removal, so the 401 awaited below can only
            // come from the removal.
            assertEquals(200, invitationsStatus(token));
            View row = adaRow(scenario, events);
            assertFalse("a valid account has nothing to refresh", row.findViewById(R.id.refresh).isShown());
            scenario.onActivity(a -> row.findViewById(R.id.trash).performClick());
            AlertDialog confirm = (AlertDialog) AppHarness.waitFor(scenario, 10, "the removal question", a -> ShadowAlertDialog.getLatestAlertDialog());
            scenario.onActivity(a -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            AppHarness.waitFor(scenario, 10, "the token revoked", a -> {
                try {
                    return invitationsStatus(token) == 401 ? true : null;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            assertFalse(MeDoc.getMeDocSync().getAccounts().containsKey("ada@example.com"));
        }
    }

    @Test
    public void tokenTheDirectoryRefusesMarksTheAccountExpired() throws Exception {
        // The first launch only stores Ada's account and token; closing it before the revoke means
        // the second launch meets a token the directory already refuses.
        try (ActivityScenario<PrireRoActivity> scenario = EventListTest.openListOfAda()) {
            EventListTest.waitForRow(scenario, LoginHarness.fragment(scenario, "events"), "Seed Event");
        }
        // Ada signed out on another device: the directory no longer takes the token.
        LoginHarness.post("/ds/api/v1//tokens/invitations/revoke?token=" + adaToken(), "");
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            Fragment events = LoginHarness.fragment(scenario, "events");
            AppHarness.waitFor(scenario, 20, "the account expired", a -> {
                try {
                    return MeDoc.getMeDocSync().getAccounts().get("ada@example.com").expired ? true : null;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            View row = adaRow(scenario, events);
            assertTrue("an expired email account offers a refresh", row.findViewById(R.id.refresh).isShown());
        }
    }
}
