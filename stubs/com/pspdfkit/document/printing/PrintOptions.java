// Stand-in for the PDF SDK's PrintOptions, which is not served: only the members the tree calls.
package com.pspdfkit.document.printing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.document.sharing.SharingOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** What to print: with or without annotations, and which page ranges. */
public class PrintOptions extends SharingOptions {
    @NonNull private final List<Range> printRanges;

    public PrintOptions(boolean printAnnotations, @Nullable List<Range> printRanges) {
        this(printAnnotations, printRanges, null);
    }

    public PrintOptions(boolean printAnnotations, @Nullable List<Range> printRanges, @Nullable String documentName) {
        super(printAnnotations ? PdfProcessorTask.AnnotationProcessingMode.PRINT : PdfProcessorTask.AnnotationProcessingMode.DELETE, documentName);
        this.printRanges = printRanges != null ? new ArrayList<>(printRanges) : new ArrayList<Range>();
    }

    @NonNull
    public List<Range> getPrintRanges() {
        return Collections.unmodifiableList(printRanges);
    }

    /** Besides the annotation mode, keeps only the pages in the ranges that exist in the document. */
    @NonNull
    @Override
    public PdfProcessorTask getProcessorTask(@NonNull PdfDocument document) {
        PdfProcessorTask task = super.getProcessorTask(document);
        if (!printRanges.isEmpty()) {
            Set<Integer> pages = new HashSet<>();
            int pageCount = document.getPageCount();
            for (Range range : printRanges) {
                long end = Math.min((long) range.getStart() + range.getLength(), pageCount);
                for (long page = Math.max(0, range.getStart()); page < end; page++) {
                    pages.add((int) page);
                }
            }
            task.keepPages(pages);
        }
        return task;
    }
}
