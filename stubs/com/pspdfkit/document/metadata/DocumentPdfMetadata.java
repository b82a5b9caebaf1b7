// Stand-in for the PDF SDK's DocumentPdfMetadata, which is not served: only the members the tree calls.
package com.pspdfkit.document.metadata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfValue;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** The document information dictionary of a PDF. */
public interface DocumentPdfMetadata {

    @Nullable String getTitle();

    void setTitle(@Nullable String title);

    @Nullable String getAuthor();

    void setAuthor(@Nullable String author);

    @Nullable String getSubject();

    void setSubject(@Nullable String subject);

    @Nullable List<String> getKeywords();

    void setKeywords(@Nullable List<String> keywords);

    @Nullable String getCreator();

    void setCreator(@Nullable String creator);

    @Nullable String getProducer();

    void setProducer(@Nullable String producer);

    @Nullable Date getCreationDate();

    void setCreationDate(@Nullable Date creationDate);

    @Nullable Date getModificationDate();

    void setModificationDate(@Nullable Date modificationDate);

    @Nullable PdfValue get(@NonNull String key);

    void set(@NonNull String key, @Nullable PdfValue value);

    @NonNull Map<String, PdfValue> getMetadata();
}
