/*
 * Full-screen lock dialog that asks for the app-lock password or a fingerprint, and turns a dial
 * knob while the user types. A ShowLockPresenter created in onCreate drives it: the fragment
 * forwards password submissions, dialog closures and resume-time loads, and the presenter calls
 * the View methods back to set texts, show errors, trim the menu and dismiss. The window's soft
 * input mode is saved when the view is built and restored on dismissal. Entry and exit run as
 * chained slide animations, and the fragment is removed only after the exit finishes.
 */
package com.prirero.android.lock.app.show;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.annotations.VisibleForTesting;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.edit.EditLockDialog;
import com.prirero.android.lock.app.fingerprint.FingerprintContract;
import com.prirero.android.lock.app.fingerprint.FingerprintDialog;
import com.prirero.android.lock.app.reset.ResetLockDialog;
import com.prirero.android.utils.BlurKit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Random;

public class ShowLockFragment extends DialogFragment implements ShowLockContract.View {

    /**
     * These keys are read in sequence from the bundled theme's default tree as tool_bar, then
     * background_color.
     */
    private static final String TOOL_BAR = "tool_bar";
    private static final String BACKGROUND_COLOR = "background_color";

    private ShowLockContract.UserActionListener userActionListener;
    private FingerprintContract.View fingerprintView;
    private PrireRoApplication prireRoApplication;
    private ThemeHelper themeHelper;

    private FrameLayout coordinator;
    private View lockDialBackground;
    private TextInputLayout passwordTextInputLayout;
    private TextInputEditText passwordTextInputEditText;
    private View dial;
    private View knob;
    private View top;
    private View bottom;
    private View circle;
    private View blink;
    private Toolbar toolbar;
    private TextView alert;
    private MenuItem editCodeItem;
    private MenuItem forgotPasswordItem;
    private MenuItem fingerprintItem;
    /**
     * Soft input mode the host window had before this fragment changed it; dismiss writes it back.
     */
    private int currentSoftInputMode;
    /**
     * Colour string read from the theme. It is used only as the background when blurring fails, so
     * it must be in a format Color.parseColor accepts.
     */
    private String navigationBarColor;
    /**
     * True while a knob rotation is running, so keystrokes during a spin do not start another one.
     */
    private boolean isSpinning;
    /**
     * Angle the knob currently rests at. Each spin starts here and stores its end angle back.
     */
    private int fromDegrees = 0;
    /**
     * Set by the presenter through showFingerprintDialogOnResume; onResume opens the fingerprint
     * dialog when it is true.
     */
    private boolean showFingerprintDialogOnResume;

    /**
     * The blur works on a copy of the main layout scaled to 30 percent, with radius 25.
     */
    private static final float BLUR_DOWNSCALE_FACTOR = 0.3f;
    private static final int BLUR_RADIUS = 25;

    /**
     * The knob turns in whole steps of 36 degrees. The random step count is derived from MIN_RAND
     * and MAX_RAND in spinCircle.
     */
    private static final int STEP_DEGREES = 36;
    private static final int MIN_RAND = 1;
    private static final int MAX_RAND = 10;

    public static ShowLockFragment newInstance() {
        return new ShowLockFragment();
    }

    /**
     * The constructor is public and takes no arguments so the fragment manager can recreate the
     * fragment. The singletons are looked up here, before any lifecycle call.
     */
    public ShowLockFragment() {
        prireRoApplication = PrireRoApplication.getInstance();
        themeHelper = ThemeHelper.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if called before the dialog is created, which is why it runs
        // in onCreate.
        setDialogFullScreen();
        // A listener injected through setActionListener before onCreate is kept. Otherwise the
        // real presenter is built with repositories from Injection.
        if (userActionListener == null) {
            userActionListener = new ShowLockPresenter(
                    Injection.provideLockDataRepository(),
                    Injection.provideDocumentRepository(),
                    this
            );
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_lock, container, true);
        coordinator = view.findViewById(R.id.coordinator);
        toolbar = view.findViewById(R.id.header_layout);
        alert = view.findViewById(R.id.alert);
        passwordTextInputLayout = view.findViewById(R.id.passwordTextInputLayout);
        passwordTextInputEditText = view.findViewById(R.id.password);
        lockDialBackground = view.findViewById(R.id.dialBackground);
        dial = view.findViewById(R.id.dial);
        knob = view.findViewById(R.id.knob);
        top = view.findViewById(R.id.top);
        bottom = view.findViewById(R.id.bottom);
        circle = view.findViewById(R.id.lockCircle);
        blink = view.findViewById(R.id.blink);

        // The result is observed on the main thread because it touches views. The colour is stored
        // before initBlurredBackground so its fallback has a value. The blur therefore runs when
        // the theme emits, which may be after this method returns.
        themeHelper.getBundledTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bundledTheme -> {
                    navigationBarColor = bundledTheme.getDefault().get(TOOL_BAR).get(BACKGROUND_COLOR).asText();
                    initBlurredBackground();
                });

