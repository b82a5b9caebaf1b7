/*
 * A full-screen dialog that covers the activity with a blurred snapshot of the screen and asks for
 * a password, or a fingerprint where the device supports it. onCreate sets the frameless
 * full-screen style and creates a ShowLockPresenter, passing it this fragment. onCreateView binds
 * the views, builds the background, menu, listeners and translated texts, and keeps the soft
 * keyboard hidden. onStart keeps the activity's action bar hidden and dismisses a fixed set of
 * other dialogs found by tag. onResume animates the bottom sheet and queries the presenter. The
 * overridden ShowLockContract.View methods let the lock be updated or dismissed from outside, and
 * dismiss restores the saved soft input mode before removing the fragment.
 */
package com.prirero.android.lock.event.show;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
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
import com.prirero.android.lock.event.data.Injection;
import com.prirero.android.lock.event.fingerprint.FingerprintContract;
import com.prirero.android.lock.event.fingerprint.FingerprintDialog;
import com.prirero.android.lock.event.view.LockBottomSheet;
import com.prirero.android.lock.utils.LockUtil;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.elements.gif.NoBitmapFailingLoadingListener;
import com.prirero.android.utils.BlurKit;

public class ShowLockFragment extends DialogFragment implements ShowLockContract.View {

    // Theme and translation keys
    private static final String NAVIGATION_BAR = "navigation_bar";
    /**
     * These two keys are read from the event theme's default section, navigation_bar then
     * background_color, to get the flat overlay color used when blurring fails.
     */
    private static final String BACKGROUND_COLOR = "background_color";
    /**
     * Translation keys passed to TrHelper.find in initValues for the menu titles, the headings and
     * the password hint.
     */
    private static final String EVENT_LIST_TEXT = "eventslist.title";
    private static final String FINGERPRINT_TEXT = "event_lock.label.fingerprint";
    private static final String FORGOT_PASSWORD_TEXT = "event_lock.label.forgotten_password";
    private static final String LOCK_TITLE_TEXT = "event_lock.label.title";
    private static final String LOCK_SUBTITLE_TEXT = "event_lock.label.login_subtitle";
    private static final String PASSWORD_HINT_TEXT = "event_lock.label.enter_master_password";

    // BlurKit
    private static final int BLUR_RADIUS = 25;
    /**
     * Passed with BLUR_RADIUS to BlurKit.fastBlur when the background snapshot is built.
     */
    private static final float BLUR_DOWNSCALE_FACTOR = 0.3F;

    /**
     * Created in onCreate. Password submits, forgot-password and the onResume lock queries all go
     * through it, so it must exist before onCreateView wires the listeners.
     */
    private ShowLockContract.UserActionListener userActionListener;
    /**
     * Set only through showFingerprintDialogOnResume and read only in onResume. Nothing here
     * resets it, so while it is true every resume tries to open the dialog; the tag check in
     * showFingerprintDialog prevents duplicates.
     */
    private boolean showFingerprintDialogOnResume;

    private Toolbar toolbar;

    private View blurredBackground;
    private View mainToolbarView;
    private ImageView eventImage;
    private TextView eventName;
    private TextView title;
    private TextView subtitle;
    private TextInputLayout passwordTextInputLayout;
    private TextInputEditText passwordTextInputEditText;
    private FloatingActionButton okButton;
    private RelativeLayout bottom;

    /**
     * Filled in initToolbar. fingerprintItem is looked up before the fingerprint entry may be
     * removed, so initValues can still set its title.
     */
    private MenuItem eventListItem;
    private MenuItem fingerprintItem;
    private MenuItem forgotPasswordItem;

    /**
     * Kept so onStop can unregister the exact listener instance that onStart registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener hideMainToolbarListener;

    /**
     * The activity window's soft input mode from before the lock changed it, written back by
     * dismiss.
     */
    private int currentSoftInputMode;
    /**
     * The last fingerprint dialog opened, so dismiss can hide it. It stays null until
     * showFingerprintDialog runs, and each new dialog replaces the reference.
     */
    private FingerprintContract.View fingerprintView;

    public static ShowLockFragment newInstance() {
        return new ShowLockFragment();
    }

    /**
     * Hides the support action bar on any layout pass that finds the activity's main_toolbar
     * visible, so the bar cannot come back while the lock is shown. Nothing is registered when
     * main_toolbar was not found.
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

    private void dismissAgendaDialogFilterIfPresent() {
        DialogFragment agendaDialogFilter =
                (DialogFragment) getFragmentManager().findFragmentByTag("agenda_filter_dialog");
        if (agendaDialogFilter != null) {
            agendaDialogFilter.dismiss();
        }
    }

    /**
     * Uses dismissAllowingStateLoss, which does not throw if the activity state has already been
     * saved. The agenda filter, lock settings, policy, photo, scanner and video helpers call plain
     * dismiss instead.
     */
    private void dismissAlertDialogIfPresent() {
        DialogFragment alertDialog = (DialogFragment) getFragmentManager().findFragmentByTag("alert_dialog");
        if (alertDialog != null) {
            alertDialog.dismissAllowingStateLoss();
        }
    }

