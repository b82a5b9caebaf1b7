/*
 * Resolves a navdoc's templated document location into a local PDF file. The location is rendered
 * with Mustache and its scheme picks the route: file URIs are opened directly, and HTTP(S)
 * documents are either streamed into a cache-directory file named after the title or taken from
 * the URL cache, then validated. The callback, which must be non-null, hears about the start of
 * loading, the file, an error or a cancellation through the task's lifecycle hooks.
 */
package com.prirero.android.pdf.task;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ExternalStorageHelper;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class LoadPdfDocumentTask extends AsyncTask<DocumentNavDoc, Void, File> {
    /**
     * Interface that will notify  responses based on network call.
     */
    public interface LoadPdfCallback {
        void onPdfLoaded(File documentFile);
        void onPdfLoadingError(Throwable e);
        void onPdfLoadingCanceled();
        void onPdfLoading();
    }
    private LoadPdfCallback loadPdfCallback;
    /**
     * Set by doInBackground and returned as the result, which onSuccess passes on.
     */
    private File documentFile;

    public LoadPdfDocumentTask(@NonNull final LoadPdfCallback loadPdfCallback) {
        this.loadPdfCallback = Preconditions.checkNotNull(loadPdfCallback, "LoadPdfCallback is NULL!");
    }

    private String parsePdfFileName(String title) {
        // A null or empty title falls back to a fixed name.
        if (title == null || title.isEmpty()) {
            title ="file";
        }
        // Whitespace, dots, forward and back slashes and any dash punctuation become underscores,
        // so the name has no path separators; for example "Q1 report-v2.pdf" becomes
        // "Q1_report_v2_pdf".
        title = title.replaceAll("[\\s./\\\\\\p{Pd}]", "_");
        return title;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        loadPdfCallback.onPdfLoadingCanceled();
    }

    @Override
    protected void onError(Throwable e) {
        super.onError(e);
        loadPdfCallback.onPdfLoadingError(e);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadPdfCallback.onPdfLoading();
    }

    @Override
    protected File doInBackground(DocumentNavDoc... params) throws IOException, URISyntaxException {
        RenderValues renderVals = new RenderValues();

        // Render the document location template into a URI
        String renderedDocUri = MustacheHelper.execute(params[0].getDocLocation(), renderVals);
        // The scheme chooses the branch below. Any scheme other than file, http or https ends in a
        // MalformedURLException.
        final UriScheme scheme = UriScheme.fromUriString(renderedDocUri);

        switch (scheme) {
            case FILE:
                // new File(URI) needs an absolute, hierarchical file URI and throws
                // IllegalArgumentException otherwise.
                documentFile = new File(new URI(renderedDocUri));
                break;

            case HTTP:
            case HTTPS:
                // Parse defined headers of navdoc
                Map<String, String> requestHeaders = new HashMap<>();
                // Both keys and values are rendered as templates, with values turned into strings
                // first. Accept is set after this loop, so it replaces any Accept header the
                // navdoc supplies.
                for (Map.Entry<String, Object> o : params[0].getRequestHeaders().entrySet()) {
                    requestHeaders.put(
                            MustacheHelper.execute(o.getKey(), renderVals),
                            MustacheHelper.execute(String.valueOf(o.getValue()), renderVals)
                    );
                }
                // Force accept pdf, add on other headers from params.
                requestHeaders.put("Accept", "application/pdf");

                if (!params[0].shouldCache()) {
                    InputStream in = new UrlLoader(renderedDocUri, requestHeaders).getInputStream();
                    String documentTitle = parsePdfFileName(params[0].getTitle());
                    File cacheDir = ExternalStorageHelper.getCacheDir(PrireRoApplication.getInstance().getApplicationContext());

                    // Removing pdf if already exists and then create a new one
                    final File file = new File(cacheDir, documentTitle);
                    documentFile = file;
                    // Any earlier download under the same title is removed so that no stale
                    // content survives.
                    if (documentFile.exists()) {
                        documentFile.delete();
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(documentFile);
                    byte[] buffer = new byte[FileHelper.readBufferDefaultSize];
                    int bufferLength = 0;

                    // The loop ends at end of stream, on a zero-length read, or when the task is
                    // cancelled, which can leave a partial file behind.
                    while ((bufferLength = in.read(buffer)) > 0 && !isCancelled()) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }

                    // Closing streams
                    in.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();

                } else {
                    // Try to retrieve pdf from default cache
                    documentFile = UrlCacher.getCachedFile(renderedDocUri);
                }

                // Validate if the downloaded file exists and is not corrupted
                if (!isCancelled()) {
                    // Validation is skipped after a cancellation, so a partial or missing file
                    // does not raise an error in that case.
                    FileHelper.validate(documentFile);
                }
                break;

            default:
                throw new MalformedURLException("Unable to parse URI's scheme : " + renderedDocUri);
        }

        return documentFile;
    }

    @Override
    protected void onSuccess(File file) {
        loadPdfCallback.onPdfLoaded(file);
    }
}
