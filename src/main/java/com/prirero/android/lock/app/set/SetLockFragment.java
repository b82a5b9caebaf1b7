/*
 * A full-screen dialog where the user enters and confirms a new app-lock PIN or password, acting
 * as the view for a SetLockContract presenter. onCreate builds the presenter unless a listener was
 * injected; onCreateView finds the views, reads a fallback colour from the theme, wires the input
 * listeners and paints a blurred snapshot of the activity behind itself. onResume asks the
 * presenter to load lock properties and slides in the top, circle and bottom panels, while the
 * presenter fills the screen through the show methods. Each text change spins the dial knob by a
 * random multiple of 36 degrees, and Done or Enter in the confirm field passes both fields to
 * savePassword. The presenter answers with showError, which marks a field and blinks red, or with
 * dismiss, which blinks green, slides the panels out and removes the fragment before calling back.
 */
package com.prirero.android.lock.app.set;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.annotations.VisibleForTesting;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockType;
import com.prirero.android.utils.BlurKit;

import java.util.Random;

public class SetLockFragment extends DialogFragment implements SetLockContract.View {

    /**
     * Key path into the event theme's default section: onCreateView follows TOOL_BAR then this key
     * to get the colour text used when blurring fails.
     */
    private static final String BACKGROUND_COLOR = "background_color";

    /**
     * Handed to BlurKit.fastBlur together with BLUR_RADIUS in initBlurredBackground.
     */
    private static final float BLUR_DOWNSCALE_FACTOR = .3f;

    private static final int BLUR_RADIUS = 25;

    /**
     * With STEP_DEGREES these set the spin size: nextInt(MAX_RAND) gives 0 to 9, minus MIN_RAND
     * gives -1 to 8 steps, i.e. -36 to 288 degrees per spin.
     */
    private static final int MAX_RAND = 10;

    private static final int MIN_RAND = 1;

    private static final int STEP_DEGREES = 36;

    private static final String TOOL_BAR = "tool_bar";

    private SetLockContract.UserActionListener actionListener;

    /**
     * Overlay that blinks green on success and red on errors; set GONE again when each blink ends.
     */
    private View blink;

    private View bottom;

    /**
     * circle, top and bottom are moved together by the slide-in and slide-out methods.
     */
    private View circle;

    private FrameLayout coordinator;

    private View dial;

    /**
     * End angle of the last spin; each spin starts here so consecutive rotations join up. The
     * value accumulates and is not wrapped to the 0 to 360 range.
     */
    private int fromDegrees = 0;

    /**
     * Set by the running spin's listener; while true, text changes do not start a new spin.
     */
    private boolean isSpinning;

    /**
     * The only view rotated by spinCircle.
     */
    private View knob;

    private View lockDialBackground;

    /**
     * Colour text from the theme, parsed with Color.parseColor only when blurring throws.
     */
    private String navigationBarColor;

    private TextInputEditText passwordConfirmTextInputEditText;

    private TextInputLayout passwordConfirmTextInputLayout;

    private TextInputEditText passwordTextInputEditText;

    private TextInputLayout passwordTextInputLayout;

    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    private TextView subtitle;

    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    private TextView title;

    private View top;

