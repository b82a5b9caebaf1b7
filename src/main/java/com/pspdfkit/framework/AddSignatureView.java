/*
 * Hosts the signature editor: a drawing canvas, a color controller, an optional signer chip, a
 * store checkbox and two floating buttons, all found and wired in the constructor. The canvas and
 * controller report back through the listener callbacks implemented here. Those callbacks scale
 * the clear and accept buttons in and out with ScaleVisibilityCompletable. When accept is pressed,
 * the canvas strokes are copied, shifted to the left edge and flipped vertically, then packed with
 * the ink color, the selected signer identifier and biometric data into a Signature handed to
 * SignatureAcceptListener. The ink color survives recreation through InkColorSavedState, while the
 * signer selection lives in signers and signerIdentifier.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.transition.TransitionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureCanvasView;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureControllerView;
import com.pspdfkit.framework.ui.dialog.signatures.SignerChip;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.signers.Signer;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** This custom RelativeLayout contains the signature editor widgets. */
@SuppressLint("ViewConstructor")
@SuppressWarnings("ResourceType")
public final class AddSignatureView extends RelativeLayout implements SignatureCanvasView.SignatureCanvasListener, SignatureControllerView.SignatureControllerListener {

    private SignatureControllerView controllerView;
    private SignerChip signerChip;
    private CheckBox storeCheckbox;
    private FloatingActionButton acceptButton;
    private FloatingActionButton clearButton;
    /**
     * Null until setListener is called; while it is null, accepted signatures are dropped.
     */
    private @Nullable SignatureAcceptListener listener;
    /**
     * Keyed by signer identifier; while null the chip's click does nothing, and while null or
     * empty the chip stays hidden.
     */
    private @Nullable Map<String, Signer> signers;
    /**
     * Holds an identifier only if it was a key in signers when setSignerIdentifier ran, otherwise
     * null; it is passed unchanged into the created Signature.
     */
    private @Nullable String signerIdentifier;
    SignatureCanvasView canvasView;

