/*
 * Keeps one process-wide branding state and talks to the branding service over HTTP.
 * checkIfBrandingExist asks whether a branding name exists and posts the answer to the main thread
 * through mainHandler. getBrandingSplashImage checks its arguments, then downloads a phone or
 * tablet splash image for a branding name and decodes it into a Bitmap. The chosen branding starts
 * as an empty string, so rebranding counts as inactive until setRebranding stores a non-empty
 * name. The singleton is built lazily on the first getInstance call.
 */
package com.prirero.android.branding.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.AppService;
import com.prirero.android.api.RemoteUrlLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class BrandingManagerImpl implements BrandingManager {

  /**
   * Base of the splash image requests. The branding name is appended raw, without URL encoding, so a
   * name containing "/" or "?" changes the path.
   */
  public static final String BRANDING_SERVICE = "https://appservice.example/api/v1/appservice/branding/";
  /**
   * These suffixes follow the branding name; isTablet decides which one is used.
   */
  public static final String BRANDING_SPLASH_URL_TABLET = "/assets/branding/background_tablet.png";
  public static final String BRANDING_SPLASH_URL_PHONE = "/assets/branding/background_phone.png";
  /**
   * Only an exact 200 counts as an existing branding; any other status, including other 2xx codes,
   * is reported as failure.
   */
  public static final int BRANDING_EXIST_CODE = 200;

  private PrireRoApplication prireRoApplication;
  private boolean isTablet;
  /**
   * An empty string means no rebranding is active.
   */
  private String branding;
  /**
   * Bound to the main looper so check results reach callers on the UI thread.
   */
  private Handler mainHandler;

  /**
   * Plain concatenation, e.g. branding "acme" on a phone gives BRANDING_SERVICE +
   * "acme/assets/branding/background_phone.png", so the name sits as one path segment between the
   * two slashes.
   */
  private String generateDownloadSplashScreenUrl(String branding) {
    String url;
    if (isTablet) {
      url = BRANDING_SERVICE + branding + BRANDING_SPLASH_URL_TABLET;
    } else {
      url = BRANDING_SERVICE + branding + BRANDING_SPLASH_URL_PHONE;
    }
    return url;
  }

  /**
   * The holder class is loaded on the first call, so the constructor runs then, and JVM class
   * initialisation makes creation thread-safe.
   */
  public static BrandingManagerImpl getInstance() {
    return SingletonHelper.INSTANCE;
  }

  /**
   * Replaces the instance for later getInstance callers only; presenters that already read the old
   * one keep it.
   */
  @VisibleForTesting
  public static void setInstance(BrandingManagerImpl instance) {
    SingletonHelper.INSTANCE = instance;
  }

  @Override
  public void checkIfBrandingExist(@NonNull final String branding,
      @NonNull final CheckBrandingCallback checkBrandingCallback) {

    Request request = new Request.Builder()
        .url(AppService.getActivationPages(branding))
        .build();

    // OkHttp's enqueue delivers callbacks on a background thread, which is why each result below
    // is posted through mainHandler.
    prireRoApplication.getHttpClient()
        .newCall(request)
        .enqueue(new Callback() {
              @Override
              public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network error such as lost connectivity reaches the caller the same way as a
                // missing branding.
                mainHandler.post(checkBrandingCallback::onFailure);
              }

              @Override
              public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only the status code decides; the response body is not read.
                if(response.code() != BRANDING_EXIST_CODE){
                  mainHandler.post(checkBrandingCallback::onFailure);
                } else {
                  mainHandler.post(checkBrandingCallback::onSuccess);
                }
              }
            }
        );
  }

  @VisibleForTesting
  public void downloadSplashImage(final String branding,
      final BrandingSplashCallback brandingSplashCallback) {

    final String url = generateDownloadSplashScreenUrl(branding);

    RemoteUrlLoader urlLoader = new RemoteUrlLoader(url, null);

    try {

      // Unlike the existence check, neither callback is posted to mainHandler; each runs on
      // whatever thread the loader delivers its result, so callers that touch views must switch
      // threads themselves.
      urlLoader.getEnqueued(null, new Callback() {
                  @Override
                  public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    brandingSplashCallback.onFailure();
                  }

                  @Override
                  public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The status code is not checked; a body that is not a decodable image, such
                    // as an error page, makes decodeStream return null and ends in onFailure.
                    Bitmap bitmap = BitmapFactory
                        .decodeStream(response.body().byteStream());
                    if (bitmap != null) {
                      brandingSplashCallback.onLoad(bitmap);
                    } else {
                      brandingSplashCallback.onFailure();
                    }
                  }
                }
      );

    } catch (MalformedURLException e) {
      // In these two cases the error is only logged and neither splash callback is called.
      Timber.e(e);
    } catch (CharacterCodingException e) {
      Timber.e(e);
    }
  }

  @Override
  public void getBrandingSplashImage(@NonNull String brandingIdentifier,
      @NonNull BrandingSplashCallback callback) {

    // Null arguments throw NullPointerException here, before any request is built.
    Preconditions.checkNotNull(brandingIdentifier, "Branding is NULL!");
    Preconditions.checkNotNull(callback, "BrandingSplashCallback is NULL!");

    downloadSplashImage(brandingIdentifier, callback);
  }

  @Override
  public String getRebranding() {
    return branding;
  }

  @Override
  public boolean isRebrandingActivation() {
    return !branding.isEmpty();
  }

  @Override
  public void setRebranding(String brand) {
    // No validation happens here; the presenter calls this only after the service answered 200.
    this.branding = brand;
  }

  /**
   * Runs once, on first getInstance(). The PrireRoApplication instance must already exist, and the
   * device class is fixed for the process lifetime.
   */
  private BrandingManagerImpl() {
    this.prireRoApplication = PrireRoApplication.getInstance();
    this.isTablet = prireRoApplication.isTablet();
    this.branding = "";
    // Tied to the main looper whichever thread first calls getInstance.
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  private static class SingletonHelper {

    private static BrandingManagerImpl INSTANCE = new BrandingManagerImpl();
  }
}
