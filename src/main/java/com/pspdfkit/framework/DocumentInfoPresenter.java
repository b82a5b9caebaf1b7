/*
 * Builds and edits the document metadata shown in the document info view. getItemsList reads the
 * document's PDF metadata, page count and file size into three fixed groups (content, changes,
 * size) of labelled items. applyItemChange writes one item back into the metadata, and only title,
 * author, subject and keywords items are handled. saveChanges saves the document on a background
 * scheduler and then notifies the registered save listeners on the Android main thread.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ConfigurationCompat;

import com.pspdfkit.R;
import com.pspdfkit.document.metadata.DocumentPdfMetadata;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Model of the DocumentInfo View.
 */
public final class DocumentInfoPresenter implements DocumentInfoContract.DocumentInfoModel {
    /**
     * Public, so callers can add listeners directly as well as through addSaveListener; they are
     * called only when the save completes without error.
     */
    @NonNull
    public final ListenerCollection<OnDocumentInfoViewSaveListener> saveListeners = new ListenerCollection<>();

    @NonNull
    private final Context context;

    /**
     * Package-visible; every metadata read and write, the page count, the source and the save all
     * go through this document.
     */
    @NonNull
    final InternalDocument document;

    public DocumentInfoPresenter(@NonNull Context context, @NonNull InternalDocument document) {
        this.context = context;
        this.document = document;
    }

    @NonNull
    @Override
    public List<DocumentInfoGroup> getItemsList() {
        // Nullable metadata strings become empty text through Objects.toString, so these items
        // never get a null value. The four content items pass true as their last argument and
        // every other item passes false.
        List<DocumentInfoItem> contentGroupItems = new ArrayList<>();
        contentGroupItems.add(
                new DocumentInfoItem(DocumentInfoItem.ItemType.TITLE, context.getString(R.string.pspdf__document_info_title),
                        Objects.toString(document.getPdfMetadata().getTitle(), ""), true));
        contentGroupItems.add(
                new DocumentInfoItem(DocumentInfoItem.ItemType.AUTHOR, context.getString(R.string.pspdf__document_info_author),
                        Objects.toString(document.getPdfMetadata().getAuthor(), ""), true));
        contentGroupItems.add(
                new DocumentInfoItem(DocumentInfoItem.ItemType.SUBJECT, context.getString(R.string.pspdf__document_info_subject),
                        Objects.toString(document.getPdfMetadata().getSubject(), ""), true));
        // Keywords are joined with ", " between entries and no trailing separator, and a null or
        // empty list gives "". For example, ["pdf", "draft"] becomes "pdf, draft", the form
        // applyItemChange splits again.
        StringBuilder keywords = new StringBuilder();
        List<String> docKeywords = document.getPdfMetadata().getKeywords();
        if (docKeywords != null) {
            for (int i = 0; i < docKeywords.size(); i++) {
                keywords.append(docKeywords.get(i));
                if (i < docKeywords.size() - 1) {
                    keywords.append(", ");
                }
            }
        }
        contentGroupItems.add(new DocumentInfoItem(DocumentInfoItem.ItemType.KEYWORDS, context.getString(R.string.pspdf__document_info_keywords), keywords.toString(), true));
        DocumentInfoGroup contentGroup = new DocumentInfoGroup(DocumentInfoGroup.GroupType.CONTENT, context.getString(R.string.pspdf__document_info_content),
                R.drawable.pspdf__ic_outline, contentGroupItems);

        List<DocumentInfoItem> changesGroupItems = new ArrayList<>();
        changesGroupItems.add(new DocumentInfoItem(DocumentInfoItem.ItemType.CREATION_DATE, context.getString(R.string.pspdf__document_info_creation_date),
                formatDate(document.getPdfMetadata().getCreationDate()), false));
        changesGroupItems.add(new DocumentInfoItem(DocumentInfoItem.ItemType.MODIFICATION_DATE, context.getString(R.string.pspdf__document_info_mod_date),
                formatDate(document.getPdfMetadata().getModificationDate()), false));
        changesGroupItems.add(new DocumentInfoItem(DocumentInfoItem.ItemType.CREATOR, context.getString(R.string.pspdf__document_info_content_creator),
                Objects.toString(document.getPdfMetadata().getCreator(), ""), false));
        changesGroupItems.add(new DocumentInfoItem(DocumentInfoItem.ItemType.PRODUCER, context.getString(R.string.pspdf__document_info_producer),
                Objects.toString(document.getPdfMetadata().getProducer(), ""), false));
        DocumentInfoGroup changesGroup = new DocumentInfoGroup(DocumentInfoGroup.GroupType.CHANGES, context.getString(R.string.pspdf__document_info_changes),
                R.drawable.pspdf__ic_info, changesGroupItems);


        List<DocumentInfoItem> sizeGroupItems = new ArrayList<>();
        sizeGroupItems.add(
                new DocumentInfoItem(DocumentInfoItem.ItemType.PAGE_COUNT, context.getString(R.string.pspdf__document_info_number_pf_pages),
                        Objects.toString(document.getPageCount()), false));

        // The byte count of the document source is turned into a human-readable, locale-aware size
        // string by Formatter.formatFileSize.
        long fileSize = AssetFiles.getDocumentSize(document.getDocumentSource());
        sizeGroupItems.add(
                new DocumentInfoItem(DocumentInfoItem.ItemType.FILE_SIZE, context.getString(R.string.pspdf__document_info_file_size),
                        Objects.toString(Formatter.formatFileSize(context, fileSize), ""), false));
        DocumentInfoGroup sizeGroup = new DocumentInfoGroup(DocumentInfoGroup.GroupType.SIZE, context.getString(R.string.pspdf__size),
                R.drawable.pspdf__ic_size, sizeGroupItems);

        // The groups are returned in the order content, changes, size.
        List<DocumentInfoGroup> groups = new ArrayList<>();
        groups.add(contentGroup);
        groups.add(changesGroup);
        groups.add(sizeGroup);
        return groups;
    }

