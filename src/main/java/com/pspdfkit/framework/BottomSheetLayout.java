package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.pspdfkit.R;

/**
 * A bottom sheet layout as a {@link ViewGroup} that can be used directly in a {@link FrameLayout}.
 */
@SuppressLint("ViewConstructor") public final class BottomSheetLayout < V extends View & Resizable > extends ViewGroup {

    /** Maximum height available for this layout in its current state. */
    private int cachedMaxHeight;

    /** Minimum height read from the style attributes. */
    private int minHeight;
    /** Maximum height read from the style attributes. */
    private int maxHeight;

    /**
     * Offset can be used when dynamically changing the maximum height of the {@link #contentView}. For example, when
     * showing the keyboard on smaller screens or changing the orientation of the screen, updating the offset will
     * re-measure this layout with the new maximum height.
     */
    private int maximumHeightOffset;

    /** Cached maximum bound of {@link #onMeasure(int, int)} from the latest run. */
    private int lastMaxHeight = 0;
    /** Cached measured height of {@link #onMeasure(int, int)} from the latest run. */
    private int lastMeasuredHeight = 0;

    /** Content view of this layout. */
    @Nullable private V contentView;

    /** Callbacks for show and hide events. */
    @Nullable private BottomSheetCallback callback;

    /**
     * Height in pixels requested by the user by dragging {@link #contentView}'s drag handle or by programmatically
     * specifying an explicit height using {@link #setRequestedHeight(int, boolean)}.
     */
    private int requestedHeight = Integer.MAX_VALUE;

    /**
     * Gesture controller handling the dragging of sheet's handle.
     */
    @Nullable private GestureController gestureDetector;

    /** animator responsible for snapping the layout into a correct position when releasing the finger. */
    @NonNull InspectorBounceAnimator animator = new InspectorBounceAnimator(this);

    /** @see #setState(int) */
    int state = 4;

    /**
     * If the property inspector is resizable, it should retain the maximum height it was with instead of adjusting to
     * its content when an element is removed.
     */
    boolean retainMaxHeight;

    /** Determines if the bottom sheet is resizable. */
    private boolean resizable;

    /**
     * If the {@link #contentView} accompanying this {@link BottomSheetLayout} is not resizable, the height of this
     * {@link BottomSheetLayout} is fixed. This member caches the height of the view whenever it becomes held.
     */
    private int fixedHeight;

    /**
     * Saved state is used to persist and restore the {@link #requestedHeight}. If for any reason
     * {@link #setContentView(View)} was not performed prior to calling {@link #onRestoreInstanceState(Parcelable)},
     * we call it again once {@link #setContentView(View)} is executed.
     */
    @Nullable private SavedState pendingState;

    /** Touch position and height at the start of a resize drag. */
    private float touchStartY;
    private int touchStartHeight;

    /** Callback that listens to visibility state changes of this {@link BottomSheetLayout}. */
    public interface BottomSheetCallback {
        /** Dispatched when {@link BottomSheetLayout} changes to visible. */
        void onShow(@NonNull BottomSheetLayout layout);

        /** Dispatched when {@link BottomSheetLayout} changes to hidden. */
        void onHide(@NonNull BottomSheetLayout layout);
    }