    private void dismissDeleteNoteDialogIfPresent() {
        DialogFragment deleteNoteDialog =
                (DialogFragment) getFragmentManager().findFragmentByTag("delete_note");
        if (deleteNoteDialog != null) {
            deleteNoteDialog.dismissAllowingStateLoss();
        }
    }

    private void dismissEditLockDialogIfPresent() {
        DialogFragment eventLockSettingsDialog =
                (DialogFragment) getFragmentManager().findFragmentByTag("event_lock_settings");
        if (eventLockSettingsDialog != null) {
            eventLockSettingsDialog.dismiss();
        }
    }

    private void dismissEventPolicyDialogIfPresent() {
        DialogFragment eventPolicyDialog =
                (DialogFragment) getFragmentManager().findFragmentByTag("event_policy_dialog");
        if (eventPolicyDialog != null) {
            eventPolicyDialog.dismiss();
        }
    }

    private void dismissFullVideoFeedDialogIfPresent() {
        DialogFragment videoFeedDialog =
                (DialogFragment) getFragmentManager().findFragmentByTag("FeedExpandedVideoDialog");
        if (videoFeedDialog != null) {
            videoFeedDialog.dismiss();
        }
    }

    private void dismissPdfAnnotationEditorIfPresent() {
        DialogFragment pdfAnnotationEditor =
                (DialogFragment) getFragmentManager().findFragmentByTag("PSPDFKit.AnnotationEditor");
        if (pdfAnnotationEditor != null) {
            pdfAnnotationEditor.dismiss();
        }
    }

