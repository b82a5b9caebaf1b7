package com.prirero.android.modules.qrscanner;

import android.view.View;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.navdoc.ScannerNavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * {@link ScannerNavFragment} view.
 */
public class ScannerFragmentView extends NavFragmentView<ScannerNavDoc, ScannerNavFragment> {

    /**
     * Atomic because scan results come from background scan tasks and reset happens from
     * callbacks.
     */
    private AtomicReference<String> lastScannedCode = new AtomicReference<>();
    private ScanResult scanResult;

    public ScannerFragmentView(ScannerNavFragment navFragment, ScannerNavDoc navDoc, View view) {
        super(navFragment, navDoc, view);
    }

    /**
     * Runs the navdoc's scan script with its params plus "data" set to the scanned text, and opens
     * the sheet with the result.
     */
    private void executeScanAppScript(String scanData) {

        AsExecutor scriptExecutor = AsExecutors.getAsExecutor();
        AppScriptInfo scanScriptInfo = navDoc.getActions().getScan();

        try {

            Map<String, Object> params = new HashMap<>();

            if (scanScriptInfo.getParams() != null) {
                // script params cant be un-mutable (Map.of(..))
                params.putAll(scanScriptInfo.getParams());
            }

            params.put("data", scanData);

            scriptExecutor.runScript(
                    AppScripts.INSTANCE.getJsSourceCode(scanScriptInfo.getJsPath()),
                    params,
                    scanScriptInfo.getJsPath(),
                    new OnScriptExecutedCallBack() {

                        @Override
                        public void onErrorResult(Throwable error) {
                            Timber.e("scanner_nav.scan result error: " + error);
                            // let user to be able to try again scanning same code, even if that new attempt failed too
                            lastScannedCode.set(null);
                        }

                        @Override
                        public void onSuccessResult(Object result) {

                            if (result == null) {
                                return;
                            }
                            scanResult = ObjectMapperFactory.getObjectMapper().convertValue(result, ScanResult.class);
                            openBottomSheet();
                        }
                    }
            );

        } catch (IOException e) {
            Timber.e("Scan AS exception", e);
            // let user to be able to try again scanning same code, even if that new attempt failed too
            lastScannedCode.set(null);
        }

    }

    private boolean hasSelfQr() {
        return !Strings.isNullOrEmpty(navDoc.getQr());
    }

    private void openBottomSheet() {
        getNavFragment().openBottomSheetOnUiThread(scanResult);
        showCloseSheetButtonEventually();
    }

    private boolean resultHasNav() {
        return scanResult != null && scanResult.getNav() != null;
    }

    /**
     * Returns without action when no dismiss script is configured; on success its result reopens
     * the sheet.
     */
    private void runBottomSheetDismissAppScript() {

        AsExecutor scriptExecutor = AsExecutors.getAsExecutor();
        AppScriptInfo dismissAppScriptInfo = navDoc.getActions().getDismiss();

        if (dismissAppScriptInfo == null) {
            // dismiss AS is null, i guess we are done here
            return;
        }

        try {

            Map<String, Object> params = new HashMap<>();

            if (dismissAppScriptInfo.getParams() != null) {
                // script params can't be un-mutable (Map.of(..) is)
                params.putAll(dismissAppScriptInfo.getParams());
            }

            scriptExecutor.runScript(
                    AppScripts.INSTANCE.getJsSourceCode(dismissAppScriptInfo.getJsPath()),
                    params,
                    dismissAppScriptInfo.getJsPath(),
                    new OnScriptExecutedCallBack() {

                        @Override
                        public void onErrorResult(Throwable error) {
                            Timber.e("Bottom sheet dismiss result error: " + error);
                            // let user to be able to try again scanning same code, even if that new attempt failed too
                            lastScannedCode.set(null);
                        }

                        @Override
                        public void onSuccessResult(Object result) {

                            if (result == null) {
                                return;
                            }
                            scanResult = ObjectMapperFactory.getObjectMapper().convertValue(result, ScanResult.class);
                            openBottomSheet();
                        }
                    }
            );

        } catch (IOException e) {
            Timber.e("Bottom sheet dismiss result exception", e);
            // let user to be able to try again scanning same code, even if that new attempt failed too
            lastScannedCode.set(null);
        }
    }

    private void showCloseSheetButtonEventually() {
        // Throws if scanResult is still null.
        if (scanResult.isDismissable()) {
            getNavFragment().showCloseSheetButton();
        } else {
            getNavFragment().hideCloseSheetButton();
        }
    }

    private void showExpandedResultEventually() {

        // handle predefined initial scan result if set, in that case bottom sheet will be opened
        // from the beginning, otherwise it is hidden until a qr code is scanned

        HashMap<String, Object> initialResult = ((ScannerNavDoc)navDoc).getInitialContentToExpand();

        // Null or empty initial content keeps the sheet hidden until a code is scanned.
        if (initialResult == null || initialResult.isEmpty()) {
            getNavFragment().hideBottomSheet();
            return;
        }

        scanResult = ObjectMapperFactory.getObjectMapper().convertValue(initialResult, ScanResult.class);
        openBottomSheet();
    }

    private void showOrHideViewPager() {
        if (hasSelfQr()) {
            getNavFragment().showViewPager();
        } else {
            getNavFragment().hideViewPager();
        }
    }

    public void bottomSheetCollapsed() {
        showCloseSheetButtonEventually();
        getNavFragment().bringHeaderFront();
    }

    public void bottomSheetDismissed() {
        // Cleared so the code that produced the dismissed result can be scanned again.
        lastScannedCode.set(null);
        runBottomSheetDismissAppScript();
    }

    public void bottomSheetExpanded() {
        getNavFragment().bringNavLayoutFront();
        getNavFragment().showCloseSheetButton();
    }

    public void bottomSheetHeaderClicked() {
        if (resultHasNav()) {
            getNavFragment().expandBottomSheet();
        }
    }

    public void closeSheetButtonClicked() {

        // Non-dismissable results are only collapsed, so the sheet stays on screen.
        if (scanResult.isDismissable()) {
            getNavFragment().dismissBottomSheet();
        } else {
            getNavFragment().collapseBottomSheet();
        }
    }

    public void codeScanned(String code) {

        // Repeat codes are ignored case-insensitively until the last code is cleared by an error
        // or dismissal.
        if (Strings.isNullOrEmpty(code) || code.equalsIgnoreCase(lastScannedCode.get())) {
            return;
        }

        // store last scanned result to prevent executing actions for same code again and again
        lastScannedCode.set(code);

        // if anything fails during app script action, likely we dont have anything to show in qr code nav
        executeScanAppScript(code);
    }

    @Override
    public void setupViews() {
        showOrHideViewPager();
        showExpandedResultEventually();
    }

    @Nullable
    @Override
    public NavFragmentViewHolder getViewHolder() {
        return null;
    }
}
