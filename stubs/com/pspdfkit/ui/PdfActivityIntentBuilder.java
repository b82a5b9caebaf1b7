// Stand-in for the PDF SDK's PdfActivityIntentBuilder, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

import java.util.ArrayList;
import java.util.Collections;

/** Builds the intent that starts a PdfActivity for documents. */
public final class PdfActivityIntentBuilder {

    public static final String EXTRA_URIS = "PSPDFKit.DocumentUris";
    public static final String EXTRA_CONFIGURATION = "PSPDFKit.Configuration";

    @NonNull private final Context context;
    @NonNull private final ArrayList<Uri> uris;
    @NonNull private Class<?> activityClass = PdfActivity.class;
    @Nullable private PdfActivityConfiguration configuration;

    private PdfActivityIntentBuilder(@NonNull Context context, @NonNull ArrayList<Uri> uris) {
        this.context = context;
        this.uris = uris;
    }

    @NonNull
    public static PdfActivityIntentBuilder fromUri(@NonNull Context context, @NonNull Uri uri) {
        return new PdfActivityIntentBuilder(context, new ArrayList<>(Collections.singletonList(uri)));
    }

    @NonNull
    public PdfActivityIntentBuilder activityClass(@NonNull Class<?> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    @NonNull
    public PdfActivityIntentBuilder configuration(@NonNull PdfActivityConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    @NonNull
    public Intent build() {
        Intent intent = new Intent(context, activityClass);
        intent.putParcelableArrayListExtra(EXTRA_URIS, uris);
        if (configuration != null) {
            intent.putExtra(EXTRA_CONFIGURATION, configuration);
        }
        return intent;
    }
}
