/*
 * Styles Android views, menus and drawables from JSON theme nodes. Most theme methods take the
 * sub-node stored under a key, or the parent node itself when that key is absent. They resolve it
 * through applySelectors, read known keys such as background_color, font_color or corner_radius,
 * and hand the string values to ThemeHelper to parse and apply. applySelectors merges blocks
 * stored under underscore selector keys such as _tablet or _landscape when the device state
 * matches, and caches each pass in a shared static map until clearTopSelectors empties it. The
 * static colorPrimary is written by the action bar, toolbar, collapsing toolbar and tab layout
 * methods and read for edge glow by the list, scroll view and view pager methods, so the glow uses
 * whichever bar color was parsed last.
 */
package com.prirero.android.helpers;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.enums.TextGravity;
import com.prirero.android.models.enums.VerticalGravity;
import com.prirero.android.ui.drawable.CheckMark;
import com.prirero.android.ui.drawable.CheckMarkRight;
import com.prirero.android.ui.drawable.Expander;
import com.prirero.android.ui.drawable.RightArrow;
import com.prirero.android.ui.elements.gif.ScaleMode;
import com.prirero.android.ui.views.MaterialProgressBarDeterminate;
import com.prirero.android.utils.PrireRoLog;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All members are static: callers pass a view and a theme node each time, and the only state kept
 * between calls is the selector cache and colorPrimary.
 */
public class Themer {

    /**
     * Both singletons are fetched once when the class loads, so the application instance must
     * already exist by then; the selector callbacks read mApp for orientation, tablet and
     * dual-pane state.
     */
    protected static final ThemeHelper mHelper = ThemeHelper.getInstance();
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = Themer.class.getSimpleName();
    /**
     * Last background color parsed by themeActionBar, themeCollapsingToolbarLayout, themeTabLayout
     * or themeToolbar. It is null until one of them runs, and the last three set it back to null
     * when their color does not parse.
     */
    protected static Integer colorPrimary;
    /**
     * Maps an input node to the result of one applyTopSelectors pass. Jackson nodes compare by
     * content, so equal themes share an entry. Matches depend on orientation and device state at
     * the time of the pass, and cached results stay as computed until clearTopSelectors is called.
     */
    private static ConcurrentHashMap<JsonNode, Pair<JsonNode, Boolean>> cacheTopSelector = new ConcurrentHashMap<JsonNode, Pair<JsonNode, Boolean>>();
    
    /**
     * Evaluates one selector against the current device state.
     */
    private interface ThemeSelectorCallback {
        public boolean resolve();
    }

    /**
     * Selectors recognised inside underscore-prefixed theme keys; a key's block is merged into its
     * node only when every selector named in the key matches. Android always matches and iOS never
     * does, so _android blocks are always merged and _ios blocks always dropped.
     */
    public enum ThemeSelector {
        Android("_android", new ThemeSelectorCallback() {
            public boolean resolve() { return true; }
        }),
        iOS("_ios", new ThemeSelectorCallback() {
            public boolean resolve() { return false; }
        }),
        Landscape("_landscape", new ThemeSelectorCallback() {
            public boolean resolve() { return (mApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE); }
        }),
        Phone("_phone", new ThemeSelectorCallback() {
            public boolean resolve() { return !mApp.isTablet(); }
        }),
        Portrait("_portrait", new ThemeSelectorCallback() {
            public boolean resolve() { return (mApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT); }
        }),
        Tablet("_tablet", new ThemeSelectorCallback() {
            public boolean resolve() { return mApp.isTablet(); }
        }),
        DualPane("_2panels", new ThemeSelectorCallback() {
            public boolean resolve() { return mApp.isDualPanes(); }
        });

        protected final String mSelectorText;
        protected final ThemeSelectorCallback mCallback;

        private ThemeSelector(String selectorText, ThemeSelectorCallback callback) {
            mSelectorText = selectorText;
            mCallback = callback;
        }

        /**
         * Splits a key such as "_Phone_landscape" on underscores into "", "Phone" and "landscape",
         * then prefixes each part with an underscore and lowercases it, giving "_", "_phone" and
         * "_landscape". The bare "_" and any unknown part match nothing and are dropped, so the
         * result is [Phone, Landscape]. Null, keys without a leading underscore, and keys such as
         * "_selected" give an empty list and stay ordinary properties.
         */
        public static List<ThemeSelector> fromString(final String selectorString) {
            List<ThemeSelector> result = new ArrayList<ThemeSelector>();
            if (selectorString != null && selectorString.startsWith("_")) {
                List<String> selectorStrings = Arrays.asList(selectorString.split("_"));
                List<String> selectorStringList = new ArrayList<String>();
                for (String sel : selectorStrings) {
                    selectorStringList.add("_" + sel.toLowerCase());
                }
                for (String sel : selectorStringList) {
                    ThemeSelector selector = matchSelector(sel);
                    if (selector != null) result.add(selector);
                }
            }
            return result;
        }

        /**
         * Linear scan over the values by exact text; returns null when nothing matches.
         */
        private static ThemeSelector matchSelector(final String selectorString) {
            for (ThemeSelector selector : ThemeSelector.values()) {
                if (selector.mSelectorText.equals(selectorString)) return selector;
            }
            return null;
        }

        public String getText() {
            return mSelectorText;
        }

        /**
         * An exception from a callback, for example when resources cannot be read, counts as no
         * match, so that block is skipped and theming goes on.
         */
        public boolean matchCurrentState() {
            try {
                return mCallback.resolve();
            } catch (Exception e) {
                return false;
            }
        }
    };
    
    /**
     * Keys naming variant sub-blocks, such as "_selected" or "_secondary", that the theme methods
     * read explicitly with path(). ThemeSelector.fromString does not recognise them, so
     * applySelectors leaves them in place.
     */
    public enum SpecificThemeSelector {
        Disabled("_disabled"),
        Highlighted("_highlighted"),
        Selected("_selected"),
        Secondary("_secondary"),
        Placeholder("_placeholder");

        protected final String mSelectorText;

        private SpecificThemeSelector(String selectorText) {
            mSelectorText = selectorText;
        }

        public String getText() {
            return mSelectorText;
        }
    };
    
    /**
     * Maps a theme font_type string to a Typeface style and to the keys under which the event
     * theme stores the font's name and file.
     */
    public enum ThemeFontSelector {
        Bold("bold", Typeface.BOLD, "font_bold_name", "font_bold_file"),
        Italic("italic", Typeface.ITALIC, "font_italic_name", "font_italic_file"),
        Regular("regular", Typeface.NORMAL, "font_regular_name", "font_regular_file");

        protected final String mKey;
        protected final int mWeight;
        protected final String mName;
        protected final String mFile;

        private ThemeFontSelector(String key, int weight, String name, String file) {
            mKey = key;
            mWeight = weight;
            mName = name;
            mFile = file;
        }