    public AddSignatureView(final Context context) {
        super(context);

        // Inflated with attachToRoot true, so the layout's views become children of this layout
        // and the findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.pspdf__signature_layout_add_new_signature, this, true);

        // Themed icons and colors are read once and only used to style the two buttons in this
        // constructor.
        final SignatureLayoutStyle signatureLayoutStyle = new SignatureLayoutStyle(context);
        setGravity(Gravity.CENTER);

        // Setup canvas view.
        canvasView = findViewById(R.id.pspdf__signature_canvas_view);
        canvasView.setListener(this);

        // Setup controller view.
        controllerView = findViewById(R.id.pspdf__signature_controller_view);
        controllerView.setListener(this);

        // Setup signer selection chip.
        signerChip = findViewById(R.id.pspdf__signature_signer_chip);
        // Hide it by default.
        signerChip.setVisibility(GONE);
        // Opens a popup list of signers over the chip; nothing happens until setSigners has
        // supplied a non-null map.
        signerChip.setOnClickListener(new OnClickListener() {
            @Override public void onClick(final View v) {
                if (signers != null) {
                    // The popup-menu style wraps the context so both the list and the popup window
                    // pick up popup styling.
                    final ContextThemeWrapper theme = new ContextThemeWrapper(getContext(), R.style.Widget_AppCompat_PopupMenu);
                    final SignerListView signerListView = new SignerListView(theme);
                    signerListView.setSigners(signers);
                    signerListView.setSelectedSignerIdentifier(signerIdentifier);
                    int listWidth = 0;
                    int listHeight = 0;
                    final WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null) {
                        Point sizePoint = new Point();
                        windowManager.getDefaultDisplay().getSize(sizePoint);
                        // The list is bounded by the display minus twice the start padding in
                        // width and twice the end padding in height; a 1080×1920 display with 24
                        // px padding gives at most 1032×1872.
                        listWidth = sizePoint.x - getPaddingStart() * 2;
                        listHeight = sizePoint.y - getPaddingEnd() * 2;
                    } else {
                        // Without a window manager, this view's own measured size becomes the
                        // bound.
                        listWidth = getMeasuredWidth();
                        listHeight = getMeasuredHeight();
                    }
                    // AT_MOST lets the list be smaller than the bounds but never larger; the popup
                    // itself then wraps that content.
                    signerListView.measure(
                            View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(listHeight, View.MeasureSpec.AT_MOST));

                    final PopupWindow popupWindow = new PopupWindow(theme);
                    popupWindow.setContentView(signerListView);
                    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);

                    // The popup covers the chip instead of opening below it.
                    PopupWindowCompat.setOverlapAnchor(popupWindow, true);

                    // From API 23 no background is set; older versions get a transparent drawable,
                    // since PopupWindow there only reacts to outside touches when it has a
                    // background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        popupWindow.setBackgroundDrawable(null);
                    } else {
                        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    // The listener both changes the selection and dismisses this popup, so it is
                    // given the view and the window.
                    signerListView.setOnSignerClickedListener(new SignerPopupListener(AddSignatureView.this, popupWindow));
                    popupWindow.showAsDropDown(signerChip, 0, 0);
                }
            }
        });
        // The chip starts with no signer shown.
        signerChip.setSigner(null);

        // Setup store checkbox.
        storeCheckbox = findViewById(R.id.pspdf__signature_store_checkbox);

        // Setup accept button.
        acceptButton = findViewById(R.id.pspdf__signature_fab_accept_edited_signature);
        acceptButton.setBackgroundTintList(ColorStateList.valueOf(signatureLayoutStyle.acceptIconBackgroundColor));
        acceptButton.setImageResource(signatureLayoutStyle.acceptIconRes);
        acceptButton.setColorFilter(signatureLayoutStyle.acceptIconColor);
        // Both buttons start at zero scale and stay invisible until animateShow scales them to 1,
        // or until onCanvasRestored sets the scale directly.
        acceptButton.setScaleX(0.0f);
        acceptButton.setScaleY(0.0f);
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(final View v) {
                // Fields are copied into locals so the whole signature is built from one snapshot
                // of canvas and signer.
                final SignatureCanvasView canvas = canvasView;
                final String identifier = signerIdentifier;
                final Signature signature;
                // An empty canvas yields no signature, and the listener is then not called.
                if (canvas.lines.isEmpty()) {
                    signature = null;
                } else {
                    // Undo the canvas scaling before normalizing the points.
                    final List<SignatureCanvasView.SignatureStroke> scaledLines = SignatureCanvasView.scaleLines(canvas.lines, 1.0f / canvas.scaleFactor);
                    // minX starts at Float.MAX_VALUE so the first point always replaces it; maxY
                    // starts at 0, so negative y values never lower it.
                    float minX = Float.MAX_VALUE;
                    float maxY = 0.0f;
                    for (SignatureCanvasView.SignatureStroke stroke : scaledLines) {
                        for (PointF point : SignatureCanvasView.SignatureStroke.getPoints(stroke)) {
                            if (point.x < minX) {
                                minX = point.x;
                            }
                            if (point.y > maxY) {
                                maxY = point.y;
                            }
                        }
                    }
                    // Move the points to the left edge and flip them vertically inside a 200 units high area.
                    final float offsetY = 200.0f - maxY;
                    final List<List<PointF>> pointLines = new ArrayList<>();
                    for (SignatureCanvasView.SignatureStroke stroke : scaledLines) {
                        final List<PointF> points = new ArrayList<>();
                        for (PointF point : SignatureCanvasView.SignatureStroke.getPoints(stroke)) {
                            // New PointF objects are created, so the canvas strokes stay as drawn.
                            final float shiftedY = point.y + offsetY;
                            points.add(new PointF(point.x - minX, 200.0f - shiftedY));
                        }
                        pointLines.add(points);
                    }
                    final BiometricSignatureData biometricData = canvas.getBiometricData();
                    // Stroke width is fixed at 4; the color is the canvas ink color at the moment
                    // accept is pressed.
                    signature = Signature.create(canvas.inkColor, 4.0f, pointLines, identifier, biometricData);
                }
                // The checkbox is read at click time and becomes the store flag.
                if (listener != null && signature != null) {
                    listener.onSignatureAccepted(signature, storeCheckbox.isChecked());
                }
            }
        });

        // Setup clear button.
        clearButton = findViewById(R.id.pspdf__signature_fab_clear_edited_signature);
        clearButton.setImageResource(signatureLayoutStyle.clearIconRes);
        // SRC_ATOP tints only the icon's drawn pixels, leaving transparent areas untouched.
        clearButton.setColorFilter(signatureLayoutStyle.clearIconColor, PorterDuff.Mode.SRC_ATOP);
        clearButton.setBackgroundTintList(ColorStateList.valueOf(signatureLayoutStyle.clearIconBackgroundColor));
        clearButton.setScaleX(0.0f);
        clearButton.setScaleY(0.0f);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(final View v) {
                canvasView.clear();
            }
        });
    }

    /**
     * An identifier missing from the map, a null identifier or a null map all clear the selection,
     * and the chip is then given null. beginDelayedTransition animates the chip's resulting layout
     * change.
     */
    void setSignerIdentifier(@Nullable final String identifier) {
        final Signer signer = signers != null ? signers.get(identifier) : null;
        signerIdentifier = signer != null ? identifier : null;
        TransitionManager.beginDelayedTransition(this);
        signerChip.setSigner(signer);
    }

    @Override protected void onRestoreInstanceState(final Parcelable state) {
        // The cast throws ClassCastException for any state not produced by onSaveInstanceState
        // here.
        final InkColorSavedState savedState = (InkColorSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Both canvas and controller get the color, so the drawn ink and the highlighted color
        // agree.
        canvasView.setInkColor(savedState.inkColor);
        controllerView.setCurrentlySelectedColor(savedState.inkColor);
    }

    @Override protected Parcelable onSaveInstanceState() {
        // Only the ink color is added on top of the superclass state; strokes and the signer
        // selection are not stored here.
        Parcelable superState = super.onSaveInstanceState();
        final InkColorSavedState savedState = new InkColorSavedState(superState);
        savedState.inkColor = canvasView.getInkColor();
        return savedState;
    }

    public void setListener(@Nullable final SignatureAcceptListener listener) {
        this.listener = listener;
    }

    /**
     * Sets a map of signers for the currently edited signature.
     * <p>
     * The signer selection chip is shown if at least one signer is provided.
     */
    public void setSigners(@Nullable final Map<String, Signer> signers) {
        this.signers = signers;
        // GONE also removes the chip's space from the layout. An existing signerIdentifier is kept
        // even when the new map lacks it.
        final boolean showSigners = signers != null && signers.size() > 0;
        signerChip.setVisibility(showSigners ? VISIBLE : GONE);
    }

    private boolean hasDrawnContent() {
        final List<SignatureCanvasView.SignatureStroke> currentLines = canvasView.getCurrentLines();
        // True for two or more strokes, or for exactly one stroke whose size() is above 1; one
        // stroke of size 1 or less does not count as content.
        return currentLines.size() > 1 || (currentLines.size() == 1 && currentLines.get(0).size() > 1);
    }

    @Override public void onCanvasCleared() {
        // mergeWith runs both hides in parallel; each scales its button to 0 over 200 ms and then
        // sets it GONE.
        animateHide(acceptButton)
                .mergeWith(animateHide(clearButton))
                .subscribe();
    }

    @Override public void onDrawingStarted() {
        // Subscribing starts the animation; a button already at full scale just becomes visible
        // and completes at once.
        animateShow(clearButton)
                .subscribe();
    }

    @Override
    public void onColorSelected(@ColorInt int color) {
        canvasView.setInkColor(color);
    }

    @Override public void onDrawingFinished() {
        // An already VISIBLE accept button is left alone, so later strokes don't restart its
        // animation.
        if(acceptButton.getVisibility() != VISIBLE && hasDrawnContent()) {
            animateShow(acceptButton).subscribe();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override public void onCanvasRestored() {
        // Restores button state without animation: clear is always shown, accept only when there
        // is content.
        if(hasDrawnContent()) {
            acceptButton.setVisibility(VISIBLE);
            acceptButton.setScaleX(1.0f);
            acceptButton.setScaleY(1.0f);
        }
        clearButton.setVisibility(VISIBLE);
        clearButton.setScaleX(1.0f);
        clearButton.setScaleY(1.0f);
    }

    private static Completable animateShow(@NonNull final View view) {
        // Completable.create defers the work, so nothing moves until subscribe is called; each
        // subscription runs a 200 ms scale animation.
        return Completable.create(new ScaleVisibilityCompletable(view, ScaleVisibilityCompletable.VisibilityTransition.show,
                200L));
    }

    private static Completable animateHide(@NonNull final View view) {
        return Completable.create(new ScaleVisibilityCompletable(view, ScaleVisibilityCompletable.VisibilityTransition.hide,
                200L));
    }

    /**
     * Only invoked with a non-null signature, after the accept button is pressed on a canvas with
     * strokes.
     */
    public interface SignatureAcceptListener {
        /**
         * Called when the accept button is clicked and returns the created signature.
         *
         * @param signature The newly created signature.
         * @param saveSignature Whether the user checked the "Store signature" checkbox.
         */
        void onSignatureAccepted(@NonNull Signature signature, boolean saveSignature);
    }

    /**
     * Simple wrapper class for retrieving the SignatureLayout's style attributes.
     */
    static final class SignatureLayoutStyle {
        private final int[] styleableAttrs = R.styleable.pspdf__SignatureLayout;
        private final @AttrRes int defStyleAttr = R.attr.pspdf__signatureLayoutStyle;
        private final @StyleRes int defStyleRes = R.style.PSPDFKit_SignatureLayout;

        final @DrawableRes int clearIconRes;
        final @ColorInt int clearIconColor;
        final @ColorInt int clearIconBackgroundColor;

        final @DrawableRes int acceptIconRes;
        final @ColorInt int acceptIconColor;
        final @ColorInt int acceptIconBackgroundColor;

        // CHECKSTYLE:OFF MagicNumber
        public SignatureLayoutStyle(@NonNull Context context) {
            // With a null AttributeSet, values come from the theme's pspdf__signatureLayoutStyle
            // attribute or else the PSPDFKit_SignatureLayout style, and each getter falls back to
            // the default passed beside it.
            final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null, styleableAttrs, defStyleAttr, defStyleRes);
            clearIconRes = styledAttributes.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__clearSignatureCanvasIcon, R.drawable.pspdf__ic_delete);
            clearIconColor = styledAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__clearSignatureCanvasIconColor, 0xffffffff);
            clearIconBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__clearSignatureCanvasIconBackgroundColor, 0xff888888);
            acceptIconRes = styledAttributes.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIcon, R.drawable.pspdf__ic_done);
            acceptIconColor = styledAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIconColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            acceptIconBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIconBackgroundColor, ContextCompat
                    .getColor(context, R.color.pspdf__color_teal));
            // Recycling hands the TypedArray back to the system, so it must not be read after
            // this.
            styledAttributes.recycle();
        }
    }

    /**
     * Saved state carrying the ink color alongside the superclass view state.
     */
    static final class InkColorSavedState extends BaseSavedState {

        /**
         * Parcelable requires a public static CREATOR so the framework can rebuild this state from
         * a Parcel.
         */
        public static final Creator<InkColorSavedState> CREATOR = new Creator<InkColorSavedState>() {
            @Override
            public InkColorSavedState createFromParcel(final Parcel source) {
                return new InkColorSavedState(source);
            }

            @Override
            public InkColorSavedState[] newArray(final int size) {
                return new InkColorSavedState[size];
            }
        };

        private int inkColor;

        public InkColorSavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            // The color is written after the super state, and the Parcel constructor must read the
            // values back in that same order.
            dest.writeInt(inkColor);
        }

        public InkColorSavedState(final Parcel source) {
            super(source);
            inkColor = source.readInt();
        }
    }

}
