/*
 * Hosts a camera child fragment and a result bottom sheet, and serves as the view layer for
 * ScannerFragmentView. Scanned codes go from the camera listener to scannerView.codeScanned, and
 * scannerView drives the sheet and the pager back through the public methods here. A result opens
 * through openBottomSheetOnUiThread, which rebuilds the header card and the nested result nav
 * before it sets the sheet state. Sheet state changes flow back to scannerView from the callback
 * set in initBottomSheet, where hidingSheet tells hides made by code apart from user dismissals.
 * onCreateView wires the views and the sheet behaviour before scannerView is built and set up.
 */
package com.prirero.android.modules.qrscanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.ScannerNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

import timber.log.Timber;

/**
 * QR scanner screen ("scanner_nav"). The camera fills the screen; when the navdoc has a QR code of
 * its own, a pager on top switches between that code and the (transparent) scanner page. Scan
 * results open in a bottom sheet: its header card shows while collapsed, the result's nav when
 * expanded. The logic lives in {@link ScannerFragmentView}.
 */
public class ScannerNavFragment extends NavFragment<ScannerNavDoc, ScannerFragmentView> implements ScannerCameraFragment.ScannerListener {

    /**
     * The tag lets a camera fragment that the child fragment manager already holds be found again,
     * so a second one is not added.
     */
    private static final String CAMERA_FRAGMENT_TAG = "scanner_camera";

    /**
     * Stays null until onCreateView runs, which is why onReloadTriggered checks it first.
     */
    private ScannerFragmentView scannerView;

    private ViewPager viewPager;
    private View bottomSheet;
    private FrameLayout headerLayout;
    private FrameLayout navLayout;
    private ImageButton closeSheetButton;
    /**
     * Also null until onCreateView runs, so shouldScan checks it before reading the state.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;

    /**
     * Creator of the header card currently shown. It is unregistered when a new result replaces it
     * or when the view is destroyed.
     */
    @Nullable
    private BlockCreator headerBlockCreator;

    /**
     * Set while the sheet is hidden by code, so that hiding it is not taken for a user dismissal.
     */
    private boolean hidingSheet = false;