        /**
         * Matches the key without regard to case; null, empty or unknown text such as "light"
         * falls back to Regular.
         */
        public static ThemeFontSelector fromKey(String key) {
            if (Strings.isNullOrEmpty(key)) return Regular;
            for (ThemeFontSelector selector : ThemeFontSelector.values()) {
                if (key.equalsIgnoreCase(selector.mKey)) return selector;
            }
            return Regular;
        }

        /**
         * Matches the Typeface style constant; a combined style such as Typeface.BOLD_ITALIC
         * matches none of the three and returns Regular.
         */
        public static ThemeFontSelector fromWeight(int weight) {
            for (ThemeFontSelector selector : ThemeFontSelector.values()) {
                if (weight == selector.mWeight) return selector;
            }
            return Regular;
        }

        public String getFile() {
            return mFile;
        }

        public String getName() {
            return mName;
        }

        public int getWeight() {
            return mWeight;
        }
    }

    /**
     * Repeats single passes until a pass merges nothing. A merged block can bring its own selector
     * keys, and keys visited after the first merge of a pass remain in the merged copy, so the
     * next pass handles them. On a tablet in landscape,
     * {"a":1,"_tablet":{"a":2,"_landscape":{"a":3}}} becomes {"a":2,"_landscape":{"a":3}} after
     * pass one and {"a":3} after pass two; pass three applies nothing and the loop ends.
     */
    protected static JsonNode applySelectors(JsonNode theme) {
        Boolean applied = true;
        while (applied) {
            Pair<JsonNode, Boolean> result = applyTopSelectors(theme);
            theme = result.first;
            applied = result.second;
        }
        return theme;
    }

    /**
     * Runs one pass over the top-level keys and returns the resolved node with a flag telling
     * whether any block was merged. A node that is not an object comes back as it is, with false.
     */
    private static Pair<JsonNode, Boolean> applyTopSelectors(JsonNode topNode) {
        
        // A hit returns the stored pair without evaluating the selectors again, even if
        // orientation or pane state has changed since it was stored.
        if (cacheTopSelector.containsKey(topNode)) {
            return cacheTopSelector.get(topNode);
        }
        
        if (!topNode.isObject()) {
            Pair<JsonNode, Boolean> result = Pair.create(topNode, false);
            cacheTopSelector.put(topNode, result);
            return result;
        }
        
        // Fields are removed through the iterator below; working on a copy keeps that removal off
        // the input node, which is also the cache key.
        ObjectNode node = ((ObjectNode)topNode).deepCopy();
        
        boolean applied = false;
        JsonNode result = node;
        Iterator<Map.Entry<String, JsonNode>> elements = node.fields();
        matchingField:
        while (elements.hasNext()) {
            Map.Entry<String,JsonNode> entry = elements.next();
            List<ThemeSelector> selectors = ThemeSelector.fromString(entry.getKey());
            if (selectors.isEmpty()) continue;

            // Every selector key is removed, whether it matches and whatever its value, so
            // unmatched blocks such as _ios are absent from the node a pass returns when it merges
            // nothing.
            elements.remove();

            JsonNode elementProperty = entry.getValue();
            // A selector key whose value is not an object is dropped without merging.
            if (elementProperty == null || !elementProperty.isObject()) continue;
            // If all of the selector(s) match the current state,
            // apply the values of the selected element with the current theme
            for (ThemeSelector selector : selectors) {
                if (!selector.matchCurrentState()) {
                    continue matchingField;
                }
            }
            // no continue, all of the selector(s) are matched

            result = merge(result, elementProperty);
            // Setting the flag makes applySelectors run another pass. Each match merges onto the
            // previous result, so when two matching blocks set the same scalar, the value from the
            // block visited later wins.
            applied = true;
        }
        
        // The pair is cached under the original input, so a later call with an equal node skips
        // the pass entirely.
        Pair<JsonNode, Boolean> resultPair = Pair.create(result, applied);
        cacheTopSelector.put(topNode, resultPair);
        return resultPair;
        
    }

    /**
     * Empties the selector cache, so later calls evaluate selectors against the current device
     * state again.
     */
    public static void clearTopSelectors() {
        cacheTopSelector.clear();
    }

    public static Integer getColorPrimary() {
        return colorPrimary;
    }

    /**
     * Resolves selectors on the basicProperty sub-node, or on parent itself when that key is
     * absent, then returns the text stored under asKey in its "_secondary" block. Returns null
     * when that block or key is absent. Selector keys inside the _secondary block itself are not
     * resolved.
     */
    @Deprecated
    public static String getSecondaryValue(String basicProperty, String asKey, JsonNode parent) {
        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;
        theme = applySelectors(theme);
        theme = theme.path(SpecificThemeSelector.Secondary.getText());

        if (theme != null && theme.get(asKey) != null) {
            return theme.path(asKey).asText();
        }
        return null;
    }

