package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * DialogFragment that can render the stamp picker in a nice dialog view.
 */
public final class StampPickerDialog extends AppCompatDialogFragment {

    /**
     * Listener notified when a stamp has been picked.
     */
    public interface StampPickerListener {

        /**
         * @param stampItem The picked stamp.
         * @param shouldStartFreeTextCallout Flag passed on from the stamp picker view.
         */
        void onStampPicked(@NonNull StampPickerItem stampItem, boolean shouldStartFreeTextCallout);

    }

    // State constants.
    private static final String STATE_PAGE_INDEX = "STATE_PAGE_INDEX";
    /**
     * These keys are the contract between onSaveInstanceState and onCreateDialog; renaming one
     * loses that value on restore.
     */
    private static final String STATE_TOUCH_POINT = "STATE_TOUCH_POINT";
    private static final String STATE_CUSTOM_STAMP = "STATE_CUSTOM_STAMP";
    private static final String STATE_DATE_SWITCH = "STATE_DATE_SWITCH";
    private static final String STATE_TIME_SWITCH = "STATE_TIME_SWITCH";
    private static final String STATE_STAMPS_LIST = "STATE_STAMPS_LIST";
    private static final String STATE_STAMP_CREATOR_OPEN = "STATE_STAMP_CREATOR_OPEN";

    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG";

    // Page index of the page associated with the stamp picker dialog.
    public int pageIndex = -1;

    // The touch point associated with the stamp picker dialog.
    @Nullable public PointF touchPoint;

    // Listener of the stamp picker dialog.
    @Nullable private StampPickerListener listener;

    // State of date switch
    @Nullable private Boolean dateSwitchState;

    // State of time switch
    @Nullable private Boolean timeSwitchState;

    // True if the stamp creator view should be shown when resuming.
    private boolean stampCreatorOpen = false;

    // The stamp picker view shown in the dialog.
    @Nullable public StampPickerView stampPickerView;

    // Stamp items restored from the saved state.
    @Nullable public List<StampPickerItem> stampItems;

