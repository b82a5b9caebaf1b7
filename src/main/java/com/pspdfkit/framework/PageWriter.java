/*
 * Writes the chosen page ranges of a print job to a file descriptor and reports through the print
 * framework's write callback.
 */
package com.pspdfkit.framework;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import androidx.annotation.NonNull;

interface PageWriter {
    void write(@NonNull PageRange[] pageRanges, @NonNull ParcelFileDescriptor destination, @NonNull CancellationSignal cancellationSignal, @NonNull PrintDocumentAdapter.WriteResultCallback callback);
}
