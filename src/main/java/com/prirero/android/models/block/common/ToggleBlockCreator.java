/*
 * Binds a toggle block that shows either a switch or a checkbox, chosen by the type string in
 * ToggleContent, lays out its title and subtitle beside the control, and runs a configured script
 * whenever the user flips it. setupBlockView picks the visible control, sets layout rules, the
 * checked and enabled state and the listener; themeBlockView then applies background, label
 * styling and the tint lists that getTint and getTrackTint build from directives with fixed or
 * primary-colour fallbacks. The Type enum maps the type string to a control, and ToggleViewHolder
 * reports the checked state of whichever control is showing.
 */
package com.prirero.android.models.block.common;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

import java.io.IOException;

public class ToggleBlockCreator extends NewBlockCreator<ToggleContent, ToggleBlockCreator.ToggleViewHolder> {

    /**
     * Read with asInt and passed to setTextSize, which takes scaled pixels (sp).
     */
    private static final String THEME_TEXT_SIZE = "text_size";
    private static final String THEME_LABEL_COLOR = "color_label";

    private static final String THEME_TOGGLE_ON = "color_toggle_on"; // Used for both checkbox tint and switch thumb tint
    private static final String THEME_TOGGLE_OFF = "color_toggle_off"; // Used for both checkbox tint and switch thumb tint
    private static final String THEME_TRACK_ON = "color_track_on";
    private static final String THEME_TRACK_OFF = "color_track_off";

    ToggleBlockCreator() {
    }

