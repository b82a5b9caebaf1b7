package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * View showing the state of the custom stamp creation workflow.
 */
@SuppressLint("ViewConstructor")
public final class StampCreatorView extends RelativeLayout {

    /**
     * Interface that will get callbacks when a custom stamp has been created.
     */
    public interface CustomStampListener {

        /**
         * Called when a new custom stamp has been chosen.
         *
         * @param customStampToUse The stamp that the user has created.
         */
        void onCustomStampChosen(@NonNull final StampPickerItem customStampToUse);

    }

    // Listener used to notify about a new custom stamp.
    @Nullable private final CustomStampListener listener;

    // Button to create the stamp and notify the parent view.
    @NonNull private FloatingActionButton floatingButton;

    // Preview of the stamp image.
    @NonNull private ImageView previewImage;

    // Text input to edit the stamps title.
    @NonNull public EditText textInput;

    // Switch to disable or enable showing the date in the stamp.
    @NonNull private Switch dateSwitch;

    // Switch to disable or enable showing the time in the stamp.
    @NonNull private Switch timeSwitch;

    // Picker for the text color of the users new stamp.
    @NonNull private ColorPickerView colorPicker;

    @ColorInt int backgroundColor;

    // The new stamp that we built from the users input.
    @Nullable private StampPickerItem customStamp;

    // Annotation used to create the new stamp.
    @Nullable private StampAnnotation customStampAnnotation;

    public StampCreatorView(@NonNull Context context, @Nullable CustomStampListener listener) {
        super(context);

        this.listener = listener;

        // Reading stamp picker attributes, if available.
        TypedArray attributes = StampPickerView.obtainPickerAttributes(getContext());
        // Falls back to white when the theme sets no picker background color; the same value also
        // paints this view's background.
        backgroundColor = attributes.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);

