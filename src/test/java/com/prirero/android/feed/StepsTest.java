/*
 * Checks that on a signed-in device whose fitness history holds nothing, StepManagerImpl reports 0
 * steps and 0f meters for the last hour. After the landing page is up, a default Google sign-in
 * account is saved into the sign-in storage, the step manager is initialised with the activity,
 * and steps and distance are asked for over the hour before now. Both answers go through callbacks
 * that append to one list, read after the main looper is idled.
 */
package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.steps.StepManager;
import com.prirero.android.steps.StepManagerImpl;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps and distance read from the fitness history of a device that recorded nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {

    @Test
    public void signedInDeviceWithNoFitnessDataAnswersZeroStepsAndZeroMeters() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            Context context = ApplicationProvider.getApplicationContext();
            // Times are in seconds: milliseconds divided by 1000, so end - 3600 is one hour
            // earlier.
            long end = System.currentTimeMillis() / 1000;
            List<Object> answers = new ArrayList<>();

            // the user signed in, as the sign-in screen leaves it
            Storage.getInstance(context).saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(),
                    GoogleSignInOptions.DEFAULT_SIGN_IN);
            // init gets the activity on the main thread through onActivity, before either query
            // runs.
            scenario.onActivity(StepManagerImpl.INSTANCE::init);
            StepManagerImpl.INSTANCE.getNumberOfSteps(context, end - 3600, end, recorder(answers));
            StepManagerImpl.INSTANCE.getDistanceInMeters(context, end - 3600, end, recorder(answers));
            // Runs whatever the two queries posted to the main looper, so the callbacks have
            // filled the list before the asserts read it.
            shadowOf(Looper.getMainLooper()).idle();
            // Index 0 is the steps answer (Integer 0) and index 1 the distance (Float 0f); an
            // error would show up as an "error: " string and fail the equality.
            assertEquals(0, answers.get(0));
            assertEquals(0f, answers.get(1));
        }
    }

    /**
     * Appends each result, or "error: " plus the message, to the shared list, so both outcomes
     * reach the asserts in the order the callbacks ran.
     */
    private static StepManager.StepsManagerCallback recorder(List<Object> answers) {
        return new StepManager.StepsManagerCallback() {
            @Override
            public void onValueReady(Object result) {
                answers.add(result);
            }

            @Override
            public void onValueError(String errorMessage) {
                answers.add("error: " + errorMessage);
            }
        };
    }
}
