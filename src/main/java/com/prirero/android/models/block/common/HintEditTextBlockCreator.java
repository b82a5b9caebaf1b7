/*
 * Provides an editable text block whose initial text, hint and look come from the block content
 * and its JSON directives, with optional @mention and #hashtag autocomplete driven by an app
 * script. A TextWatcher reads each one-character edit to pick a trigger, build a query from the
 * nearest '@' or '#', and run the autocomplete script. Fresh results go to a ListPopupWindow
 * anchored on the field. Picking a row, or typing a space after a hashtag, rewrites that range as
 * a styled LinkedText span. The shown suggestions are also kept in SuggestionsManager under the
 * block id, so a rebound view can show them again. On submit the text is returned plain, or with
 * its links when any span is present.
 */
package com.prirero.android.models.block.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.LinkedText;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.SuggestionsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Builds and themes a MaterialEditText block; setupBlockView wires autocomplete only when the
 * block actions define one, and themeBlockView reads the block directives.
 */
public class HintEditTextBlockCreator extends NewBlockCreator<HintEditTextContent, HintEditTextBlockCreator.HintEditTextViewHolder> {

    /**
     * Script run for each autocomplete query; set in setupBlockView only when actions have an
     * autocomplete entry.
     */
    private AppScriptInfo autocompleteAction;
    /**
     * Trigger for the query being typed: HASHTAG after '#', MENTION after '@', null when no query
     * is open; also passed to a new popup.
     */
    private SuggestionType suggestionType;

    /**
     * Keys and values read from the block directives in themeBlockView.
     */
    private static final String THEME_MODE = "mode";
    private static final String THEME_MODE_PASSWORD = "password";
    private static final String THEME_MODE_NUMBER = "number";
    private static final String THEME_MODE_TEXT = "text";
    private static final String THEME_HINT_COLOR = "color_hint";
    private static final String THEME_TEXT_COLOR = "color_text";
    private static final String THEME_FOCUS_COLOR = "color_focused";
    private static final String THEME_ERROR_COLOR = "color_error";
    private static final String THEME_MAX_LINES = "max_lines";
    private static final String THEME_MAX_CHARS = "max_chars";
    private static final String THEME_MIN_CHARS = "min_chars";
    private static final String THEME_TEXT_SIZE = "text_size";

    /**
     * Input key for the query text sent to the script, and the key for the text in the map
     * returned by getInputValue.
     */
    private static final String AUTOCOMPLETE_PARAM_TEXT = "text";
    /**
     * Start time of the newest autocomplete request; a callback whose own start time is older
     * drops its result.
     */
    private long autocompleteRequestTimestamp;

    /**
     * Suggestions last shown, with the [startIndex, endIndex) text range they would replace.
     */
    private SuggestionData suggestionData;
    /**
     * Set to null by its dismiss listener, so showSuggestions creates a new popup after each
     * dismissal.
     */
    private SuggestionsPopup autocompletePopupWindow;
    /**
     * Cleared while this class writes the text itself (initial text, applySpan), so the watcher
     * ignores those edits instead of re-entering autocomplete.
     */
    private boolean trackTextChanges = true;

