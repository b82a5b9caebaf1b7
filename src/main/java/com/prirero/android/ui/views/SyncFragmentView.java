/*
 * Drives the activation screen from the "default" section of the event theme: the splash path, the
 * styles for the text and the progress bar, and the sponsor list. The constructor runs setupViews
 * and then themeViews. Sponsors rotate through a main-looper Handler that reposts showNextSponsor,
 * and startSponsors and destroyView both stop it by removing the pending callback and clearing the
 * list. Without an event theme, the splash comes from the bundled asset and styling is skipped.
 */
package com.prirero.android.ui.views;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.EventTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The activation screen: the splash image over the whole screen, the loading text and the
 * progress of the activation, and the event's sponsors shown one after another.
 */
public class SyncFragmentView extends CoreFragmentView {

    private static final String SPLASH_ASSET = "splash";
    /**
     * Each sponsor stays on screen for 4000 ms.
     */
    private static final long SPONSOR_INTERVAL_MS = TimeUnit.SECONDS.toMillis(4);

    private final SyncViewHolder viewHolder;
    /**
     * Bound to the main looper, so the rotation runnable changes views on the UI thread.
     */
    private final Handler sponsorsHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by startSponsors and emptied by stopSponsors; the runnable reads it on each tick.
     */
    private final List<String> sponsors = new ArrayList<>();
    private int currentSponsor;

    private final Runnable showNextSponsor = new Runnable() {
        @Override
        public void run() {
            // Guards against a tick that runs after the list was cleared.
            if (sponsors.isEmpty()) {
                return;
            }
            // Wraps around: with three sponsors, index 2 becomes (2 + 1) % 3 = 0.
            currentSponsor = (currentSponsor + 1) % sponsors.size();
            showSponsor(sponsors.get(currentSponsor));
            // With a single sponsor nothing is reposted, and startSponsors never posts for one
            // either.
            if (sponsors.size() > 1) {
                sponsorsHandler.postDelayed(this, SPONSOR_INTERVAL_MS);
            }
        }
    };

    public SyncFragmentView(SyncFragment syncFragment, View view) {
        super(syncFragment, view);
        viewHolder = new SyncViewHolder(view);
        setupViews();
        themeViews();
    }

    @Override
    public void setupViews() {
        // Cast because setMax takes an int.
        viewHolder.progressBar.setMax((int) SyncFragment.PROGRESSBAR_MAX_VALUE);
        viewHolder.progressBar.setProgress(0);
        // INVISIBLE rather than GONE, so the bar keeps its space in the layout until
        // showProgressBar is called.
        viewHolder.progressBar.setVisibility(View.INVISIBLE);
        viewHolder.loadingText.setText("");
        viewHolder.sponsor.setVisibility(View.GONE);
        updateDisplay();
    }

    /**
     * Shows the splash image again, e.g. after the orientation changed.
     */
    public void updateDisplay() {
        JsonNode theme = getDefaultTheme();
        String splashPath = theme != null && theme.hasNonNull("splash") ? theme.get("splash").asText() : null;
        // A missing or empty "splash" value falls back to the bundled "splash" asset.
        if (!Strings.isNullOrEmpty(splashPath)) {
            themeHelper.setBackgroundImage(splashPath, viewHolder.splash);
        } else {
            themeHelper.setBackgroundImageFromAsset(SPLASH_ASSET, viewHolder.splash);
        }
    }

    @Override
    protected void themeViews() {
        JsonNode theme = getDefaultTheme();
        // Without an event theme, the views keep the styles from their layout.
        if (theme == null) {
            return;
        }
        Themer.themeTextView("title", viewHolder.loadingText, theme);
        Themer.themeEndlessProgressWheel("navigation_bar", viewHolder.progressBar, theme);
    }

    @Override
    public void reThemeViews() {
        themeViews();
        // The splash is reloaded as well, because a new theme may name a different splash image.
        updateDisplay();
    }

    @Override
    public void showProgressBar() {
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        // Only the bar is hidden; the loading text stays visible.
        viewHolder.progressBar.setVisibility(View.INVISIBLE);
    }

    public void setLoadingText(String text) {
        // A null text clears the label instead of being passed on.
        viewHolder.loadingText.setText(Strings.nullToEmpty(text));
    }

    /**
     * @param progress 0 to {@link SyncFragment#PROGRESSBAR_MAX_VALUE}
     */
    public void setProgress(int progress) {
        // Switched to determinate on every call, so the bar shows a real fill as soon as progress
        // values arrive.
        viewHolder.progressBar.setIndeterminate(false);
        viewHolder.progressBar.setProgress(progress);
    }

    /**
     * Shows the sponsors listed under "sponsors" in the event's default theme, each for a few
     * seconds, in turn.
     */
    public void startSponsors() {
        // Stopping first means a second call neither posts a second rotation nor adds to the old
        // list.
        stopSponsors();
        JsonNode theme = getDefaultTheme();
        JsonNode sponsorsNode = theme != null ? theme.get("sponsors") : null;
        if (sponsorsNode == null) {
            return;
        }
        // "sponsors" may be an array or a single value, and empty entries are skipped: ["a.png",
        // "", "b.png"] gives two sponsors that alternate.
        if (sponsorsNode.isArray()) {
            for (JsonNode sponsor : sponsorsNode) {
                if (!Strings.isNullOrEmpty(sponsor.asText())) {
                    sponsors.add(sponsor.asText());
                }
            }
        } else if (!Strings.isNullOrEmpty(sponsorsNode.asText())) {
            sponsors.add(sponsorsNode.asText());
        }
        if (sponsors.isEmpty()) {
            return;
        }
        // Reset to 0, so the runnable's first tick moves on to index 1.
        currentSponsor = 0;
        viewHolder.sponsor.setVisibility(View.VISIBLE);
        showSponsor(sponsors.get(0));
        if (sponsors.size() > 1) {
            sponsorsHandler.postDelayed(showNextSponsor, SPONSOR_INTERVAL_MS);
        }
    }

    private void stopSponsors() {
        sponsorsHandler.removeCallbacks(showNextSponsor);
        sponsors.clear();
    }

    private void showSponsor(String path) {
        themeHelper.setBackgroundImage(path, viewHolder.sponsor);
    }

    /**
     * Stops what the view still runs; called when the fragment goes away.
     */
    public void destroyView() {
        // Removes the pending rotation post so it does not run after the fragment is gone; the
        // last sponsor image stays in place.
        stopSponsors();
    }

    private JsonNode getDefaultTheme() {
        EventTheme eventTheme = themeHelper.getEventTheme();
        return eventTheme != null ? eventTheme.getDefault() : null;
    }

    @Override
    public SyncViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * The fields are used without null checks, so the layout must contain all four views.
     */
    public static class SyncViewHolder extends CoreFragmentView.FragmentViewHolder {
        public final FullScreenSplashImage splash;
        public final ProgressBar progressBar;
        public final TextView loadingText;
        public final ImageView sponsor;

        protected SyncViewHolder(View view) {
            super(view);
            splash = view.findViewById(R.id.sync_splash);
            progressBar = view.findViewById(R.id.sync_progress_bar);
            loadingText = view.findViewById(R.id.sync_loading_text);
            sponsor = view.findViewById(R.id.sync_sponsor);
        }
    }
}
