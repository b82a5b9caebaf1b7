package com.prirero.android.data;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The rules a refused activation rests on: each refusal (the node's access check, an expired user,
 * a code the directory service does not know, a manifest the node can't serve) ends in the error
 * dialog its code shows. The user
 * tries the codes one after the other.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationErrorsTest {

    /** Opens the activation link and returns the texts of the error dialog it ends in. */
    static List<String> errorShownFor(String code) {
        // The scenario closes on return, so each code starts from a fresh launch.
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch("prirero://act?" + code)) {
            return AppHarness.waitFor(scenario, 30, "the error dialog for " + code, activity -> {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    // Any tag starting with "error_dialog" counts, and only once its dialog
                    // exists.
                    if (f.getTag() != null && f.getTag().startsWith("error_dialog")
                            && ((DialogFragment) f).getDialog() != null) {
                        return AppHarness.visibleTexts(((DialogFragment) f).getDialog().getWindow().getDecorView());
                    }
                }
                // null keeps the wait going; all fragments are scanned again on the next poll.
                return null;
            });
        }
    }

    @Test
    public void eachRefusalShowsTheErrorOfItsCode() {
        AppHarness.useDevice();
        // The codes run in this order in one test, as one user would try them; only the first
        // refusal shows a title.
        assertEquals("the access check's own title and body",
                Arrays.asList("Access restricted", "Your access to this event has not started yet. (Error 1173).", "OK"),
                errorShownFor("ABC456"));
        assertEquals(Arrays.asList("Your access to this event has expired. (Error 1176).", "OK"),
                errorShownFor("ABC000"));
        assertEquals("an unknown code (directory service 404, error_code 2001)",
                Arrays.asList("The activation code is not valid. (Error 1152).", "OK"),
                errorShownFor("ABC999"));
        assertEquals("an event the node serves for iOS only refuses the app's manifest (412, error_code 2103)",
                Arrays.asList("This app version does not support this event. Please update the app. (Error 1151).", "OK"), errorShownFor("IOS123"));
    }
}
