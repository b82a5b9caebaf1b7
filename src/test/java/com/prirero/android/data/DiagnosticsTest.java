/*
 * Drives the hidden diagnostics entry on an activated seed event. Three two-finger taps on a
 * fragment open a password dialog: a wrong password leaves no diagnostics fragment, the correct
 * one opens it. The test then waits for the node's identity, checks that global downstream
 * replication has finished, and turns on the directory-service override with a new URL.
 * answerPassword and signInDialog are also called from other tests, so they must keep their
 * signatures and behaviour.
 */
package com.prirero.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job: three two-finger taps on the event's screen ask for the diagnostics password; a wrong one
 * is refused, the app's own opens the diagnostics screen, which shows the node's identity and the
 * replication state and overrides the directory-service URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void twoFingerTapsAndThePasswordOpenDiagnostics() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // The wrong password goes first, so the later success shows that the dialog can be
            // reopened after a refusal.
            answerPassword(scenario, "not the password");
            scenario.onActivity(a -> assertNull(a.getSupportFragmentManager().findFragmentByTag("diagnostics")));

            answerPassword(scenario, "PASSWORD_PLACEHOLDER_1"); // the code's own (DiagnosticSignInDialogFragment)
            Fragment diagnostics = AppHarness.waitFor(scenario, 10, "the diagnostics screen",
                    a -> a.getSupportFragmentManager().findFragmentByTag("diagnostics"));
            List<String> texts = AppHarness.waitFor(scenario, 20, "the node's identity", a -> {
                List<String> shown = AppHarness.visibleTexts(diagnostics.getView());
                return shown.stream().anyMatch(t -> t.startsWith("backend-stand-in")) ? shown : null;
            });
            assertTrue(texts.toString(), texts.contains(AppHarness.STAND_IN));
            // The replication state is read from the text right after its label, which relies on
            // label and value being adjacent in view order.
            String global = texts.get(texts.indexOf("Global downstream") + 1);
            // The backreference demands equal counts: "finished - 42/42" matches, "finished -
            // 41/42" does not.
            assertTrue(global, global.matches("finished - (\\d+)/\\1"));

            String otherDs = "http://127.0.0.2:5985/ds/api/v1/";
            // Checking the switch is what opens the URL dialog; its OK button stores the typed
            // value.
            scenario.onActivity(a -> ((SwitchCompat) diagnostics.getView().findViewById(R.id.activate_ds_override)).setChecked(true));
            AlertDialog dsDialog = dialog(scenario, "diagnostic_ds_override_dialog");
            scenario.onActivity(a -> {
                editText(dsDialog.getWindow().getDecorView()).setText(otherDs);
                dsDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            });
            AppHarness.waitFor(scenario, 5, "the override", a -> AppHarness.visibleTexts(diagnostics.getView()).contains(otherDs) ? true : null);
            // Beyond the screen text, the static directory-service URL itself must now return the
            // override.
            assertEquals(otherDs, DirectoryService.getDirectoryServiceUrl());
        }
    }

    /** Three two-finger taps on the home, then the password typed into the dialog they open. */
    static void answerPassword(ActivityScenario<PrireRoActivity> scenario, String password) {
        AlertDialog dialog = signInDialog(scenario, "home");
        scenario.onActivity(a -> {
            editText(dialog.getWindow().getDecorView()).setText(password);
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        });
    }

    /** The password dialog that three two-finger taps on the middle of the fragment with this tag open. */
    public static AlertDialog signInDialog(ActivityScenario<PrireRoActivity> scenario, String tag) {
        scenario.onActivity(a -> {
            View shown = a.getSupportFragmentManager().findFragmentByTag(tag).getView();
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            // Taps go to the middle of the fragment in window coordinates: a view at (0, 100)
            // sized 1080×1600 gives x = 540, y = 900.
            float x = at[0] + shown.getWidth() / 2f;
            float y = at[1] + shown.getHeight() / 2f;
            for (int i = 0; i < 3; i++) {
                twoFingerTap(a.getWindow().getDecorView(), x, y);
            }
        });
        return dialog(scenario, "diagnostic_sign_in_dialog");
    }

    /** Two fingers down, the first one up, then the second, as a device reports them. */
    private static void twoFingerTap(View window, float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            // The second finger lands 40 px to the right of the first, so the two pointers are
            // distinct points.
            coords[i].x = x + i * 40;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The pointer-down carries index 1 in its index bits; the pointer-up carries none, so
        // index 0 (the first finger) lifts. The final up therefore lists only the second pointer.
        MotionEvent[] events = {
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0),
                MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                        2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0),
                MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_POINTER_UP, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0),
                MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 1,
                        new MotionEvent.PointerProperties[] {props[1]}, new MotionEvent.PointerCoords[] {coords[1]}, 0, 0, 1, 1, 0, 0, 0, 0),
        };
        for (MotionEvent event : events) {
            window.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch, returning it to MotionEvent's pool.
            event.recycle();
        }
    }

    private static AlertDialog dialog(ActivityScenario<PrireRoActivity> scenario, String tag) {
        return AppHarness.waitFor(scenario, 10, "the dialog " + tag, a -> {
            DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
            // The dialog only counts once it is showing, not merely created, so callers can type
            // into it at once.
            return f != null && f.getDialog() != null && f.getDialog().isShowing() ? (AlertDialog) f.getDialog() : null;
        });
    }

    /**
     * Depth-first search for the first EditText in the view tree, returning null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
