/*
 * Shows a full-screen dialog where the user enters a new lock code for the active event twice and
 * hands both entries to a presenter, which validates and saves them. onCreate builds the presenter
 * from the injected repository and reads the lock properties. onCreateView binds the views, blurs
 * a snapshot of the host's sync_container, prepares the toolbar menu, wires the OK button and the
 * editor action to savePassword, and fills texts and keyboard type from those properties. Between
 * onStart and onStop a layout listener keeps the host's action bar hidden, and onResume slides in
 * the bottom sheet and then pops in the OK button.
 */
package com.prirero.android.lock.event.set;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;
import com.prirero.android.lock.event.data.Injection;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.utils.LockUtil;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.elements.gif.NoBitmapFailingLoadingListener;
import com.prirero.android.utils.BlurKit;

public class SetLockFragment extends DialogFragment implements SetLockContract.View {

    /**
     * Radius and downscale arguments passed to BlurKit.fastBlur in initBlurredBackground.
     */
    private static final int BLUR_RADIUS = 25;
    private static final float BLUR_DOWNSCALE_FACTOR = 0.3f;
    /**
     * Translation keys resolved through TrHelper.find in initValues.
     */
    private static final String EVENT_LIST_TEXT = "eventslist.title";
    private static final String PASSWORD_HINT_TEXT = "event_lock.label.password";
    private static final String PASSWORD_CONFIRM_HINT_TEXT = "event_lock.label.password_confirm";
    /**
     * Keys used to walk the event theme's default node down to the fallback background color
     * string.
     */
    private static final String NAVIGATION_BAR = "navigation_bar";
    private static final String BACKGROUND_COLOR = "background_color";

    private Toolbar toolbar;
    private View mainToolbarView;
    private View blurredBackground;
    private ImageView eventImage;
    private TextView eventName;
    private TextView title;
    private TextView subtitle;
    private TextInputLayout passwordTextInputLayout;
    private TextInputEditText passwordTextInputEditText;
    private TextInputLayout passwordConfirmTextInputLayout;
    private TextInputEditText passwordConfirmTextInputEditText;
    private FloatingActionButton okButton;
    private RelativeLayout bottom;
    private MenuItem eventListItem;
    private LockProperties lockProperties;
    /**
     * Held in a field so that onStop removes exactly the listener instance that onStart
     * registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener hideMainToolbarListener;
    /**
     * Presenter created in onCreate; it receives every savePassword request and calls back into
     * this view.
     */
    private SetLockContract.UserActionListener actionListener;