    /**
     * Tints the overlay green on the circle drawable, plays blink_green and hides the overlay
     * before handing control to the callback; dismiss chains the slide-out through this callback.
     */
    private void blinkGreenOneTime(final SetLockContract.View.AnimationEndedCallback callback) {
        blink.setBackground(getResources().getDrawable(R.drawable.circle));
        blink.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
        blink.setVisibility(View.VISIBLE);
        Animation blink_green = AnimationUtils.loadAnimation(prireRoApplication, R.anim.blink_green);
        blink_green.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                blink.setVisibility(View.GONE);
                callback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do here
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // nothing to do here
            }
        });
        blink.startAnimation(blink_green);
    }

    /**
     * Keeps the overlay's current background and tint; only visibility and the blink_red animation
     * change. There is no callback, so nothing follows the red blink and the dialog stays open for
     * another attempt.
     */
    private void blinkRedThreeTimes() {
        blink.setVisibility(View.VISIBLE);
        Animation blink_red = AnimationUtils.loadAnimation(prireRoApplication, R.anim.blink_red);
        blink_red.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                blink.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do here
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // nothing to do here
            }
        });
        blink.startAnimation(blink_red);
    }

    private void hideKeyboard() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
    }

    /**
     * The blur reads the activity's R.id.main_layout view. An IllegalArgumentException from
     * fastBlur falls back to a flat colour, which is why onCreateView must read navigationBarColor
     * before calling this.
     */
    private void initBlurredBackground() {
        BlurKit.init(PrireRoApplication.getInstance());
        try {
            Bitmap downScaledBitmap = BlurKit.getInstance().fastBlur(getActivity().findViewById(R.id.main_layout), BLUR_RADIUS, BLUR_DOWNSCALE_FACTOR);
            coordinator.setBackground(new BitmapDrawable(getResources(), downScaledBitmap));
        } catch(IllegalArgumentException e) {
            coordinator.setBackground(new ColorDrawable(Color.parseColor(navigationBarColor)));
        }
    }

    private void initListeners() {
        // Reacts to a hardware Enter key or the IME Done action and ignores any other action.
        // Returning false lets the editor carry on with its default handling too.
        passwordConfirmTextInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    String password = passwordTextInputEditText.getText().toString();
                    String passwordConfirm = passwordConfirmTextInputEditText.getText().toString();
                    actionListener.savePassword(password, passwordConfirm);
                }
                return false;
            }
        });
        // Both fields spin the knob on every text change, deletions included; spinCircle drops
        // changes that arrive while a spin is running.
        passwordTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                spinCircle();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing to do here
            }
        });
        passwordConfirmTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                spinCircle();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing to do here
            }
        });
    }

    public static SetLockFragment newInstance() {
        return new SetLockFragment();
    }

    /**
     * Called from onCreate, before the dialog is created, which is when setStyle takes effect.
     */
    private void setDialogFullScreen() {
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    /**
     * PIN gets a numeric keypad; PASSWORD and any other lock type get text password input. In
     * every case both fields are configured alike and masked with PasswordTransformationMethod.
     */
    private void setKeyboardLayout(LockType lockType) {
        switch (lockType) {
            case PIN:
                passwordTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case PASSWORD:
                passwordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            default:
                passwordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
        }
    }

    /**
     * Decodes the dial and knob drawables and clips each into a circle before setting it as the
     * view background.
     */
    private void setLockCircleImages() {
        Bitmap dialIcon = BitmapFactory.decodeResource(getResources(), R.drawable.dial);
        RoundedBitmapDrawable roundedDialIcon = RoundedBitmapDrawableFactory.create(getResources(), dialIcon);
        roundedDialIcon.setCircular(true);
        dial.setBackgroundDrawable(roundedDialIcon);

        Bitmap knobIcon = BitmapFactory.decodeResource(getResources(), R.drawable.knob);
        RoundedBitmapDrawable roundedKnobIcon = RoundedBitmapDrawableFactory.create(getResources(), knobIcon);
        roundedKnobIcon.setCircular(true);
        knob.setBackgroundDrawable(roundedKnobIcon);
    }

    /**
     * Changes the host activity's window, not only this dialog: the keyboard stays hidden when the
     * window gains focus, and the window pans rather than resizing when it opens.
     */
    private void setSoftKeyboardInputMode() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void slideInBottom() {
        Animation slide_in_from_bottom = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_in_from_bottom);
        bottom.startAnimation(slide_in_from_bottom);
    }

    private void slideInLockCircle() {
        Animation slide_circle_in_from_top = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_circle_in_from_top);
        circle.startAnimation(slide_circle_in_from_top);
    }

    /**
     * The circle and bottom slides start from the top animation's start listener, so all three
     * panels move in together.
     */
    private void slideInTopWithBottom() {
        Animation slide_in_from_top = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_in_from_top);
        slide_in_from_top.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // nothing to do here
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do here
            }

            @Override
            public void onAnimationStart(Animation animation) {
                slideInLockCircle();
                slideInBottom();
            }
        });
        top.startAnimation(slide_in_from_top);
    }

    private void slideOutBottom() {
        Animation slide_out_from_bottom = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_out_from_bottom);
        bottom.startAnimation(slide_out_from_bottom);
    }

    private void slideOutLockCircle() {
        Animation slide_circle_out_from_top = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_circle_out_from_top);
        circle.startAnimation(slide_circle_out_from_top);
    }

    /**
     * Once the top slide ends, all three panels are set GONE before the callback runs, so they
     * stay hidden after the out animations finish.
     */
    private void slideOutTopWithBottom(final SetLockContract.View.AnimationEndedCallback callback) {
        Animation slide_out_from_top = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_out_from_top);
        slide_out_from_top.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                top.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);
                callback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do here
            }

            @Override
            public void onAnimationStart(Animation animation) {
                slideOutLockCircle();
                slideOutBottom();
            }
        });
        top.startAnimation(slide_out_from_top);
    }

    private void spinCircle() {
        if(!isSpinning) {
            Random r = new Random();
            // Example: nextInt returns 4, giving 3 steps of 36 = 108 degrees. A result of 0 gives
            // a 0-degree spin that leaves the knob still, and a result of -1 turns it against the
            // chosen direction.
            int result = r.nextInt(MAX_RAND) - MIN_RAND;
            int stepDegree = result * STEP_DEGREES;
            boolean positive = r.nextBoolean();
            int toDegrees;
            if(positive) {
                toDegrees = fromDegrees + stepDegree;
            } else {
                toDegrees = fromDegrees - stepDegree;
            }
            // Pivots on the knob's centre. fillAfter keeps the final angle on screen, which is why
            // the next spin has to start from fromDegrees.
            RotateAnimation spin = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(500);
            spin.setInterpolator(new AccelerateDecelerateInterpolator());
            spin.setFillAfter(true);
            spin.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    isSpinning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // nothing to do here
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    isSpinning = true;
                }
            });
            // Stored before the animation starts so the next spin begins at this end angle.
            // Example: fromDegrees 72, 108-degree step, positive direction, gives toDegrees 180.
            fromDegrees = toDegrees;
            knob.startAnimation(spin);
        }
    }

    /**
     * Turns off and empties the error on both layouts, undoing either branch of showError.
     */
    @Override
    public void clearErrors() {
        passwordTextInputLayout.setErrorEnabled(false);
        passwordTextInputLayout.setError("");
        passwordConfirmTextInputLayout.setErrorEnabled(false);
        passwordConfirmTextInputLayout.setError("");
    }

    /**
     * Runs the green blink, then the slide-out, then the removal. The activity is taken up front,
     * so the later steps do not depend on getActivity() after the animations. If it was already
     * null, the fragment is not removed and the callback is not called.
     */
    @Override
    public void dismiss(final ViewDismissedCallback callback) {
        final PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();
        blinkGreenOneTime(new AnimationEndedCallback() {
            @Override
            public void onAnimationEnd() {
                slideOutTopWithBottom(new AnimationEndedCallback() {
                    @Override
                    public void onAnimationEnd() {
                        if(prireRoActivity != null) {
                            hideKeyboard();
                            prireRoActivity.themeViews();
                            // themeViews runs before the removal. commitNow removes the fragment
                            // synchronously, so the fragment is already gone when onDismissed
                            // receives the activity.
                            prireRoActivity.getSupportFragmentManager().beginTransaction().remove(
                                    SetLockFragment.this).commitNow();
                            callback.onDismissed(prireRoActivity);
                        }
                    }
                });
            }
        });
    }

    @VisibleForTesting
    public View getLockDialBackground() {
        return lockDialBackground;
    }

    @VisibleForTesting
    public TextInputEditText getPasswordConfirmEditText() {
        return passwordConfirmTextInputEditText;
    }

    @VisibleForTesting
    public TextInputEditText getPasswordEditText() {
        return passwordTextInputEditText;
    }

    /**
     * A listener injected through setActionListener before onCreate is kept; the repository is
     * looked up either way.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLockDataRepository appLockDataRepository = Injection.provideLockDataRepository();
        setDialogFullScreen();
        if(actionListener == null)
            actionListener = new SetLockPresenter(appLockDataRepository, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_app_lock_new, container, false);
        coordinator = (FrameLayout) root.findViewById(R.id.coordinator);
        title = (android.widget.TextView) root.findViewById(R.id.lock_title);
        subtitle = (android.widget.TextView) root.findViewById(R.id.lock_description);
        passwordTextInputLayout = (TextInputLayout) root.findViewById(R.id.passwordTextInputLayout);
        passwordConfirmTextInputLayout = (TextInputLayout) root.findViewById(R.id.passwordConfirmTextInputLayout);
        passwordTextInputEditText = (TextInputEditText) root.findViewById(R.id.password);
        passwordConfirmTextInputEditText = (TextInputEditText) root.findViewById(R.id.password_confirm);
        lockDialBackground = root.findViewById(R.id.dialBackground);
        dial = root.findViewById(R.id.dial);
        knob = root.findViewById(R.id.knob);
        top = root.findViewById(R.id.top);
        bottom = root.findViewById(R.id.bottom);
        circle = root.findViewById(R.id.lockCircle);
        blink = root.findViewById(R.id.blink);
        // Must be read before initBlurredBackground, whose fallback parses this value.
        navigationBarColor = themeHelper.getEventTheme().getDefault().get(TOOL_BAR).get(BACKGROUND_COLOR).asText();
        initListeners();
        initBlurredBackground();
        setLockCircleImages();
        setSoftKeyboardInputMode();
        // Not cancelable, so back presses and outside touches do not close it; it is closed
        // through the presenter's dismiss path.
        setCancelable(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Properties are requested before the slide-in starts; both run on every resume.
        actionListener.loadLockProperties();
        slideInTopWithBottom();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @VisibleForTesting
    public void setActionListener(SetLockContract.UserActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @VisibleForTesting
    public void setPasswordConfirmEditText(TextInputEditText passwordConfirmTextInputEditText) {
        this.passwordConfirmTextInputEditText = passwordConfirmTextInputEditText;
    }

    @VisibleForTesting
    public void setPasswordEditText(TextInputEditText passwordTextInputEditText) {
        this.passwordTextInputEditText = passwordTextInputEditText;
    }

    @VisibleForTesting
    public void setThemeHelper(ThemeHelper themeHelper) {
        this.themeHelper = themeHelper;
    }

    /**
     * Any LockFieldType other than these two marks no field but still blinks red.
     */
    @Override
    public void showError(LockFieldType lockFieldType, String message) {
        switch (lockFieldType) {
            case PASSWORD:
                passwordTextInputLayout.setErrorEnabled(true);
                passwordTextInputLayout.setError(message);
                break;
            case CONFIRM_PASSWORD:
                passwordConfirmTextInputLayout.setErrorEnabled(true);
                passwordConfirmTextInputLayout.setError(message);
                break;
        }
        blinkRedThreeTimes();
    }

    /**
     * Only sets the input type of both fields; it does not open the soft keyboard.
     */
    @Override
    public void showKeyboard(LockType lockType) {
        setKeyboardLayout(lockType);
    }

    @Override
    public void showPasswordConfirmHint(String message) {
        passwordConfirmTextInputLayout.setHint(message);
    }

    @Override
    public void showPasswordHint(String message) {
        passwordTextInputLayout.setHint(message);
    }

    @Override
    public void showSubtitleText(String message) {
        subtitle.setText(message);
    }

    @Override
    public void showTitleText(String message) {
        title.setText(message);
    }

    /**
     * Built with the fragment's activity, so it needs the fragment to be attached when called.
     */
    @Override
    public void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
