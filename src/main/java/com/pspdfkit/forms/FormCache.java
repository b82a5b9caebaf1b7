/*
 * Builds and holds the form fields and form elements of a document that may combine several
 * providers, one per document source. The constructor creates per-provider maps and lists, loads
 * the native fields, turns each field's widget annotations into elements, and links the elements
 * into tab orders. These steps must run in that order, because each one reads what the previous
 * one filled. Fields are keyed per provider by fully qualified name and elements by widget object
 * number, and both are also kept in flat lists. Tab links chain elements within a provider and
 * across neighboring providers that have elements.
 */
package com.pspdfkit.forms;

import android.util.SparseArray;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.jni.NativeFormField;
import com.pspdfkit.framework.jni.NativeFormManager;
import com.pspdfkit.framework.jni.NativeTabOrder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains cached form data of a document.
 */
final class FormCache {

    /**
     * Supplies each provider's page range and annotations, and is handed to signature fields when
     * they are built.
     */
    @NonNull
    final InternalDocument document;

    /**
     * One map per provider index, from fully qualified name to field; createElementsForFields
     * removes any field whose widgets are all missing.
     */
    @NonNull
    private final List<Map<String, FormField>> fieldMaps;

    /**
     * Per provider, maps a widget annotation's object number to its element; updateTabOrder looks
     * elements up here by widget ID.
     */
    @NonNull
    final List<SparseArray<FormElement>> elementsByProvider;

    /**
     * Fields of all providers in load order; a field whose widgets are all missing is removed.
     */
    @NonNull
    final List<FormField> fields;

    /**
     * Per provider, elements in native tab order; each slot is an empty list until updateTabOrder
     * replaces it.
     */
    @NonNull
    final List<List<FormElement>> tabOrderedElements;

    @NonNull
    final List<FormElement> elements;

    @NonNull
    private final NativeFormManager nativeFormManager;

    /**
     * Number of document sources, fixed at construction; every per-provider list has exactly this
     * many slots.
     */
    @IntRange(from = 1)
    private final int providerCount;

    FormCache(@NonNull InternalDocument document, @NonNull NativeFormManager nativeFormManager) {
        this.document = document;
        this.nativeFormManager = nativeFormManager;

        providerCount = document.getDocumentSources().size();
        fieldMaps = new ArrayList<>(providerCount);
        fields = new ArrayList<>();
        elementsByProvider = new ArrayList<>(providerCount);
        elements = new ArrayList<>();
        tabOrderedElements = new ArrayList<>(providerCount);

        // Filling every slot up front lets later code get and set by provider index directly, and
        // the empty tab lists let linkTabOrders treat providers without elements as empty.
        for (int i = 0; i < providerCount; ++i) {
            fieldMaps.add(new HashMap<String, FormField>());
            elementsByProvider.add(new SparseArray<FormElement>());
            tabOrderedElements.add(Collections.<FormElement>emptyList());
        }

        // Elements need the loaded fields, and tab orders need the per-provider element lookup, so
        // this order is required.
        loadFormFields();
        createElements();
        createTabOrders();
    }

    private void createElements() {
        for (int i = 0; i < providerCount; i++) {
            Map<String, FormField> map = fieldMaps.get(i);
            // Copying the map values matters because createElementsForFields removes fields from
            // this map while it walks the list.
            createElementsForFields(map != null ? new ArrayList<FormField>(map.values()) : Collections.<FormField>emptyList(), i);
        }
    }

    private void createTabOrders() {
        for (int i = 0; i < providerCount; i++) {
            updateTabOrder(i);
        }
    }

    @NonNull
    private static FormField createFormField(@NonNull InternalDocument document, int documentProviderIndex, @NonNull NativeFormField nativeFormField) {
        // Chooses the field subclass from the native type, falling back to the base FormField;
        // only signature fields receive the document.
        switch (nativeFormField.getType()) {
            case TEXT:
                return new TextFormField(documentProviderIndex, nativeFormField);
            case PUSHBUTTON:
                return new PushButtonFormField(documentProviderIndex, nativeFormField);
            case RADIOBUTTON:
                return new RadioButtonFormField(documentProviderIndex, nativeFormField);
            case CHECKBOX:
                return new CheckBoxFormField(documentProviderIndex, nativeFormField);
            case LISTBOX:
                return new ListBoxFormField(documentProviderIndex, nativeFormField);
            case COMBOBOX:
                return new ComboBoxFormField(documentProviderIndex, nativeFormField);
            case SIGNATURE:
                return new SignatureFormField(document, documentProviderIndex, nativeFormField);
            default:
                return new FormField(documentProviderIndex, nativeFormField);
        }
    }

