/*
 * Opens a diagnostics screen when the user makes three quick two-finger taps anywhere inside this
 * layout, unless the top back stack entry is listed in navsWithNoDiagnoticScreen.
 * onInterceptTouchEvent passes every event to DiagnosticsTouchEventListener, which counts taps in
 * mTouchCount, while TouchHandler zeroes the count once the gap between taps exceeds
 * TOUCH_INTERVAL_MILLIS. On the third tap the layout either shows DiagnosticSignInDialogFragment,
 * with itself as the PasswordMatchListener, or replaces the activity container with
 * DiagnosticsFragment directly if the application already reports access. The hosting context must
 * be a PrireRoActivity, since the dialog and fragment code cast to it.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.fragments.DiagnosticsFragment;

import java.util.Arrays;
import java.util.List;

public class DiagnosticListenerLayout extends FrameLayout implements DiagnosticSignInDialogFragment.PasswordMatchListener {

    protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = DiagnosticListenerLayout.class.getSimpleName();

    protected DiagnosticsTouchEventListener mDiagnosticTouchListener = new DiagnosticsTouchEventListener();
    /**
     * The no-argument Handler is bound to the thread that builds the view. Message 0 is the only
     * one sent, and it means "reset the count".
     */
    protected Handler mHandler = new TouchHandler();
    /**
     * Number of counted two-finger lifts in the current burst.
     */
    protected int mTouchCount = 0;

    /**
     * Longest gap allowed between taps before the count starts over.
     */
    protected static final long TOUCH_INTERVAL_MILLIS = 200l;

    protected static final long RELEASE_TOUCH_INTERVAL_MILLIS = TOUCH_INTERVAL_MILLIS;
    protected static final long DEBUG_TOUCH_INTERVAL_MILLIS = 1000l;

    /**
     * Back stack entry names over which the gesture is ignored entirely.
     */
    private List<String> navsWithNoDiagnoticScreen = Arrays.asList(new String[] { "nav_document", "nav_slide" });

    public DiagnosticListenerLayout(Context context) {
        super(context);
    }

    public DiagnosticListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiagnosticListenerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected class TouchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Reached only when no newer tap has rescheduled the message in time, so the next tap
            // starts a fresh burst.
            mTouchCount = 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from the child views, so a counted tap is not also
        // delivered to the content underneath.
        if (mDiagnosticTouchListener.onTouch(getRootView(), ev)) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    protected class DiagnosticsTouchEventListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int pc = event.getPointerCount();

            // getAction() is not masked here. It matches only when the pointer at index 0 lifts
            // while exactly two pointers are down, because a lift of the other finger carries its
            // index in the action value and goes to the else branch.
            if (action == MotionEvent.ACTION_POINTER_UP && pc == 2) {

                Context context = v.getContext();

                if (context instanceof PrireRoActivity) {
                    PrireRoActivity activity = (PrireRoActivity) v.getContext();
                    FragmentManager fm = activity.getSupportFragmentManager();
                    String navigation;
                    // Only the top back stack entry is checked. With an empty back stack, or a
                    // context that is not a PrireRoActivity, the gesture is always counted.
                    if (fm.getBackStackEntryCount() > 0) {
                        FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                        navigation = backEntry.getName();
                        if (navsWithNoDiagnoticScreen.contains(navigation)) {
                            return false;
                        }
                    }
                }

                // The check comes before the increment, so the screen opens on the third lift. Tap
                // one makes the count 1, tap two makes it 2, and tap three finds 2 and opens,
                // provided each tap came within 200 ms of the one before.
                if (mTouchCount == 2) {

                    if (!isDiagnosticFragmentAdded()) {
                        if (!mApp.isAccessDiagnosticScreen()) {
                            showSignInDialog();
                        } else {
                            addDiagnosticFragment();
                        }
                        // The count is not cleared here; the reset scheduled by the second tap
                        // still zeroes it 200 ms later.
                        return true;
                    } else {
                        // When the screen is already showing, isDiagnosticFragmentAdded has
                        // already queued an immediate reset, and returning false lets the event
                        // through.
                        return false;
                    }
                }

                // The increment and the rescheduled reset below restart the 200 ms window at every
                // tap, rather than timing it from the first tap.
                mTouchCount++;

                // Reset the tap count if the next tap does not come in time
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, TOUCH_INTERVAL_MILLIS);
            } else {
                return false;
            }

            return true;
        }
    }

    protected void showSignInDialog() {
        // Any earlier sign-in dialog under the same tag is removed in the same transaction, so
        // only one is shown; show() commits that transaction.
        FragmentManager fm = ((PrireRoActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment dialog = fm.findFragmentByTag("diagnostic_sign_in_dialog");

        if (dialog != null) {
            ft.remove(dialog);
        }

        DiagnosticSignInDialogFragment fragment = DiagnosticSignInDialogFragment.newInstance(this);
        fragment.show(ft, "diagnostic_sign_in_dialog");
    }

    @Override
    public void onPasswordMatched() {
        // Recording access in the application lets later gestures skip the dialog and open the
        // screen directly.
        mApp.setAccessDiagnosticScreen(true);
        addDiagnosticFragment();
    }

    /**
     * The tag "diagnostics" given here is the one isDiagnosticFragmentAdded looks up, so the two
     * strings must stay the same.
     */
    private void addDiagnosticFragment() {
        ((PrireRoActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.freeze, R.anim.freeze, R.anim.fade_out)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.activity_container, new DiagnosticsFragment(), "diagnostics")
                .addToBackStack("diagnostics")
                .commit();

        BottomNavUtils.pushToBackstack(-1);
    }

    private boolean isDiagnosticFragmentAdded() {
        PrireRoActivity activity = (PrireRoActivity) getContext();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment diagnosticsFragment = fm.findFragmentByTag("diagnostics");

        // A fragment that is added but hidden, or has no attached view, counts as not added.
        boolean result = diagnosticsFragment != null && diagnosticsFragment.isVisible();

        if (result) {
            // Sending message 0 immediately zeroes the tap count, so a burst made over the open
            // screen starts over.
            mHandler.sendEmptyMessage(0);
        }

        return result;
    }

}
