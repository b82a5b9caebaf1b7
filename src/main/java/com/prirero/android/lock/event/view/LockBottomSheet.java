/*
 * Shows a scan result in a bottom sheet dialog: a header block built from the result's header card
 * and, when the result carries a nav, a nav fragment revealed by expanding the sheet. onCreateView
 * reads the ScanResult from the arguments, inflates the layout and registers listeners, but most
 * setup waits for the dialog's show listener, which fetches the BottomSheetBehavior, adds the
 * header block, sets the peek height once the block is laid out, and loads the nav from the
 * application cache or the event database. Back presses, collapsing when the sheet can't be
 * hidden, hiding and destruction are reported to an optional BottomSheetCallbacks listener.
 */
package com.prirero.android.lock.event.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.modules.qrscanner.ScanResult;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class LockBottomSheet extends BottomSheetDialogFragment {

  /**
   * Argument keys: the serialized ScanResult, the initial behavior state (collapsed if absent) and
   * whether the sheet may be hidden (true if absent).
   */
  public static final String EXTRA_SCAN_RESULT = "ScannerBottomSheet#ScanResult";
  public static final String EXTRA_STATE = "ScannerBottomSheet#State";
  public static final String EXTRA_DISMISSABLE = "ScannerBottomSheet#Dismissable";

  private ScanResult scanResult;
  /**
   * Assigned only inside the show listener, so it is null until the dialog has been shown.
   */
  BottomSheetBehavior bottomSheetBehavior;
  FrameLayout headerLayout;
  FrameLayout navLayout;
  private ImageButton closeSheetButton;
  /**
   * Optional; every place that calls it checks for null first.
   */
  BottomSheetCallbacks listener;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Back presses never reach the default handler, so the dialog does not close on back; the
    // listener decides, and with no listener back does nothing.
    Dialog bottomSheetDialog =
            new BottomSheetDialog(getActivity(), getTheme()) {
              @Override
              public void onBackPressed() {
                if (listener != null) {
                  listener.onBottomSheetPressBack();
                }
              }
            };
    // Clearing FLAG_DIM_BEHIND leaves the content behind the sheet undimmed.
    if (bottomSheetDialog.getWindow() != null) {
      bottomSheetDialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    return bottomSheetDialog;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // If the argument is missing, scanResult stays null, yet the show listener and resultHasNav
    // dereference it, so callers must always pass it.
    if (getArguments() != null && getArguments().getSerializable(EXTRA_SCAN_RESULT) != null) {
      scanResult = (ScanResult) getArguments().getSerializable(EXTRA_SCAN_RESULT);
    }
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.bottom_sheet_scanner, container, true);
    headerLayout = view.findViewById(R.id.header);
    navLayout = view.findViewById(R.id.nav);
    closeSheetButton = view.findViewById(R.id.closeSheetButton);

    // Runs after the three views are looked up because the listeners reference them; the show
    // listener it installs fires later, when the dialog appears.
    initListeners();
    return view;
  }

  @Override
  public void onDestroy() {
    // The listener hears about destruction before the superclass tears the fragment down.
    if (listener != null) {
      listener.onBottomSheetDestroyed();
    }
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Done in onStart because the dialog window and its touch_outside view exist by then.
    disableDismissWhenTouchOutside();
  }

  private void disableDismissWhenTouchOutside() {
    View touchOutsideView =
        getDialog().getWindow().getDecorView().findViewById(R.id.touch_outside);
    // Replacing touch_outside's click listener with null removes the handler the material dialog
    // uses to cancel on outside taps, so tapping outside no longer closes the sheet.
    touchOutsideView.setOnClickListener(null);
  }

  private void displayNav(Map<String, Object> nav) {
    try {
      // Converts the raw nav map to a NavDoc with the shared Jackson ObjectMapper; a conversion
      // failure falls to the outer catch and is only logged.
      NavDoc navDoc = ObjectMapperFactory.getObjectMapper().convertValue(nav, NavDoc.class);
      // When a target fragment is set, the nav title is replaced by the translated scan section
      // title.
      if (getTargetFragment() != null) {
        navDoc.setTitle(TrHelper.getInstance().find("section_title.scan"));
      }
      NavFragment navFragment;
      try {
        navFragment = NavFragment.createNavFragment(navDoc);
      } catch (IllegalStateException e) {
        // An IllegalStateException from creating the fragment ends here without any log entry,
        // unlike the other failures.
        return;
      }
      final FragmentTransaction fragmentTransaction =
              getChildFragmentManager().beginTransaction();
      // Added through the child fragment manager into the nav container, so the nav fragment
      // belongs to this sheet.
      fragmentTransaction.add(R.id.nav, navFragment).commit();
    } catch (Exception e) {
      Timber.e("Exception while adding nav to Scanner Bottom Sheet: " + e);
    }
  }

  private void initButtonListener() {
    closeSheetButton.setOnClickListener((View view) -> {
      // Expanded collapses; collapsed hides when hideable, otherwise defers to the listener;
      // dragging, settling and hidden states are ignored. Hiding only dismisses through the state
      // callback, which exists only when the result has a nav.
      switch (bottomSheetBehavior.getState()) {
        case BottomSheetBehavior.STATE_EXPANDED:
          bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
          break;
        case BottomSheetBehavior.STATE_COLLAPSED:
          if (bottomSheetBehavior.isHideable()) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
          } else {
            // Deferred to the listener, as on the back-press path.
            if (listener != null) {
              listener.onBottomSheetPressBack();
            }
          }
          break;
      }
    });
  }

  private void initDialogListener() {
    // The sheet container and its behavior can be fetched only once the dialog is shown, so
    // everything needing the behavior is set up here.
    getDialog().setOnShowListener((DialogInterface dialogInterface) -> {
      BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
      FrameLayout bottomSheet =
              bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
      bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
      BlockCreator creator =
              scanResult.getHeaderCardBlock().getNewBlockCreator().createNewBlockView(headerLayout, 1).registerReloadTriggers();
      // Lazy block data is loaded first; the view is set up and themed only in the completion
      // callback.
      creator.loadLazyBlockData(() -> creator.setupBlockView().themeBlockView());
      final View blockView = creator.getBlockView();
      blockView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // Peek height waits for a real layout: the first pass where the block has non-zero
          // height that differs from its previous height, e.g. old 0 and new 240, sets peek 240.
          if (view.getHeight() != 0 && view.getHeight() != (oldBottom - oldTop)) {
            // Prevent this code being executed more than once
            blockView.removeOnLayoutChangeListener(this);
            bottomSheetBehavior.setPeekHeight(view.getHeight());
            // State and hideability are applied after the peek height, so a collapsed start shows
            // exactly the header block.
            bottomSheetBehavior.setState(getArguments().getInt(EXTRA_STATE, BottomSheetBehavior.STATE_COLLAPSED));
            bottomSheetBehavior.setHideable(getArguments().getBoolean(EXTRA_DISMISSABLE, true));
          }
        }
      });
      // Added after the layout listener is registered so that the first layout pass is observed.
      headerLayout.addView(blockView);

      // Without a nav no state callback is set: the sheet never cross-fades, and hiding neither
      // notifies nor dismisses.
      if (resultHasNav()) {
        bottomSheetBehavior.setBottomSheetCallback(
            new BottomSheetBehavior.BottomSheetCallback() {
              @Override
              public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                  case BottomSheetBehavior.STATE_DRAGGING:
                    break;
                  case BottomSheetBehavior.STATE_SETTLING:
                    break;
                  case BottomSheetBehavior.STATE_EXPANDED:
                    // Bringing the nav to the front when expanded lets it receive touches;
                    // collapsing does the same for the header.
                    navLayout.bringToFront();
                    headerLayout.setAlpha(0);
                    navLayout.setAlpha(1);
                    break;
                  case BottomSheetBehavior.STATE_COLLAPSED:
                    headerLayout.setAlpha(1);
                    navLayout.setAlpha(0);
                    headerLayout.bringToFront();
                    break;
                  case BottomSheetBehavior.STATE_HIDDEN:
                    if (listener != null) {
                      // The listener is notified before dismiss, while the fragment is still
                      // showing.
                      listener.onBottomSheetDismissed();
                    }
                    dismiss();
                    break;
                }
              }

              @Override
              public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset goes from 0 collapsed to 1 expanded, so the header fades out as the
                // nav fades in; at 0.25 the header alpha is 0.75 and the nav's 0.25.
                headerLayout.setAlpha(1 - slideOffset);
                navLayout.setAlpha(slideOffset);
              }
            });
        loadNav(scanResult.getNav());
      }
    });
  }

  private void initHeaderListener() {
    headerLayout.setOnClickListener((View v) -> {
      // Taps are ignored before the dialog is shown, when the behavior is still null, and when
      // there is no nav to expand to.
      if (bottomSheetBehavior != null && resultHasNav()) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    });
  }

  private void initListeners() {
    initHeaderListener();
    initButtonListener();
    initDialogListener();
  }

  private void loadNav(HashMap<String, Object> nav) {
    Map<String, Map<String, Object>> cachedNavs = PrireRoApplication.getInstance().getAllNavs();
    // The nav's _id keys both the application cache and the database lookup.
    final String navId = (String) nav.get("_id");

    // A cache hit is shallow-copied into a new map before being shown, so the cached map itself is
    // not handed on.
    if (cachedNavs.containsKey(navId)) {
      Map<String, Object> navCopy = cachedNavs.get(navId);
      Map<String, Object> cachedNavCopy = new HashMap<String, Object>();
      cachedNavCopy.putAll(navCopy);
      displayNav(cachedNavCopy);
    } else {
      // On a cache miss the nav is read from the active event's database in the background and
      // shown in onSuccess.
      new AsyncTask<Void, Void, Map<String, Object>>() {

        @Override
        protected Map<String, Object> doInBackground(Void... params) throws Exception {
          final PrireRoDatabase database = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
          Map<String, Object> navFromDb = new HashMap<>();
          try {
            navFromDb = database.get(Map.class, navId);
          } catch (DatabaseOperationException e) {
            // On this exception the empty map is kept, so only the fields of the passed nav get
            // shown.
            Timber.w(e, "DatabaseOperationException during loading of home-launcher");
          }
          // values from nav passed to calling function should be preferred
          // over values fetched from database cache
          // override values
          navFromDb.putAll(nav);
          return navFromDb;
        }

        @Override
        protected void onSuccess(Map<String, Object> navFromDb) {
          displayNav(navFromDb);
        }

        // Any other failure in the background work ends here and no nav is shown.
        @Override
        protected void onError(Throwable throwable) {
        }
      }.execute();
    }
  }

  private boolean resultHasNav() {
    // Requires scanResult to be set, which onCreateView does only when the argument is present.
    return scanResult.getNav() != null;
  }

  /**
   * Implemented by the host to handle back presses (also sent when the close button can't hide the
   * sheet), dismissal by hiding, and fragment destruction.
   */
  public interface BottomSheetCallbacks {
    void onBottomSheetPressBack();

    void onBottomSheetDismissed();

    void onBottomSheetDestroyed();
  }

  /**
   * Pass null to stop callbacks; each call site reads the field when it fires, so it can be
   * changed at any time.
   */
  public void setListener(@Nullable BottomSheetCallbacks listener) {
    this.listener = listener;
  }

}
