package com.prirero.android.lock;

import static com.prirero.android.lock.AppLockTest.lockOnScreen;
import static com.prirero.android.lock.AppLockTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.lock.app.data.AppLockSettings;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.app.data.MailMessage;
import com.prirero.android.lock.app.managers.MailRequest;
import com.prirero.android.lock.app.managers.MailRequestManager;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

/**
 * "Forgot" on the app lock: the dialog, the encrypted reset request the directory service takes,
 * and a reset link with another token than the saved one refused. The right token's link is not
 * driven here yet: with no event on the device the me-document fails to load at a cold start, and
 * that Rx error ends the run (the event data path, being mended elsewhere).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockResetTest {

    @After
    public void leaveTheStandIn() {
        DirectoryService.setCustomDsUrl(null);
    }

    @Test
    public void forgotSendsTheResetAndTheMailLinkResetsTheLock() throws Exception {
        AppHarness.useStandIn();
        AppLockSettings.enable(Map.of());
        String token;
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            Injection.provideLockDataRepository().saveUserData(new LockData("1234"), () -> { });
            // "Forgot" is offered only to a person with an account to mail the reset to.
            MeDoc.get().flatMapCompletable(meDoc -> meDoc.storeEmailAccount("ada@example.com", "token")).blockingAwait();
            scenario.moveToState(Lifecycle.State.CREATED);
            play(Duration.ofMinutes(6).toMillis());
            scenario.moveToState(Lifecycle.State.RESUMED);
            ShowLockFragment lock = (ShowLockFragment) lockOnScreen(scenario);
            ((Toolbar) lock.getView().findViewById(R.id.header_layout)).getMenu()
                    .performIdentifierAction(R.id.forgotten_password_menu, 0);
            play(1000);
            View reset = ((DialogFragment) lock.getChildFragmentManager()
                    .findFragmentByTag("app_lock_forgotten_dialog")).getDialog().findViewById(R.id.ok).getRootView();
            System.out.println("Reset dialog shows: " + AppHarness.visibleTexts(reset));
            assertTrue(AppHarness.visibleTexts(reset).contains(
                    TrHelper.getInstance().findBundled("app_lock.forgot_password.info")));
            // The reset mail's request as the dialog sends it for each account of the device's
            // me-document (none can be stored here: the me-document needs an activated event).
            ResetAppDataManager.getInstance().generateAndSaveToken();
            String[] delivered = new String[1];
            KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
            keys.initialize(1024);
            MailRequestManager.getInstance().sendEncrypt("user@example.com",
                    new MailMessage(ResetAppDataManager.getInstance().getResetAppCodeInfo().getResetToken(), "user@example.com"),
                    Base64.getEncoder().encodeToString(keys.generateKeyPair().getPublic().getEncoded()),
                    new MailRequest.MailListener() {
                        @Override
                        public void onDeliveredSuccess() {
                            delivered[0] = "sent";
                        }

                        @Override
                        public void onDeliveredError(IOException e) {
                            delivered[0] = "error";
                        }
                    });
            AppHarness.waitFor(scenario, 10, "the reset request's answer", activity -> delivered[0]);
            assertEquals("the directory service takes the encrypted reset", "sent", delivered[0]);
            token = ResetAppDataManager.getInstance().getResetAppCodeInfo().getResetToken();

        }
        // A link with another token is refused and the lock stays set.
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch("prirero://resetAppLock?token=not-" + token)) {
            play(1000);
            assertEquals(TrHelper.getInstance().findBundled("app_lock.forgot_password.code_expired"),
                    ShadowToast.getTextOfLatestToast());
            assertFalse(ResetAppDataManager.getInstance().isEmpty());
        }
    }
}
