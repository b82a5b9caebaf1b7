package com.prirero.android.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.prirero.android.R;

/**
 * Text input of the app's forms: an AutoCompleteTextView (so it can suggest, e.g. recipients),
 * a row for chips shown before the text (selected participants) and a small progress bar for
 * running searches. Everything about the text goes to the inner field.
 * <p>
 * A {@link TextStateCallbacks} listener learns whether the text differs from the last text set
 * through {@link #setText(String)}, e.g. to enable a rename button only after an edit.
 */
public class PrireRoEditText extends FrameLayout {

    public interface TextStateCallbacks {
        /**
         * The text now differs from the last text set by code.
         */
        void onTextModified();

        /**
         * The text is back to the last text set by code.
         */
        void onTextUnchanged();
    }

    private AutoCompleteTextView editText;
    private LinearLayout container;
    private ProgressBar progressBar;

    /**
     * The text last set through setText; user edits are compared against it.
     */
    private String initialText = "";
    @Nullable
    private TextStateCallbacks textStateListener;

    public PrireRoEditText(Context context) {
        this(context, null);
    }

    public PrireRoEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrireRoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflates into this view; the layout must contain the three ids looked up below, or their
        // calls fail.
        inflate(getContext(), R.layout.prirero_edit_text, this);
        editText = findViewById(R.id.prirero_edit_text_input);
        container = findViewById(R.id.prirero_edit_text_container);
        progressBar = findViewById(R.id.prirero_edit_text_progress);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textStateListener == null) {
                    return;
                }
                // The whole text is compared on every edit, so typing and then deleting back to
                // the reference reports unchanged again.
                if (TextUtils.equals(initialText, s.toString())) {
                    textStateListener.onTextUnchanged();
                } else {
                    textStateListener.onTextModified();
                }
            }
        });
    }

    public AutoCompleteTextView getEditText() {
        return editText;
    }

    /**
     * Never null; empty input gives "".
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Also becomes the reference text for the text state listener, so setting it reports
     * "unchanged".
     */
    public void setText(String text) {
        // The reference must be set before the field's text, because setting the text fires
        // afterTextChanged at once. A null text is compared as "".
        initialText = text == null ? "" : text;
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setTextStateListener(@Nullable TextStateCallbacks textStateListener) {
        this.textStateListener = textStateListener;
    }

    public ListAdapter getAdapter() {
        return editText.getAdapter();
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        editText.setAdapter(adapter);
    }

    public void setThreshold(int threshold) {
        editText.setThreshold(threshold);
    }

    public void setDropDownAnchor(int id) {
        editText.setDropDownAnchor(id);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        editText.setOnItemClickListener(listener);
    }

    /**
     * The field filtered its adapter when the text was typed, which may be before the suggestions
     * came (a search answered later): the filter runs again first, as the app's other recipient
     * fields do before they show theirs.
     */
    public void showDropDown() {
        if (editText.getAdapter() instanceof Filterable) {
            ((Filterable) editText.getAdapter()).getFilter().filter(null, count -> editText.showDropDown());
        } else {
            editText.showDropDown();
        }
    }

    /**
     * Index follows LinearLayout.addView: 0 puts the view first, -1 appends.
     */
    public void addViewToContainer(View view, int index) {
        container.addView(view, index);
        // The chip row is shown as soon as it has a chip.
        container.setVisibility(VISIBLE);
    }

    public void removeViewFromContainer(View view) {
        container.removeView(view);
        // Hidden when the last chip goes, so an empty row takes no space.
        if (container.getChildCount() == 0) {
            container.setVisibility(GONE);
        }
    }

    public void removeAllContainerViews() {
        container.removeAllViews();
        container.setVisibility(GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Only the text field changes state; chips stay as they are.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The frame and the inner field are switched together.
        editText.setEnabled(enabled);
    }

    /**
     * Read-only inputs (date, duration) are opened by a click: the click on the text field is
     * passed on to this listener as well.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);
        // The inner field consumes its own clicks, so without this wrapper a tap on the text would
        // never reach the listener. The listener receives this view, not the inner field. A null
        // listener clears both.
        editText.setOnClickListener(listener == null ? null : v -> listener.onClick(this));
    }

    @Override
    public void clearFocus() {
        // The inner field holds the focus, so it is cleared directly.
        editText.clearFocus();
        super.clearFocus();
    }
}
