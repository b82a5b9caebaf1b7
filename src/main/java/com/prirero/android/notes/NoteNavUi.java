/*
 * A note editing screen that keeps the vertical notesLayout in step with NoteNavPresenter. The
 * presenter decides what the note holds and calls back through the NoteView methods here to add,
 * remove, find and hint views. View events such as focus, typing, deleting in an empty field, taps
 * and long presses are passed back to it. The presenter is created in onCreateView once the views
 * are bound. onStart tells it the UI is ready and starts a repeating autosave on the main looper,
 * and onStop ends the autosave and saves. Images come from the gallery through a permission check
 * and onActivityResult.
 */
package com.prirero.android.notes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.notes.dialog.DeleteNoteDialog;
import com.prirero.android.notes.model.NoteDocument;
import com.prirero.android.notes.model.NoteNavDoc;
import com.prirero.android.notes.ui.NoteImageView;
import com.prirero.android.notes.ui.NotesEditText;
import com.prirero.android.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Note screen ("note_nav"). The note is a vertical list of views that mirrors the presenter's
 * element list one to one: a text element is an edit text, an image element a NoteImageView
 * tagged with its timestamp. In legacy mode (no rich media) the note is a single edit text.
 */
public class NoteNavUi extends NavFragment<NoteNavDoc, NoteNavPresenter> implements NotesContract.NoteView {

    /**
     * Request code for picking an image from the gallery.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 9;

    /**
     * Created in onCreateView. Methods that can run before that, such as setNavMenu and
     * onBackPressed, check it for null.
     */
    private NoteNavPresenter presenter;

    /**
     * Every element view is a direct child of this layout. Its child indexes are therefore the
     * ones the presenter uses through getChildAt, getChildCount and removeViewAt.
     */
    private LinearLayout notesLayout;
    private View mediaBar;
    private ImageView galleryButton;
    private View noteParentLayout;
    private TextView noteParentTitle;
    private ProgressBar loadingProgressBar;

    private MenuItem deleteNoteMenuItem;

    /**
     * Set when the screen comes back from the gallery, so uiReady does not reload the note over
     * the image that was just added.
     */
    private boolean openedFromResult = false;

    /**
     * These actions run in list order when the parent row is tapped. showNoteParent replaces them
     * and removeNoteParent empties them.
     */
    private final List<AppScriptInfo> noteParentActions = new ArrayList<>();

    /**
     * Runs on the main looper, so the autosave executes on the UI thread together with the view
     * edits it reads.
     */
    private final Handler autosaveHandler = new Handler(Looper.getMainLooper());

    /**
     * Saves every autosave_interval seconds while the screen is started; saveEventually itself
     * skips unchanged or deleted notes.
     */
    private final Runnable autosaveRunnable = new Runnable() {
        @Override
        public void run() {
            // It saves first and then reposts itself, so saves run one interval apart until the
            // callback is removed.
            presenter.saveEventually();
            scheduleAutosave();
        }
    };

    private void scheduleAutosave() {
        // The interval is read on every post, so a changed value applies from the next round. A
        // null, zero or negative interval posts nothing, which ends the cycle.
        Integer interval = getNavDoc().getAutosaveInterval();
        if (interval != null && interval > 0) {
            autosaveHandler.postDelayed(autosaveRunnable, TimeUnit.SECONDS.toMillis(interval));
        }
    }

    private void startAutosave() {
        // Removing first keeps a single pending callback. Without it, each onStart would add
        // another chain and saves would come more often.
        stopAutosave();
        scheduleAutosave();
    }

    private void stopAutosave() {
        autosaveHandler.removeCallbacks(autosaveRunnable);
    }

    private void initListeners() {
        notesLayout.setOnClickListener(v -> presenter.notesLayoutClicked());
        // Taps are only forwarded here. Whether the picker opens is up to the presenter, which
        // calls requestImageFromGallery.
        galleryButton.setOnClickListener(v -> presenter.galleryClicked());
        noteParentLayout.setOnClickListener(v -> {
            for (AppScriptInfo action : noteParentActions) {
                getAsExecutor().runScript(action);
            }
        });
    }