    @Override
    public void saveChanges() {
        // saveIfModified runs on the scheduler from getScheduler(5), and its result is observed on
        // the Android main thread, so listener callbacks run there.
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return document.saveIfModified();
            }
        }).subscribeOn(document.getScheduler(5))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ignored) throws Exception {
                        // The Boolean result is not inspected: whatever saveIfModified returns,
                        // each listener is called once with the document.
                        if (!saveListeners.isEmpty()) {
                            for (OnDocumentInfoViewSaveListener listener : saveListeners) {
                                listener.onDocumentInfoChangesSaved(document);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Saving failed; listeners are not notified.
                        PdfLog.logEvent(5, "PSPDFKit.DocumentSave", throwable, "Document info changes could not be saved.", new Object[0]);
                    }
                });
    }

    @Override
    public void applyItemChange(@NonNull DocumentInfoItem item) {

        DocumentPdfMetadata documentProperties = document.getPdfMetadata();

        // Items of any other type (dates, creator, producer, page count, file size) pass through
        // without changing the metadata.
        switch (item.type) {
            case DocumentInfoItem.ItemType.TITLE:
                documentProperties.setTitle(item.value);
                break;
            case DocumentInfoItem.ItemType.AUTHOR:
                documentProperties.setAuthor(item.value);
                break;
            case DocumentInfoItem.ItemType.SUBJECT:
                documentProperties.setSubject(item.value);
                break;
            case DocumentInfoItem.ItemType.KEYWORDS:
                // Splits on a comma followed by one whitespace character, matching the ", " join
                // in getItemsList. "a, b" gives [a, b], but "a,b" stays one keyword and an empty
                // value gives a single empty keyword.
                String[] keywords = item.value.split(",\\s");
                documentProperties.setKeywords(Arrays.asList(keywords));
                break;
        }
    }

    public void addSaveListener(@NonNull OnDocumentInfoViewSaveListener listener) {
        saveListeners.add(listener);
    }

    @NonNull
    private String formatDate(@Nullable Date date) {
        if (date == null) {
            return "";
        }

        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT,
                ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0));
        return format.format(date);
    }
}
