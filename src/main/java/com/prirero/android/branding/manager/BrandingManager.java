package com.prirero.android.branding.manager;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Holds the chosen branding and checks it and its splash image against the branding service. An
 * empty branding means no rebranding is active.
 */
public interface BrandingManager {

  String getRebranding();

  boolean isRebrandingActivation();

  void setRebranding(String branding);

  /**
   * Reports whether a branding name is known to the service. The implementation posts both results
   * to the main thread.
   */
  interface CheckBrandingCallback {

    /**
     * Called on failure
     */
    void onFailure();

    /**
     * Called on success
     */
    void onSuccess();
  }

  /**
   * Delivers the downloaded splash image. The implementation may call it off the main thread.
   */
  interface BrandingSplashCallback {

    /**
     * Called when succeeds loading @{@link Bitmap} splash image
     *
     * @param bitmap - {@link Bitmap} splash image
     */
    void onLoad(Bitmap bitmap);

    /**
     * Called on failure
     */
    void onFailure();
  }

  /**
   * Checks if branding exist
   *
   * @param branding - {@link String} branding string
   * @param checkBrandingCallback - {@link CheckBrandingCallback} callback listener
   */
  void checkIfBrandingExist(@NonNull String branding,
      @NonNull CheckBrandingCallback checkBrandingCallback);

  /**
   * Get branding splash image
   *
   * @param brandingIdentifier - {@link String} branding string
   * @param callback - {@link BrandingSplashCallback} callback listener
   */
  void getBrandingSplashImage(String brandingIdentifier,
      @NonNull BrandingSplashCallback callback);

}