    /**
     * A fragment that is already present only gets the listener set again, because it would
     * otherwise still point at no listener or at an older host.
     */
    private void addCameraFragment() {
        if (getChildFragmentManager().findFragmentByTag(CAMERA_FRAGMENT_TAG) == null) {
            ScannerCameraFragment cameraFragment = new ScannerCameraFragment();
            cameraFragment.setListener(this);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.cameraContainer, cameraFragment, CAMERA_FRAGMENT_TAG)
                    .commit();
        } else {
            ((ScannerCameraFragment) getChildFragmentManager().findFragmentByTag(CAMERA_FRAGMENT_TAG)).setListener(this);
        }
    }

    /**
     * The old creator is unregistered and the old views are removed first, so a null result or a
     * result without a header card leaves the header empty.
     */
    private void displayHeader(@Nullable ScanResult scanResult) {
        if (headerBlockCreator != null) {
            headerBlockCreator.unregisterFromChanges();
            headerBlockCreator = null;
        }
        headerLayout.removeAllViews();

        if (scanResult == null || scanResult.getHeaderCardBlock() == null) {
            return;
        }

        try {
            final BlockCreator creator = scanResult.getHeaderCardBlock().getNewBlockCreator()
                    .createNewBlockView(headerLayout, 1)
                    .registerReloadTriggers();
            // The block view exists right away, but its content is filled and themed only once the
            // lazy data has loaded.
            creator.loadLazyBlockData(() -> creator.setupBlockView().themeBlockView());
            final View blockView = creator.getBlockView();
            // Sets the peek height once, from the first real height. For example, a card laid out
            // from 0 to 180 px has an old height of 0 and a new height of 180, so the peek becomes
            // 180 and the listener removes itself, leaving the peek unchanged by later relayouts.
            blockView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The collapsed sheet shows exactly the header card.
                    if (view.getHeight() != 0 && view.getHeight() != (oldBottom - oldTop)) {
                        blockView.removeOnLayoutChangeListener(this);
                        bottomSheetBehavior.setPeekHeight(view.getHeight());
                    }
                }
            });
            headerLayout.addView(blockView);
            headerBlockCreator = creator;
        } catch (Exception e) {
            Timber.e(e, "Unable to show scan result header");
        }
    }

    /**
     * Every nested NavFragment is removed before the new nav is added. commitAllowingStateLoss
     * lets this run from the posted UI runnable even after the fragment state was saved.
     */
    private void displayNav(@Nullable Map<String, Object> nav) {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof NavFragment) {
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }

        if (nav == null) {
            return;
        }

        try {
            // The raw nav map is converted to a NavDoc and then to a fragment. If no fragment
            // comes back, the nav area simply stays empty.
            NavDoc navDoc = ObjectMapperFactory.getObjectMapper().convertValue(nav, NavDoc.class);
            NavFragment navFragment = NavFragment.createNavFragment(navDoc, false, false);
            if (navFragment != null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.scanResultNav, navFragment)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Timber.e("Exception while adding nav to scanner bottom sheet: " + e);
        }
    }

    private void initBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet must be hideable so that it can rest hidden until a result arrives.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // These alphas set the final look for each resting state, after onSlide's
                        // gradual fades.
                        headerLayout.setAlpha(0);
                        navLayout.setAlpha(1);
                        scannerView.bottomSheetExpanded();
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        headerLayout.setAlpha(1);
                        navLayout.setAlpha(0);
                        scannerView.bottomSheetCollapsed();
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        // The flag is used up by a single hide: a hide started by hideBottomSheet
                        // clears it here instead of reporting a dismissal.
                        if (hidingSheet) {
                            hidingSheet = false;
                        } else {
                            scannerView.bottomSheetDismissed();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) {
                // From collapsed (0) to expanded (1) the header fades out and the nav fades in.
                if (slideOffset >= 0) {
                    headerLayout.setAlpha(1 - slideOffset);
                    navLayout.setAlpha(slideOffset);
                }
            }
        });
    }

    private void initListeners() {
        headerLayout.setOnClickListener(v -> scannerView.bottomSheetHeaderClicked());
        closeSheetButton.setOnClickListener(v -> scannerView.closeSheetButtonClicked());
    }

    /**
     * Exactly two pages are built once, without being attached. isQrCodeFirst only decides their
     * order.
     */
    private void initViewPager(View view) {
        ScannerNavDoc navDoc = getNavDoc();
        final View scannerPage = LayoutInflater.from(view.getContext()).inflate(R.layout.scanner_page_camera, viewPager, false);
        final View qrPage = LayoutInflater.from(view.getContext()).inflate(R.layout.scanner_page_qr, viewPager, false);

        ImageView qrImage = qrPage.findViewById(R.id.qrImage);
        TextView qrText = qrPage.findViewById(R.id.qrText);
        qrText.setText(navDoc.getQr());
        if (!Strings.isNullOrEmpty(navDoc.getQrImageUrl())) {
            ImageLoader.getInstance().displayImage(navDoc.getQrImageUrl(), qrImage);
        } else {
            qrImage.setVisibility(View.GONE);
        }

        final View[] pages = navDoc.isQrCodeFirst()
                ? new View[]{qrPage, scannerPage}
                : new View[]{scannerPage, qrPage};

        // Each page view is its own key object, so isViewFromObject compares by identity, and
        // destroyItem removes the view that was added.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
    }

    public void bringHeaderFront() {
        headerLayout.bringToFront();
        // The close button is raised last so that it stays above whichever layer was brought
        // forward.
        closeSheetButton.bringToFront();
    }

    public void bringNavLayoutFront() {
        navLayout.bringToFront();
        closeSheetButton.bringToFront();
    }

    public void collapseBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Hides the sheet as the user would, so the dismiss script runs.
     */
    public void dismissBottomSheet() {
        // Clearing the flag lets the coming hidden state reach bottomSheetDismissed. The sheet is
        // made hideable again because a non-dismissable result turns that off.
        hidingSheet = false;
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void expandBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Hides the sheet without treating it as a dismissal.
     */
    public void hideBottomSheet() {
        // Before the first layout the behaviour changes state without reporting it.
        if (ViewCompat.isLaidOut(bottomSheet) && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            // The flag is set only when a hidden callback will actually follow. Otherwise it would
            // stay set and swallow the next user dismissal.
            hidingSheet = true;
        }
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void hideCloseSheetButton() {
        closeSheetButton.setVisibility(View.GONE);
    }

    public void hideViewPager() {
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void onCodeScanned(String code) {
        // This only forwards the code: whether it is handled is decided in ScannerFragmentView.
        scannerView.codeScanned(code);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_scanner_nav);

        viewPager = view.findViewById(R.id.scannerViewPager);
        bottomSheet = view.findViewById(R.id.scanResultSheet);
        headerLayout = view.findViewById(R.id.scanResultHeader);
        navLayout = view.findViewById(R.id.scanResultNav);
        closeSheetButton = view.findViewById(R.id.closeSheetButton);

        // The sheet behaviour and the views must exist before ScannerFragmentView is created and
        // set up, since it calls back into the methods here.
        initBottomSheet();
        initViewPager(view);
        initListeners();

        scannerView = new ScannerFragmentView(this, getNavDoc(), view);
        scannerView.setupViews();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera fragment is added only once the view holding its container exists.
        addCameraFragment();
    }

    @Override
    public void onDestroyView() {
        if (headerBlockCreator != null) {
            // Stops the header card from reacting to changes after its views are gone.
            headerBlockCreator.unregisterFromChanges();
            headerBlockCreator = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onReloadTriggered() {
        // A reload can come before onCreateView has run, so a missing view is skipped.
        if (scannerView != null) {
            scannerView.setupViews();
        }
    }

    /**
     * Scan results may arrive on a background thread; the sheet is opened on the main thread,
     * collapsed, or expanded when the result asks for it.
     */
    public void openBottomSheetOnUiThread(@NonNull ScanResult scanResult) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // The check is made again inside the runnable because the fragment may have stopped
            // being active before the runnable runs.
            if (!isActive()) {
                return;
            }
            displayHeader(scanResult);
            displayNav(scanResult.getNav());
            // A non-dismissable result cannot be swiped away. The flag is reset so that a hide
            // left over from earlier does not mask this sheet's own dismissal.
            bottomSheetBehavior.setHideable(scanResult.isDismissable());
            hidingSheet = false;
            bringHeaderFront();
            // For example, a result with expandNav set but no nav opens collapsed, showing just
            // its header card.
            bottomSheetBehavior.setState(scanResult.isExpandNav() && scanResult.getNav() != null
                    ? BottomSheetBehavior.STATE_EXPANDED
                    : BottomSheetBehavior.STATE_COLLAPSED);
        });
    }

    /**
     * Codes are delivered only while the sheet is not expanded over the camera.
     */
    @Override
    public boolean shouldScan() {
        // When collapsed or hidden, an active fragment keeps scanning. When expanded, it doesn't.
        return isActive() && bottomSheetBehavior != null
                && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED;
    }

    public void showCloseSheetButton() {
        closeSheetButton.setVisibility(View.VISIBLE);
    }

    public void showViewPager() {
        viewPager.setVisibility(View.VISIBLE);
    }
}