    /**
     * Acts only when a "hidden" key exists. The text "true", in any case, hides the view with GONE
     * and returns true; any other value, such as "yes" or "1", makes it VISIBLE and returns false.
     * Without the key, visibility is left as it was.
     */
    private static boolean hideIfRequired(View view, JsonNode theme) {
        if (theme.has("hidden")) {
            boolean hidden = Boolean.parseBoolean(theme.path("hidden").asText());
            if (hidden) {
                view.setVisibility(View.GONE);
                return true;
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    /**
     * Combines two theme nodes without modifying either. A null, missing or JSON-null update
     * returns mainNode itself, and a null or missing main returns updateNode itself, neither
     * copied. Two arrays give a copy of main with the update's elements appended, and two objects
     * give a deep copy of main with the update's keys merged in. Any other pairing, such as an
     * object with an array or two scalars, returns mainNode.
     */
    public static JsonNode merge(final JsonNode mainNode, final JsonNode updateNode) {
        if (updateNode == null || updateNode.isMissingNode() || updateNode.isNull()) return mainNode;
        if (mainNode == null || mainNode.isMissingNode()) return updateNode;
        JsonNode resultNode = mainNode;

        if (mainNode.isArray() && updateNode.isArray()) {
            
            ArrayNode array = ((ArrayNode) mainNode).deepCopy();
            array.addAll((ArrayNode) updateNode);
            resultNode = array;
            
        } else if (mainNode.isObject() && updateNode.isObject()) {
            
            ObjectNode map = ((ObjectNode)mainNode).deepCopy();
            resultNode = map;
            // Per key, two objects merge recursively and two arrays are concatenated. An array in
            // main is kept unless the update is also an array, and an object in main is kept
            // unless the update is also an object; any other key takes the update value. Example:
            // main {"a":1,"b":{"x":1},"c":[1]} with update {"a":2,"b":{"y":2},"c":[3],"d":4} gives
            // {"a":2,"b":{"x":1,"y":2},"c":[1,3],"d":4}.
            Iterator<String> fields = updateNode.fieldNames();
            while (fields.hasNext()) {
                
                String key = fields.next();
                // path() yields a MissingNode instead of null for keys main lacks. That node is
                // neither object nor array, so such keys reach the last branch and take the update
                // value.
                JsonNode localValue = map.path(key);
                JsonNode updateValue = updateNode.path(key);
                
                if (localValue.isObject() && updateValue.isObject()) {
                    
                    try {
                        JsonNode subValue = merge(((ObjectNode)localValue).deepCopy(), updateValue);
                        map.put(key, subValue);
                    } catch(Exception e) {
                        PrireRoLog.w(TAG, "Unable to merge json map");
                    }
                    
                } else if (localValue.isArray() && updateValue.isArray() ) {
                    
                    ArrayNode array = ((ArrayNode) localValue).deepCopy();
                    array.addAll((ArrayNode) updateValue);
                    map.put(key, array);

                } else if (!localValue.isArray() || updateValue.isArray()) {
                    
                    if (!(localValue.isObject() && !updateValue.isObject()))
                        map.put(key, updateValue);
                    
                }

            }

        }

        return resultNode;
    }
    
    /**
     * Folds the list from left to right with merge, so later items override earlier ones key by
     * key. An empty list returns a MissingNode; a single item is returned itself, not copied.
     */
    public static JsonNode mergeItems(List<JsonNode> list) {
        JsonNode result = MissingNode.getInstance();
        for (JsonNode node : list) {
            result = merge(result, node);
        }
        return result;
    }

    @VisibleForTesting
    public static void setImageTintList(ImageView view, String color) {
        // The color string is parsed with black as the fallback, so an unparseable string tints
        // the image black.
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(mHelper.parseColor(color, Color.BLACK)));
    }

    /**
     * Colors the action bar from background_color and stores the color in colorPrimary; without
     * the key, both are left as they were.
     */
    public static void themeActionBar(String themeName, ActionBar actionBar, JsonNode parent) {
        
        JsonNode theme = parent.has(themeName) ? parent.path(themeName) : parent;
        theme = applySelectors(theme);

        if (theme.has("background_color")) {
            // Parsing here falls back to dark gray, so once background_color exists this call
            // never leaves colorPrimary null, unlike the other bar methods.
            colorPrimary = mHelper.parseColor(theme.path("background_color")
                    .asText(), Color.DKGRAY);
            actionBar.setBackgroundDrawable(new ColorDrawable(colorPrimary));
        }

    }

    /**
     * Shows a RightArrow drawn in disclosure_color. When mHelper.parseColor yields null for the
     * text (a missing key gives empty text), the image view is hidden with GONE instead. A null
     * view is ignored.
     */
    public static void themeArrow(String basicProperty, ImageView imageView, JsonNode parent) {
        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;
        theme = applySelectors(theme);
        
        final String colorKey = "disclosure_color";
        String arrowColor = theme.path(colorKey).asText();

        Integer asColor = mHelper.parseColor(arrowColor);
        if (imageView != null && asColor != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(new RightArrow(asColor));
        } else if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the resolved theme has background_color: the view gets a new GradientDrawable
     * filled with that color, with a corner radius of corner passed through
     * DeviceHelper.toDensity.
     */
    public static void themeBackgroundRoundedCorners(String basicProperty, View view, JsonNode parent, int corner) {

        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;
        theme = applySelectors(theme);

        if (theme.has("background_color")) {

            // Color settings
            GradientDrawable gd = (GradientDrawable) new GradientDrawable().mutate();

            gd.setCornerRadius(DeviceHelper.toDensity(corner));
            mHelper.setColor(gd, theme.path("background_color").asText());

            view.setBackground(gd);
        }

    }

    /**
     * Same as the three-argument form with an empty key; unless the node has an empty-string key,
     * the node itself is themed.
     */
    public static void themeBackgroundView(View view, JsonNode theme) {
        themeBackgroundView("", view, theme);
    }

    /**
     * Resolves selectors on the node itself, with no sub-key lookup. bottom_border_color, with its
     * _selected variant, takes precedence; otherwise list.separator_color colors the view for both
     * normal and selected states. With neither key, the background is left alone.
     */
    public static void themeBottomBorder(View view, JsonNode theme) {
        
        theme = applySelectors(theme);

        JsonNode selectedTheme = theme.path(SpecificThemeSelector.Selected.getText());
        
        if (theme.has("bottom_border_color")) {
            
            mHelper.setBackgroundColor(theme.path("bottom_border_color").asText(),
                    selectedTheme.path("bottom_border_color").asText(), view);
            
        } else if (theme.has("list") && theme.path("list").has("separator_color")) {
            mHelper.setBackgroundColor(theme.path("list").path("separator_color").asText(),
                    theme.path("list").path("separator_color").asText(), view);
        }
        
        hideIfRequired(view, theme);
        
    }

    /**
     * The title sub-node is read from the node before selector resolution, so a title placed only
     * inside a selector block is not themed; themeTextView then resolves the title's own
     * selectors.
     */
    public static void themeButton(String basicProperty, Button button, JsonNode parent) {
        
        JsonNode mainTheme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;

        JsonNode theme = applySelectors(mainTheme);
        JsonNode selectedTheme = theme.path(SpecificThemeSelector.Selected.getText());

        if (mainTheme.has("title")) {
            themeTextView(basicProperty, button, mainTheme.path("title"));
        }

        // border_color takes precedence over a plain background. With background_color too,
        // ThemeHelper builds a colored drawable using the _selected color and a border width
        // passed through DeviceHelper.fromDensity; without it, only a border is drawn, using the
        // raw width. border_width must be integer text, because Integer.valueOf throws on values
        // such as "1.5".
        if (theme.has("border_color")) {

            int borderWidth = 0;
            String borderAsText = theme.path("border_width").asText();
            if (!Strings.isNullOrEmpty(borderAsText)) {
                borderWidth = Integer.valueOf(borderAsText);
            }
            Drawable drawable;
            if (theme.has("background_color")) {
                drawable = mHelper.createColoredDrawable(theme.path("background_color").asText(),
                        selectedTheme.path("background_color").asText(),
                        theme.path("border_color").asText(),
                        (int)DeviceHelper.fromDensity(borderWidth));
            }else {
                String borderColor = theme.path("border_color").asText();

                drawable = new GradientDrawable().mutate();
                mHelper.setBorderColor((GradientDrawable)drawable, borderColor, borderWidth);
            }

            mHelper.setBackground(drawable, button);

        }else if (theme.has("background_color")) {
            
            // Without a border, the background becomes a ripple. The shape is filled with
            // background_color (transparent when it does not parse) and rounded by corner_radius.
            // The ripple color is the _selected background_color, falling back to the normal
            // color, and the single empty state set makes it apply in every state.
            String cornerAsText = theme.path("corner_radius").asText();
            int corner = 0;
            if (!Strings.isNullOrEmpty(cornerAsText)) {
                corner = Integer.valueOf(cornerAsText);
            }

            int color = mHelper.parseColor(theme.path("background_color").asText(), Color.TRANSPARENT);
            int selectedColor = color;
            if (selectedTheme != null) {
                selectedColor = mHelper.parseColor(selectedTheme.path("background_color").asText(), color);
            }

            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{ new int[]{} },
                    new int[] { selectedColor }
            );

            GradientDrawable shapeDrawable = (GradientDrawable) new GradientDrawable().mutate();
            shapeDrawable.setColor(color);
            shapeDrawable.setCornerRadius((int)DeviceHelper.fromDensity(corner));

            Drawable drawable = new RippleDrawable(colorStateList, shapeDrawable, null);

            button.setBackground(drawable);

        }

        // A background_image, with its _selected variant, is applied last, after any drawable set
        // above.
        if (theme.has("background_image")) {
            
            mHelper.setBackgroundImage(theme.path("background_image").asText(),
                    selectedTheme.path("background_image").asText(), button);
        }

    }


    /**
     * Themes fonts, colors, shadow and alignment as themeTextView does, but colors the view's
     * existing background instead of creating one. That background must be a GradientDrawable
     * because of the cast, and it is mutated so that views sharing its constant state keep their
     * own color. Without a background, nothing is colored.
     */
    public static void themeChatBubble(String bubbleType, TextView textView, JsonNode parent) {
        
        JsonNode theme = parent.has(bubbleType) ? parent.path(bubbleType) : parent;

        theme = applySelectors(theme);
        JsonNode selectedTheme = theme.path(SpecificThemeSelector.Selected.getText());

        if (textView.getBackground() != null) {

            // Color settings
            GradientDrawable gd = (GradientDrawable) textView.getBackground().mutate();

            mHelper.setColor(gd, theme.path("background_color").asText());
            mHelper.setBackground(gd, textView);

        }

        if (theme.has("font_size")) {

            Float fontSize = CouchTyper.toFloat(theme.path("font_size").asText());
            mHelper.setTextSize(fontSize, textView);
        }

        // The font is always set, Regular when font_type is absent, so a font set earlier on the
        // view is replaced even when the theme names none.
        ThemeFontSelector fontType;
        if (theme.has("font_type")) {
            fontType = ThemeFontSelector.fromKey(theme.path("font_type").asText());
        } else {
            fontType = ThemeFontSelector.Regular;
        }

        String file = mHelper.getEventTheme().getFontFilePath(fontType);
        mHelper.setFont(file, fontType.getWeight(), textView);

        if (theme.has("font_color")) {

            mHelper.setTextColor(theme.path("font_color").asText(),
                    selectedTheme.path("font_color").asText(), textView);
        }
        
        if (theme.has("font_shadow_color")) {

            mHelper.setTextShadow(theme.path("font_shadow_color").asText(),
                    theme.path("font_shadow_offset").asText(), textView);
        }

        if (theme.has("alignment")) {

            TextGravity gravity = TextGravity.fromDbStrig(theme.path("alignment").asText());
            // Alignment text that TextGravity maps to UNDEFINED leaves the gravity as it was.
            if (gravity != TextGravity.UNDEFINED)
                textView.setGravity(gravity.getGravity());

        }

        if (theme.has("alignment_vertical")) {

            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // Vertical alignment applies only inside a RelativeLayout and is otherwise ignored.
            // Every VerticalGravity rule is removed first, so switching from, say, bottom to
            // center does not leave both rules set.
            if (params instanceof RelativeLayout.LayoutParams) {
                
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)params;
                
                for (VerticalGravity verticalGravity: VerticalGravity.values()) {
                    relativeParams.removeRule(verticalGravity.getAlignmentRule());
                }

                final VerticalGravity gravity = VerticalGravity.fromDbStrig(theme.path("alignment_vertical").asText());
                final int rule = gravity.getAlignmentRule();
                relativeParams.addRule(rule);
                textView.setLayoutParams(relativeParams);
            }

        }

    }

    /**
     * Shortcut that reads the colors from the checkmark_color and background_color keys.
     */
    public static void themeCheckmark(ImageView imageView, JsonNode parent) {
        themeCheckmark("checkmark_color", "background_color", imageView, parent);
    }

    /**
     * Same default keys as themeCheckmark, but draws a CheckMarkRight.
     */
    public static void themeCheckmarkRight(ImageView imageView, JsonNode parent) {
        themeCheckmarkRight("checkmark_color", "background_color", imageView, parent);
    }

    /**
     * tint_color sets the indicator's fill and circle_color its stroke; each is skipped when it
     * does not parse.
     */
    public static void themeCirclePagerIndicator(String basicProperty, CirclePageIndicator indicator, JsonNode parent) {

        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;

        theme = applySelectors(theme);

        if (theme.has("tint_color")) {

            Integer color = mHelper.parseColor(theme.path("tint_color").asText());
            if (color != null) {
               indicator.setFillColor(color);
            }
        }

        if (theme.has("circle_color")) {

            Integer color = mHelper.parseColor(theme.path("circle_color").asText());
            if (color != null) {
               indicator.setStrokeColor(color);
            }
        }

        hideIfRequired(indicator, theme);

    }

    /**
     * Sets the scrim shown when the toolbar is collapsed and records the color in colorPrimary,
     * which becomes null when background_color does not parse.
     */
    public static void themeCollapsingToolbarLayout(String basicProperty, CollapsingToolbarLayout collapsingToolBar, JsonNode parent) {

        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;
        theme = applySelectors(theme);

        if (theme.has("background_color")) {
            colorPrimary = mHelper.parseColor(theme.path("background_color").asText());

            if (colorPrimary != null)
                collapsingToolBar.setContentScrim(new ColorDrawable(colorPrimary));
        }
    }

    /**
     * Reads an image URL for key from the "icons" block of the event theme after resolving its
     * selectors. An empty value falls back to the bundled resource; with neither, the image view
     * is left unchanged. A null view is ignored.
     */
    public static void themeCustomMenuIcon(String key, ImageView imageView, JsonNode eventTheme, Integer resourcesId) {
        if(imageView==null) return;
        JsonNode theme = applySelectors(eventTheme.path("icons"));
        String url = theme.path(key).asText();
        if (!Strings.isNullOrEmpty(url)) {
            mHelper.setBackgroundImage(url, imageView);
        } else if (resourcesId != null) {
            imageView.setImageResource(resourcesId);
        }
    }

    /**
     * tint_color has priority over background_color. If tint_color is present but does not parse,
     * background_color is not tried.
     */
    public static void themeEndlessProgressWheel(String basicProperty, ProgressBar progress, JsonNode parent) {

        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;

        theme = applySelectors(theme);
        if (theme.has("tint_color")) {

            String color = theme.path("tint_color").asText();

            Integer colorInt = mHelper.parseColor(color);
            if (colorInt != null) {
                // LightingColorFilter multiplies each RGB channel by the black multiplier, which
                // zeroes it, then adds the color, so every pixel takes the theme color and keeps
                // its alpha.
                progress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, colorInt));
            }
        } else if (theme.has("background_color")) {
            String color = theme.path("background_color").asText();
            Integer colorInt = mHelper.parseColor(color);
            if (colorInt != null) {
                progress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, colorInt));
            }
        }
    }

    /**
     * Draws a divider colored with separator_color, whose width and height are each one unit
     * passed through DeviceHelper.toDensity.
     */
    @SuppressLint("NewApi")
    public static void themeEnumViewDivider(String themeName, LinearLayout view, JsonNode parent) {
        
        JsonNode theme = parent.has(themeName) ? parent.path(themeName) : parent;
        theme = applySelectors(theme);
        
        if (theme.has("separator_color")) {

            String color = theme.path("separator_color").asText();
            GradientDrawable divider = (GradientDrawable)new GradientDrawable().mutate();

            int strokeWidth = (int) DeviceHelper.toDensity(1);
            int padding = (int) DeviceHelper.toDensity(1);


            divider.setSize(padding, strokeWidth);
            mHelper.setColor(divider, color);

            // 2 is LinearLayout.SHOW_DIVIDER_MIDDLE, so dividers appear only between children, not
            // before the first or after the last.
            view.setShowDividers(2);
            view.setDividerDrawable(divider);

        }

    }

    /**
     * Resolves selectors on parent before taking the themeName child, so selector keys inside that
     * child are not resolved. A missing font_color makes get() return null and asText throw; the
     * exception is caught and logged, and the image is left unchanged.
     */
    public static void themeExpander(String themeName, ImageView imageView, JsonNode parent) {

        try {
            
            JsonNode theme = applySelectors(parent);
            theme = theme.path(themeName);

            String fontColor = theme.get("font_color").asText();
            Integer asColor = mHelper.parseColor(fontColor);

            imageView.setImageDrawable(new Expander(asColor));

        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to set the expander color: " + e);
        }

    }

    /**
     * Steps run in this order: background_color with its _selected variant, then the tint color
     * filter, then a border drawable (raw border_width, integer text) set as the background after
     * the color, then image_view as a background image.
     */
    public static void themeImageButton(String basicProperty, ImageButton imageButton, JsonNode parent) {
        
        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;

        theme = applySelectors(theme);
        JsonNode selectedTheme = theme.path(SpecificThemeSelector.Selected.getText());

        if (theme.has("background_color")) {
            
            mHelper.setBackgroundColor(theme.path("background_color").asText(),
                    selectedTheme.path("background_color").asText(), imageButton);
        }

        if (theme.has("tint_color")) {

            mHelper.setColorFilter(imageButton, theme.path("tint_color").asText());
        }

        if (theme.has("border_color")) {

            GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();
            String borderColor = theme.path("border_color").asText();
            int borderWidth = 0;
            String border = theme.path("border_width").asText();
            if (!Strings.isNullOrEmpty(border)) {
                borderWidth = Integer.valueOf(border);
            }

            mHelper.setBorderColor(drawable, borderColor, borderWidth);
            mHelper.setBackground(drawable, imageButton);

        }

        if (theme.has("image_view")) {

            mHelper.setBackgroundImage(theme.path("image_view").asText(), imageButton);
        }
    }

    /**
     * Sizes the pager page as a fraction of width, and its height always matches the parent: width
     * 1080 with image_width "0.8" gives 864. Text that does not parse takes the 1.0F fallback
     * passed to CouchTyper.toFloat, which means the full width.
     */
    public static void themeImagePagerSize(String basicProperty, View parent, JsonNode jsonTheme, int width) {
        JsonNode theme = jsonTheme.has(basicProperty) ? jsonTheme.path(basicProperty) : jsonTheme;
        theme = applySelectors(theme);

        if (theme.has("image_width")) {
            Float imageWidth = CouchTyper.toFloat(theme.path("image_width").asText(), 1.0F);
            ViewGroup.LayoutParams lp = parent.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = (int) (width * imageWidth);
            parent.setLayoutParams(lp);
        }
    }

    public static void themeImageView(String basicProperty, final ImageView imageView, JsonNode parent) {
        
        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;
        theme = applySelectors(theme);
        
        if (theme.has("scale_mode")) {

            // ScaleMode turns the theme text into an ImageView scale type.
            ScaleMode mode = ScaleMode.fromString(theme.path("scale_mode").asText());
            imageView.setScaleType(mode.getImageViewScaleType());
        }

        if (theme.has("padding")) {

            Float paddingPercentage = CouchTyper.toFloat(theme.path("padding").asText());
            if (paddingPercentage != null) {
                
                // Padding is a fraction of the view's height, which is unknown until layout, so it
                // is applied in a callback once AppHelper reports the height: a height of 200 with
                // padding "0.1" gives 20 on every side.
                AppHelper.INSTANCE.waitViewHeight(imageView, new AppHelper.OnHeightCalculatedCallBack() {
                    
                    @Override
                    public void onHeightCalculated(int mImageHeight) {
                        int padding = (int) (mImageHeight * paddingPercentage);
                        imageView.setPadding(padding, padding, padding, padding);
                    }
                    
                });

            }
        }
        
        themeImageViewTintColor(theme, imageView);

        if (imageView instanceof RoundedImageView) {
            // corner_radius is read with asInt, so non-numeric text gives 0; is_rounded can turn
            // the oval shape on but never off.
            if (theme.has("corner_radius")) {
                ((RoundedImageView) imageView).setCornerRadius(DeviceHelper.toDensity(((theme.get("corner_radius").asInt()))));
            }
            if (theme.has("is_rounded") && theme.get("is_rounded").asBoolean()) {
                ((RoundedImageView) imageView).setOval(true);
            }
        }

        hideIfRequired(imageView, theme);

    }

    /**
     * Tints only when icons_color.enabled is true and icons_color.color exists, and returns
     * whether it tinted; enabled counts as false when absent.
     */
    @VisibleForTesting
    public static boolean themeImageViewTintColor(JsonNode theme, ImageView imageView) {
        if (theme.has("icons_color") && theme.path("icons_color").path("enabled").asBoolean(false) &&
                theme.path("icons_color").has("color")) {
            String tintColor = theme.path("icons_color").path("color").asText("#000000");
            setImageTintList(imageView, tintColor);
            return true;
        }
        return false;
    }
    
    /**
     * setSeparator lets callers keep the list's own divider even when the theme defines
     * separator_color. The edge glow always receives colorPrimary, which is null if no bar method
     * has parsed a color yet.
     */
    public static void themeList(String themeName, ListView listView, JsonNode parent, boolean setSeparator) {
        
        JsonNode theme = parent.has(themeName) ? parent.path(themeName) : parent;
        theme = applySelectors(theme);
        
        JsonNode selectedTheme = theme.path(SpecificThemeSelector.Selected.getText());

        if (theme.has("background_color")) {

            mHelper.setBackgroundColor(theme.path("background_color").asText(),
                    selectedTheme.path("background_color").asText(), listView);
        }

        if (setSeparator && theme.has("separator_color")) {
            
            // The divider height and the drawable's size both use one unit passed through
            // DeviceHelper.toDensity.
            listView.setDividerHeight((int) DeviceHelper.toDensity(1));
            
            GradientDrawable divider = (GradientDrawable) new GradientDrawable().mutate();

            int strokeWidth = (int) DeviceHelper.toDensity(1);
            int padding = (int) DeviceHelper.toDensity(1);

            divider.setSize(padding, strokeWidth);
            mHelper.setColor(divider, theme.path("separator_color").asText());
            listView.setDivider(divider);
        }

        EdgeGlowColorHelper.setEdgeGlowColor(listView, colorPrimary);
    }

    /**
     * Each color has a fallback key: progression_color, else progression_tint_color;
     * background_color, else track_tint_color. An empty first key triggers the fallback, and a
     * color that does not parse is skipped. A null bar is ignored.
     */
    public static void themeMaterialProgressBar(String basicKey, MaterialProgressBarDeterminate materialProgressBar, JsonNode parent) {
        
        if(materialProgressBar==null) return;
        
        
        JsonNode theme = parent.has(basicKey) ? parent.path(basicKey) : parent;
        theme = applySelectors(theme);
        
        String mKeyTintColor = "progression_color";
        String mKeyBackgroundColor = "background_color";
        String mColor ;
        String progressionColor = theme.path(mKeyTintColor).asText();
        String progressionTintColor = theme.path("progression_tint_color").asText();

        if(progressionColor.isEmpty())
            progressionColor = progressionTintColor;


        mColor = theme.path(mKeyBackgroundColor).asText();
        final String trackTintColor = theme.path("track_tint_color").asText();

        if(mColor.isEmpty()) {
            mColor = trackTintColor;
        }

        Integer parsedColor = mHelper.parseColor(mColor);
        if (parsedColor != null) {
            materialProgressBar.setBackgroundColor(parsedColor);
        }

        Integer parsedProgressionColor = mHelper.parseColor(progressionColor);
        if(parsedProgressionColor != null) {
          materialProgressBar.setProgressColor(parsedProgressionColor);
        }

    }

    /**
     * Tints every item with the navigation bar title font color from the default event theme, or
     * white when it does not parse.
     */
    public static void themeMenuIcons(Menu menu) {
        themeMenuIcons(menu, mHelper.parseColor(mHelper.getEventTheme().getDefault().path("navigation_bar").path("title").path("font_color").asText(), Color.WHITE));
    }

    public static void themeMenuIcons(Menu menu, int tint) {
        // Loops by index over the menu's own items; items inside submenus are not visited.
        for (int i = 0, count = menu.size(); i < count; i++) {
            themeMenuItemIcon(menu.getItem(i), tint);
        }
    }

    public static void themeMenuItem(String basicProperty, MenuItem menuItem, JsonNode parent) {
        
        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;

        theme = applySelectors(theme);
        JsonNode selectedThemeNode = theme.path(SpecificThemeSelector.Selected.getText());
        if (theme.has("background_image")) {
            
            mHelper.setBackgroundImage(theme.path("background_image").asText(),
                    selectedThemeNode.path("background_image").asText(), menuItem.getActionView());

        }

    }

    /**
     * Uses the same navigation bar title color as themeMenuIcons; an item without an icon is
     * skipped.
     */
    public static void themeMenuItemIcon(MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            int parsedColor = mHelper.parseColor(mHelper.getEventTheme().getDefault().path("navigation_bar").path("title").path("font_color").asText(), Color.WHITE);
           themeMenuItemIcon(item, parsedColor);
        }
    }

    public static void themeMenuItemIcon(MenuItem item, int tint) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate() gives this drawable its own state, so the filter does not reach other users
            // of the same icon resource. SRC_ATOP keeps the icon's alpha and paints its visible
            // pixels with the tint.
            icon.mutate();
            icon.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Merges the basicProperty block's _secondary values over it, then themes the view as a chat
     * bubble.
     */
    public static void themeOthersChatBubble(String basicProperty, TextView textView, JsonNode parent) {
        themeChatBubble(basicProperty, textView, withSecondaryApplied(basicProperty, parent));
    }

    /**
     * Only background_color, with its _selected variant, is applied.
     */
    public static void themeRecyclerView(String mainKey, RecyclerView recycler, JsonNode parent, boolean hasShouldCharge) {
        
        JsonNode theme = parent.has(mainKey) ? parent.path(mainKey) : parent;
        theme = applySelectors(theme);
        
        JsonNode selectedTheme = theme.path(SpecificThemeSelector.Selected.getText());

        if (theme.has("background_color")) {

            mHelper.setBackgroundColor(theme.path("background_color").asText(),
                    selectedTheme.path("background_color").asText(), recycler);
        }
    }

    /**
     * The edge glow is left as it was while colorPrimary is null.
     */
    public static void themeScrollView(String basicProperty, ScrollView scrollView, JsonNode parent) {
        themeBackgroundView(basicProperty, scrollView, parent);
        if (colorPrimary != null)
            EdgeGlowColorHelper.setEdgeGlowColor(scrollView, colorPrimary);
    }

    /**
     * Colors the search icon, clear button, query text and hint with the navigation bar title font
     * color, or white when it does not parse. The views are found by their appcompat SearchView
     * ids. A null search view is ignored.
     */
    public static void themeSearchView(SearchView searchView) {
        if (searchView == null) return;

        int parsedColor = mHelper.parseColor(mHelper.getEventTheme().getDefault().path("navigation_bar").path("title").path("font_color").asText(), Color.WHITE);

        ImageView searchViewIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchViewIcon.setColorFilter(parsedColor, PorterDuff.Mode.SRC_ATOP);

        ImageView searchViewClear = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchViewClear.setColorFilter(parsedColor, PorterDuff.Mode.SRC_ATOP);

        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(parsedColor);
        searchText.setHintTextColor(parsedColor);

    }

    /**
     * Themes the text with the block's _secondary values merged over it; see withSecondaryApplied.
     */
    public static void themeSecondaryTextView(String basicProperty, TextView textView, JsonNode jsonTheme) {
        themeTextView(basicProperty, textView, withSecondaryApplied(basicProperty, jsonTheme));
    }

    /**
     * A tint_color gives a white drawable with rounded corners (4 units through
     * DeviceHelper.toDensity), with the tint applied as its color filter and border; without it,
     * the background is made transparent. A title is themed only when the control is a TextView,
     * and it is read from the node before selector resolution.
     */
    public static void themeSegmentedControl(String mainKey, View segmentedControl, JsonNode parent) {
        
        JsonNode mainTheme = parent.has(mainKey) ? parent.path(mainKey) : parent;
        JsonNode theme = applySelectors(mainTheme);
        
        if (theme.has("tint_color")) {

            GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();

            drawable.setCornerRadius(DeviceHelper.toDensity(4));

            drawable.setColor(Color.WHITE);
            mHelper.setColorFilter(drawable, theme.path("tint_color").asText());
            mHelper.setBorderColor(drawable, theme.path("tint_color").asText());

            mHelper.setBackground(drawable, segmentedControl);

        } else {
            segmentedControl.setBackgroundColor(Color.TRANSPARENT);
        }

        if (mainTheme.has("title") && segmentedControl instanceof TextView) {
            themeTextView(mainKey, (TextView) segmentedControl, mainTheme.get("title"));
        }

    }

    public static void themeTabLayout(String basicProperty, TabLayout tabLayout, JsonNode parent) {
        
        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;
        theme = applySelectors(theme);
        
        if (theme.has("background_color")) {
            // An unparseable color leaves colorPrimary null and the tab layout's background as it
            // was.
            colorPrimary = mHelper.parseColor(theme.path("background_color").asText());
            if (colorPrimary != null)
                tabLayout.setBackground(new ColorDrawable(colorPrimary));
        }
    }

    /**
     * Themes the text first, then overrides the background with the colors passed in. When the
     * resolved theme has corner_radius, a rounded drawable gets the given fill and border; the
     * text takes textColor, or white, replacing any font_color set by themeTextView. Without
     * corner_radius, the background is backgroundColor, or transparent when none is given.
     */
    public static void themeTagTextView(String basicProperty, TextView textView, JsonNode jsonTheme, String backgroundColor, String borderColor, String textColor) {
        
        themeTextView(basicProperty, textView, jsonTheme);
        
        JsonNode theme = jsonTheme.has(basicProperty) ? jsonTheme.path(basicProperty) : jsonTheme;
        theme = applySelectors(theme);

        if (theme.has("corner_radius")) {

            GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();
            
            String rounded = theme.path("corner_radius").asText();
            int radius = 0;
            if (!Strings.isNullOrEmpty(rounded)) {
                radius = Integer.valueOf(rounded);
            }
            
            drawable.setCornerRadius((int) DeviceHelper.fromDensity(radius));

            if (!Strings.isNullOrEmpty(backgroundColor)) {
                mHelper.setColor(drawable, backgroundColor);
            }

            if (!Strings.isNullOrEmpty(borderColor)) {
                mHelper.setBorderColor(drawable, borderColor);
            }

            if (!Strings.isNullOrEmpty(textColor)) {
                mHelper.setTextColor(textColor, null, textView);
            }
            else {
                textView.setTextColor(Color.WHITE);
            }

            mHelper.setBackground(drawable, textView);

        } else if (!Strings.isNullOrEmpty(backgroundColor)) {
            mHelper.setBackgroundColor(backgroundColor, textView);
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * The title sub-node themes the text and, unlike in themeButton, is read after selector
     * resolution; background_color applies with its _selected variant.
     */
    public static void themeTextField(String basicProperty, EditText editText, JsonNode theme) {
        
        JsonNode parent = theme.has(basicProperty) ? theme.path(basicProperty) : theme;
        JsonNode mainParent = applySelectors(parent);
        JsonNode selectedTheme = mainParent.path(SpecificThemeSelector.Selected.getText());
        if (mainParent.has("title")) {
            themeTextView(basicProperty, editText, mainParent.get("title"));
        }

        if (mainParent.has("background_color")) {
            
            mHelper.setBackgroundColor(mainParent.path("background_color").asText(),
                    selectedTheme.path("background_color").asText(), editText);
        }

    }

    /**
     * Fonts, colors, shadow and alignment follow the same steps as themeChatBubble, and hidden is
     * handled last, after the background.
     */
    public static void themeTextView(String basicProperty, TextView textView, JsonNode parent) {
        
        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;
        theme = applySelectors(theme);
        JsonNode selectedTheme = theme.path(SpecificThemeSelector.Selected.getText());

        if (theme.has("font_size")) {
            
            // font_size goes through CouchTyper.toFloat, and the result, even when null, is handed
            // to ThemeHelper.
            Float fontSize = CouchTyper.toFloat(theme.path("font_size").asText());
            mHelper.setTextSize(fontSize, textView);
        }

        ThemeFontSelector fontType;
        if (theme.has("font_type")) {
            fontType = ThemeFontSelector.fromKey(theme.path("font_type").asText());
        } else {
            fontType = ThemeFontSelector.Regular;
        }

        String file = mHelper.getEventTheme().getFontFilePath(fontType);
        mHelper.setFont(file, fontType.getWeight(), textView);

        if (theme.has("font_color")) {
            mHelper.setTextColor(theme.path("font_color").asText(),
                    selectedTheme.path("font_color").asText(), textView);
        }
        
        if (theme.has("font_shadow_color")) {

            mHelper.setTextShadow(theme.path("font_shadow_color").asText(),
                    theme.path("font_shadow_offset").asText(), textView);
        }

        if (theme.has("alignment")) {

            TextGravity gravity = TextGravity.fromDbStrig(theme.path("alignment").asText());
            if (gravity != TextGravity.UNDEFINED)
                textView.setGravity(gravity.getGravity());

        }

        if (theme.has("alignment_vertical")) {

            ViewGroup.LayoutParams params = textView.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)params;
                
                for (VerticalGravity verticalGravity: VerticalGravity.values()) {
                    relativeParams.removeRule(verticalGravity.getAlignmentRule());
                }

                // Text that VerticalGravity does not recognise still yields a gravity through
                // fromDbStrig, whose alignment rule is added after all rules are cleared.
                final VerticalGravity gravity = VerticalGravity.fromDbStrig(theme.path("alignment_vertical").asText());
                final int rule = gravity.getAlignmentRule();
                relativeParams.addRule(rule);
                textView.setLayoutParams(relativeParams);
            }

        }
        
        // For the background, corner_radius takes precedence: a rounded drawable filled with
        // background_color, with no selected variant. Next comes background_color with its
        // _selected variant, and last inset_color in a drawable of radius 10 passed through
        // DeviceHelper.fromDensity.
        if (theme.has("corner_radius")) {

            GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();
            
            String rounded = theme.path("corner_radius").asText();
            int radius = 0;
            if (!Strings.isNullOrEmpty(rounded)) {
                radius = Integer.valueOf(rounded);
            }
            
            drawable.setCornerRadius((int) DeviceHelper.fromDensity(radius));

            if (theme.has("background_color")) {
                mHelper.setColor(drawable, theme.path("background_color").asText());
            }

            mHelper.setBackground(drawable, textView);

        } else if (theme.has("background_color")) {
            
            mHelper.setBackgroundColor(theme.path("background_color").asText(),
                    selectedTheme.path("background_color").asText(), textView);
        } else if (theme.has("inset_color")) {

            // Rounded background filled with the inset color
            GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();

            drawable.setCornerRadius((int) DeviceHelper.fromDensity(10));

            if (theme.has("inset_color")) {
                mHelper.setColor(drawable, theme.path("inset_color").asText());
            }

            mHelper.setBackground(drawable, textView);

        }

        hideIfRequired(textView, theme);

    }

    /**
     * Same as themeCollapsingToolbarLayout: the parsed background_color colors the toolbar and is
     * stored in colorPrimary, which becomes null when the color does not parse.
     */
    public static void themeToolbar(String basicProperty, Toolbar toolbar, JsonNode parent) {
        
        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;
        theme = applySelectors(theme);
        
        if (theme.has("background_color")) {

            colorPrimary = mHelper.parseColor(theme.path("background_color").asText());

            if (colorPrimary != null)
                toolbar.setBackgroundDrawable(new ColorDrawable(colorPrimary));
        }

    }

    /**
     * Only the edge glow is themed, with colorPrimary from the last bar method; nothing is done
     * while it is null.
     */
    public static void themeViewPager(String pagerType, ViewPager pager, JsonNode parent) {

        if (colorPrimary != null)
            EdgeGlowColorHelper.setEdgeGlowColor(pager, colorPrimary);
    }

    /**
     * margin_top is a fraction of maxSize from 0 to 0.99: maxSize 1000 with "0.25" gives a top
     * margin of 250. Values that do not parse or fall outside that range are logged and leave the
     * margin unchanged. The view's layout params must be MarginLayoutParams, since the cast runs
     * before any key is read.
     */
    public static void themeViewTopMargin(String basicProperty, View view, JsonNode jsonTheme, int maxSize) {
        
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        JsonNode theme = jsonTheme.has(basicProperty) ? jsonTheme.path(basicProperty) : jsonTheme;
        theme = applySelectors(theme);

        if (theme.has("margin_top")) {
            
            Float topMargin = CouchTyper.toFloat(theme.path("margin_top").asText());
            
            if ((topMargin == null) || (topMargin < 0) || (topMargin > 0.99F)) {
                
                PrireRoLog.e(TAG, "Unexpected vertical position: " + topMargin + " : " +
                        "It takes target view " + view + " away from visible screen area");
                
            }
            else {
                
                lp.topMargin = (int) (maxSize * topMargin);
                view.setLayoutParams(lp);
                
            }
            
        }
    }

    /**
     * Returns a deep copy of parent in which the basicProperty block has its "_secondary" values
     * merged over it by merge's rules.
     * {"title":{"font_color":"#000","_secondary":{"font_color":"#888"}}} yields title.font_color
     * "#888", and the _secondary key itself stays in the block. A parent that is not an object is
     * returned as given.
     */
    public static JsonNode withSecondaryApplied(String basicProperty, JsonNode parent) {
        
        if (!parent.isObject()) return parent;
        
        ObjectNode result = (ObjectNode)parent.deepCopy();

        JsonNode node = result.path(basicProperty);
        JsonNode secondary = node.path(SpecificThemeSelector.Secondary.getText());
        
        node = merge(node, secondary);
        result.set(basicProperty, node);
        
        return result;
    }

    /**
     * Resolves selectors on the node itself, with no sub-key lookup. Both colors are parsed
     * separately and passed to CheckMark even when parseColor yields null.
     */
    public static void themeCheckmark(final String checkMarkKey, final String userInputBackgroundColorKey, ImageView imageView, final JsonNode jsonTheme) {
        
        JsonNode theme = applySelectors(jsonTheme);

        String stringCheckColor = theme.path(checkMarkKey).asText();
        Integer checkColor = mHelper.parseColor(stringCheckColor);

        String stringBackgroundColor = theme.path(userInputBackgroundColorKey).asText();
        Integer backgroundColor = mHelper.parseColor(stringBackgroundColor);

        CheckMark checkMark = new CheckMark(checkColor, backgroundColor);
        imageView.setImageDrawable(checkMark);
    }

    /**
     * Works like themeCheckmark, but draws a CheckMarkRight.
     */
    public static void themeCheckmarkRight(final String checkMarkKey, final String userInputBackgroundColorKey, ImageView imageView, final JsonNode jsonTheme) {
        
        JsonNode theme = applySelectors(jsonTheme);

        String stringCheckColor = theme.path(checkMarkKey).asText();
        Integer checkColor = mHelper.parseColor(stringCheckColor);

        String stringBackgroundColor = theme.path(userInputBackgroundColorKey).asText();
        Integer backgroundColor = mHelper.parseColor(stringBackgroundColor);

        CheckMarkRight checkMark = new CheckMarkRight(checkColor, backgroundColor);
        imageView.setImageDrawable(checkMark);
    }

    /**
     * For a CardView, the first child receives the background image and color, while clearing the
     * background and hiding act on the card itself.
     */
    public static void themeBackgroundView(String basicProperty, View view, JsonNode parent) {
        
        JsonNode theme = parent.has(basicProperty) ? parent.path(basicProperty) : parent;
        theme = applySelectors(theme);
        
        JsonNode selectedTheme = theme.path(SpecificThemeSelector.Selected.getText());

        View specificView = view;
        if (view instanceof CardView) {
            try {
                specificView = ((ViewGroup)view).getChildAt(0);
            } catch (Exception e) {
                throw new RuntimeException("CardView must have at least on child view");
            }
        }

        // Background Image
        if (theme.has("background_image")) {
            mHelper.setBackgroundImage(theme.path("background_image").asText(),
                    selectedTheme.path("background_image").asText(), specificView);
        }

        // An empty or absent background_color makes ThemeHelper set a null color on the view.
        if (theme.has("background_color") && !Strings.isNullOrEmpty(theme.path("background_color").asText())) {
            
            if (theme.has("border_color")) {
                // Color settings
                GradientDrawable drawable = (GradientDrawable) new GradientDrawable().mutate();

                // border_width, when given, is applied as the corner radius, with negative values
                // clamped to 0; it must be integer text.
                String rounded = theme.path("border_width").asText();
                if (!Strings.isNullOrEmpty(rounded)) {
                    int cornerRadius = Integer.valueOf(rounded);
                    drawable.setCornerRadius(cornerRadius > 0 ? cornerRadius : 0);
                }

                if (theme.has("background_color")) {
                    mHelper.setColor(drawable, theme.path("background_color").asText(),
                            selectedTheme.path("background_color").asText());
                }

                mHelper.setBorderColor(drawable, theme.path("border_color").asText());
                mHelper.setBackground(drawable, specificView);

            } else {
                
                Integer bakgroundColor = mHelper.parseColor(theme.path("background_color").asText());
                
                Integer selectedColor = mHelper.parseColor(selectedTheme.path("background_color").asText());
                // An unparseable background color returns at once, so hidden is not applied in
                // that case.
                if (bakgroundColor == null) return;
                
                mHelper.setBackgroundColor(theme.path("background_color").asText(),
                        selectedTheme.path("background_color").asText(), specificView);
            }
            
        }
        else {
            mHelper.setBackgroundColor(null, view);
        }

        hideIfRequired(view, theme);

    }
}