    private void initUi(View view) {
        notesLayout = view.findViewById(R.id.notesLayout);
        mediaBar = view.findViewById(R.id.mediaBar);
        galleryButton = view.findViewById(R.id.galleryButton);
        noteParentLayout = view.findViewById(R.id.noteParentLayout);
        noteParentTitle = view.findViewById(R.id.noteParentTitle);
        loadingProgressBar = view.findViewById(R.id.loading_progressBar);
    }

    /**
     * Builds an edit text bound to the presenter. The element, when known, is kept as the tag so
     * that focusing the field makes it the element the presenter writes into.
     */
    private EditText createEditText(@Nullable NoteDocument.TextNoteElement element) {
        // A one-element array lets the delete callback, passed to the constructor, reach the view
        // that the same expression creates.
        final EditText[] holder = new EditText[1];
        // The soft keyboard reports every delete press; only one in an empty field removes the
        // image above it.
        final NotesEditText editText = new NotesEditText(getActivity(), () -> {
            // holder is filled right after construction, so a callback arriving before that finds
            // null and does nothing.
            if (holder[0] != null && holder[0].getText().length() == 0) {
                presenter.deleteOnEmptyEditText();
            }
        });
        holder[0] = editText;
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setBackground(null);
        // The element is null for a field added at the bottom. Focusing such a field then leaves
        // the presenter's current text element as it was.
        editText.setTag(element);

        if (element != null && element.getText() != null) {
            editText.setText(element.getText());
        }

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                return;
            }
            if (v.getTag() instanceof NoteDocument.TextNoteElement) {
                presenter.setTextNoteElement((NoteDocument.TextNoteElement) v.getTag());
            }
            // Runs after the element is set, so the presenter already knows which element the
            // focused field belongs to.
            presenter.editTextFocused();
        });

        // Added after the initial text is set, so filling the view is not reported as an edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The view is passed as well, so the presenter can tell which field changed.
                presenter.editTextChanged(s, editText);
            }
        });

        return editText;
    }

    private NotesEditText findOrCreateLegacyEditText() {
        // Returns the first edit text found, which in legacy mode is the only one. It is cast to
        // NotesEditText, so every edit text in the layout has to come from createEditText.
        for (int i = 0; i < notesLayout.getChildCount(); i++) {
            if (notesLayout.getChildAt(i) instanceof EditText) {
                return (NotesEditText) notesLayout.getChildAt(i);
            }
        }
        // An empty layout gets one new field at the bottom.
        return (NotesEditText) createEditTextOnBottom();
    }

    private NoteImageView createImageView(@NonNull NoteDocument.ImageNoteElement element) {
        NoteImageView imageView = new NoteImageView(getActivity());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The timestamp is the tag by which removeImageView and getImageViewWithTag find it.
        imageView.setTag(element.getTimestamp());
        // A long press shares the element's image, and returning true consumes the press.
        imageView.setOnLongClickListener(v -> {
            presenter.shareImageClicked(element);
            return true;
        });

        // The overlay and the spinner show until loading ends. On failure only the spinner is
        // hidden, so the overlay stays over the image area.
        imageView.getOverlayView().setVisibility(View.VISIBLE);
        imageView.getProgressBar().setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(element.getUrl(), imageView.getImage(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.getOverlayView().setVisibility(View.GONE);
                imageView.getProgressBar().setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageView.getProgressBar().setVisibility(View.GONE);
                Timber.w("Unable to load note image: %s", imageUri);
            }
        });

        return imageView;
    }

    /**
     * Appends an empty edit text below the last view and returns it.
     */
    public View createEditTextOnBottom() {
        // The field has no tag, so focusing it does not change the presenter's text element.
        EditText editText = createEditText(null);
        notesLayout.addView(editText);
        return editText;
    }

    @Override
    public void disableDeleteNoteMenuItem() {
        if (deleteNoteMenuItem != null) {
            deleteNoteMenuItem.setVisible(false);
            deleteNoteMenuItem.setEnabled(false);
        }
    }

    @Override
    public void enableDeleteNoteMenuItem() {
        if (deleteNoteMenuItem != null) {
            deleteNoteMenuItem.setVisible(true);
            deleteNoteMenuItem.setEnabled(true);
        }
    }

    @Override
    public View getChildAt(int index) {
        return notesLayout.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return notesLayout.getChildCount();
    }

    @Nullable
    public NoteImageView getImageViewWithTag(long timeStamp) {
        // findViewWithTag compares with equals and the long is boxed to a Long. Only an image view
        // whose tag holds the same timestamp matches, never an edit text tagged with an element.
        View view = notesLayout.findViewWithTag(timeStamp);
        return view instanceof NoteImageView ? (NoteImageView) view : null;
    }

    public NoteNavPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void hideKeyboard() {
        DeviceHelper.forceHideKeyboard(getActivity());
    }

    @Override
    public void hideMediaBar() {
        mediaBar.setVisibility(View.GONE);
    }

    @Override
    public void initMenuItems() {
        Toolbar toolbar = getFragmentToolbar();
        if (toolbar == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        // The item is added only when none is held or the toolbar menu no longer has it. This
        // stops repeated calls from adding duplicates.
        if (deleteNoteMenuItem == null || menu.findItem(R.id.menu_delete_note) == null) {
            deleteNoteMenuItem = menu.add(Menu.NONE, R.id.menu_delete_note, Menu.NONE, getTrHelper().find("note_nav.delete_note"));
            deleteNoteMenuItem.setIcon(android.R.drawable.ic_menu_delete);
            deleteNoteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            deleteNoteMenuItem.setOnMenuItemClickListener(item -> {
                showDeleteNoteDialog();
                return true;
            });
        }
    }

    @Override
    public boolean isOpenedFromResult() {
        return openedFromResult;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or a result without a uri, is ignored.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            // onStart clears this flag right after uiReady has read it through isOpenedFromResult.
            openedFromResult = true;
            presenter.addImage(data.getData());
        }
    }

    @Override
    public boolean onBackPressed() {
        // The presenter consumes back when it deletes an emptied note; otherwise normal back
        // handling applies and the note is saved in onStop.
        if (presenter != null && presenter.backButtonPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_note_nav);

        initUi(view);

        // The presenter sets up the note in its constructor and calls back into this fragment, so
        // the views have to be bound first.
        presenter = new NoteNavPresenter(this, getNavDoc(), view);

        // A delete question restored with the activity answers to the new presenter.
        DeleteNoteDialog deleteNoteDialog = (DeleteNoteDialog) getActivityFragmentManager().findFragmentByTag("delete_note_dialog");
        if (deleteNoteDialog != null) {
            deleteNoteDialog.setListener(() -> presenter.deleteNote());
        }

        // The listeners call the presenter, so they are set only after it exists.
        initListeners();

        return view;
    }

    public void onDsLoadCompleted() {
        trackDsLoadFinished();
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    public void onDsLoadStart() {
        trackDsLoadStart();
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onReloadTriggered() {
        // Reloading would drop unsaved edits, so only a note without local changes is reloaded.
        if (presenter != null && !presenter.isChanged() && !presenter.isNewNote()) {
            presenter.loadNoteDocument();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // uiReady runs before openedFromResult is cleared, so it can still see a return from the
        // gallery.
        presenter.uiReady();
        openedFromResult = false;
        startAutosave();
    }

    @Override
    public void onStop() {
        stopAutosave();
        // The autosave is stopped first, so no posted run fires after this final save.
        presenter.saveEventually();
        DeviceHelper.hideKeyboard(getActivity(), getView());
        super.onStop();
    }

    @Override
    public void removeImageView(long timeStamp) {
        View view = notesLayout.findViewWithTag(timeStamp);
        // An unknown timestamp matches no view, so the call then does nothing.
        if (view != null) {
            notesLayout.removeView(view);
        }
    }

    public void removeNoteParent() {
        noteParentActions.clear();
        noteParentLayout.setVisibility(View.GONE);
    }

    @Override
    public void removeView(@NonNull View view) {
        notesLayout.removeView(view);
    }

    @Override
    public void removeViewAt(int id) {
        notesLayout.removeViewAt(id);
    }

    @Override
    public void requestImageFromGallery() {
        // The picker opens only after storage read permission is granted. A decline shows a dialog
        // with a shortcut to the app settings instead.
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The picked image comes back to onActivityResult under this request code.
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            }

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getPrireRoActivity());
                builder.setTitle("Grant permissions");
                builder.setPositiveButton("Settings", (dialog, which) -> PermissionHelper.openAppSettings());
                builder.setNegativeButton("Cancel", null);
                builder.setMessage("You have to grant access to the storage in order to select a photo");
                builder.show();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void setNavMenu() {
        super.setNavMenu();
        initMenuItems();
        // setNavMenu can run before onCreateView has made the presenter. The delete item then
        // stays hidden until the presenter loads the menu.
        if (presenter != null) {
            presenter.loadMenu();
        } else {
            disableDeleteNoteMenuItem();
        }
    }

    /**
     * Legacy mode: the whole note is the text of one edit text.
     */
    public void setNoteContents(@Nullable String content) {
        NotesEditText editText = findOrCreateLegacyEditText();
        // The text is set before the presenter would see a change: the watcher reports it, and
        // onLegacyTextChanged stores the same content back.
        editText.setText(content == null ? "" : content);
        // Puts the caret after the loaded text.
        editText.setSelection(editText.getText().length());
        // Showing the loaded content is not an edit.
        presenter.setChanged(false);
    }

    /**
     * Rebuilds the views from the element list, one view per element in the same order.
     */
    public void setNoteItems(@NonNull List<NoteDocument.NoteElement> noteElements) {
        // Clearing first keeps the layout an ordered copy of the list. Elements that are neither
        // image nor text are skipped and get no view.
        notesLayout.removeAllViews();

        for (NoteDocument.NoteElement element : noteElements) {
            if (element instanceof NoteDocument.ImageNoteElement) {
                notesLayout.addView(createImageView((NoteDocument.ImageNoteElement) element));
            } else if (element instanceof NoteDocument.TextNoteElement) {
                notesLayout.addView(createEditText((NoteDocument.TextNoteElement) element));
            }
        }
    }

    @Override
    public void shareImage(@NonNull Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the app picked in the chooser read the image uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }

    public void showDeleteNoteDialog() {
        DeleteNoteDialog dialog = new DeleteNoteDialog();
        dialog.setListener(() -> presenter.deleteNote());
        // Shown under the tag onCreateView looks for, so a recreated screen can rebind the dialog
        // to its new presenter.
        dialog.show(getActivityFragmentManager(), "delete_note_dialog");
    }

    @Override
    public void showKeyboard(@NonNull View editText) {
        DeviceHelper.showKeyboard(getActivity(), editText);
    }

    @Override
    public void showMediaBar() {
        mediaBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the note's parent; tapping it runs the parent's script actions.
     */
    public void showNoteParent(String title, List<AppScriptInfo> actions) {
        // When the screen is not active the call is ignored, and the parent row keeps its earlier
        // title and actions.
        if (!isActive()) {
            return;
        }
        noteParentActions.clear();
        if (actions != null) {
            noteParentActions.addAll(actions);
        }
        noteParentTitle.setText(title);
        noteParentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void themeMenu() {
        Toolbar toolbar = getFragmentToolbar();
        if (toolbar != null) {
            Themer.themeMenuIcons(toolbar.getMenu());
        }
    }

    /**
     * Only an otherwise empty note shows the placeholder, in its first edit text.
     */
    @Override
    public void updateHintLabels() {
        String hint = getTrHelper().find("note_nav.placeholder");
        boolean hintShown = false;

        for (int i = 0; i < notesLayout.getChildCount(); i++) {
            View child = notesLayout.getChildAt(i);
            if (child instanceof EditText) {
                // The hint goes only to an edit text that is the layout's single child. With two
                // or more views, every edit text has its hint cleared.
                if (!hintShown && notesLayout.getChildCount() == 1) {
                    ((EditText) child).setHint(hint);
                    hintShown = true;
                } else {
                    ((EditText) child).setHint(null);
                }
            }
        }
    }
}