    private void dismissRemoveInstalledEventDialogIfPresent() {
        DialogFragment okCancelDialog =
                (DialogFragment) getFragmentManager().findFragmentByTag("remove_installed_event_dialog");
        if (okCancelDialog != null) {
            okCancelDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The cast throws ClassCastException if a fragment with this tag is not a LockBottomSheet, and
     * the same applies to the DialogFragment casts in the other helpers.
     */
    private void dismissScannerBottomSheetIfPresent() {
        LockBottomSheet scannerBottomSheet =
                (LockBottomSheet) getFragmentManager().findFragmentByTag("ScannerDialogBottomSheet");
        if (scannerBottomSheet != null) {
            scannerBottomSheet.dismiss();
        }
    }

    /**
     * Runs on every onStart. It looks up each listed tag in the activity's fragment manager and
     * dismisses the dialog found, so none stays open around the lock; a tag with no fragment is
     * skipped.
     */
    private void dismissUnwantedDialogs() {
        dismissAlertDialogIfPresent();
        dismissRemoveInstalledEventDialogIfPresent();
        dismissDeleteNoteDialogIfPresent();
        dismissPdfAnnotationEditorIfPresent();
        dismissAgendaDialogFilterIfPresent();
        dismissEditLockDialogIfPresent();
        dismissWarningPhotoDialogFilterIfPresent();
        dismissEventPolicyDialogIfPresent();
        dismissScannerBottomSheetIfPresent();
        dismissFullVideoFeedDialogIfPresent();
    }

    private void dismissWarningPhotoDialogFilterIfPresent() {
        DialogFragment warningPhotoDialog =
                (DialogFragment) getFragmentManager().findFragmentByTag("warning_photo_dialog");
        if (warningPhotoDialog != null) {
            warningPhotoDialog.dismiss();
        }
    }

    private void hideFingerprintIfPresent() {
        if (fingerprintView != null) {
            fingerprintView.hide();
        }
    }

    private void hideKeyboard() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
    }

    /**
     * Does nothing when the fragment has no activity or the activity has no support action bar.
     */
    private void hideToolbar() {
        PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();
        if (prireRoActivity != null && prireRoActivity.getSupportActionBar() != null) {
            prireRoActivity.getSupportActionBar().hide();
        }
    }

    /**
     * Blurs a snapshot of the activity's sync_container view and sets it as the background of
     * blurred_view. If BlurKit throws IllegalArgumentException, the background becomes a
     * ColorDrawable parsed from the theme's navigation bar color. That color string is read before
     * the try, even when the blur succeeds and the color goes unused.
     */
    private void initBlurredBackground() {
        String backgroundColor =
                ThemeHelper.getInstance().getEventTheme().getDefault().get(NAVIGATION_BAR).get(BACKGROUND_COLOR).asText();
        try {
            // Prepare
            BlurKit.init(PrireRoApplication.getInstance());
            // Blur and convert to bitmap
            Bitmap blurredBackgroundScreenshot = BlurKit.getInstance().fastBlur(getActivity().findViewById(R.id.sync_container),
                    BLUR_RADIUS, BLUR_DOWNSCALE_FACTOR);
            // Set bitmap as background
            blurredBackground.setBackground(new BitmapDrawable(getResources(), blurredBackgroundScreenshot));
        } catch (IllegalArgumentException e) {
            // Overlay
            blurredBackground.setBackground(new ColorDrawable(Color.parseColor(backgroundColor)));
        }
    }

    /**
     * The OK button and the keyboard's enter or done action both send the field's current text to
     * the presenter. Losing focus on the field hides the keyboard.
     */
    private void initListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordTextInputEditText.getText().toString();
                userActionListener.authenticateWithPassword(password);
            }
        });
        passwordTextInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Perform action on key press
                    String password = passwordTextInputEditText.getText().toString();
                    userActionListener.authenticateWithPassword(password);
                }
                // Returning false lets the editor still run its default handling of the action.
                return false;
            }
        });

        passwordTextInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Clears the menu before inflating lock_menu, so a repeated call does not duplicate the items.
     * The fingerprint entry is removed when the device reports no fingerprint support.
     */
    private void initToolbar() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.lock_menu);
        forgotPasswordItem = toolbar.getMenu().findItem(R.id.forgotten_password_menu);
        fingerprintItem = toolbar.getMenu().findItem(R.id.fingerprint_menu);
        if (!DeviceHelper.isFingerprintSupported(getActivity())) {
            toolbar.getMenu().removeItem(R.id.fingerprint_menu);
        }
        eventListItem = toolbar.getMenu().findItem(R.id.events_list_menu);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.forgotten_password_menu:
                        showForgottenPasswordDialog();
                        break;

                    case R.id.fingerprint_menu:
                        showFingerprintDialog();
                        break;

                    case R.id.events_list_menu:
                        showEventList();
                        break;

                    default:
                        break;
                }
                // Returning false reports the click as unhandled after the matching action has
                // run. Unknown ids fall through to default and do nothing.
                return false;
            }
        });
    }

    /**
     * Requires an active event: checkNotNull throws NullPointerException with the given message
     * otherwise, which aborts onCreateView. The menu items must already have been found by
     * initToolbar before their titles are set here.
     */
    private void initValues() {
        PrireRoEvent prireRoEvent =
                Preconditions.checkNotNull(PrireRoApplication.getInstance().getActiveEvent(),
                        "PrireRoEvent cannot be NULL!");

        TrHelper trHelper = TrHelper.getInstance();
        setEventImage(LockUtil.getEventIconURI(prireRoEvent));
        eventName.setText(prireRoEvent.getEventName());
        title.setText(trHelper.find(LOCK_TITLE_TEXT));
        subtitle.setText(trHelper.find(LOCK_SUBTITLE_TEXT));
        eventListItem.setTitle(trHelper.find(EVENT_LIST_TEXT));
        forgotPasswordItem.setTitle(trHelper.find(FORGOT_PASSWORD_TEXT));
        fingerprintItem.setTitle(trHelper.find(FINGERPRINT_TEXT));
        passwordTextInputLayout.setHint(trHelper.find(PASSWORD_HINT_TEXT));
    }

    /**
     * Searches the child fragment manager, the one showFingerprintDialog passes to the dialog, for
     * a fragment tagged fingerprint_dialog.
     */
    private boolean isFingerprintDialogDisplayed() {
        return getChildFragmentManager().findFragmentByTag("fingerprint_dialog") != null;
    }

    /**
     * Both null checks cover a stop before any listener was added, and a missing main_toolbar.
     */
    private void removeHideMainToolbarListener() {
        if (hideMainToolbarListener != null && mainToolbarView != null) {
            mainToolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(hideMainToolbarListener);
        }
    }

    private void restoreSoftInputMode(PrireRoActivity prireRoActivity) {
        prireRoActivity.getWindow().setSoftInputMode(currentSoftInputMode);
    }

    /**
     * onCreateView calls this right before setSoftKeyboardInputMode, which reads the same mode
     * again, so both store the same value.
     */
    private void saveCurrentSoftKeyboardInputMode() {
        currentSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
    }

    /**
     * The OK button becomes visible as the scale-up starts, after slideInBottomAndScaleUpFab hid
     * it.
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
     * setStyle only takes effect before the dialog is created, which is why it is called from
     * onCreate.
     */
    private void setDialogFullScreen() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    /**
     * Loads the URI into eventImage and sets the bitmap explicitly once loading completes. A
     * failure only runs the superclass handling, so the image view keeps whatever it showed
     * before.
     */
    private void setEventImage(String uri) {
        ImageLoader.getInstance().displayImage(uri, eventImage, new NoBitmapFailingLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onProperLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                eventImage.setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard from opening by itself, and
     * SOFT_INPUT_ADJUST_RESIZE resizes the window when the keyboard does open. The previous mode
     * is saved first so dismiss can restore it.
     */
    private void setSoftKeyboardInputMode() {
        currentSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Opens the event list through the activity's fragment manager with a null second argument.
     * The lock fragment itself is not removed here.
     */
    private void showEventList() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
        FragmentHelper.addEventListFragment(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Skipped when a dialog with the fingerprint tag is already shown, so the menu and onResume
     * cannot stack two dialogs.
     */
    private void showFingerprintDialog() {
        if (!isFingerprintDialogDisplayed()) {
            DeviceHelper.hideKeyboard(getActivity(), getView());
            fingerprintView = FingerprintDialog.newInstance();
            fingerprintView.show(getChildFragmentManager());
        }
    }

    private void showForgottenPasswordDialog() {
        userActionListener.forgotPassword();
    }

    /**
     * Runs on every resume. The OK button is hidden while the bottom sheet slides in, and
     * scaleUpFab brings it back when the slide ends.
     */
    private void slideInBottomAndScaleUpFab() {
        Animation slideInBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.lock_slide_in_from_bottom);
        slideInBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                okButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleUpFab();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bottom.startAnimation(slideInBottom);
    }

    @Override
    public void disableFingerprintAuth() {
        // Removes the fingerprint entry from the toolbar menu, the same entry initToolbar drops on
        // devices without fingerprint support.
        toolbar.getMenu().removeItem(R.id.fingerprint_menu);
    }

    /**
     * The order is: restore the soft input mode, hide any fingerprint dialog and the keyboard,
     * re-theme the activity, then remove this fragment with commitNow so it is gone before the
     * callback runs. commitNow throws IllegalStateException once the activity state has been
     * saved. With no activity attached, nothing happens and the callback is never called.
     */
    @Override
    public void dismiss(final ViewDismissedCallback callback) {
        PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();
        if (prireRoActivity != null) {
            restoreSoftInputMode(prireRoActivity);
            hideFingerprintIfPresent();
            hideKeyboard();
            prireRoActivity.themeViews();

            prireRoActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitNow();

            callback.onDismissed(prireRoActivity);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogFullScreen();
        // The presenter receives the repository from Injection and this fragment as its view.
        userActionListener = new ShowLockPresenter(Injection.provideLockDataRepository(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock, container, true);

        blurredBackground = view.findViewById(R.id.blurred_view);
        toolbar = view.findViewById(R.id.header_layout);
        eventImage = view.findViewById(R.id.event_icon);
        eventName = view.findViewById(R.id.event_name);
        title = view.findViewById(R.id.lock_title);
        subtitle = view.findViewById(R.id.lock_description);
        passwordTextInputLayout = view.findViewById(R.id.passwordTextInputLayout);
        passwordTextInputEditText = view.findViewById(R.id.password);
        okButton = view.findViewById(R.id.ok_button);
        bottom = view.findViewById(R.id.bottom_sheet);

        // Looked up in the activity, not in this layout. If it is null, addHideMainToolbarListener
        // registers nothing.
        mainToolbarView = getActivity().findViewById(R.id.main_toolbar);

        // Views must be bound first, and initToolbar must run before initValues, which sets titles
        // on the menu items it finds.
        initBlurredBackground();
        initToolbar();
        initListeners();
        initValues();

        // The original mode is captured before setSoftKeyboardInputMode overwrites it.
        saveCurrentSoftKeyboardInputMode();
        setSoftKeyboardInputMode();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        slideInBottomAndScaleUpFab();
        // The presenter is queried again on every resume, not only the first.
        userActionListener.loadLockProperties();
        userActionListener.leftAttempts();
        userActionListener.fingerprintAvailable();

        // Checked after the presenter calls, so a value set synchronously during them applies on
        // this same resume.
        if (showFingerprintDialogOnResume) {
            showFingerprintDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        addHideMainToolbarListener();
        // Runs on every start, so dialogs opened while the lock was stopped are also closed.
        dismissUnwantedDialogs();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeHideMainToolbarListener();
    }

    /**
     * Nothing here clears the error, so it stays under the field until showError is called again.
     */
    @Override
    public void showError(String error) {
        passwordTextInputLayout.setErrorEnabled(true);
        passwordTextInputLayout.setError(error);
    }

    @Override
    public void showFingerprintDialogOnResume(boolean show) {
        showFingerprintDialogOnResume = show;
    }

    /**
     * Posting to the view's queue shows the toast on the UI thread whatever thread calls this. The
     * message is dropped when there is no view, and the application context is used so the toast
     * does not depend on this fragment's activity.
     */
    @Override
    public void showToastMessage(final String message) {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