        // The confirm button's background tint falls back to the theme's accent color when no
        // custom value is styled.
        ColorStateList backgroundTintList = ColorStateList.valueOf(attributes.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor,
                StyleResolver.resolveColor(getContext(), R.attr.colorAccent)));

        int textColor = attributes.getColor(R.styleable.pspdf__StampPicker_pspdf__textColor, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_dark));
        int hintColor = attributes.getColor(R.styleable.pspdf__StampPicker_pspdf__hintColor, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));

        // Getting the possible custom confirmation icon.
        Drawable confirmIcon = DrawableTintHelper.loadDrawable(getContext(),
                attributes.getResourceId(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon, R.drawable.pspdf__ic_done));

        // Icon tint is applied to both the styled icon and the fallback one, so a custom icon is
        // always recolored too.
        final int iconColor = attributes.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor, Color.WHITE);

        // If no icon could be loaded, we will tint the default icon.
        if (confirmIcon == null) {
            confirmIcon = DrawableTintHelper.loadTintedDrawable(getContext(), R.drawable.pspdf__ic_done, iconColor);
        } else {
            confirmIcon = DrawableTintHelper.tintDrawable(confirmIcon, iconColor);
        }

        // Recycled only after every attribute read above; reading from the array after this point
        // is not allowed.
        attributes.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(backgroundColor);

        // Load the stamp creator layout.
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        //noinspection ConstantConditions
        inflater.inflate(R.layout.pspdf__custom_stamp_creator_layout, this, true);

        previewImage = findViewById(R.id.pspdf__custom_stamp_creator_dialog_image);

        textInput = findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);
        // Titles are capped at 40 characters; the second filter runs after the length filter on
        // each edit.
        textInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40), DataHasher.createFilter() });
        // Returning true consumes the editor action, so the keyboard's done key only hides the
        // keyboard and drops focus.
        textInput.setOnEditorActionListener((v, actionId, event) -> {
            KeyboardUtils.hideKeyboard(textInput);
            textInput.clearFocus();
            return true;
        });

        EditText editText = textInput;
        // Each text change is emitted as a plain string; the watcher is never removed, so the
        // stream lives as long as the field.
        final Observable<String> observable = Observable.create(emitter -> editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                emitter.onNext(editable.toString());
            }
        }));
        //noinspection ResultOfMethodCallIgnored
        observable.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(text -> {
                    // The preview is refreshed on every keystroke, before the debounce, so only
                    // the button visibility waits for typing to pause.
                    if (customStamp != null) {
                        // Whitespace is trimmed so the stamp title never starts or ends with
                        // spaces typed by the user.
                        text = text.trim();
                        // Keeps the current subtitle, so typing never changes the date or time
                        // line.
                        updateStamp(text, customStamp.getSubtitle());
                    }
                })
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribe(text -> updateButtonVisibility(text.trim(), true));

        textInput.setTextColor(textColor);
        textInput.setHintTextColor(hintColor);

        // Create a new color picker and add it to the container.
        final LinearLayout linearContainer = findViewById(R.id.pspdf__custom_stamp_creator_dialog_linear_container);
        colorPicker = new ColorPickerView(getContext(), AnnotationUtils.paletteExtended, false);
        colorPicker.setId(R.id.pspdf__custom_stamp_creator_dialog_color_picker);
        // In a constructor customStamp is still null here, so this branch does nothing;
        // setCustomStamp applies the color later.
        if (customStamp != null && customStamp.getTextColor() != null) {
            colorPicker.setSelectedColor(customStamp.getTextColor());
        }
        colorPicker.setShowSelectionIndicator(true);
        colorPicker.setOnColorPickedListener((v, color) -> {
            // Colors picked before any stamp has been set are ignored, because there is no
            // annotation to recolor yet.
            if (customStampAnnotation == null) {
                return;
            }
            // The color goes onto the annotation first, because buildCustomStamp reads the text
            // color back from it.
            customStampAnnotation.setColor(color);
            // Update the drawable.
            updateStamp(textInput.getText().toString().trim(), customStamp.getSubtitle());
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = DrawableTintHelper.dpToPx(getContext(), 16);
        params.setMargins(padding, padding, padding, 0);
        colorPicker.setLayoutParams(params);
        // Index 1 places the picker right after the container's first child.
        linearContainer.addView(colorPicker, 1);
        // Before Lollipop, extra bottom padding of 108dp keeps the content from ending up under
        // the floating button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final int bottomPadding = DrawableTintHelper.dpToPx(getContext(), 108);
            linearContainer.setPadding(0, 0, 0, bottomPadding);
        }

        dateSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_date_switch);
        // Both switches start on, so a new stamp shows date and time by default.
        dateSwitch.setChecked(true);
        dateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> refreshPreview());
        setSwitchTextColor(dateSwitch, textColor);

        timeSwitch = findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_time_switch);
        timeSwitch.setChecked(true);
        timeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> refreshPreview());
        setSwitchTextColor(timeSwitch, textColor);

        floatingButton = findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button);
        floatingButton.setBackgroundTintList(backgroundTintList);
        floatingButton.setImageDrawable(confirmIcon);
        floatingButton.setOnClickListener(view -> {
            // Notify listener about the new custom stamp.
            if (listener != null && customStamp != null && !TextUtils.isEmpty(customStamp.getTitle())) {
                // The listener receives a mutated copy rather than the item this view keeps
                // editing.
                listener.onCustomStampChosen(customStamp.mutate());
            }
        });

        // Setting up the stamp annotation and drawable.
        updateButtonVisibility(textInput.getText().toString().trim(), false);
        refreshPreview();
    }

    /**
     * Returns the date string, if needed.
     *
     * @return The date string; null, if no date should be shown.
     */
    @Nullable
    private String getDate() {
        // Maps the two switches onto four cases; both off gives a null subtitle, so the stamp has
        // no second line.
        if (!dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            // Neither date nor time should be shown.
            return null;
        } else if (dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            // Only the date should be shown.
            return ResourceStrings.getCurrentDate(getContext());
        } else if (!dateSwitch.isChecked() && timeSwitch.isChecked()) {
            // Only the time should be shown.
            return ResourceStrings.getCurrentTime(getContext());
        } else {
            // Both switches are on, we use date and time.
            return ResourceStrings.getDateTimeString(getContext());
        }
    }

    public final StampPickerItem getCustomStamp() {
        return customStamp;
    }

    public final boolean getDateSwitchState() {
        return dateSwitch.isChecked();
    }

    public final boolean getTimeSwitchState() {
        return timeSwitch.isChecked();
    }

    /**
     * Used to set a custom stamp as a starting point.
     *
     * @param value a stamp item to copy values from.
     */
    public final void setCustomStamp(@NonNull StampPickerItem value) {
        // Stored before the preview is built, because createPreviewDrawable returns null while
        // customStamp is null.
        this.customStamp = value;
        // Set the text color of the stamp item, if available.
        if (value.getTextColor() != null) {
            colorPicker.setSelectedColor(value.getTextColor());
        }
        // forceNew makes a fresh annotation from the new item, so no state carries over from a
        // previous stamp.
        StampPreviewDrawable previewDrawable = createPreviewDrawable(value.getTitle(), value.getSubtitle(), true);
        previewImage.setImageDrawable(previewDrawable);

        refreshPreview();
        if ((this.customStamp != null) && (this.customStamp.getTitle() != null)) {
            // Setting the text fires the text watcher, which rebuilds the stamp with this title
            // through updateStamp.
            textInput.setText(this.customStamp.getTitle().trim());
        }
        // Both switches are reset to on; if a switch was off, its listener fires and refreshes the
        // subtitle.
        dateSwitch.setChecked(true);
        timeSwitch.setChecked(true);
        updateButtonVisibility(textInput.getText().toString().trim(), false);
    }

    public final void setDateSwitchState(boolean checked) {
        dateSwitch.setChecked(checked);
    }

    public final void setTimeSwitchState(boolean checked) {
        timeSwitch.setChecked(checked);
    }

    /**
     * Hides the 'Done' button.
     */
    @SuppressLint("RestrictedApi")
    private void hideButton(boolean animate) {
        // Returns early when already hidden, so repeated empty text never restarts the hide
        // animation.
        if (floatingButton.getVisibility() == View.GONE) {
            return;
        }

        // The animated path plays the hide transition, despite the fadeIn name, and lasts 100ms.
        if (animate) {
            //noinspection ResultOfMethodCallIgnored
            fadeIn(floatingButton).subscribe();
        } else {
            floatingButton.clearAnimation();
            floatingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the visibility of the 'Done' button.
     */
    private void updateButtonVisibility(@Nullable String text, boolean animate) {
        // Null and empty text both hide the button; callers trim first, so a title of only spaces
        // counts as empty.
        if (TextUtils.isEmpty(text)) {
            hideButton(animate);
        } else {
            showButton(animate);
        }
    }

    /**
     * Creates a {@link StampPickerItem} with the given title and subtitle.
     *
     * @param title Title of the stamp, or null.
     * @param subtitle Subtitle of the stamp, or null.
     */
    private StampPickerItem buildCustomStamp(@Nullable String title, @Nullable String subtitle) {
        // Returns null until both the item and its annotation exist, and updateStamp stores that
        // null in customStamp.
        if (customStamp == null || customStampAnnotation == null) {
            return null;
        }
        // Always rebuilt as a CUSTOM predefined stamp and keeps the previous item's default PDF
        // size.
        return StampPickerItem.fromPredefinedType(getContext(), PredefinedStampType.CUSTOM)
                              .withTitle(title)
                              .withSubtitle(subtitle)
                              .withSize(customStamp.getDefaultPdfWidth(), customStamp.getDefaultPdfHeight())
                              .withTextColor(customStampAnnotation.getColor())
                              .build();
    }

    private static Completable fadeIn(@NonNull final View view) {
        return Completable.create(new ScaleVisibilityCompletable(view, ScaleVisibilityCompletable.VisibilityTransition.hide, 100)).subscribeOn(
                AndroidSchedulers.mainThread());
    }

    /**
     * Refreshes the preview shown in the stamp creator.
     */
    private void refreshPreview() {
        if (customStamp != null) {
            // The subtitle always comes from the switches here, so any stored subtitle is replaced
            // by the current date or time.
            String subTitle = getDate();
            updateStamp(customStamp.getTitle(), subTitle);
            // Uses the subtitle just stored by updateStamp, so the preview matches the switch
            // state.
            StampPreviewDrawable previewDrawable = createPreviewDrawable(customStamp.getTitle(), customStamp.getSubtitle(), false);
            previewImage.setImageDrawable(previewDrawable);
        }
    }

    private static Completable fadeOut(@NonNull final View view) {
        // The animated path plays the show transition, despite the fadeOut name, and lasts 100ms.
        return Completable.create(new ScaleVisibilityCompletable(view, ScaleVisibilityCompletable.VisibilityTransition.show, 100)).subscribeOn(
                AndroidSchedulers.mainThread());
    }

    /**
     * Shows the 'Done' button.
     */
    @SuppressLint("RestrictedApi")
    private void showButton(boolean animate) {
        // Returns early when already visible, so the show animation is not restarted on every
        // debounced change.
        if (floatingButton.getVisibility() == View.VISIBLE) {
            return;
        }

        if (animate) {
            //noinspection ResultOfMethodCallIgnored
            fadeOut(floatingButton).subscribe();
        } else {
            floatingButton.clearAnimation();
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    private static void setSwitchTextColor(Switch view, int color) {
        // The same color is used for the enabled state and the empty-state fallback, so the label
        // color stays the same when the switch is disabled.
        view.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_enabled}, RelativeLayout.EMPTY_STATE_SET}, new int[] {color, color}));
    }

    /**
     * Updates the current stamp item annotation with the provided texts, and updates its visual representation just
     * beneath the text field.
     */
    private void updateStamp(@Nullable String title, @Nullable String subtitle) {
        // Rebuilt before the drawable, so the stored item and the preview always carry the same
        // title and subtitle.
        customStamp = buildCustomStamp(title, subtitle);
        StampPreviewDrawable previewDrawable = createPreviewDrawable(title, subtitle, false);
        previewImage.setImageDrawable(previewDrawable);
    }

    /**
     * Creates a stamp drawable for the given annotation, and sets its width and height in device independent pixels.
     *
     * @param title Title of the stamp.
     * @param subtitle Subtitle of the stamp.
     * @param forceNew Flag indicating if we should create a new stamp annotation, or reuse an existing one.
     * @return a drawable for the stamp annotation.
     */
    private StampPreviewDrawable createPreviewDrawable(@Nullable String title, @Nullable String subtitle, boolean forceNew) {
        if (customStamp == null) {
            return null;
        }
        // Reuses the annotation unless forceNew is set, which keeps a color picked earlier.
        if (customStampAnnotation == null || forceNew) {
            customStampAnnotation = customStamp.createStampAnnotation(0);
        }
        customStampAnnotation.setTitle(title);
        customStampAnnotation.setSubtitle(subtitle);
        StampPreviewDrawable previewDrawable = new StampPreviewDrawable(getContext(), customStampAnnotation);
        final RectF boundingBox = customStampAnnotation.getBoundingBox();
        // Sorting puts left and top before right and bottom, so width and height are never
        // negative.
        boundingBox.sort();
        // Bounding box units are treated as dp and converted to pixels, then cut to whole pixels.
        previewDrawable.setSize((int) DrawableTintHelper.dpToPxFloat(getContext(), boundingBox.width()),
                (int) DrawableTintHelper.dpToPxFloat(getContext(), boundingBox.height()));
        return previewDrawable;
    }
}