    @NonNull
    private static FormElement createFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation widgetAnnotation) {
        // The casts depend on createFormField having built the matching subclass for each type; a
        // field of any other type becomes an UnknownFormElement.
        switch (formField.getType()) {
            case TEXT:
                return new TextFormElement((TextFormField) formField, widgetAnnotation);
            case PUSHBUTTON:
                return new PushButtonFormElement((PushButtonFormField) formField, widgetAnnotation);
            case RADIOBUTTON:
                return new RadioButtonFormElement((RadioButtonFormField) formField, widgetAnnotation);
            case CHECKBOX:
                return new CheckBoxFormElement((CheckBoxFormField) formField, widgetAnnotation);
            case LISTBOX:
                return new ListBoxFormElement((ListBoxFormField) formField, widgetAnnotation);
            case COMBOBOX:
                return new ComboBoxFormElement((ComboBoxFormField) formField, widgetAnnotation);
            case SIGNATURE:
                return new SignatureFormElement((SignatureFormField) formField, widgetAnnotation);
            default:
                return new UnknownFormElement(formField, widgetAnnotation);
        }
    }

    private void loadFormFields() {
        // The outer list is indexed by provider, matching fieldMaps; a null result leaves every
        // provider without fields.
        final ArrayList<ArrayList<NativeFormField>> allNativeFormFields = nativeFormManager.getFormFields();
        if (allNativeFormFields == null) {
            return;
        }

        for (int i = 0; i < allNativeFormFields.size(); ++i) {
            final ArrayList<NativeFormField> nativeFormFields = allNativeFormFields.get(i);
            final Map<String, FormField> map = fieldMaps.get(i);
            for (NativeFormField nativeFormField : nativeFormFields) {
                FormField formField = createFormField(document, i, nativeFormField);
                // A later field with the same qualified name replaces the earlier one in the map,
                // while both stay in the flat fields list.
                map.put(formField.getFullyQualifiedName(), formField);
                fields.add(formField);
            }
        }
    }

    private void createElementsForFields(@NonNull List<FormField> fieldsSubset, int documentProviderIndex) {
        if (fieldsSubset.isEmpty()) {
            return;
        }

        boolean allPages = false;

        Set<Integer> documentProviderPageIndexes = new HashSet<>();
        // Native page numbers are relative to the provider, so this offset turns them into
        // document pages; for example, page 2 of a provider that starts at page 10 is read from
        // page 12.
        final int firstPageIndex = document.getFirstPageIndex(documentProviderIndex);

        // Collect all page indexes that we have references for from this document provider.
        for (FormField field : fieldsSubset) {

            // Precondition: every field in the subset must belong to the provider being processed.
            if (field.documentProviderIndex != documentProviderIndex) {
                throw new IllegalArgumentException("Inconsistent provider index when creating form elements");
            }

            for (Integer nativeId : field.getWidgetAnnotationIds()) {
                final Integer annotationPage = field.getInternal().getNativeFormField().getPageForAnnotation(nativeId);
                // An unknown page for any widget switches to scanning every page of the provider.
                // The break only ends this field's loop, so later fields still add pages to the
                // set, which then goes unused.
                if (annotationPage == null) {
                    allPages = true;
                    break;
                }
                documentProviderPageIndexes.add(firstPageIndex + annotationPage);
            }
        }

        // When the page of a widget is unknown, all pages of the provider are read.
        Observable<Integer> pageStream;
        // Example: with a first page of 10 and a last page of 12, the count is 12 - 10 + 1 = 3,
        // giving pages 10, 11 and 12.
        if (allPages) {
            // Covers every page from the provider's first to its last page.
            pageStream = Observable.range(firstPageIndex, document.getLastPageIndex(documentProviderIndex) - firstPageIndex + 1);
        } else {
            // The set drops duplicates, so a page holding two widgets is read once.
            pageStream = Observable.fromIterable(documentProviderPageIndexes);
        }

        // Read widget annotations from the pages
        List<Annotation> widgetAnnotations = pageStream
                .flatMap(new Function<Integer, ObservableSource<Annotation>>() {
                    @Override
                    public ObservableSource<Annotation> apply(@NonNull Integer index) throws Exception {
                        // Each page's annotations are flattened into one stream, and blockingGet
                        // waits on the calling thread until all pages have been read.
                        return Observable.fromIterable(document.getAnnotationProvider().getAnnotations(index));
                    }
                })
                .filter(new Predicate<Annotation>() {
                    @Override
                    public boolean test(@NonNull Annotation annotation) throws Exception {
                        // Only widget annotations can back form elements, so all others are
                        // dropped before the cast below.
                        return annotation.getType() == AnnotationType.WIDGET;
                    }
                })
                .toList().blockingGet();

        SparseArray<WidgetAnnotation> nativeIdToWidgetMap = new SparseArray<>();
        for (Annotation annotation : widgetAnnotations) {
            // Keyed by object number, the same ID that fields list as widget annotation IDs; if an
            // object number repeats, the last annotation wins.
            nativeIdToWidgetMap.put(annotation.getObjectNumber(), (WidgetAnnotation) annotation);
        }

        // Create form elements for these annotations
        final SparseArray<FormElement> providerElements = elementsByProvider.get(documentProviderIndex);
        for (FormField field : fieldsSubset) {
            final List<Integer> nativeFieldIdList = field.getWidgetAnnotationIds();
            final List<FormElement> fieldElements = new ArrayList<>(nativeFieldIdList.size());

            for (Integer nativeId : nativeFieldIdList) {
                final WidgetAnnotation widget = nativeIdToWidgetMap.get(nativeId);
                // A widget ID with no annotation on the pages read produces no element.
                if (widget != null) {
                    FormElement element = createFormElement(field, widget);
                    fieldElements.add(element);
                    // Registered by object number so updateTabOrder can find the element.
                    providerElements.put(widget.getObjectNumber(), element);
                    elements.add(element);
                }
            }

            if (fieldElements.isEmpty()) {
                // None of the field's widgets exist, so the field is discarded.
                fields.remove(field);
                // Uses the field's own provider index, which was checked above to equal
                // documentProviderIndex.
                final Map<String, FormField> map = fieldMaps.get(field.documentProviderIndex);
                if (map.containsKey(field.getFullyQualifiedName())) {
                    map.remove(field.getFullyQualifiedName());
                }
            } else {
                // The field receives only the elements that were found, in the order of its widget
                // IDs.
                field.setFormElements(fieldElements);
            }
        }
    }

    @Nullable
    final FormField getFormFieldByName(int documentProviderIndex, @NonNull String name) {
        final Map<String, FormField> fieldMap = fieldMaps.get(documentProviderIndex);
        // Returns null for an unknown name; an index outside 0 to providerCount - 1 makes get
        // throw.
        return fieldMap != null ? fieldMap.get(name) : null;
    }

    @NonNull
    final FormField addFormField(int documentProviderIndex, @NonNull NativeFormField nativeField) {
        final FormField formField = createFormField(document, documentProviderIndex, nativeField);

        // A field whose qualified name already exists replaces the map entry; the contains check
        // relies on FormField's equals to avoid a duplicate in the flat list.
        fieldMaps.get(documentProviderIndex).put(formField.getFullyQualifiedName(), formField);
        if (!fields.contains(formField)) {
            fields.add(formField);
        }

        // Builds elements only for this field, and removes the field again if none of its widgets
        // are found. The tab order is not rebuilt here; updateTabOrder does that separately.
        createElementsForFields(Collections.singletonList(formField), documentProviderIndex);

        return formField;
    }

    final void updateTabOrder(int documentProviderIndex) {
        // A null or empty widget ID list leaves this provider's previous tab order and links
        // unchanged.
        final NativeTabOrder nativeTabOrder = nativeFormManager.getTabOrderForProvider(documentProviderIndex);
        if (nativeTabOrder.getWidgetIDs() == null || nativeTabOrder.getWidgetIDs().isEmpty()) {
            return;
        }

        final SparseArray<FormElement> providerElements = elementsByProvider.get(documentProviderIndex);

        final List<FormElement> tabIndependentOrder = new ArrayList<>(nativeTabOrder.getWidgetIDs().size());
        FormElement previousElement = null;
        // IDs without an element are skipped, so the chain joins only existing elements, and the
        // first element gets a null previous element.
        for (Integer widgetId : nativeTabOrder.getWidgetIDs()) {
            final FormElement element = providerElements.get(widgetId);
            if (element != null) {
                element.setPreviousElement(previousElement);
                if (previousElement != null) {
                    previousElement.setNextElement(element);
                }
                tabIndependentOrder.add(element);
                previousElement = element;
            }
        }
        // Stored so that linkTabOrders can find this provider's first and last elements.
        tabOrderedElements.set(documentProviderIndex, tabIndependentOrder);

        // Joins this provider's chain to its neighbors on both sides; linkTabOrders ignores
        // indexes outside the valid range.
        linkTabOrders(documentProviderIndex - 1, documentProviderIndex);
        linkTabOrders(documentProviderIndex, documentProviderIndex + 1);
    }

    private void linkTabOrders(int leftDocumentProviderIndex, int rightDocumentProviderIndex) {
        // The first provider has no left neighbor and the last has no right one, so nothing is
        // linked.
        if (leftDocumentProviderIndex < 0 || rightDocumentProviderIndex >= providerCount) {
            return;
        }

        // Find preceding element, skipping providers without elements.
        List<FormElement> leftElements = tabOrderedElements.get(leftDocumentProviderIndex);
        // Walks left past empty providers, down to provider 0. Example: if providers 0 and 2 have
        // elements and 1 is empty, linking 1 to 2 walks back to 0, so the last element of 0 is
        // linked to the first element of 2.
        while (leftDocumentProviderIndex > 0 && leftElements.isEmpty()) {
            leftElements = tabOrderedElements.get(--leftDocumentProviderIndex);
        }
        if (leftElements.isEmpty()) {
            return;
        }

        // Find succeeding element, skipping providers without elements.
        List<FormElement> rightElements = tabOrderedElements.get(rightDocumentProviderIndex);
        // Walks right past empty providers, up to the last one.
        while (rightDocumentProviderIndex + 1 < providerCount && rightElements.isEmpty()) {
            rightElements = tabOrderedElements.get(++rightDocumentProviderIndex);
        }
        if (rightElements.isEmpty()) {
            return;
        }

        // Links both ways so that navigation works forward and backward across providers.
        final FormElement left = leftElements.get(leftElements.size() - 1);
        final FormElement right = rightElements.get(0);
        left.setNextElement(right);
        right.setPreviousElement(left);
    }
}
