package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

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
        // The label must be both shown and worded. Until universal mode is applied, the view can
        // exist without either.
        TextView label = AppHarness.waitFor(scenario, 20, "the universal app's label", a -> {
            TextView shown = landing.getView().findViewById(R.id.universalDescriptionTextView);
            return shown.isShown() && "Another organisation?".contentEquals(shown.getText()) ? shown : null;
        });
        scenario.onActivity(a -> label.performClick());
        Fragment universal = LoginHarness.fragment(scenario, "universal_login_fragment");
        scenario.onActivity(a -> {
            TextInputLayout brand = universal.getView().findViewById(R.id.brandingTextInput);
            // The hint shows this is the organisation-code page before the code is typed.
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
            // "Event login" is the last kind, so its presence means the list is complete.
            List<String> shown = AppHarness.waitFor(scenario, 10, "the partner's login kinds", a -> {
                List<String> texts = AppHarness.visibleTexts(list.getView());
                return texts.contains("Event login") ? texts : null;
            });
            // The exact list checks the partner's login kinds, their order, and that no other text
            // shows.
            assertEquals(Arrays.asList("How do you sign in?", "Register with your email and last name.",
                    "Register", "Member login", "Company login", "Event login"), shown);
            // The app's branding must change too, not just the pages shown.
            assertEquals("partner", PrireRoApplication.getInstance().getAppBranding());
        }
    }
}
