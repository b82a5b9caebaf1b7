// Stand-in for the PDF SDK's DocumentSaveOptions, which is not served: only the members the tree calls.
package com.pspdfkit.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;

/** Options a document is saved with: password, permissions, incremental mode and PDF version. */
public class DocumentSaveOptions {
    @Nullable private String password;
    @NonNull private EnumSet<DocumentPermissions> permissions;
    private boolean incremental;
    @Nullable private PdfVersion pdfVersion;
    private boolean applyRedactions;

    public DocumentSaveOptions(@Nullable String password, @Nullable EnumSet<DocumentPermissions> permissions, boolean incremental, @Nullable PdfVersion pdfVersion) {
        this.password = password;
        this.permissions = permissions != null ? EnumSet.copyOf(permissions) : EnumSet.noneOf(DocumentPermissions.class);
        this.incremental = incremental;
        this.pdfVersion = pdfVersion;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    @NonNull
    public EnumSet<DocumentPermissions> getPermissions() {
        return EnumSet.copyOf(permissions);
    }

    public void setPermissions(@NonNull EnumSet<DocumentPermissions> permissions) {
        this.permissions = EnumSet.copyOf(permissions);
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    /** The version to save with; when none was given, the newest one. */
    @NonNull
    public PdfVersion getPdfVersion() {
        return pdfVersion != null ? pdfVersion : PdfVersion.PDF_1_7;
    }

    public void setPdfVersion(@Nullable PdfVersion pdfVersion) {
        this.pdfVersion = pdfVersion;
    }

    public boolean shouldApplyRedactions() {
        return applyRedactions;
    }

    public void setApplyRedactions(boolean applyRedactions) {
        this.applyRedactions = applyRedactions;
    }
}