    /**
     * Builds the thumb or checkbox tint: "color_toggle_on" or the theme's primary colour when
     * checked, "color_toggle_off" or a per-type default when unchecked. Directive strings go
     * through Color.parseColor, which throws IllegalArgumentException for an unparseable colour.
     */
    private @NonNull
    ColorStateList getTint(JsonNode blockDirectives, Type toggleType) {

        int defaultColorThumbOff = 0;

        switch (toggleType) {
            case CHECKBOX:
                // Black with alpha round(255 * 0.54) = round(137.7) = 138.
                defaultColorThumbOff = ColorUtils.setAlphaComponent(Color.parseColor("#000000"), Math.round(255 * 0.54f));
                break;
            case SWITCH:
                defaultColorThumbOff = Color.parseColor("#FAFAFA");
                break;
        }

        // Themed by user, otherwise primary color
        int colorThumbOn = blockDirectives.has(THEME_TOGGLE_ON) ?
                Color.parseColor(blockDirectives.path(THEME_TOGGLE_ON).asText()) :
                Themer.getColorPrimary();

        // Themed by user, otherwise default: see above
        int colorThumbOff = blockDirectives.has(THEME_TOGGLE_OFF) ?
            Color.parseColor(blockDirectives.path(THEME_TOGGLE_OFF).asText()) :
            defaultColorThumbOff;

        // ColorStateList uses the first state set that matches; the negated state_checked matches
        // only unchecked, so unchecked takes the off colour and checked the on colour.
        return new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
            },
            new int[]{colorThumbOff, colorThumbOn}
        );
    }

    /**
     * Builds the switch track tint the same way: on defaults to the primary colour at alpha
     * round(255 * 0.5) = 128, off to black at alpha (int)(255 * 0.22) = (int) 56.1 = 56, truncated
     * rather than rounded.
     */
    private ColorStateList getTrackTint(JsonNode blockDirectives) {

        int colorTrackOn = blockDirectives.has(THEME_TRACK_ON) ?
            Color.parseColor(blockDirectives.path(THEME_TRACK_ON).asText()) :
            ColorUtils.setAlphaComponent(Themer.getColorPrimary(), Math.round(255 * 0.5f));

        int colorTrackOff = blockDirectives.has(THEME_TRACK_OFF) ?
            Color.parseColor(blockDirectives.path(THEME_TRACK_OFF).asText()) :
            ColorUtils.setAlphaComponent(Color.parseColor("#000000"), (int) (255 * 0.22f));

        return new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
            },
            new int[]{colorTrackOff, colorTrackOn}
        );
    }

    @Override
    public ToggleBlockCreator setupBlockView() {
        super.setupBlockView();

        boolean isToggleInUse;
        CompoundButton compoundButton;
        // Any type string other than "switch" or "checkbox" ends setup with an exception here, so
        // ToggleContent must carry one of these two.
        switch (Type.fromValue(getBlockContent().getType())) {
            case SWITCH:
                viewHolder.mSwitch.setVisibility(View.VISIBLE);
                viewHolder.mCheckbox.setVisibility(View.GONE);
                isToggleInUse = true;
                compoundButton = viewHolder.mSwitch;
                break;
            case CHECKBOX:
                viewHolder.mSwitch.setVisibility(View.GONE);
                viewHolder.mCheckbox.setVisibility(View.VISIBLE);
                isToggleInUse = true;
                compoundButton = viewHolder.mCheckbox;
                break;
            default:
                throw new RuntimeException("Toggle Block unsupported type (" + getBlockContent().getType() + ")");
        }

        // We manipulate the title/subtitle layout params
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
        RelativeLayout.LayoutParams subtitleLayoutParams = (RelativeLayout.LayoutParams) viewHolder.subtitle.getLayoutParams();

        // With a title, it sits left of the control and the subtitle goes below it; without one,
        // the title is collapsed and the subtitle is centred vertically.
        if (!TextUtils.isEmpty(getBlockContent().getTitleText())) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(getBlockContent().getTitleText());

            // Position to the left of switch
            titleLayoutParams.addRule(RelativeLayout.LEFT_OF, compoundButton.getId());
            subtitleLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.titleView.getId());
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
            subtitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        // With a subtitle, it sits left of the control and the title is pinned to the top; without
        // one, the title is centred vertically. Title only gives a centred title, both give title
        // on top with subtitle below.
        if (!TextUtils.isEmpty(getBlockContent().getSubtitle())) {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(getBlockContent().getSubtitle());

            // Position to the left of switch
            subtitleLayoutParams.addRule(RelativeLayout.LEFT_OF, compoundButton.getId());
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            viewHolder.subtitle.setVisibility(View.GONE);
            titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        // Setting the params back is what makes RelativeLayout apply the added rules.
        viewHolder.titleView.setLayoutParams(titleLayoutParams);
        viewHolder.subtitle.setLayoutParams(subtitleLayoutParams);

        // Checked only when selected and enabled: selected=true with enabled=false shows
        // unchecked. This runs before the listener below is set, so the initial state does not
        // trigger the script.
        compoundButton.setChecked(isToggleInUse && getBlockContent().isSelected() && getBlockContent().isEnabled());
        compoundButton.setEnabled(getBlockContent().isEnabled());

        // A checked-change listener is attached only when the block is enabled and its actions
        // name a toggle script.
        if(getBlockContent().isEnabled()) {
            AppScriptInfo scriptInfo = getActions().getToggle();
            if(scriptInfo != null) {
                compoundButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    try {
                        // On every flip, checked or unchecked, the script source is loaded from
                        // its JS path and run with the script's own params; the new checked state
                        // is not passed in.
                        String scriptCode = AppScripts.INSTANCE.getJsSourceCode(scriptInfo.getJsPath());
                        AsExecutors.getAsExecutor().runScript(scriptCode, scriptInfo.getParams(), scriptInfo.getJsPath(), new OnScriptExecutedCallBack() {
                            // Result and error callbacks are empty, so script outcomes have no
                            // effect on the view.
                            @Override
                            public void onSuccessResult(Object resultFromJs) {
                            }

                            @Override
                            public void onErrorResult(Throwable ex) {
                            }
                        });
                    } catch (IOException e) {
                        // A failure to load the script source is printed, and the toggle keeps its
                        // new state.
                        e.printStackTrace();
                    }
                });
            }
        }else{
            // Clears only the click listener on the block's content view; the checked-change
            // listener is not touched here.
            viewHolder.blockContentView.setOnClickListener(null);
        }



        return this;
    }

    @Override public ToggleBlockCreator themeBlockView() {
        JsonNode blockDirectives = getBlockDirectives();

        Themer.themeBackgroundView(viewHolder.blockContentView, blockDirectives);

        // The label colour first goes through MustacheHelper.execute with rv, then is parsed; it
        // is applied only to the switch's own text.
        if (blockDirectives.has(THEME_LABEL_COLOR)) {
            viewHolder.mSwitch.setTextColor(themeHelper.parseColor(
                    MustacheHelper.execute(blockDirectives.path(THEME_LABEL_COLOR).asText(), rv)
            ));
        }

        if (blockDirectives.has(THEME_TEXT_SIZE)) {
            // Also applied only to the switch; the checkbox label is styled by themeTextView
            // below.
            viewHolder.mSwitch.setTextSize(blockDirectives.path(THEME_TEXT_SIZE).asInt());
        }

        Type t = Type.fromValue(getBlockContent().getType());

        // A switch gets thumb and track tints; a checkbox gets only a button tint, so the track
        // directives have no effect on it.
        switch (t) {
            case SWITCH:
                viewHolder.mSwitch.setThumbTintList(getTint(blockDirectives, t));
                viewHolder.mSwitch.setTrackTintList(getTrackTint(blockDirectives));

                Themer.themeTextView("title", viewHolder.mSwitch, blockDirectives);
                break;
            case CHECKBOX:
                viewHolder.mCheckbox.setSupportButtonTintList(getTint(blockDirectives, t));

                // Checkbox doesn't have primary text view
                Themer.themeTextView("title", viewHolder.mCheckbox, blockDirectives);

                break;
        }

        // Subtitle styling applies to both toggle types.
        Themer.themeTextView("subtitle", viewHolder.subtitle, blockDirectives);

        return this;
    }

    /**
     * Each constant holds the exact string the payload's "type" field uses for it.
     */
    enum Type {
        CHECKBOX("checkbox"),
        SWITCH("switch");

        private String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Linear, case-sensitive scan; returns null when nothing matches, including for null
         * input, since equals(null) is false.
         */
        public static Type fromValue(String inputValue) {
            for (Type t : values()) {
                if (t.value.equals(inputValue)) {
                    return t;
                }
            }

            return null;
        }
    }

    /**
     * Holds both controls plus the subtitle view; setupBlockView shows one control and hides the
     * other.
     */
    public static class ToggleViewHolder extends BlockCreator.BlockViewHolder {

        private final SwitchCompat mSwitch;
        private final AppCompatCheckBox mCheckbox;
        private final TextView subtitle;

        public ToggleViewHolder(ViewGroup parent) {
            super(parent);

            mSwitch = parent.findViewById(R.id.toggleSwitch);
            mCheckbox = parent.findViewById(R.id.toggleCheckbox);
            subtitle = parent.findViewById(R.id.toggleSubtitle);
        }

        /**
         * Reads the checkbox when it is shown, otherwise the switch.
         */
        @Override public Object getInputValue() {
            return mCheckbox.getVisibility() == View.VISIBLE ? mCheckbox.isChecked() : mSwitch.isChecked();
        }

        /**
         * Tells the base holder which view id is the toggle's title.
         */
        @Override protected int getBlockTitleId() {
            return R.id.toggleTitle;
        }
    }

}
