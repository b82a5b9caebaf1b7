package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.NavDoc;

import java.text.NumberFormat;

/*
 * Shows a progress bar while downloading or loading content.
 * The progress bar can be in "Indeterminate" or "Definite" state,
 * depending on if we know how much content needs to be downloaded.
 */
public class LoadingFragmentView extends NavFragmentView<NavDoc, LoadingFragment> {

    final LoadingFragmentHolder loadingFragmentHolder;
    private final NumberFormat numberFormat = NumberFormat.getInstance();
    private static final PrireRoApplication app = PrireRoApplication.getInstance();

    private TrHelper trHelper = TrHelper.getInstance();
    private String navDownloadedText =
            trHelper.find("downloading_nav.downloaded");
    private String navOfText =
            trHelper.find("downloading_nav.of");


    public LoadingFragmentView(LoadingFragment loadingFragment,
                               NavDoc pendingDoc, ViewGroup hostView) {
        super(loadingFragment, pendingDoc, hostView);
        // Always one decimal place, so sizes read like "1.5" or "3.0".
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);

        loadingFragmentHolder = new LoadingFragmentHolder(hostView);

        themeViews();
    }

    /**
     * Hides the Definite Progress Bar View.
     */
    private void hideDefiniteBar() {
        loadingFragmentHolder.definiteBar.setVisibility(View.GONE);
    }

    /**
     * Registers progress bar to indeterminated state
     */
    private void setIndeterminate(boolean isIndeterminate) {
        if (isIndeterminate) {
            showProgressBar();
            hideDefiniteBar();
        } else {
            showDefiniteBar();
            hideProgressBar();
        }
    }

    /**
     * Shows the Definite Progress Bar View.
     */
    private void showDefiniteBar() {
        loadingFragmentHolder.definiteBar.setVisibility(View.VISIBLE);
    }


    /**
     * Indicates the % progress on the ProgressBar from downloading operations.
     *
     * @param progress: value from 0 to 100
     */
    public void setProgress(int progress) {
        loadingFragmentHolder.definiteBar.setProgress(progress);
    }

    /**
     * Shows the downloaded megabytes out of the total.
     *
     * @param progress: bytes downloaded so far
     */
    @SuppressLint("SetTextI18n")
    public void setTextProgress(int progress, int totalBytes) {
        loadingFragmentHolder.progressText.setText(navDownloadedText + " " + numberFormat.format((float) progress / 1024 / 1024) + " " + navOfText + " " +
                numberFormat.format((float) totalBytes / 1024 / 1024) + " MB");
    }


    @Override
    public void setupViews() {

        /* Are we waiting for an initial loading operation or for content downloading? */
        setIndeterminate(getNavFragment().isIndeterminate());

        /* Set loading title */
        loadingFragmentHolder.loadingTittle.setText(getNavFragment().getLoadingTitle());

        /* Enable cancel button */
        loadingFragmentHolder.cancelButton.setText(TrHelper.getInstance().find("general.cancel"));

        // Cancellation is requested before the fragment removes itself.
        loadingFragmentHolder.cancelButton.setOnClickListener(v -> {
            //Stop downloading operation
            getNavFragment().requestDownloadingCancellation();
            getNavFragment().removeSelf();

        });
    }

    @Override
    protected void themeViews() {

        JsonNode directives = getNavThemeDirectives();

        /* Theme the background */
        Themer.themeBackgroundView("content_view", loadingFragmentHolder.getView(), directives);

        /* Theme transfer label */
        Themer.themeTextView("title", loadingFragmentHolder.loadingTittle, directives);
        Themer.themeTextView("subtitle", loadingFragmentHolder.progressText, directives);

        /* Theme the cancel button  */
        Themer.themeButton("button", loadingFragmentHolder.cancelButton, directives);

        /* Theme the indeterminate progress wheel */
        if (getNavFragment().isIndeterminate()) {
            JsonNode eventName = ThemeHelper.getInstance().getEventTheme().getDefault();
            Themer.themeEndlessProgressWheel("navigation_bar", loadingFragmentHolder.loadingProgressBar, eventName);
        }
    }

    @Override
    public LoadingFragmentHolder getViewHolder() {
        return loadingFragmentHolder;
    }

    /**
     * Looks up the progress bar, title, progress text and cancel button in the host view and
     * starts the definite bar at 0.
     */
    public class LoadingFragmentHolder extends NavFragmentView.NavFragmentViewHolder {

        protected final ProgressBar definiteBar;
        private final TextView progressText;
        private final TextView loadingTittle;
        private final Button cancelButton;

        public LoadingFragmentHolder(ViewGroup hostView) {
            super(hostView);

            definiteBar = hostView.findViewById(R.id.definite_circle_bar);
            definiteBar.setProgress(0);

            loadingTittle = hostView.findViewById(R.id.loading_title);
            progressText = hostView.findViewById(R.id.progress_text);
            cancelButton = hostView.findViewById(R.id.cancel_button);
        }
    }

}