    /**
     * Handles only edits of exactly one character, plus multi-character inserts treated as pastes;
     * a one-character deletion is handled before it happens, and an insertion after it lands.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // Here count is the number of characters being replaced and after is the number replacing
        // them, both taken on the old text.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!trackTextChanges) {
                return;
            }

            // Example: deleting one char at 6 gives count 1, after 0, so indexChanged is 6.
            int indexChanged = count > after ? start : start + after - 1;

            if (count != after && Math.abs(count - after)  == 1) {                      //only one character can be changed in each event

                // Only a one-character deletion passes (count is after + 1); it first closes the
                // popup and clears stored suggestions, and drops the span if the deleted char is
                // inside a linked text.
                if (count >= after && indexChanged >= 0 && indexChanged <= s.length()) {
                    hideAutocompletePopup(true);

                    if (isLinkedText(indexChanged))
                        removeCustomSpans(indexChanged);

                    // Walks left from the deleted char. The first space is allowed, so a query may
                    // hold one space, as in a two-word name; a second space closes the query.
                    int spaces = 0;
                    // The && evaluates ++spaces only when the char is a space, so other characters
                    // never bump the counter.
                    for (int i = start - 1; i >= 0; i--) {
                        if (s.charAt(i) == ' ' && ++spaces > 1) {
                            suggestionType = null;
                            hideAutocompletePopup(true);
                            break;
                        } else if (s.charAt(i) == '@' || s.charAt(i) == '#') {
                            // Example: in "hi @bob", deleting the last 'b' (start 6) finds '@' at
                            // 3, giving query "@bo" over [3,6), which is the range the text will
                            // have after the deletion.
                            CharSequence query = s.subSequence(i, start + after);
                            if (query.length() > 0) {
                                fetchAutocomplete(
                                        autocompleteAction,
                                        query,
                                        i,
                                        start + after
                                );
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Here before is how many chars were replaced and count how many were inserted, taken on
        // the new text.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!trackTextChanges) {
                return;
            }

            // For a single inserted char (before 0, count 1), indexChanged is start, the new char
            // itself.
            int indexChanged = before > count ? start : start + count - 1;

            if (before != count) {
                if (Math.abs(before - count) == 1) {                       //only one character can be changed in each event
                    // One-character deletions are skipped here because beforeTextChanged already
                    // dealt with them.
                    if (before < count) {
                        if (isLinkedText(indexChanged))
                            removeCustomSpans(indexChanged);

                        // Branches on the char just typed: a trigger opens a query, a space may
                        // close a hashtag or extend a mention, anything else extends the current
                        // word.
                        switch (s.charAt(indexChanged)) {
                            case '#':
                                suggestionType = SuggestionType.HASHTAG;
                                hideAutocompletePopup(true);
                                break;
                            case '@':
                                suggestionType = SuggestionType.MENTION;
                                hideAutocompletePopup(true);
                                break;
                            // Stays in the mention path only when no hashtag is open and the word
                            // before the space is not a hashtag; otherwise the space ends a
                            // hashtag.
                            case ' ':
                                if (suggestionType != SuggestionType.HASHTAG && isHashtag(indexChanged - 1) == -1) {
                                        if (suggestionType == SuggestionType.MENTION) {
                                            int spaces = 0;
                                            // Same one-space rule as in beforeTextChanged, but it
                                            // looks only for '@', so a mention query can grow past
                                            // its first space.
                                            for (int i = start - 1; i >= 0; i--) {
                                                if (s.charAt(i) == ' ' && ++spaces > 1) {
                                                    suggestionType = null;
                                                    hideAutocompletePopup(true);
                                                    break;
                                                } else if (s.charAt(i) == '@') {
                                                    CharSequence query = s.subSequence(i, start + count);
                                                    if (query.length() > 0) {
                                                        fetchAutocomplete(
                                                                autocompleteAction,
                                                                query,
                                                                i,
                                                                start + count
                                                        );
                                                    }
                                                    break;
                                                }
                                            }
                                    }
                                } else {
                                    // Styles the word from the nearest '#' up to the typed space
                                    // and closes the hashtag query.
                                    applyHashtag(indexChanged);
                                    suggestionType = null;
                                }
                                break;
                            default:
                                // If the new char continues a word that already starts with '#'
                                // and has text after it, trailingHashtag restyles the whole word
                                // with the new char included.
                                int indexHashtag = isHashtag(indexChanged - 1);
                                if (indexHashtag != -1) {
                                    trailingHashtag(indexChanged + 1);
                                }

                                // While a query is open, finds the nearest '@' or '#' to the left,
                                // with no limit on spaces, and fetches with the new char included;
                                // if none is found the popup is closed.
                                if (suggestionType != null) {
                                    for (int i = start - 1; i >= 0; i--) {
                                        if (s.charAt(i) == '@' || s.charAt(i) == '#') {
                                            CharSequence query = s.subSequence(i, start + count);
                                            if (query.length() > 0) {
                                                fetchAutocomplete(
                                                        autocompleteAction,
                                                        query,
                                                        i,
                                                        start + count
                                                );
                                            }
                                            return;
                                        }
                                    }
                                    hideAutocompletePopup(true);
                                }
                                break;
                        }
                    }
                } else if (count > 1) {
                    // Several chars inserted at once (a paste, or a replacement that grew by more
                    // than one) are rescanned for hashtags rather than autocompleted.
                    handlePastedText(start, count);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Package-private, so only code in this package creates the block.
     */
    HintEditTextBlockCreator() {}

