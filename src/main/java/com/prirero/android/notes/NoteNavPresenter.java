package com.prirero.android.notes;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.notes.model.NoteDocument;
import com.prirero.android.notes.model.NoteNavDoc;
import com.prirero.android.notes.ui.NoteImageView;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Presenter for a single note screen. It keeps the on-screen element list (currentNoteElements)
 * and the stored NoteDocument in step. Notes are saved through a configured script when one is
 * set, and written straight to the event database otherwise.
 */
public class NoteNavPresenter
        extends NavFragmentView<NoteNavDoc, NoteNavUi>
        implements NotesContract.NotePresenter {

    private static final int POSITION_NOT_FOUND = -1;

    protected PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    private NoteDocument mNoteDocument;
    private NoteDocument.TextNoteElement textNoteElement;
    private NoteDocument.NoteElement activeNoteElement;

    private boolean noteCreated = false;
    private boolean noteDeleted = false;
    private boolean changed = false;

    private ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
    private List<NoteDocument.NoteElement> currentNoteElements = new ArrayList<>();

    public NoteNavPresenter(@NonNull NoteNavUi navFragment, @NonNull NoteNavDoc navModel, @NonNull View fragmentView) {

        super(navFragment, navModel, fragmentView);

        setupViews();
        init();
        themeViews();
    }

    // Only "runscript" actions are turned into script infos; others just get an empty params map.
    private void applyActions(NoteParentInfo parent){
        // The flag is reset for each action, so only the current entry decides whether its params
        // are turned into an AppScriptInfo.
        boolean allowRuntimeJs = false;
        for (Map<String,Object> data: parent.getActionsData()) {
            allowRuntimeJs = false;
            if(data.get("method")!=null && ((String)data.get("method")).equalsIgnoreCase("runscript")){
                allowRuntimeJs = true;
                // For runscript actions the nested "params" key is made non-null before
                // conversion. A runscript action with no top-level "params" is still converted,
                // from a null value.
                if(data.get("params")!=null && ((HashMap)data.get("params")).get("params")==null){
                    ((HashMap)data.get("params")).put("params", new HashMap<String, Object>());
                }
            }else {
                if(data.get("params")==null){
                    data.put("params", new HashMap<String, Object>());
                }
            }
            if(allowRuntimeJs) {
                parent.getActions().add(mapper.convertValue(data.get("params"), AppScriptInfo.class));
            }
        }
    }

    public static class NoteParentInfo implements Serializable {

        private static final long serialVersionUID = 6963352402055600937L;
        @JsonProperty("title")
        private String title;

        @JsonProperty("actions")
        private List<HashMap<String,Object>> actionsData;

        @JsonIgnore
        private List<AppScriptInfo> actions = new ArrayList<>();

        public List<AppScriptInfo> getActions(){
            return actions;
        }

        public List<HashMap<String,Object>> getActionsData() {
            return actionsData;
        }

        public String getTitle() {
            return title;
        }
    }

    @WorkerThread
    private void executeDelete() throws IOException {
        // A configured delete script takes over completely. Without one, the document is deleted
        // locally and upstream replication is flushed.
        AppScriptInfo deleteAction = getNavDoc().getActions().getDeleteButton();
        if (deleteAction != null) {
            try {
                AsExecutors.getAsExecutor().runScriptSynchronously(deleteAction,
                        "note", toMap(mNoteDocument));
            } catch (Throwable t) {
                throw new IOException(
                        "Unable to delete note: js is failed.", t);
            }
        }else {
            getEventDatabase().delete(mNoteDocument);
            ServiceManager.getInstance().flushReplication(ReplStreamType.UPSTREAM);
        }
    }

    private PrireRoDatabase getEventDatabase() {
        return prireRoApplication.getActiveEvent().getEventDatabase();
    }


    @Nullable
    @VisibleForTesting
    public NoteDocument.ImageNoteElement getLastImageNoteElement() {
        // Walks backwards until an image is found; running past the start ends in the catch.
        try {
            // On an empty list the index starts at -1, and get throws right away, which also
            // returns null.
            int index = currentNoteElements.size() - 1;
            while (true) {
                NoteDocument.NoteElement item = currentNoteElements.get(index);
                if (item instanceof NoteDocument.ImageNoteElement) {
                    return (NoteDocument.ImageNoteElement) item;
                } else {
                    index--;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    @VisibleForTesting
    public NoteNavUi getUi(){
        return getNavFragment();
    }

    private View getNoteElementView(NoteDocument.NoteElement noteElement) {
        int position = getPositionOfElement(noteElement);

        if (position == POSITION_NOT_FOUND) {
            return null;
        }

        return getUi().getChildAt(position);
    }

    private int getPositionOfElement(final NoteDocument.NoteElement noteElement) {
        return currentNoteElements.indexOf(noteElement);
    }

    private boolean isNoteDeleted() {
        return noteDeleted;
    }

    private void onNoteLoaded() {
        if (getUi().isActive()) {
            if (isRichMediaAllowed()) {
                currentNoteElements = mNoteDocument.getNoteElements();
                getUi().setNoteItems(currentNoteElements);

                // A note that is empty or ends in an image gets a trailing editable text element,
                // so the user always has a place to type below the last image.
                if (!currentNoteElements.isEmpty() &&
                        currentNoteElements.get(currentNoteElements.size() - 1).getType() == NoteDocument.NoteElement.Type.IMAGE) {

                    getUi().createEditTextOnBottom();
                    addNoteElement(null, createTextNoteElement());
                } else if (currentNoteElements.isEmpty()) {
                    getUi().createEditTextOnBottom();
                    addNoteElement(null, createTextNoteElement());
                } else if (currentNoteElements.get(currentNoteElements.size() - 1).getType() == NoteDocument.NoteElement.Type.TEXT) {
                    textNoteElement = (NoteDocument.TextNoteElement) currentNoteElements.get(currentNoteElements.size() - 1);
                }
            } else {
                getUi().setNoteContents(mNoteDocument.getContent());
            }
        }

        if (!Strings.isNullOrEmpty(mNoteDocument.getParentDocId()) && getNavDoc().getActions().getParent() != null) {
            AsExecutors.getAsExecutor().runScript(getNavDoc().getActions().getParent(),
                    "id", mNoteDocument.getParentDocId(),
                    new OnScriptExecutedCallBack() {
                        @Override
                        public void onErrorResult(Throwable error) {
                                // Script callbacks may arrive off the main thread and after the
                                // fragment is detached. UI changes are posted to the activity only
                                // while it still exists.
                                if (getUi().getActivity() != null) {
                                    getUi().getActivity().runOnUiThread(() -> getUi().removeNoteParent());
                                }
                        }

                        @Override
                        public void onSuccessResult(Object result) {
                            NoteParentInfo parent = mapper.convertValue(result, NoteParentInfo.class);
                            applyActions(parent);
                            if (getUi().getActivity() != null) {
                                getUi().getActivity().runOnUiThread(() -> getUi().showNoteParent(
                                    parent.getTitle(), parent.getActions()));
                            }
                        }
                    });
        } else {
            getUi().removeNoteParent();
        }

        onLayoutChanged();
        notesLayoutClicked();
    }

    private void onNoteStored() {
        this.noteCreated = true;
    }

    private void onSaveFailed(Throwable throwable) {
        Timber.e(throwable, "Unable to save message");
    }

    @WorkerThread
    private boolean storeNote(NoteDocument messageDocument) throws IOException {

        // If validation leaves no elements, or the document has no element list, nothing is stored
        // and no error is raised; an emptied rich note is deleted on back instead (isNoteEmpty).
        if (!validateNoteAndRemoveInvalidElements(mNoteDocument.getNoteElements())) {
            return false;
        }

        AppScriptInfo saveAction = getNavDoc().getActions().getSave();

        if (saveAction != null) {
            try {
                Object result = AsExecutors.getAsExecutor().
                        runScriptSynchronously(saveAction,
                                "note", toMap(messageDocument));
                // The script result is read as a map. Its "id" and "rev" become the document id
                // and revision, so later saves update rather than create. A missing key is stored
                // as the string "null".
                Map response = ObjectMapperFactory.getObjectMapper().convertValue(result, Map.class);
                if (response != null) {
                    mNoteDocument.setId(String.valueOf(response.get("id")));
                    mNoteDocument.setRevision(String.valueOf(response.get("rev")));
                }
            } catch (Throwable t) {
                throw new IOException(
                        "Unable to save note: js is failed.", t);
            }
        } else {
            PrireRoDatabase eventDatabase = getEventDatabase();

            // After the first successful save, onNoteStored sets noteCreated, so isNewNote turns
            // false and later saves call update instead of create.
            if (isNewNote()) {
                eventDatabase.create(mNoteDocument);
            } else {
                eventDatabase.update(mNoteDocument);
            }

            ServiceManager.getInstance().flushReplication(ReplStreamType.UPSTREAM);
        }
        return true;
    }

    private Map toMap(NoteDocument messageDocument) {
        return ObjectMapperFactory.getObjectMapper().convertValue(messageDocument, Map.class);
    }

    @Override
    public void addImage(@NonNull Uri imageUri) {
        addImageElement(imageUri);
        getUi().setNoteItems(currentNoteElements);
        onLayoutChanged();
        changed = true;
    }

    @VisibleForTesting
    public void addImageElement(Uri imageUri) {
        NoteDocument.ImageNoteElement imageNoteElement = createImageNoteElement(imageUri);

        // Only an active element that is still in the list anchors the placement. Otherwise the
        // image is appended, followed by a new empty text element to type into.
        if (activeNoteElement != null && getPositionOfElement(activeNoteElement) != -1) {
            int position = getPositionOfElement(activeNoteElement);
            View view = getNoteElementView(activeNoteElement);

            // When the view at that position is not an EditText, no image is added at all.
            if (view instanceof EditText) {
                placeImage(position, (EditText) view, imageNoteElement);
            }
        } else {
            addNoteElement(null, imageNoteElement);
            addNoteElement(null, createTextNoteElement());
        }
    }

    @VisibleForTesting
    public void addNoteElement(@Nullable Integer position, NoteDocument.NoteElement noteElement) {
        if (position != null) {
            currentNoteElements.add(position, noteElement);
        } else {
            currentNoteElements.add(noteElement);
        }
    }

    @Override
    public boolean backButtonPressed() {
        // An existing note left empty is deleted when going back. New notes and already deleted
        // notes pass the back press on.
        if (!isNewNote() && !isNoteDeleted() && isNoteEmpty()) {
            deleteNote();
            return true;
        }

        return false;
    }

    @VisibleForTesting
    public NoteDocument.ImageNoteElement createImageNoteElement(Uri imageUri) {
        NoteDocument.ImageNoteElement imageNoteElement = new NoteDocument.ImageNoteElement();
        imageNoteElement.setUrl(imageUri.toString());
        imageNoteElement.setType(NoteDocument.NoteElement.Type.IMAGE);
        // The timestamp is in seconds and later serves as the view tag in removeImageElement. Two
        // images added within the same second share a tag.
        imageNoteElement.setTimestamp(System.currentTimeMillis() / 1000);
        HashMap<String, Object> imageData = new HashMap<>();
        // The content type is always declared as jpeg, and the data holds the uri string, not the
        // image bytes.
        imageData.put("content_type", "image/jpeg");
        imageData.put("data", imageUri.toString());
        imageNoteElement.setImageData(imageData);
        return imageNoteElement;
    }

    @VisibleForTesting
    public void createNewNoteDocument() {
        mNoteDocument = new NoteDocument();
        mNoteDocument.setParentDocId(getNavDoc().getParentDocId());
    }

    @VisibleForTesting
    public NoteDocument.TextNoteElement createTextNoteElement() {
        // This also replaces the field, so later text edits and focus go to this newest text
        // element.
        textNoteElement = new NoteDocument.TextNoteElement();
        textNoteElement.setType(NoteDocument.NoteElement.Type.TEXT);
        return textNoteElement;
    }


    @SuppressLint("CheckResult")
    public void deleteNote() {
        // The delete runs on the io scheduler. Navigation pops happen only if the screen is still
        // active, and noteDeleted stops any later saveEventually from recreating the note.
        Completable.fromAction(this::executeDelete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (!getUi().isActive()) {
                        return;
                    }

                    noteDeleted = true;
                    DeviceHelper.forceHideKeyboard(getUi().getActivity());
                    getFragmentManager().popBackStackImmediate();
                    BottomNavUtils.popBackstack(1);
                    BottomNavUtils.onNavigationUpdated(getFragmentManager());
                }, throwable -> {
                    displayToast(getTrHelper().find("note_nav.delete_note_failed"));
                    Timber.e(throwable);
                });
    }

    @Override
    public void deleteOnEmptyEditText() {
        removeImageElement();
    }

    @Override
    public void editTextChanged(@NonNull Editable s, @NonNull EditText editText) {
        // Rich mode writes into the text element of the field that changed. Legacy mode
        // replaces the whole content string.
        if (isRichMediaAllowed()) {
            setChanged(true);
            getTextElementForView(editText).setText(s.toString());
        } else {
            onLegacyTextChanged(s.toString());
        }

        removeTextNoteElementEventually(s, editText);
    }

    private NoteDocument.TextNoteElement getTextElementForView(EditText editText) {
        for (int i = 0; i < getUi().getChildCount() && i < currentNoteElements.size(); i++) {
            if (getUi().getChildAt(i) == editText
                    && currentNoteElements.get(i).getType() == NoteDocument.NoteElement.Type.TEXT) {
                return (NoteDocument.TextNoteElement) currentNoteElements.get(i);
            }
        }
        return textNoteElement;
    }

    @Override
    public void editTextFocused() {
        setActiveNoteElement(textNoteElement);
    }

    @Override
    public void galleryClicked() {
        getUi().hideKeyboard();
        getUi().requestImageFromGallery();
    }

    @VisibleForTesting
    public NoteDocument getNoteData(String content) {
        mNoteDocument.setContent(content);
        setCurrentTime(mNoteDocument);
        return mNoteDocument;
    }

    @VisibleForTesting
    public void init() {
        if (isNewNote()) {
            getUi().removeNoteParent();
            createNewNoteDocument();
            addNoteElement(null, createTextNoteElement());

            getUi().createEditTextOnBottom();
            onLayoutChanged();
        } else {
            loadNoteDocument();
        }
    }

    @VisibleForTesting
    public void initDeleteMenuItem() {
        if (!isNewNote()) {
            getUi().enableDeleteNoteMenuItem();
        } else {
            getUi().disableDeleteNoteMenuItem();
        }
    }

    @VisibleForTesting
    public boolean isChanged() {
        return changed;
    }

    @VisibleForTesting
    public boolean isNewNote() {
        // A note counts as new only while the nav doc carries no id and no save has finished in
        // this session.
        return getNavDoc().getDocId() == null && !noteCreated;
    }

    @VisibleForTesting
    public boolean isNoteEmpty() {
        if (isRichMediaAllowed()) {
            return currentNoteElements == null || !validateNoteAndRemoveInvalidElements(new ArrayList<>(currentNoteElements));
        } else {
            return mNoteDocument.getContent() == null || mNoteDocument.getContent().length() == 0;
        }
    }

    @VisibleForTesting
    public boolean isRichMediaAllowed() {
        // A missing or null feature flag means rich media is off.
        Boolean allowRichMedia = (Boolean) getNavDoc().getFeatures().get("allow_rich_media_text");
        return allowRichMedia != null && allowRichMedia;
    }

    @Override
    public void loadMenu() {
        final Boolean getFromDs = (Boolean) getNavDoc().getFeatures().get("get_from_ds");
        // The delete menu item and menu theme are set up only for notes that are not loaded from a
        // data source.
        if (getFromDs == null || getFromDs == false) {
            initDeleteMenuItem();
            getUi().themeMenu();
        }
    }

    @SuppressLint("CheckResult")
    public void loadNoteDocument() {
        Boolean getFromDs = (Boolean) getNavDoc().getFeatures().get("get_from_ds");
        // Data-source notes load through SourceLoader. Others are read from the event database by
        // doc id. Both deliver onNoteLoaded on the main thread, and errors are only logged.
        if (getFromDs != null && getFromDs) {
            navFragment.onDsLoadStart();

            SourceLoader.forDataSource(getNavDoc().getDataSource(), getNavDoc().getDocId())
                    .load(new TypeReference<NoteDocument>() {
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(noteDocument -> {
                        getUi().onDsLoadCompleted();

                        mNoteDocument = noteDocument;
                        onNoteLoaded();
                    }, Timber::e);
        } else {
            Completable.fromAction(() -> mNoteDocument =
                    getEventDatabase().get(NoteDocument.class, ((NoteNavDoc) getNavDoc()).getDocId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onNoteLoaded, Timber::e);
        }
    }

    @Override
    public void notesLayoutClicked() {
        // This focuses the last child if it is an edit text. Otherwise it appends one, so the
        // keyboard always has a target.
        if (getUi().getChildCount() > 0) {
            View view = getUi().getChildAt(getUi().getChildCount() - 1);

            if (view instanceof EditText) {
                view.requestFocus();
            } else {
                view = getUi().createEditTextOnBottom();
            }

            getUi().showKeyboard(view);
        }
    }

    public void onChange() {
        changed = true;
    }

    public void onLayoutChanged() {

        if (isRichMediaAllowed()) {
            if (!currentNoteElements.isEmpty() &&
                    currentNoteElements.get(currentNoteElements.size() - 1).getType() == NoteDocument.NoteElement.Type.IMAGE) {

                getUi().createEditTextOnBottom();
            } else if (currentNoteElements.isEmpty()) {
                getUi().createEditTextOnBottom();
            }
        }

        getUi().updateHintLabels();
    }

    @Deprecated
    public void onLegacyTextChanged(String text) {
        changed = true;
        mNoteDocument.setContent(text);
    }

    @VisibleForTesting
    public void placeImage(int position, EditText editText, NoteDocument.ImageNoteElement imageNoteElement) {
        NoteDocument.NoteElement element = currentNoteElements.get(position);
        String originalText = editText.getText().toString();

        // With the cursor at the start, an empty text field is replaced by the image and then a
        // text element is re-appended. A non-empty field gets the image inserted in front of it.
        if (editText.getSelectionStart() == 0) {
            if (originalText.isEmpty()) {
                removeItem(element, editText);
                addNoteElement(position, imageNoteElement);
                // This re-adds the current textNoteElement rather than a fresh one, so the removed
                // element object ends up at the end of the list.
                addNoteElement(null, textNoteElement);
            } else {
                addNoteElement(position, imageNoteElement);
            }
        } else if (editText.getSelectionStart() == originalText.length()) {
            editText.setText(originalText + " ");
            addNoteElement(position + 1, imageNoteElement);
            addNoteElement(null, createTextNoteElement());
        } else {
            // Split the text at the cursor and put the image between both halves.
            int startIdx = editText.getSelectionStart();
            // For example, "ab|cd" with the cursor at 2 becomes "ab " / image / "cd". Whitespace
            // around the split is trimmed, then a single space is put back on the first half. The
            // cast assumes the active element is a text element.
            String part1 = StringsKt.trimEnd(originalText.substring(0, startIdx)).toString();
            String part2 = StringsKt.trimStart(originalText.substring(startIdx)).toString();

            ((NoteDocument.TextNoteElement) activeNoteElement).setText(part1 + " ");
            addNoteElement(position + 1, imageNoteElement);
            NoteDocument.TextNoteElement newTextElement = createTextNoteElement();
            newTextElement.setText(part2);
            addNoteElement(position + 2, newTextElement);
        }
    }

    @VisibleForTesting
    public void removeImageElement() {
        NoteDocument.ImageNoteElement imageNoteElement = getLastImageNoteElement();

        if (imageNoteElement != null) {
            NoteImageView imageView = getUi().getImageViewWithTag(imageNoteElement.getTimestamp());

            if (imageView != null) {
                removeItem(imageNoteElement, imageView);
            }
        }
    }

    public void removeItem(NoteDocument.NoteElement noteElement, View viewToRemove) {
        // The list index doubles as the child view index, so both are removed together to keep
        // them aligned.
        final int position = currentNoteElements.indexOf(noteElement);

        if (position != POSITION_NOT_FOUND) {

            currentNoteElements.remove(noteElement);
            getUi().removeView(viewToRemove);
            View view;

            // After removal, the element that was after the removed one now sits at the same
            // index. If it is text, it is joined onto the preceding edit text with a newline, so
            // two adjacent text fields never remain.
            if (position > 0) {
                view = getUi().getChildAt(position - 1);
                view.requestFocus();

                if (view instanceof EditText) {

                    // Merge the following text element into the preceding edit text.
                    if (position < currentNoteElements.size()
                            && currentNoteElements.get(position).getType() == NoteDocument.NoteElement.Type.TEXT) {

                        NoteDocument.TextNoteElement elementToRemove =
								(NoteDocument.TextNoteElement) currentNoteElements.get(position);

                        String localText = elementToRemove.getText();
                        EditText editText = (EditText) view;
                        editText.setText(editText.getText()
                                .append("\n")
                                .append(localText == null ? "" : localText));

                        currentNoteElements.remove(elementToRemove);
                        getUi().removeViewAt(position);
                    }

                    EditText editText = (EditText) view;
                    // The cursor is moved to the end so typing continues after any merged text.
                    editText.setSelection(editText.getText().length());
                }
            } else {
                // When the first element is removed, focus goes to whatever now sits at index 0. A
                // new edit text is created only when no child and no leading text remain.
                if (getUi().getChildCount() > 0) {
                    view = getUi().getChildAt(position);
                    view.requestFocus();
                } else if (!currentNoteElements.isEmpty() && currentNoteElements.get(0) != null
                        && currentNoteElements.get(0).getType() == NoteDocument.NoteElement.Type.TEXT) {

                    getUi().getChildAt(0).requestFocus();
                } else {
                    getUi().createEditTextOnBottom();
                }
            }

            // This runs on the live list, so empty text elements left by the merge are dropped as
            // well.
            validateNoteAndRemoveInvalidElements(currentNoteElements);
            onLayoutChanged();
            changed = true;
        }
    }

    @VisibleForTesting
    public void removeTextNoteElementEventually(@NonNull Editable s, @NonNull EditText editText) {
        // A text field that is emptied is removed only while more than one child exists, so the
        // last input field stays.
        if (Strings.isNullOrEmpty(s.toString()) && getUi().getChildCount() > 1) {
            removeItem(getTextElementForView(editText), editText);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void saveEventually() {

        if (noteDeleted) {
            return;
        }

        if (!changed) {
            return;
        }

        if (isRichMediaAllowed()) {
            mNoteDocument.setNoteElements(new ArrayList<>(currentNoteElements));

            // Saving is skipped when the note was deleted or nothing changed. The element list is
            // copied onto the document on the main thread, and only storeNote runs on the io
            // scheduler.
            Maybe.just(mNoteDocument)
                    .observeOn(Schedulers.io())
                    .filter(this::storeNote)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stored -> onNoteStored(), this::onSaveFailed);

        } else {
            final String content = mNoteDocument.getContent();

            // In legacy mode, content that is blank after trimming is never stored, because filter
            // turns the chain empty. Note that the untrimmed content is what gets saved.
            Single.just(content.trim())
                    .subscribeOn(Schedulers.computation())
                    .filter(s -> !s.isEmpty())
                    .map(s -> getNoteData(content))
                    .observeOn(Schedulers.io())
                    .filter(this::storeNote)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stored -> onNoteStored(), this::onSaveFailed);
        }
    }

    public void setActiveNoteElement(NoteDocument.NoteElement noteElement) {
        this.activeNoteElement = noteElement;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @VisibleForTesting
    public void setCurrentNoteElements(List<NoteDocument.NoteElement> noteElements) {
        this.currentNoteElements = noteElements;
    }

    @VisibleForTesting
    public void setCurrentTime(NoteDocument messageDocument) {
        Date currentDate = new Date();
        // Timestamps are epoch seconds. For example, 1700000000123 ms becomes 1700000000. The
        // persistent timestamp is set only while the note is still new.
        messageDocument.setTimestampEdited(currentDate.getTime() / 1000);

        if (isNewNote()) {
            messageDocument.setTimestampPersistent(currentDate.getTime() / 1000);
        }
    }

    @VisibleForTesting
    public void setNoteDocument(NoteDocument noteDoc) {
        mNoteDocument = noteDoc;
    }

    @VisibleForTesting
    public void setTextNoteElement(NoteDocument.TextNoteElement textNoteElement) {
        this.textNoteElement = textNoteElement;
    }

    @Override
    public void setupViews() {
        showOrHideMediaBar();
    }

    @Override
    public void shareImageClicked(@NotNull NoteDocument.ImageNoteElement imageNoteElement) {

        try {
            InputStream inputStream;
            String imageUrl = imageNoteElement.getUrl();
            Uri imageUri = Uri.parse(imageUrl);
            if(FileHelper.isContentUri(imageUri)) {
                inputStream = CoreFragmentView.mApp.getContentResolver().openInputStream(imageUri);

            }else {
                UrlLoader loader = new UrlLoader(imageUrl);
                inputStream = loader.getInputStream();
            }
            String lastPathSegment = imageUri.getLastPathSegment();
            Uri shareableUri = FileHelper.getUriFromFile(FileHelper.createCacheSubDirFile(inputStream,
                    "shared_images",
                    MoreObjects.firstNonNull(lastPathSegment, lastPathSegment)
            ));

            getUi().shareImage(shareableUri);
        } catch (IOException ex) {
            Timber.w(ex);
        }
    }

    @VisibleForTesting
    public void showOrHideMediaBar() {
        if (isRichMediaAllowed()) {
            getUi().showMediaBar();
        } else {
            getUi().hideMediaBar();
        }
    }

    @Override
    public void uiReady() {
        // This reloads only for existing notes that have a data source and were not reopened from
        // a result. Otherwise it just focuses the bottom edit text.
        if (!isNewNote() && !getUi().isOpenedFromResult() && getNavDoc().getDataSource() != null) {
            loadNoteDocument();
        } else {
            notesLayoutClicked();
        }
    }

    /**
     * This mutates the given list in place. It drops text elements with empty text, images with an
     * empty url, and any other type. It returns true without checking in legacy mode. It returns
     * false when the document has no element list or the given list is empty.
     */
    public boolean validateNoteAndRemoveInvalidElements(List<NoteDocument.NoteElement> originalNoteElements) {
        if (!isRichMediaAllowed()) {
            return true;
        }

        List<NoteDocument.NoteElement> noteElements = mNoteDocument.getNoteElements();

        if (noteElements != null && originalNoteElements.size() != 0) {

            for (Iterator<NoteDocument.NoteElement> iterator = originalNoteElements.iterator(); iterator.hasNext(); ) {
                NoteDocument.NoteElement element = iterator.next();

                switch (element.getType()) {
                    case TEXT:
                        if (Strings.isNullOrEmpty(((NoteDocument.TextNoteElement) element).getText())) {
                            iterator.remove();
                        }
                        break;
                    case IMAGE:
                        if (Strings.isNullOrEmpty(((NoteDocument.ImageNoteElement) element).getUrl())) {
                            iterator.remove();
                        }
                        break;
                    default:
                        iterator.remove();
                        break;
                }
            }

            return !originalNoteElements.isEmpty();
        }

        return false;
    }

    @Override
    @Nullable
    public NavFragmentViewHolder getViewHolder(){
        return null;
    }

}
