/*
 * Connects the branding dialog to the shared BrandingManagerImpl. setup fills in the title and
 * subtitle from bundled translations. setBranding puts the view into a busy state and asks the
 * manager whether the name exists. A failure restores the input and shows an error toast, while a
 * success stores the branding, closes the view and notifies the listener.
 */
package com.prirero.android.branding.set;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.branding.manager.BrandingManager;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.helpers.TrHelper;

public class SetBrandingPresenter implements SetBrandingContract.UserActionListener {

  public static final String DIALOG_TITLE_KEY = "rebranding.rebranding_labels.rebrand_title";
  public static final String DIALOG_SUBTITLE_KEY = "rebranding.rebranding_labels.rebrand_subtitle";
  public static final String BRAND_ERROR_TEXT_KEY = "rebranding.brand_error_text";

  private SetBrandingContract.View view;
  /**
   * The shared singleton, so a branding stored here is seen by every other getInstance caller.
   */
  private BrandingManagerImpl brandingManager;
  private TrHelper trHelper;

  public SetBrandingPresenter(SetBrandingContract.View view) {

    this.view = Preconditions.checkNotNull(view, "View is NULL!");
    this.brandingManager = BrandingManagerImpl.getInstance();
    this.trHelper = TrHelper.getInstance();
  }

  @Override
  public void cancelOperation() {
    view.closeView();
  }

  @Override
  public void setBranding(@NonNull final String branding,
      @NonNull final SetBrandingContract.View.BrandingViewListener brandingViewListener) {

    Preconditions.checkNotNull(branding, "Branding string is NULL!");
    Preconditions.checkNotNull(brandingViewListener, "BrandingViewListener is NULL!");

    // The input is hidden and the buttons locked before the request starts, so the same name
    // cannot be submitted twice.
    view.hideInputText();
    view.showProgressBar();
    view.disableButtons();

    brandingManager.checkIfBrandingExist(branding, new BrandingManager.CheckBrandingCallback() {
      @Override
      public void onFailure() {

        view.hideProgressBar();
        view.showInputText();
        view.enableButtons();
        // The error text is looked up when the failure arrives, not when the presenter is built.
        view.showToastMessage(trHelper.findBundled(BRAND_ERROR_TEXT_KEY));

      }

      @Override
      public void onSuccess() {
        // The branding is stored before onConfirmed fires, so the listener already gets the new
        // value from getRebranding.
        brandingManager.setRebranding(branding);
        view.closeView();
        brandingViewListener.onConfirmed();
      }
    });
  }

  @Override
  public void setup() {
    view.setTitle(trHelper.findBundled(DIALOG_TITLE_KEY));
    view.setSubtitle(trHelper.findBundled(DIALOG_SUBTITLE_KEY));
  }
}