    @Override
    public HintEditTextBlockCreator setupBlockView() {
        super.setupBlockView();
        // Content text is written only when the field is empty, so text the user has typed
        // survives another setup. Tracking is off meanwhile so the watcher does not react.
        if (Strings.isNullOrEmpty(viewHolder.editText.getText().toString()) ) {
            trackTextChanges = false;
            viewHolder.editText.setText(optionalRender(getBlockContent().getText()));
            trackTextChanges = true;
        }

        viewHolder.editText.setHint(optionalRender(getBlockContent().getHint()));
        viewHolder.editText.setFloatingLabelText(optionalRender(getBlockContent().getHint()));
        // NO_SUGGESTIONS turns off the keyboard's own suggestions; a mode in themeBlockView
        // replaces the whole input type, flag included, when it runs afterwards.
        viewHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Without an autocomplete action no watcher is added, so hashtag styling and suggestions
        // are off as well.
        if (getActions() != null && getActions().getAutocomplete() != null) {
            viewHolder.editText.addOnAttachStateChangeListener(
                    new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {

                        }
                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // Detaching closes the popup but keeps stored suggestions (false), so
                            // showOldSuggestions can bring them back on the next setup.
                            hideAutocompletePopup(false);
                        }
                    });
            autocompleteAction = getActions().getAutocomplete();
            // Removing before adding keeps a single watcher registered when setup runs more than
            // once on the same view.
            viewHolder.editText.removeTextChangedListener(textWatcher);
            viewHolder.editText.addTextChangedListener(textWatcher);