    /**
     * Applies style dimensions for the height range and width cap, then sizes and shapes the sheet
     * from how the screen width compares with the width cap.
     */
    public BottomSheetLayout(@NonNull final Context context) {
        super(context);

        final TypedArray attrs = PropertyInspectorUtils.obtainStyledAttributes(getContext());
        minHeight = attrs.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__minHeight, UiUtils.dpToPx(getContext(), 100));
        maxHeight = attrs.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__maxHeight, UiUtils.dpToPx(getContext(), 400));
        final int maxWidth = attrs.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__maxWidth, UiUtils.dpToPx(getContext(), 480));
        final int backgroundColor = attrs.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);

        attrs.recycle();

        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewCompat.setElevation(this, UiUtils.dpToPx(getContext(), 16));
        // A screen narrower than the width cap gets a full-width, square-cornered sheet; otherwise
        // the sheet is centred at maxWidth with only its top corners rounded.
        if (screenWidth < maxWidth) {
            setBackgroundColor(backgroundColor);
        } else {
            // The radius is two pixels larger than the dimension resource; only the first four
            // entries (the top corners) are non-zero.
            final int cornerRadius = getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius) + 2;
            UiUtils.setRoundedBackground(this, backgroundColor, new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        }

        // Height is WRAP_CONTENT so onMeasure decides it; gravity pins the sheet to the bottom
        // edge.
        setLayoutParams(new FrameLayout.LayoutParams(screenWidth < maxWidth ? FrameLayout.LayoutParams.MATCH_PARENT : maxWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Consume clicks.
        setOnClickListener(new OnClickListener() {
            // The empty listener makes this view clickable, so taps on the sheet are consumed
            // instead of reaching views behind it.
            @Override
            public void onClick(View view) {
            }
        });
        setId(R.id.pspdf__bottom_sheet_layout);
    }

    /**
     * @return Maximum height the inner {@link #contentView} can occupy. The value might be 0 when
     * {@link #setContentView(View)} was not yet called.
     */
    private int getMaxHeight() {
        // If an explicit fixed height is set, return that.
        if (!resizable && fixedHeight != 0) {
            // A non-resizable sheet that has been held once keeps that height as both its minimum
            // and maximum.
            return fixedHeight;
        }

        final int contentMaxHeight = contentView != null ? contentView.getMaximumHeight() : 0;

        // The cached value only grows until reset, so the bound never shrinks while content
        // changes; with maxHeight 400, offset 0 and content maximum 300 it becomes 300, and a
        // later content maximum of 250 still leaves 300.
        cachedMaxHeight = Math.max(cachedMaxHeight, Math.min(maxHeight + maximumHeightOffset, contentMaxHeight));
        return cachedMaxHeight;
    }

    /**
     * @return Minimum height the inner {@link #contentView} can occupy.
     */
    private int getMinHeight() {
        // If an explicit fixed height is set, return that.
        if (!resizable && fixedHeight != 0) {
            return fixedHeight;
        }

        // The offset raises the style minimum too, and the content's own minimum wins when larger.
        return Math.max(minHeight + maximumHeightOffset, contentView != null ? contentView.getMinimumHeight() : 0);
    }

    @Override protected final void onRestoreInstanceState(final Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The state is kept and applied after layout, since the content view may not be set yet
        // and its bounds are not known.
        pendingState = savedState;

        applyPendingState();
    }

    @Override protected final Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super.onSaveInstanceState());
        state.requestedHeight = requestedHeight;
        return state;
    }

    /** @param callback {@link BottomSheetCallback} for callbacks of show or hide events. */
    public final void setCallback(@Nullable final BottomSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets content view inside this layout.
     *
     * @param contentView {@link View} inside this layout.
     */
    public final void setContentView(@NonNull final V contentView) {
        this.contentView = contentView;

        // Remove any potential previous view.
        removeAllViews();

        // Every cached measurement belongs to the previous content, so all are reset; otherwise
        // the growing cachedMaxHeight would keep the old maximum.
        cachedMaxHeight = 0;
        maximumHeightOffset = 0;
        lastMaxHeight = 0;
        lastMeasuredHeight = 0;
        fixedHeight = 0;
        requestedHeight = Integer.MAX_VALUE;

        // Evaluated after the view is assigned, so resizability always reflects the new content.
        resizable = this.contentView != null && this.contentView.isResizable();
        // A zero measured height makes the first measure of the new content start from nothing in
        // Math.max(suggestedHeight, getMeasuredHeight()).
        setMeasuredDimension(0, 0);
        addView(contentView);

        // Touch events of the contentView's drag handle are processed by the BottomSheetLayout for resizing.
        final View dragHandle = contentView.findViewById(R.id.pspdf__bottom_sheet_drag_to_resize_view);
        if (dragHandle != null) {
            dragHandle.setOnTouchListener(new OnTouchListener() {
                @Override public boolean onTouch(final View view, final MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        touchStartY = event.getY();
                        // The start height is used during moves to shift the event back by the
                        // amount the sheet has grown or shrunk, keeping the delta relative to the
                        // original finger position.
                        touchStartHeight = getHeight();
                        // Resizing.
                        setState(2);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        // Hide in case it is meant to be hidden.
                        final boolean hidden = getHeight() < getMinHeight() * 0.5f;
                        // Releasing below half the minimum height hides the sheet, but only when a
                        // callback is registered; without one it snaps back to the minimum
                        // instead.
                        if (hidden && callback != null) {
                            hide(true);
                        } else {
                            // Check if the final position is in a valid range and if not, animate it back.
                            if (requestedHeight < getMinHeight()) {
                                animator.animateTo(requestedHeight, getMinHeight());
                            } else if (requestedHeight > getMaxHeight()) {
                                animator.animateTo(requestedHeight, getMaxHeight());
                            } else {
                                // Held.
                                setState(1);
                            }
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        // Process the dragging offset.
                        final float deltaY = event.getY() - touchStartY;
                        // Drag up gives a negative delta and so a larger height; touch-driven
                        // heights may go from 0 to 50 pixels over the maximum.
                        setRequestedHeight((int) (getMeasuredHeight() - deltaY), true);
                        event.offsetLocation(0.f, touchStartHeight - getHeight());
                    }

                    // And also support swiping from top to bottom by detecting a fling gesture.
                    if (gestureDetector == null) {
                        // Created lazily and reused; every event, including those already handled
                        // above, is also fed to it so flings are detected.
                        gestureDetector = new GestureController(getContext(), new GestureListener());
                    }
                    gestureDetector.onTouchEvent(event);
                    // Returning true claims the whole gesture for the handle.
                    return true;

                }
            });
        }

        // Covers state restored before any content view existed.
        applyPendingState();
    }

    /**
     * Applies the {@link #pendingState} once the next layout phase has happened, so that the restored
     * {@link #requestedHeight} is applied when the bounds of the layout are known.
     */
    private void applyPendingState() {
        if (pendingState != null && contentView != null) {
            UiUtils.addOnGlobalLayoutListenerOnce(this, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    // Rechecked because content or pending state may have changed before the
                    // layout pass ran.
                    if (contentView != null && pendingState != null) {
                        if (pendingState.requestedHeight != requestedHeight) {
                            setRequestedHeight(pendingState.requestedHeight, false);
                        }
                    }
                    // Cleared even when nothing was applied, so a restored height is used at most
                    // once.
                    pendingState = null;
                }
            });
        }
    }

    /** Hides the layout immediately without animation. */
    final void hideInstantly() {
        setState(4);
        setVisibility(GONE);
        animator.cancelAnimations();

        if (callback != null) {
            callback.onHide(this);
        }
    }

    /**
     * Programmatically hides the bottom sheet layout.
     *
     * @param animated When set to true, the view is animated out towards the bottom. When set to false, it is hidden
     *                 immediately.
     */
    public final void hide(final boolean animated) {
        // Cancelled first so a running snap or resize animation cannot overwrite the hide.
        animator.cancelAnimations();
        if (!animated) {
            hideInstantly();
        } else {
            // Animating.
            setState(3);
            animator.cancelAnimations();
            animator.view.setState(3);
            animator.view.animate().setInterpolator(new FastOutSlowInInterpolator()).setDuration(150L);
            animator.view.animate().translationY(animator.view.getHeight());
            // The end action runs once the sheet has slid down by its own height.
            ViewCompat.animate(animator.view).withEndAction(new InspectorBounceAnimator$2(animator));
        }
    }

    /** Sets the layout to the held state, resets its translation and calls the registered {@link #callback}. */
    public final void show() {
        setState(1);
        // Undoes any translation left by a hide animation.
        setTranslationY(0.f);

        if (callback != null) {
            callback.onShow(this);
        }
    }

    @Override protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (contentView != null) {
            contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
    }

    @Override protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int inboundHeightMeasureSpec = heightMeasureSpec;
        int inboundWidthMeasureSpec = widthMeasureSpec;

        // Limit the width to the parent's width.
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final View parent = (View) getParent();
        // A parent narrower than the spec wins, keeping the spec's mode.
        if (parent != null && parent.getWidth() < maxWidth) {
            inboundWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.getMode(widthMeasureSpec));
        }

        if (contentView == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), inboundWidthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), inboundHeightMeasureSpec));
            return;
        }

        int targetMeasuredHeight;
        // Allow up to 50 pixels above the maximum height while dragging.
        final int maxHeight = MathUtils.clamp(MeasureSpec.getSize(inboundHeightMeasureSpec), 0, getMaxHeight() + 50);
        if (requestedHeight != Integer.MAX_VALUE) {
            // An explicit request is forced exactly, but never beyond what the spec allows.
            final int actualRequestedHeight = MathUtils.clamp(requestedHeight, 0, maxHeight);
            contentView.measure(inboundWidthMeasureSpec, MeasureSpec.makeMeasureSpec(actualRequestedHeight, MeasureSpec.EXACTLY));
            targetMeasuredHeight = contentView.getMeasuredHeight();
        } else {
            // First pass lets the content report a suggested height within the available space.
            contentView.measure(inboundWidthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            final int suggestedHeight = MathUtils.clamp(contentView.getSuggestedHeight(), getMinHeight(), Math.min(getMaxHeight(), maxHeight));
            // Never measured smaller than the current height, so content removal does not shrink
            // the sheet abruptly.
            contentView.measure(inboundWidthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(suggestedHeight, getMeasuredHeight()), MeasureSpec.EXACTLY));

            // The measured height changed while held; animate to the new height once laid out.
            if (state == 1 && lastMaxHeight == maxHeight &&
                    (lastMeasuredHeight != suggestedHeight || contentView.getMeasuredHeight() != suggestedHeight)) {
                // A zero previous height means not yet laid out; nothing is animated then.
                final int prevHeight = getHeight();
                if (prevHeight != 0 && prevHeight != suggestedHeight) {
                    UiUtils.addOnGlobalLayoutListenerOnce(this, new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override public void onGlobalLayout() {
                            if (state == 1) {
                                final int height = animator.view.getHeight();
                                // Growing: the sheet starts translated down by the gain and slides
                                // up into place.
                                if (suggestedHeight > prevHeight) {
                                    animator.cancelAnimations();
                                    animator.view.setState(3);
                                    animator.view.setTranslationY(height - prevHeight);
                                    ViewCompat.animate(animator.view).setInterpolator(new DecelerateInterpolator()).translationY(0.f)
                                            .withEndAction(new InspectorBounceAnimator$5(animator));
                                    return;
                                }
                                // Shrinking is animated only when the sheet is not retaining its
                                // maximum height.
                                if (!retainMaxHeight && prevHeight > suggestedHeight) {
                                    animator.cancelAnimations();
                                    animator.view.setState(3);
                                    animator.view.setTranslationY(height - prevHeight);
                                    ViewCompat.animate(animator.view).setInterpolator(new DecelerateInterpolator()).translationY(height - suggestedHeight)
                                            .withEndAction(new InspectorBounceAnimator$6(animator, suggestedHeight));
                                }
                            }
                        }
                    });
                }
                targetMeasuredHeight = contentView.getMeasuredHeight();
            } else {
                targetMeasuredHeight = suggestedHeight;
            }

            // Stored so the next pass only animates when the suggested height really changes under
            // the same bound.
            lastMeasuredHeight = suggestedHeight;
            lastMaxHeight = maxHeight;
        }

        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), inboundWidthMeasureSpec),
                Math.max(targetMeasuredHeight, getSuggestedMinimumHeight()));
    }

    /**
     * Updates the maximum height offset. Offset can be used when dynamically changing the maximum height of the
     * {@link #contentView}. For example, when showing the keyboard on smaller screens or changing the orientation of
     * the screen, updating the offset will re-measure this layout with the new maximum height.
     *
     * @param offset Offset in pixels to be added to the minimum and maximum height of the {@link #contentView}.
     */
    public final void setMaximumHeightOffset(final int offset) {
        // Unchanged offsets skip the relayout.
        if (maximumHeightOffset == offset) {
            return;
        }
        if (requestedHeight != Integer.MAX_VALUE) {
            // An explicit request moves by the offset difference; for example 300 with offset 0
            // changed to 100 becomes 400.
            requestedHeight = requestedHeight + (offset - maximumHeightOffset);
        }

        maximumHeightOffset = offset;
        // The cached maximum only grows, so it must be cleared for a smaller offset to take
        // effect.
        cachedMaxHeight = 0;
        lastMeasuredHeight = 0;
        lastMaxHeight = 0;

        requestLayout();
    }

    /**
     * @param height New measured height of the view.
     *
     * Package scoped method; regular behaviour should use {@link #setRequestedHeight(int, boolean)}.
     */
    final void setMeasuredHeight(final int height) {
        // Bypasses requestedHeight; the next measure pass can replace this value.
        setMeasuredDimension(getMeasuredWidth(), height);
        requestLayout();
    }

    /** If the property inspector is resizable, it should retain the maximum height it was with instead of adjusting
     * to its content when an element is removed.
     *
     * @see #retainMaxHeight */
    public final void setRetainMaxHeight(final boolean retainMaxHeight) {
        this.retainMaxHeight = retainMaxHeight;
    }

    /**
     * Updates new state of this layout. State can be one of the following:
     * <ul>
     * <li>{@code 1} - View is not being moved and is on a stable position.</li>
     * <li>{@code 2} - User is resizing the sheet.</li>
     * <li>{@code 3} - View is being animated.</li>
     * <li>{@code 4} - View is hidden.</li>
     * </ul>
     * When the state changes to {@code 1}, the current height is cached as {@link #fixedHeight}.
     *
     * @param state new state to be applied to this component.
     */
    public final void setState(final int state) {
        this.state = state;
        if (state == 1) {
            // Caches the height on every switch to held, which becomes the fixed range for
            // non-resizable content.
            fixedHeight = getHeight();
        }
    }

    /**
     * Sets the requested height, clamped to the valid range, and requests a new layout.
     *
     * @param requestedHeight New height to be set.
     * @param fromUserTouch True if the resizing operation is being performed directly by the user by dragging. In this
     *                      case the height may go down to 0 and up to 50 pixels above {@link #getMaxHeight()}.
     *                      False otherwise.
     */
    final void setRequestedHeight(final int requestedHeight, final boolean fromUserTouch) {
        // A programmatic height is kept between the minimum and maximum; a touch-driven one may go
        // from 0 to 50 pixels over the maximum so the sheet can be dragged past its limits and
        // snap back.
        this.requestedHeight = MathUtils.clamp(requestedHeight, fromUserTouch ? 0 : getMinHeight(), getMaxHeight()
                + (fromUserTouch ? 50 : 0));
        requestLayout();
    }

    /** Saved state associated with this {@link View}. */
    static final class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        /** Requested size when stored. */
        int requestedHeight;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            // Must read in the same order writeToParcel writes.
            requestedHeight = in.readInt();
        }

        @Override public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(requestedHeight);
        }
    }

    /** Handles fling gestures on the drag handle of the {@link #contentView}. */
    final class GestureListener extends GestureController.GestureDetectorListener {
        private GestureListener() {
        }

        @Override public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                                         final float velocityY) {
            if (state == 4) {
                return false;
            }

            // Flings slower than 1000 pixels per second are ignored and left to the release
            // handling.
            if (Math.abs(velocityY) < 1000.f) {
                return false;
            }

            if (velocityY > 0.f) {
                if (getHeight() > getMinHeight()) {
                    // A downward fling first collapses to the minimum; only a sheet already at or
                    // below the minimum can be flung away.
                    animator.animateTo(getHeight(), getMinHeight());
                } else if (requestedHeight - velocityY * 0.1f < getMinHeight() * 0.5f) {
                    // In the near future it'll contain less than 50% of the desired area and the best thing to do is to
                    // just hide.
                    hide(true);
                }
            } else {
                if (getHeight() < getMaxHeight()) {
                    animator.animateTo(getHeight(), getMaxHeight());
                }
            }
            return true;
        }
    }
}
