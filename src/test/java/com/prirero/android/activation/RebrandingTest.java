/*
 * Checks how the universal branding switches to another organisation's. One test walks the landing
 * label and the organisation-code page to the partner's login kinds; two others drive
 * SetBrandingDialog directly to see that a branding check answered after its dialog is gone, or
 * while the app is in the background, still stores the branding and counts exactly one
 * confirmation. The dialog tests share one order: show the dialog, type and confirm, then wait for
 * the HTTP calls to end and drain the main looper.
 */
package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.branding.set.SetBrandingDialog;
import com.prirero.android.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Universal-app rebranding: the stand-in's brand "universal" is in universal mode; its landing page
 * offers another organisation, whose code the stand-in knows ("partner"), and the login pages are
 * then that brand's.
 */
@RunWith(RobolectricTestRunner.class)
public class RebrandingTest {

    @Rule
    public final TestRule brand = LoginHarness.rebranded("universal");

    /** The universal app's landing page -> its label -> the organisation code typed and sent. */
    static void changeBrand(ActivityScenario<PrireRoActivity> scenario, String code) {
        Fragment landing = LoginHarness.fragment(scenario, "landing_fragment");
        // The label is waited for until it is visible with its exact text, so the click only
        // happens once universal mode has shown it.
        TextView label = AppHarness.waitFor(scenario, 20, "the universal app's label", a -> {
            TextView shown = landing.getView().findViewById(R.id.universalDescriptionTextView);
            return shown.isShown() && "Another organisation?".contentEquals(shown.getText()) ? shown : null;
        });
        scenario.onActivity(a -> label.performClick());
        Fragment universal = LoginHarness.fragment(scenario, "universal_login_fragment");
        scenario.onActivity(a -> {
            TextInputLayout brand = universal.getView().findViewById(R.id.brandingTextInput);
            // The hint is checked before typing, to be sure the code goes into the
            // organisation-code input.
            assertEquals("Organisation code", String.valueOf(brand.getHint()));
            brand.getEditText().setText(code);
            universal.getView().findViewById(R.id.button).performClick();
        });
    }

    @Test
    public void brandCodeFromTheStandInRebrandsTheLogin() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            changeBrand(scenario, "partner");
            Fragment list = LoginHarness.fragment(scenario, "activation_list_page_fragment");
            List<String> shown = AppHarness.waitFor(scenario, 10, "the partner's login kinds", a -> {
                List<String> texts = AppHarness.visibleTexts(list.getView());
                return texts.contains("Event login") ? texts : null;
            });
            // The exact list, in order, shows that the login pages now follow the partner branding
            // rather than the universal one.
            assertEquals(Arrays.asList("How do you sign in?", "Register with your email and last name.",
                    "Register", "Member login", "Company login", "Event login"), shown);
            // The application itself must report the new branding too, not only the pages.
            assertEquals("partner", PrireRoApplication.getInstance().getAppBranding());
        }
    }

    /** The set-branding dialog shown on the landing page, its confirmations counted. */
    static SetBrandingDialog showBrandingDialog(ActivityScenario<PrireRoActivity> scenario, String tag,
                                                AtomicInteger confirmed) {
        LoginHarness.fragment(scenario, "landing_fragment");
        SetBrandingDialog dialog = SetBrandingDialog.newInstance();
        scenario.onActivity(a -> {
            dialog.show(a.getSupportFragmentManager(), tag);
            // Running pending transactions at once creates the dialog's view, which callers reach
            // through getView straight after.
            a.getSupportFragmentManager().executePendingTransactions();
            // Each confirmation the dialog reports adds one to the shared counter, so a test can
            // tell how many codes were accepted.
            dialog.registerBrandingViewListener(confirmed::incrementAndGet);
        });
        return dialog;
    }

    /** Waits until the branding check has its answer, then runs what it posts. */
    static void checkAnswered(ActivityScenario<PrireRoActivity> scenario) {
        // The check goes through the app's HTTP client, so no running calls means its answer is
        // in; idling the main looper then runs the callbacks it posted.
        AppHarness.waitFor(scenario, 10, "the branding check", a ->
                PrireRoApplication.getInstance().getHttpClient().dispatcher().runningCallsCount() == 0 ? true : null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void brandingCheckAnsweredAfterItsDialogWasClosedStillStoresAValidBranding() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AtomicInteger confirmed = new AtomicInteger();
            // An empty code fails the check, "partner" passes it; each dialog is gone before the answer.
            for (String code : Arrays.asList("", "partner")) {
                SetBrandingDialog dialog = showBrandingDialog(scenario, "set_branding_dialog_" + code, confirmed);
                scenario.onActivity(a -> {
                    ((EditText) dialog.getView().findViewById(R.id.brandingTextInputEditText)).setText(code);
                    dialog.getView().findViewById(R.id.ok).performClick();
                    // commitNow removes the dialog at once, before the check answers, so the
                    // answer reaches a dialog that is already closed.
                    a.getSupportFragmentManager().beginTransaction().remove(dialog).commitNow();
                });
                checkAnswered(scenario);
            }
            // Only the "partner" pass may count: the empty code must not confirm.
            assertEquals(1, confirmed.get());
            // The manager keeps the accepted code even though its dialog was gone when the answer
            // came.
            assertEquals("partner", BrandingManagerImpl.getInstance().getRebranding());
        }
    }

    @Test
    public void brandingCheckAnsweredInTheBackgroundClosesTheDialog() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AtomicInteger confirmed = new AtomicInteger();
            SetBrandingDialog dialog = showBrandingDialog(scenario, "set_branding_dialog", confirmed);
            // The app goes to the background (its state saved) before the check's answer comes.
            scenario.moveToState(Lifecycle.State.CREATED);
            scenario.onActivity(a -> {
                ((EditText) dialog.getView().findViewById(R.id.brandingTextInputEditText)).setText("partner");
                dialog.confirm();
            });
            checkAnswered(scenario);
            assertEquals(1, confirmed.get());
            // Back in the foreground, the dialog must already be dismissed rather than left open.
            scenario.moveToState(Lifecycle.State.RESUMED);
            scenario.onActivity(a -> assertNull(a.getSupportFragmentManager().findFragmentByTag("set_branding_dialog")));
        }
    }
}