    /**
     * Registers a listener that hides the activity's support action bar after any layout pass in
     * which the main toolbar view is visible. It does nothing when the host has no view with that
     * id. Each onStart creates a fresh listener, and the matching onStop removes it.
     */
    private void addHideMainToolbarListener() {
        if (mainToolbarView != null) {
            hideMainToolbarListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mainToolbarView.getVisibility() == View.VISIBLE) {
                        hideToolbar();
                    }
                }
            };
            mainToolbarView.getViewTreeObserver().addOnGlobalLayoutListener(hideMainToolbarListener);
        }
    }

    private void hideKeyboard() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
    }

    /**
     * Assumes the host activity is a PrireRoActivity; any other host throws ClassCastException
     * here.
     */
    private void hideToolbar() {
        PrireRoActivity activity = (PrireRoActivity)super.getActivity();
        // getSupportActionBar returns null when the activity has no action bar, so in that case
        // there is nothing to hide.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
    }

    /**
     * Sets the dialog background to a blurred bitmap of the activity's sync_container view. If
     * BlurKit throws IllegalArgumentException, a solid color parsed from the theme's
     * navigation_bar background_color is used instead. The color string is read before the blur is
     * attempted.
     */
    private void initBlurredBackground() {

        final String backgroundColor = ThemeHelper.getInstance()
               .getEventTheme().getDefault().get(NAVIGATION_BAR).get(BACKGROUND_COLOR).asText();

        try {
            BlurKit.init(PrireRoApplication.getInstance());
            Bitmap toBlurImage = ((BlurKit.getInstance())).fastBlur(getActivity().findViewById(R.id.sync_container),
                    BLUR_RADIUS , BLUR_DOWNSCALE_FACTOR);

            blurredBackground.setBackground(new BitmapDrawable(getResources(), toBlurImage));
        } catch (IllegalArgumentException e) {
            blurredBackground.setBackground(new ColorDrawable(Color.parseColor(backgroundColor)));
        }
    }

    /**
     * The OK button and the editor action on the confirm field send the same data: the current
     * text of both fields goes to savePassword. All validation happens in the presenter.
     */
    private void initListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String password = passwordTextInputEditText.getText().toString();
                final String passwordConfirm = passwordConfirmTextInputEditText.getText().toString();
                actionListener.savePassword(password, passwordConfirm);
            }
        });

        passwordConfirmTextInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The && binds tighter than ||, so this reads as (non-null Enter key event) or
                // (IME Done action). A hardware Enter arrives with a key event; the soft
                // keyboard's Done arrives as actionId with the event possibly null.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    final String password = passwordTextInputEditText.getText().toString();
                    final String passwordConfirm = passwordConfirmTextInputEditText.getText().toString();
                    actionListener.savePassword(password, passwordConfirm);
                }
                // Returning false marks the action as not consumed, so the editor's default
                // handling still runs afterwards.
                return false;
            }
        });
    }

    private void initToolbar() {
        // Reinflate the lock menu and hide the items not needed here.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.lock_menu);
        toolbar.getMenu().removeItem(R.id.forgotten_password_menu);
        toolbar.getMenu().removeItem(R.id.fingerprint_menu);
        // Needed so that we can translate the menu item.
        eventListItem = toolbar.getMenu().findItem(R.id.events_list_menu);

        // Only the events-list item is handled. Returning false reports every click as not
        // consumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.events_list_menu) {
                    showEventList();
                }
                return false;
            }
        });
    }

    /**
     * Both lockProperties and the active event must be non-null, or checkNotNull throws
     * NullPointerException with the given message. This must run after initToolbar, because
     * eventListItem is assigned there.
     */
    private void initValues() {
        Preconditions.checkNotNull(lockProperties, "lockProperties are NULL!");
        PrireRoEvent event = Preconditions.checkNotNull(PrireRoApplication.getInstance().getActiveEvent(), "PrireRoEvent cannot be NULL!");
        TrHelper trHelper = TrHelper.getInstance();
        setEventImage(LockUtil.getEventIconURI(event));
        eventName.setText(event.getEventName());
        title.setText(trHelper.find(lockProperties.getLockTitle()));
        subtitle.setText(trHelper.find(lockProperties.getLockSubtitle()));
        // Set the VK based on the lock type.
        setKeyboardLayout(LockType.fromString(lockProperties.getLockType()));
        eventListItem.setTitle(trHelper.find(EVENT_LIST_TEXT));
        passwordTextInputLayout.setHint(trHelper.find(PASSWORD_HINT_TEXT));
        passwordConfirmTextInputLayout.setHint(trHelper.find(PASSWORD_CONFIRM_HINT_TEXT));
    }

    /**
     * Takes no arguments bundle; all state comes from the repository in onCreate.
     */
    public static SetLockFragment newInstance() {
        return new SetLockFragment();
    }

    /**
     * Removes the listener added in onStart. The guard makes it a no-op when nothing was
     * registered or the host has no main toolbar.
     */
    private void removeHideMainToolbarListener() {
        if (hideMainToolbarListener != null && mainToolbarView != null) {
            mainToolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(hideMainToolbarListener);
        }
    }

    /**
     * The button is made visible as the scale-up starts, undoing the GONE set when the bottom
     * sheet began sliding in.
     */
    private void scaleUpFab() {
        Animation scaleUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                okButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        okButton.startAnimation(scaleUpAnimation);
    }

    /**
     * Called from onCreate because DialogFragment.setStyle only takes effect before the dialog is
     * created.
     */
    private void setDialogFullScreen() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    /**
     * Loads the event icon URI into eventImage through the shared ImageLoader. On success the
     * bitmap is set explicitly; on failure handling is left to the parent listener.
     */
    private void setEventImage(String eventIcon) {
        ImageLoader.getInstance().displayImage(eventIcon, eventImage, new NoBitmapFailingLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onProperLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                eventImage.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * PIN gives a numeric keyboard, while PASSWORD and every other type give a text keyboard with
     * the password variation. Every branch masks the typed characters with
     * PasswordTransformationMethod.
     */
    private void setKeyboardLayout(LockType lockType) {
        // Changes the view/keyboard as per lockType provided by event.
        switch (lockType) {
            case PIN:
                passwordTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case PASSWORD:
                // TYPE_TEXT_VARIATION_PASSWORD is set here together with TYPE_CLASS_TEXT.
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
     * STATE_ALWAYS_HIDDEN keeps the soft keyboard closed when the window gains focus, and
     * ADJUST_RESIZE shrinks the layout when the keyboard opens. These flags are set on the host
     * activity's window, and nothing here resets them.
     */
    private void setSoftKeyboardInputMode() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Hides the keyboard, then adds the event list fragment through the activity's fragment
     * manager, passing null as the second argument.
     */
    private void showEventList() {
        // Hide keyboard.
        DeviceHelper.hideKeyboard(getActivity(), getView());
        FragmentHelper.addEventListFragment(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * The OK button goes GONE when the sheet starts sliding and is scaled up in onAnimationEnd, so
     * it appears only once the sheet is in place. Because this runs from onResume, the sequence
     * replays on every resume.
     */
    private void slideInBottomAndScaleUpFab() {
        Animation slideInFromBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.lock_slide_in_from_bottom);
        slideInFromBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                scaleUpFab();
            }

            @Override
            public void onAnimationStart(Animation animation) {
                okButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottom.startAnimation(slideInFromBottom);
    }

    /**
     * Disables error display on both layouts and empties their texts. The presenter calls this at
     * the start of each savePassword, so stale messages do not linger.
     */
    @Override
    public void clearErrors() {
        passwordTextInputLayout.setErrorEnabled(false);
        passwordTextInputLayout.setError("");
        passwordConfirmTextInputLayout.setErrorEnabled(false);
        passwordConfirmTextInputLayout.setError("");
    }

    /**
     * Re-themes the host, removes this fragment synchronously with commitNow, and only then calls
     * back with the activity. When the fragment has no activity, nothing happens and the callback
     * never runs.
     */
    @Override
    public void dismiss(final ViewDismissedCallback viewDismissedCallback) {
        // We have to cast to `PrireRoActivity` because themeViews is only defined there.
        PrireRoActivity prireRoActivity = (PrireRoActivity)super.getActivity();
        if (prireRoActivity != null) {
            hideKeyboard();
            prireRoActivity.themeViews();
            prireRoActivity.getSupportFragmentManager().beginTransaction().remove(this).commitNow();
            viewDismissedCallback.onDismissed(prireRoActivity);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView so the dialog is built with the full-screen no-frame style.
        setDialogFullScreen();

        LockDataRepository lockDataRepository = Injection.provideLockDataRepository();
        actionListener = new SetLockPresenter(lockDataRepository, this);

        // refreshData is requested before getSettings; the presenter reads the settings again from
        // the repository on each save.
        lockDataRepository.refreshData();
        lockProperties = lockDataRepository.getSettings();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the layout to the container.
        View view = inflater.inflate(R.layout.fragment_lock_new, container, false);
        blurredBackground = view.findViewById(R.id.blurred_view);
        toolbar = view.findViewById(R.id.header_layout);
        eventImage = view.findViewById(R.id.event_icon);
        eventName = view.findViewById(R.id.event_name);
        title = view.findViewById(R.id.lock_title);
        subtitle = view.findViewById(R.id.lock_description);
        passwordTextInputLayout = view.findViewById(R.id.passwordTextInputLayout);
        passwordConfirmTextInputLayout = view.findViewById(R.id.passwordConfirmTextInputLayout);
        passwordTextInputEditText = view.findViewById(R.id.password);
        passwordConfirmTextInputEditText = view.findViewById(R.id.password_confirm);
        okButton = view.findViewById(R.id.ok_button);
        bottom = view.findViewById(R.id.bottom_sheet);
        // Looked up in the activity, not the inflated layout, so it may be null; both listener
        // methods check for that.
        mainToolbarView = getActivity().findViewById(R.id.main_toolbar);

        // Runs after all views are bound. initToolbar must precede initValues, which sets the
        // title of eventListItem.
        initBlurredBackground();
        initToolbar();
        initListeners();
        initValues();
        setSoftKeyboardInputMode();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the slide-in and button scale-up each time the fragment resumes.
        slideInBottomAndScaleUpFab();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the listener is attached only while the fragment is started.
        addHideMainToolbarListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeHideMainToolbarListener();
    }

    @Override
    public void showError(LockFieldType lockFieldType, String error) {
        // Shows the message on the layout for the given field and ignores other field types. A
        // later call for the same field replaces the earlier message.
        switch (lockFieldType) {
            case PASSWORD:
                passwordTextInputLayout.setErrorEnabled(true);
                passwordTextInputLayout.setError(error);
                break;
            case CONFIRM_PASSWORD:
                passwordConfirmTextInputLayout.setErrorEnabled(true);
                passwordConfirmTextInputLayout.setError(error);
                break;
        }
    }

    @Override
    public void showToastMessage(String message) {
        // Short toast using the host activity as context; the presenter uses it for the save
        // confirmation.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