    // Custom stamp restored from the saved state.
    @Nullable public StampPickerItem customStamp;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, -1);
            touchPoint = savedInstanceState.getParcelable(STATE_TOUCH_POINT);
            // This is used for configuration changes.
            customStamp = savedInstanceState.getParcelable(STATE_CUSTOM_STAMP);
            // Missing keys read as false, so a saved state without a picker view restores both
            // switches as off.
            dateSwitchState = savedInstanceState.getBoolean(STATE_DATE_SWITCH);
            timeSwitchState = savedInstanceState.getBoolean(STATE_TIME_SWITCH);
            stampItems = savedInstanceState.getParcelableArrayList(STATE_STAMPS_LIST);
            stampCreatorOpen = savedInstanceState.getBoolean(STATE_STAMP_CREATOR_OPEN);
        }
        // The style must be set before super.onCreateDialog builds the dialog, or it has no
        // effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_Dim);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, pageIndex);
        if (touchPoint != null) {
            outState.putParcelable(STATE_TOUCH_POINT, touchPoint);
        }
        if (stampPickerView != null) {
            // Save stamps and custom stamp state of the new stamp picker.
            outState.putBoolean(STATE_DATE_SWITCH, stampPickerView.getDateSwitchState());
            outState.putBoolean(STATE_TIME_SWITCH, stampPickerView.getTimeSwitchState());
            // The flag is passed back to the StampPickerView constructor on restore.
            outState.putBoolean(STATE_STAMP_CREATOR_OPEN, stampPickerView.isStampCreatorShown());
            // Stored under the same key as customStamp, so the restore path reads it back as the
            // custom stamp.
            outState.putParcelable(STATE_CUSTOM_STAMP, stampPickerView.getCustomStampAnnotation());
            outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampPickerView.getItems()));
        } else {
            if (customStamp != null) {
                outState.putParcelable(STATE_CUSTOM_STAMP, customStamp);
            }
            if (stampItems != null) {
                outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampItems));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Apply a bunch of style attributes for sizing the dialog.
            TypedArray typedArray = StampPickerView.obtainPickerAttributes(getContext());
            // Defaults are 560dp tall and 480dp wide when the theme gives no limits.
            int maxHeight = typedArray.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxHeight, DrawableTintHelper.dpToPx(getContext(), 560));
            int maxWidth = typedArray.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxWidth, DrawableTintHelper.dpToPx(getContext(), 480));
            typedArray.recycle();

            // Compute whether this should be a fullscreen dialog.
            final boolean isFullscreenLayout = getResources().getDisplayMetrics().widthPixels < maxWidth;
            final boolean isFullscreenHeight = getResources().getDisplayMetrics().heightPixels < maxHeight;
            // Resize the dialog for the device's screen size.
            dialog.getWindow().setLayout(
                    isFullscreenLayout ? ViewGroup.LayoutParams.MATCH_PARENT : maxWidth,
                    isFullscreenLayout || isFullscreenHeight ? ViewGroup.LayoutParams.MATCH_PARENT : maxHeight);
            dialog.getWindow().setGravity(Gravity.CENTER);

            // A translucent status bar is used only for the fullscreen layout, on KitKat and
            // later.
            if (isFullscreenLayout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Set transparent background since only the content view should be visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Apply settings to the content view.
            if (stampPickerView != null) {
                stampPickerView.setFullscreen(isFullscreenLayout);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Built in setupDialog, after onCreateDialog has restored stampCreatorOpen, so the
        // restored flag is already set.
        stampPickerView = new StampPickerView(getContext(), stampCreatorOpen, new StampPickerView.StampPickerListener() {
            @Override
            public void onStampPicked(@NonNull StampPickerItem stampItem, boolean shouldStartFreeTextCallout) {
                if (listener != null) {
                    listener.onStampPicked(stampItem, shouldStartFreeTextCallout);
                }
            }

            @Override
            public void onBackPressed() {
                if (stampPickerView != null) {
                    // When the creator is shown, back slides to the list; otherwise it dismisses
                    // the dialog.
                    if (stampPickerView.isStampCreatorShown()) {
                        // Switch back to the stamps list.
                        StampPickerView pickerView = stampPickerView;
                        View currentView = pickerView.currentView;
                        LinearLayout stampsListView = pickerView.stampGrid;
                        // Skips the transition if the list is already the current view, so a
                        // repeated back press does not animate it again.
                        if (currentView != stampsListView) {
                            pickerView.currentView = stampsListView;
                            stampsListView.bringToFront();
                            pickerView.hideView(pickerView.stampCreator, StampPickerView.SlideDirection.START);
                            pickerView.showView(pickerView.stampGrid, StampPickerView.SlideDirection.START);
                            pickerView.header.setBackButtonVisible(pickerView.fullscreen, true);
                            pickerView.header.setTitle(R.string.pspdf__annotation_type_stamp);
                        }
                    } else {
                        dismiss();
                    }
                }
            }
        });
        // Restored values are applied only after the view exists; null means nothing was restored.
        if (dateSwitchState != null) {
            stampPickerView.setDateSwitchState(dateSwitchState);
        }
        if (timeSwitchState != null) {
            stampPickerView.setTimeSwitchState(timeSwitchState);
        }
        if (stampItems != null) {
            stampPickerView.setItems(stampItems);
        }
        if (customStamp != null) {
            // Applied after the items, so the restored custom stamp is the last state set on the
            // view.
            stampPickerView.setCustomStampAnnotation(customStamp);
        }
        //noinspection ConstantConditions
        dialog.setContentView(stampPickerView);
    }

    /**
     * @param fragmentManager Fragment manager.
     * @return An existing stamp picker dialog.
     */
    @Nullable
    public static StampPickerDialog findDialog(@NonNull FragmentManager fragmentManager) {
        return (StampPickerDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * Attaches a listener to an existing stamp picker dialog if such dialog exists.
     *
     * @param fragmentManager Fragment manager.
     * @param listener Listener to attach.
     * @return An existing stamp picker dialog.
     */
    @Nullable
    public static StampPickerDialog attachListener(@NonNull FragmentManager fragmentManager, @NonNull StampPickerListener listener) {
        StampPickerDialog dialog = findDialog(fragmentManager);
        if (dialog != null) {
            // Only the listener is replaced; a dialog that does not exist is not created here.
            dialog.listener = listener;
        }
        return dialog;
    }

    /**
     * Shows the stamp picker dialog or reuses an existing one.
     *
     * @param fragmentManager Fragment manager.
     * @param listener Listener to be notified about events.
     * @return The shown stamp picker dialog.
     */
    @NonNull
    public static StampPickerDialog show(@NonNull FragmentManager fragmentManager, @NonNull StampPickerListener listener) {
        StampPickerDialog dialog = findDialog(fragmentManager);
        if (dialog == null) {
            dialog = new StampPickerDialog();
            // A new dialog gets an empty arguments bundle; an existing one keeps its arguments.
            dialog.setArguments(new Bundle());
        }

        // The listener is set on every call, so a reused dialog reports to the newest caller.
        dialog.listener = listener;

        // Only show the dialog if it has not been added yet.
        if (!dialog.isAdded()) {
            dialog.show(fragmentManager, FRAGMENT_TAG);
        }

        return dialog;
    }

}