            showOldSuggestions();
        }

        return this;
    }

    @Override
    public HintEditTextBlockCreator themeBlockView() {

        // Each key below is applied only when present; absent keys leave the field's defaults in
        // place.
        JsonNode themeConfig = getBlockDirectives();

        viewHolder.editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);

        if (themeConfig.has(THEME_MODE)) {

            // Each case sets the whole input type; an unknown mode falls through to plain text.
            switch (themeConfig.path(THEME_MODE).asText()) {

                case THEME_MODE_PASSWORD:
                    viewHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;

                case THEME_MODE_NUMBER:
                    viewHolder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;

                case THEME_MODE_TEXT:
                default:
                    viewHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }

        }

        // Each color value is first rendered as a Mustache template against rv, then parsed; the
        // hint color also tints the floating label, underline and helper text.
        if (themeConfig.has(THEME_HINT_COLOR)) {

            int hintColor = themeHelper.parseColor(
                    MustacheHelper.execute(themeConfig.path(THEME_HINT_COLOR).asText(), rv));

            viewHolder.editText.setHintTextColor(hintColor);
            viewHolder.editText.setFloatingLabelTextColor(hintColor);
            viewHolder.editText.setUnderlineColor(hintColor);
            viewHolder.editText.setHelperTextColor(hintColor);
        }

        if (themeConfig.has(THEME_TEXT_COLOR)) {

            int textColor = themeHelper.parseColor(
                    MustacheHelper.execute(themeConfig.path(THEME_TEXT_COLOR).asText(), rv));

            viewHolder.editText.setTextColor(textColor);
        }

        if (themeConfig.has(THEME_FOCUS_COLOR)) {

            int focusedColor = themeHelper.parseColor(
                    MustacheHelper.execute(themeConfig.path(THEME_FOCUS_COLOR).asText(), rv));

            viewHolder.editText.setPrimaryColor(focusedColor);
        }

        if (themeConfig.has(THEME_ERROR_COLOR)) {

            int errorColor = themeHelper.parseColor(
                    MustacheHelper.execute(themeConfig.path(THEME_ERROR_COLOR).asText(), rv));

            viewHolder.editText.setErrorColor(errorColor);
        }

        // A missing, non-numeric or non-positive max_lines gives 0 from asInt, and any value up to
        // 1 means one ellipsized line. Example: 3 gives a multi-line field capped at 3 lines.
        if (themeConfig.has(THEME_MAX_LINES)) {
            int maxLines = themeConfig.path(THEME_MAX_LINES).asInt();
            if (maxLines > 1) {
                viewHolder.editText.setSingleLine(false);
                viewHolder.editText.setMaxLines(maxLines);
            } else {
                viewHolder.editText.setSingleLine(true);
                viewHolder.editText.setSingleLineEllipsis(true);
            }
        } else {
            viewHolder.editText.setSingleLine(true);
            viewHolder.editText.setSingleLineEllipsis(true);
        }

        // Applied after the single-line calls because TextView.setSingleLine(true) installs its
        // own transformation method, which would undo the password masking.
        if (THEME_MODE_PASSWORD.equals(themeConfig.path(THEME_MODE).asText())) {
            viewHolder.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if (themeConfig.has(THEME_MAX_CHARS)) {
            viewHolder.editText.setMaxCharacters(themeConfig.path(THEME_MAX_CHARS).asInt());
        }

        if (themeConfig.has(THEME_MIN_CHARS)) {
            viewHolder.editText.setMinCharacters(themeConfig.path(THEME_MIN_CHARS).asInt());
        }

        // The value goes to TextView.setTextSize(float), whose unit is scaled pixels.
        if (themeConfig.has(THEME_TEXT_SIZE)) {
            viewHolder.editText.setTextSize(themeConfig.path(THEME_TEXT_SIZE).asInt());
        }

        return this;
    }

    /**
     * Reads suggestions kept for this block id; when present they are shown again 500 ms later on
     * the main looper, after setup has returned, rather than inside it.
     */
    private void showOldSuggestions() {
        SuggestionData suggestionData = (SuggestionData) SuggestionsManager.getInstance().getSuggestions().get(getId());
        if (suggestionData == null)
            return;

        this.suggestionData = suggestionData;
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                showSuggestions(this.suggestionData),500);
    }

    private void showSuggestions(SuggestionData suggestionData) {
        showSuggestions(suggestionData.getLinkedTexts(), suggestionData.getStartIndex(), suggestionData.getEndIndex());
    }

    /**
     * Holds a shown suggestion list with the [startIndex, endIndex) range a chosen item replaces;
     * stored per block id in SuggestionsManager.
     */
    public class SuggestionData {
        private int startIndex;
        private int endIndex;
        private ArrayList<LinkedText> linkedTexts;
        public SuggestionData(int startIndex, int endIndex, ArrayList<LinkedText> linkedTexts) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.linkedTexts = linkedTexts;
        }

        public int getEndIndex() {
            return endIndex;
        }
        public ArrayList<LinkedText> getLinkedTexts() {
            return linkedTexts;
        }

        public int getStartIndex() {
            return startIndex;
        }
    }

    // ***** ***** ***** AUTOCOMPLETE ***** ***** *****

    private void hideAutocompletePopup(boolean remove) {
        // remove also drops the stored suggestions so they are not restored later; false only
        // closes the window.
        if (autocompletePopupWindow != null && autocompletePopupWindow.isShowing()) {
            autocompletePopupWindow.dismiss();
        }
        if (remove) {
            SuggestionsManager.getInstance().getSuggestions().remove(getId());
        }
    }

    /**
     * fromIndex is exclusive: the span covers from the nearest '#' left of it up to fromIndex.
     * Example: typing 'c' after "#ab" calls this with 4, giving label "abc" over [0,4) and the
     * cursor at 4. It does not stop at spaces, so callers first confirm the word with isHashtag.
     */
    private void trailingHashtag(@IntRange(from = 0) int fromIndex) {
        Editable editable = viewHolder.editText.getText();
        int endIndex = fromIndex;

        for (int i = fromIndex - 1; i >= 0; i--) {
            if (editable.charAt(i) == '#') {
                LinkedText hashtag = new LinkedText(
                        editable.subSequence(i + 1, endIndex).toString(), null, i);
                if (!Strings.isNullOrEmpty(hashtag.getLabel())) {
                    applySpan(hashtag, i, endIndex, false);
                }

                break;
            }
        }
    }

    /**
     * Returns the index of the '#' that starts the word ending at fromIndex, or -1. It gives -1 on
     * a space, on reaching the start, for fromIndex -1, and when the '#' is at fromIndex itself
     * (rangeCount 1), since a lone '#' has no label. Example: "#a" with fromIndex 1 returns 0.
     */
    @IntRange(from = -1)
    private int isHashtag(@IntRange(from = -1) int fromIndex) {
        CharSequence editable = viewHolder.editText.getText();
        int rangeCount = 0;

        for (int i = fromIndex; i >= 0; i--) {
            rangeCount++;

            if (editable.charAt(i) == ' ') {
                return -1;
            }

            if (editable.charAt(i) == '#' ) {
                return rangeCount > 1 ? i : -1;
            }
        }

        return -1;
    }

    /**
     * Strips style and link spans overlapping the inserted range, then rescans it from right to
     * left, styling each '#word'; endIndex tracks the end of the word being scanned.
     */
    private void handlePastedText(@IntRange(from = 0) int startIndex, int count) {
        CharSequence editable = viewHolder.editText.getText();
        int endIndex = startIndex + count;

        for (StyleSpan span : viewHolder.editText.getText().getSpans(startIndex, endIndex, StyleSpan.class)) {
            viewHolder.editText.getText().removeSpan(span);
        }

        for (LinkedText.LinkedTextSpan span : viewHolder.editText.getText().getSpans(startIndex, endIndex, LinkedText.LinkedTextSpan.class)) {
            viewHolder.editText.getText().removeSpan(span);
        }

        // The first pass has i equal to endIndex, one past the insert, and is skipped. Example:
        // pasting "a #x #yz" at 0 styles "#yz" over [5,8); the space at 4 moves endIndex to 4,
        // then "#x" is styled over [2,4).
        for (int i = endIndex; i >= startIndex; i--) {
            if (i < endIndex) {
                if (editable.charAt(i) == '#') {
                    applySpan(
                            new LinkedText(editable.subSequence(i + 1, endIndex).toString(), null, i),
                            i,
                            endIndex,
                            false
                    );
                    endIndex = i;
                }

                if (editable.charAt(i) == ' ') {
                    endIndex = i;
                }
            }
        }
    }

    /**
     * index is the typed space; the scan starts on it and stops at the nearest '#'. The label is
     * the text in between, and an empty one (a '#' directly before the space) is left unstyled.
     * Example: "#tag " with index 4 styles [0,4) and puts the cursor at 5, past the space.
     */
    private void applyHashtag(@IntRange(from = 0)int index) {
        Editable editable = viewHolder.editText.getText();
        int endIndex = index;

        for (int i = endIndex; i >= 0; i--) {
            if (editable.charAt(i) == '#') {
                LinkedText linkedText = new LinkedText(
                        editable.subSequence(i + 1, endIndex).toString(), null, i);
                if (!Strings.isNullOrEmpty(linkedText.getLabel())) {
                    applySpan(linkedText, i, endIndex, true);
                }

                break;
            }
        }
    }

    private void applySpan(LinkedText linkedText, int startIndex, int endIndex, boolean spaceCharacter) {
        // The replace and setText below would otherwise reach the watcher and start another
        // autocomplete.
        trackTextChanges = false;
        MaterialEditText editText = viewHolder.editText;
        Editable editable = editText.getText();
        linkedText.setLabel(editable.charAt(startIndex) + linkedText.getLabel());
        editable.replace(startIndex, endIndex, linkedText.getLabel());
        linkedText.applyStyle(editable, startIndex, null);
        editText.setText(editable);
        // spaceCharacter moves the cursor one past the label, past the space that triggered the
        // hashtag.
        editText.setSelection(startIndex + linkedText.getLabel().length() + (spaceCharacter ? 1 : 0));
        trackTextChanges = true;
    }

    /**
     * True when a link span covers index without ending there, so an edit just after a link does
     * not count as editing it.
     */
    private boolean isLinkedText(@IntRange(from = 0) int index) {
        Editable editable = viewHolder.editText.getText();
        LinkedText.LinkedTextSpan[] linkedTextSpans = editable.getSpans(index, index, LinkedText.LinkedTextSpan.class);

        for (LinkedText.LinkedTextSpan span : linkedTextSpans) {
            int endSpan = editable.getSpanEnd(span);

            if (endSpan != index) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes every style and link span that touches index, so an edit inside a link turns the
     * whole link back to plain text.
     */
    private void removeCustomSpans(@IntRange(from = 0) int index) {
        for (StyleSpan span : viewHolder.editText.getText().getSpans(index, index, StyleSpan.class)) {
            viewHolder.editText.getText().removeSpan(span);
        }
        for (LinkedText.LinkedTextSpan span : viewHolder.editText.getText().getSpans(index, index, LinkedText.LinkedTextSpan.class)) {
            viewHolder.editText.getText().removeSpan(span);
        }
    }

    /**
     * Input is the action's own params plus the query under "text", which replaces a param of that
     * name. startIndex and endIndex pass through to showSuggestions unchanged.
     */
    private void fetchAutocomplete(AppScriptInfo as, final CharSequence query, final int startIndex, final int endIndex) {
        AsExecutor executor = AsExecutors.getAsExecutor();
        try {
            Map<String, Object> input = new HashMap<>();
            if (as.getParams() != null) {
                input.putAll(as.getParams());
            }

            input.put(AUTOCOMPLETE_PARAM_TEXT, query.toString());

            // Each request records its start time; a callback returns early when a later request
            // has started since, so slow replies cannot overwrite newer ones.
            autocompleteRequestTimestamp = System.currentTimeMillis();
            final long localTimestamp = System.currentTimeMillis();

            executor.runScript(AppScripts.INSTANCE.getJsSourceCode(as.getJsPath()), input, as.getJsPath(), new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object result) {
                    if (localTimestamp < autocompleteRequestTimestamp) {
                        return;
                    }
                    // Only a List result is used; each element is converted into a LinkedText with
                    // the shared Jackson mapper, and any other result is ignored.
                    if (result instanceof List) {
                        final ArrayList<LinkedText> suggestions = new ArrayList<>();
                        List suggestionsFromJs = (List)result;
                        for (int i = 0, size = suggestionsFromJs.size(); i < size; i++) {
                            suggestions.add(
                                    ObjectMapperFactory.getObjectMapper().convertValue(suggestionsFromJs.get(i), LinkedText.class)
                            );
                        }

                        // Posted to the field so the popup work runs on the UI thread; an empty
                        // list closes the popup and clears stored suggestions.
                        viewHolder.editText.post(() -> {
                            if (suggestions.size() > 0) {
                                showSuggestions(suggestions, startIndex, endIndex);
                            } else {
                                hideAutocompletePopup(true);
                            }
                        });

                    }
                }

                @Override
                public void onErrorResult(Throwable error) {
                    Timber.e(error, "Error while fetching autocomplete data");
                    hideAutocompletePopup(true);
                }
            });
        } catch (IOException ex) {
            // Covers an IOException thrown while loading or starting the script; the popup is left
            // as it was.
            PrireRoLog.e(TAG, "Error while fetching autocomplete data", ex);
        }
    }

    /**
     * Stores the list under the block id, then creates a popup or, when the open popup has the
     * current trigger type, refreshes it in place; an open popup of the other type keeps its old
     * rows.
     */
    private void showSuggestions(final ArrayList<LinkedText> suggestions, final int startIndex, final int endIndex) {
        Context context = viewHolder.blockContentView.getContext();

        if (suggestions == null) {
            return;
        }

        suggestionData = new SuggestionData(startIndex, endIndex, suggestions);
        SuggestionsManager.getInstance().getSuggestions().put(getId(), suggestionData);

        if (autocompletePopupWindow == null) {
            autocompletePopupWindow = new SuggestionsPopup(context, suggestionType, suggestions);
            autocompletePopupWindow.setAnchorView(viewHolder.editText);
            autocompletePopupWindow.setOnDismissListener(() -> autocompletePopupWindow = null);
            autocompletePopupWindow.show();

        } else if (autocompletePopupWindow.getSuggestionType() == suggestionType) {
            autocompletePopupWindow.updateSuggestions(suggestions);
        }

        ListView listView = autocompletePopupWindow.getListView();

        // Set on every call, so clicks use the range of the latest results. The chosen item
        // replaces that range as a link span, then the popup closes and stored suggestions are
        // cleared.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LinkedText linkedText = (LinkedText) parent.getItemAtPosition(position);
            linkedText.setStartIndex(startIndex);
            applySpan(linkedText, startIndex, endIndex, false);
            hideAutocompletePopup(true);
        });
    }

    private enum SuggestionType {
        MENTION, HASHTAG
    }

    /**
     * List popup for suggestion rows; it keeps its own list, which backs the adapter, and
     * remembers the trigger type it was opened for.
     */
    private class SuggestionsPopup extends ListPopupWindow {

        private SuggestionType suggestionType;
        private Context context;
        private ArrayList<LinkedText> suggestionsList = new ArrayList<>();
        private ArrayAdapter adapter;

        private SuggestionsPopup(Context context, SuggestionType type, ArrayList<LinkedText> suggestionsList) {
            super(context);
            this.context = context;
            suggestionType = type;

            // INPUT_METHOD_NEEDED lets the popup work with the soft keyboard, so typing can go on
            // while the list is shown.
            setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);

            updateSuggestions(suggestionsList);
        }

        private SuggestionType getSuggestionType() {
            return suggestionType;
        }

        /**
         * Copies the rows into the list the adapter wraps; the adapter is built and set on the
         * first call only, and later calls just notify it of the change.
         */
        private void updateSuggestions(ArrayList<LinkedText> suggestions) {
            suggestionsList.clear();
            suggestionsList.addAll(suggestions);

            if (adapter == null) {
                adapter = new MentionsAdapter(context, R.layout.row_autocomplete_mention, suggestionsList);
                setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Row adapter showing an avatar and a label for each LinkedText, reusing row views through
         * a tag holder.
         */
        private class MentionsAdapter extends ArrayAdapter<LinkedText> {

            private MentionsAdapter(@NonNull Context context, @LayoutRes int resource, List<LinkedText> dataSet) {
                super(context, resource, dataSet);
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A new row is inflated and its views cached in the tag; a recycled row reuses the
                // cached views instead of searching again.
                ViewHolderMentions vhm;

                if (convertView == null) {
                    vhm = new ViewHolderMentions();
                    LayoutInflater vis = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vis.inflate(R.layout.row_autocomplete_mention, null);
                    vhm.avatar = convertView.findViewById(R.id.ivAvatar);
                    vhm.label = convertView.findViewById(R.id.tvName);
                    convertView.setTag(vhm);
                } else {
                    vhm = (ViewHolderMentions) convertView.getTag();
                }

                LinkedText item = getItem(position);

                // Without an icon URL the image is cleared, so a recycled row does not keep the
                // previous item's avatar.
                if(!Strings.isNullOrEmpty(item.getIconUrl())) {
                    getImageLoader().displayImage(item.getIconUrl(), vhm.avatar, noCacheOptions);
                } else {
                    vhm.avatar.setImageDrawable(null);
                }

                vhm.label.setText(item.getLabel());
                vhm.label.setContentDescription(item.getLabel());

                return convertView;
            }

            private class ViewHolderMentions {
                private RoundedImageView avatar;
                private TextView label;
            }
        }
    }

    /**
     * Holds the MaterialEditText and turns its content into the block's submitted value.
     */
    public static class HintEditTextViewHolder extends BlockViewHolder {

        private MaterialEditText editText;

        public HintEditTextViewHolder(ViewGroup v) {
            super(v);
            editText = v.findViewById(R.id.editText);
        }

        /**
         * Returns 0 rather than a layout id.
         */
        @Override
        protected int getBlockTitleId() {
            return 0;
        }

        /**
         * Collects the LinkedText of every link span in the full text; with none, the plain string
         * is returned.
         */
        @Override
        public Object getInputValue() {
            ArrayList<LinkedText> links = new ArrayList<>();

            for (LinkedText.LinkedTextSpan span : editText.getText().getSpans(
                    0, editText.getText().length(), LinkedText.LinkedTextSpan.class)) {
                links.add(span.getLinkedText());
            }

            if (links.isEmpty()) {
                return editText.getText().toString();
            }

            // With links, returns a map whose "text" holds the full string and "links" the
            // collected LinkedText values.
            HashMap<String, Object> result = new HashMap<>();
            result.put(HintEditTextBlockCreator.AUTOCOMPLETE_PARAM_TEXT, editText.getText().toString());
            result.put("links", links);

            return result;
        }
    }
}