        initToolbar();
        initListeners();
        setLockCircleImages();

        // The current mode must be read before setSoftKeyboardInputMode overwrites it. If these
        // two calls were swapped, the lock's own mode would be saved and later restored.
        saveCurrentSoftKeyboardInputMode();
        setSoftKeyboardInputMode();
        // The dialog is not cancelable, so back presses and outside touches cannot close the lock.
        // Only dismiss(callback) removes it.
        setCancelable(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads texts, the user document and fingerprint availability through the
        // presenter. The flag checked next was set earlier through showFingerprintDialogOnResume.
        userActionListener.loadLockProperties();
        userActionListener.loadUserDocument();
        userActionListener.fingerprintAvailable();

        if (showFingerprintDialogOnResume) {
            showFingerprintDialog();
        }

        slideInTopWithBottom();
        dismissSoftKeyboard();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus goes to the container rather than the password field. Any previously typed text is
        // cleared each time the lock becomes visible.
        requestFocus();
        clearPasswordField();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void showPasswordHint(String hint) {
        passwordTextInputLayout.setHint(hint);
    }

    @Override
    public void clearError() {
        passwordTextInputLayout.setErrorEnabled(false);
        passwordTextInputLayout.setError("");
    }

    @Override
    public void showAlertText(String alertText) {
        alert.setVisibility(View.VISIBLE);
        alert.setText(alertText);
    }

    @Override
    public void showForgotPasswordText(String text) {
        forgotPasswordItem.setTitle(text);
    }

    @Override
    public void showEditCodeText(String text) {
        editCodeItem.setTitle(text);
    }

    @Override
    public void showFingerprintText(String text) {
        fingerprintItem.setTitle(text);
    }

    @Override
    public void showFingerprintDialogOnResume(boolean show) {
        // This only stores the flag; it is acted on at the next onResume.
        showFingerprintDialogOnResume = show;
    }

    @Override
    public void showError(String errorText) {
        passwordTextInputLayout.setErrorEnabled(true);
        passwordTextInputLayout.setError(errorText);
        // Each error also flashes the blink overlay red.
        blinkRedThreeTimes();
    }

    @Override
    public void disableTouchListener() {
        // After this, tapping the dial no longer submits the password, but the editor's Done or
        // Enter action still does.
        lockDialBackground.setOnClickListener(null);
    }

    @Override
    public void dismiss(ShowLockContract.View.ViewDismissedCallback callback) {
        // The activity is captured before the animations start, because getActivity can return
        // null by the time they end. If it is null, nothing is restored or removed and the
        // callback is never called.
        PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();
        blinkGreenOneTime(new AnimationEndedCallback() {
            @Override
            public void onAnimationEnd() {
                slideOutTopWithBottom(new AnimationEndedCallback() {
                    @Override
                    public void onAnimationEnd() {
                        if (prireRoActivity != null) {
                            restoreSoftInputMode(prireRoActivity);

                            hideFingerprintIfPresent();
                            hideKeyboard();

                            // After the exit animation, the host views are re-themed and the
                            // fragment is removed. commitNow removes it synchronously, so it is
                            // already gone when the caller's callback runs.
                            prireRoActivity.themeViews();
                            prireRoActivity.getSupportFragmentManager().beginTransaction()
                                    .remove(ShowLockFragment.this)
                                    .commitNow();
                            /** Call Callback */
                            callback.onDismissed(prireRoActivity);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void hidePasswordField() {
        passwordTextInputLayout.setVisibility(View.GONE);
    }

    @Override
    public void setToolbarMenuResetMode() {
        // Reset mode removes the fingerprint and edit entries, leaving forgotten-password as the
        // only one of the three items looked up in initToolbar.
        toolbar.getMenu().removeItem(R.id.fingerprint_menu);
        toolbar.getMenu().removeItem(R.id.edit_menu);
    }

    @VisibleForTesting
    public void setActionListener(ShowLockContract.UserActionListener actionListener) {
        this.userActionListener = actionListener;
    }

    @VisibleForTesting
    public View getLockDialBackground() {
        return lockDialBackground;
    }

    @VisibleForTesting
    public TextInputEditText getPasswordEditText() {
        return passwordTextInputEditText;
    }

    @VisibleForTesting
    public void setPasswordEditText(TextInputEditText passwordTextInputEditText) {
        this.passwordTextInputEditText = passwordTextInputEditText;
    }

    @VisibleForTesting
    public void setThemeHelper(ThemeHelper themeHelper) {
        this.themeHelper = themeHelper;
    }

    @Override
    public void showToastMessage(String message) {
        if (getView() != null) {
            // Posting through the view's handler shows the toast on the UI thread even when the
            // presenter calls from another thread. With no view attached, the message is dropped.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(),
                            message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void disableFingerprintAuth() {
        toolbar.getMenu().removeItem(R.id.fingerprint_menu);
    }

    @Override
    public void disableRecoverPassword() {
        toolbar.getMenu().removeItem(R.id.forgotten_password_menu);
    }

    private void blinkGreenOneTime(final AnimationEndedCallback callback) {
        // The overlay gets a circle drawable tinted green. The callback runs only when the
        // animation ends, which is what chains the slide-out after the flash.
        blink.setBackground(getResources().getDrawable(R.drawable.circle));
        blink.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
        blink.setVisibility(View.VISIBLE);
        Animation blinkAnimation = AnimationUtils.loadAnimation(prireRoApplication, R.anim.blink_green);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blink.setVisibility(View.GONE);
                callback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        blink.startAnimation(blinkAnimation);
    }

    private void blinkRedThreeTimes() {
        // The red blink reuses whatever background the overlay already has, and its timing comes
        // from the blink_red animation resource. The overlay is hidden again when the animation
        // ends.
        blink.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(prireRoApplication, R.anim.blink_red);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blink.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        blink.startAnimation(animation);
    }

    private void clearPasswordField() {
        passwordTextInputEditText.setText("");
    }

    private void dismissSoftKeyboard() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
    }

    private void hideFingerprintIfPresent() {
        // fingerprintView is set only by showFingerprintDialog, so it stays null until that dialog
        // has been opened once.
        if (fingerprintView != null) {
            fingerprintView.hide();
        }
    }

    private void hideKeyboard() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
    }

    private void initBlurredBackground() {
        try {
            // A snapshot of the activity's main_layout is blurred and used as this dialog's
            // background. If BlurKit throws IllegalArgumentException, the theme's toolbar colour
            // is used instead; other exceptions are not caught.
            BlurKit.init(PrireRoApplication.getInstance());
            Bitmap bitmap = BlurKit.getInstance().fastBlur(
                    getActivity().findViewById(R.id.main_layout),
                    BLUR_RADIUS,
                    BLUR_DOWNSCALE_FACTOR
            );
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            coordinator.setBackground(drawable);
        } catch (IllegalArgumentException e) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(navigationBarColor));
            coordinator.setBackground(colorDrawable);
        }
    }

    private void initListeners() {
        // Tapping the dial background submits the current text; disableTouchListener removes this
        // path.
        lockDialBackground.setOnClickListener(v -> {
            String password = passwordTextInputEditText.getText().toString();
            userActionListener.authenticateWithPassword(password);
        });
        passwordTextInputEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The password is submitted on a hardware Enter key or the IME Done action. Returning
            // false lets the widget still run its default handling.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                String password = passwordTextInputEditText.getText().toString();
                userActionListener.authenticateWithPassword(password);
            }
            return false;
        });
        passwordTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change asks for a spin, and spinCircle ignores the request while a
                // spin is already running.
                spinCircle();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordTextInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard.
                if (!hasFocus) {
                    dismissSoftKeyboard();
                }
            }
        });
    }

    private void initToolbar() {
        // The menu is cleared before inflating, so recreating the view does not duplicate items.
        // The three items are looked up before the fingerprint item may be removed, so
        // fingerprintItem still holds a reference even when the item is no longer in the menu.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.app_lock_menu);
        editCodeItem = toolbar.getMenu().findItem(R.id.edit_menu);
        forgotPasswordItem = toolbar.getMenu().findItem(R.id.forgotten_password_menu);
        fingerprintItem = toolbar.getMenu().findItem(R.id.fingerprint_menu);
        if (!DeviceHelper.isFingerprintSupported(getActivity())) {
            toolbar.getMenu().removeItem(R.id.fingerprint_menu);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.fingerprint_menu) {
                    showFingerprintDialog();
                } else if (itemId == R.id.forgotten_password_menu) {
                    showForgottenPasswordDialog();
                } else if (itemId == R.id.edit_menu) {
                    showEditDialog();
                }
                // Returning false reports the click as not consumed. Each branch opens a child
                // dialog.
                return false;
            }
        });
    }

    private boolean isFingerprintDialogDisplayed() {
        // Looks the fingerprint dialog up by tag in the child fragment manager, which keeps
        // showFingerprintDialog from stacking two copies.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("fingerprint_dialog");
        return fragment != null;
    }

    private void requestFocus() {
        coordinator.requestFocus();
    }

    private void restoreSoftInputMode(PrireRoActivity activity) {
        activity.getWindow().setSoftInputMode(currentSoftInputMode);
    }

    private void saveCurrentSoftKeyboardInputMode() {
        currentSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
    }

    private void setDialogFullScreen() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    private void setLockCircleImages() {
        Bitmap dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dial);
        RoundedBitmapDrawable dialRoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), dialBitmap);
        dialRoundedBitmapDrawable.setCircular(true);
        dial.setBackgroundDrawable(dialRoundedBitmapDrawable);

        Bitmap knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob);
        RoundedBitmapDrawable knobRoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), knobBitmap);
        knobRoundedBitmapDrawable.setCircular(true);
        knob.setBackgroundDrawable(knobRoundedBitmapDrawable);
    }

    private void setSoftKeyboardInputMode() {
        // While the lock is shown, the keyboard stays hidden when the window gains focus, and the
        // window pans rather than resizes. The previous mode was saved just before this call.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void showEditDialog() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
        EditLockDialog lockDialog = EditLockDialog.newInstance();
        // Closing the edit dialog reports back to the presenter through dialogDismissed.
        lockDialog.setOnDismissListener(dialog -> userActionListener.dialogDismissed());
        lockDialog.show(getChildFragmentManager(), "app_lock_settings");
    }

    private void showFingerprintDialog() {
        // Nothing happens if the dialog is already shown, for example when both onResume and the
        // menu request it.
        if (!isFingerprintDialogDisplayed()) {
            DeviceHelper.hideKeyboard(getActivity(), getView());
            fingerprintView = FingerprintDialog.newInstance();
            fingerprintView.show(getChildFragmentManager());
        }
    }

    private void showForgottenPasswordDialog() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
        ResetLockDialog.newInstance().show(getChildFragmentManager(), "app_lock_forgotten_dialog");
    }

    private void slideInBottom() {
        Animation slideIn = AnimationUtils.loadAnimation(prireRoApplication,
                R.anim.lock_slide_in_from_bottom
        );
        bottom.startAnimation(slideIn);
    }

    private void slideInLockCircle() {
        Animation slideIn = AnimationUtils.loadAnimation(prireRoApplication,
                R.anim.lock_slide_circle_in_from_top
        );
        circle.startAnimation(slideIn);
    }

    private void slideInTopWithBottom() {
        // When the top part starts, it triggers the circle and bottom slide-ins, so all three
        // begin together.
        Animation slideIn = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_in_from_top);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideInLockCircle();
                slideInBottom();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        top.startAnimation(slideIn);
    }

    private void slideOutBottom() {
        Animation slideOut = AnimationUtils.loadAnimation(prireRoApplication,
                R.anim.lock_slide_out_from_bottom
        );
        bottom.startAnimation(slideOut);
    }

    private void slideOutLockCircle() {
        Animation slideOut = AnimationUtils.loadAnimation(prireRoApplication,
                R.anim.lock_slide_circle_out_from_top
        );
        circle.startAnimation(slideOut);
    }

    private void slideOutTopWithBottom(final AnimationEndedCallback callback) {
        // The circle and bottom slide-outs begin together with the top. Only the top's end hides
        // all three and fires the callback; the ends of the other two are not awaited.
        Animation slideOut = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_out_from_top);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideOutLockCircle();
                slideOutBottom();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                top.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);
                callback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        top.startAnimation(slideOut);
    }

    private void spinCircle() {
        if (!isSpinning) {
            // random.nextInt(MAX_RAND) yields 0 to 9, so after subtracting MIN_RAND the step count
            // ranges from -1 to 8, and a random sign then sets the direction. For example, nextInt
            // giving 3 yields 2 steps, so from 0 the knob turns to 72 or -72 degrees. nextInt
            // giving 1 yields 0 steps and no turn.
            Random random = new Random();
            int randomDegreeSteps = random.nextInt(MAX_RAND) - MIN_RAND;
            int toDegrees;
            if (random.nextBoolean()) {
                toDegrees = fromDegrees + randomDegreeSteps * STEP_DEGREES;
            } else {
                toDegrees = fromDegrees - randomDegreeSteps * STEP_DEGREES;
            }
            // The knob rotates around its own centre over 500 ms. setFillAfter keeps it at the end
            // angle, because the view itself is never rotated.
            Animation spinAnimation = new RotateAnimation(fromDegrees, toDegrees,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            spinAnimation.setDuration(500);
            spinAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            spinAnimation.setFillAfter(true);
            spinAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isSpinning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isSpinning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // fromDegrees is updated before the animation runs, so the next spin continues from
            // this end angle instead of jumping back.
            fromDegrees = toDegrees;
            knob.startAnimation(spinAnimation);
        }
    }
}
