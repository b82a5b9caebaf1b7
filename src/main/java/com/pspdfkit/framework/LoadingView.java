/*
 * Full-size view showing a centred progress indicator over a background derived from the page
 * background colour.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;

public final class LoadingView extends LinearLayout {
    private ProgressBar progressBar;

    public LoadingView(final Context context, @DrawableRes @Nullable Integer progressDrawableId, int pageBackgroundColor, boolean invert, boolean translucent) {
        super(context);

        setGravity(Gravity.CENTER);

        final LinearLayout container = (LinearLayout)inflate(getContext(), R.layout.pspdf__loading_view, this);
        progressBar = container.findViewById(R.id.pspdf__loading_progress_bar);

        // A null drawable id hides the bar, the default id keeps the layout's own drawable, and
        // any other id replaces the indeterminate drawable.
        if (progressDrawableId == null) {
            progressBar.setVisibility(GONE);
        } else if (!progressDrawableId.equals(PdfConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE)) {
            progressBar.setIndeterminateDrawable(AppCompatResources.getDrawable(getContext(), progressDrawableId));
        }

        final Paint backgroundPaint = new Paint();
        // The Paint only carries the colour that adjustColor derives from the translucent and
        // invert flags.
        backgroundPaint.setColor(RectUtils.adjustColor(pageBackgroundColor, translucent, invert));

        setBackgroundColor(backgroundPaint.getColor());
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes exactly the sizes the parent offers, so the view fills the page area instead of
        // wrapping the progress bar.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
}
