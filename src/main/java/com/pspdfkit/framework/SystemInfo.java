/*
 * Builds a JSON description of the device, OS, locale and host app. It also defines the
 * status-and-body pair that PingRunnable and VersionRunnable create and then pass to the native
 * callback.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemInfo {
  @Nullable
  public static String getSystemInfoJson(@NonNull Context context) {
    // Any JSONException makes the whole method return null instead of partial JSON.
    try {
      final JSONObject json = new JSONObject();
      json.put("product_id", 2);
      json.put("system_version", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
      json.put("device_model", Build.MANUFACTURER + "/" + Build.MODEL  + "/" + Build.DEVICE);
      json.put("preferred_locale", Locale.getDefault().toString());
      json.put("bundle_id", context.getPackageName());

      // If the package lookup fails, both app version fields are simply left out and the rest of
      // the JSON is still returned.
      try {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        json.put("app_version", info.versionName);
        // Masking keeps only the low 32 bits of the long version code as an unsigned value, so
        // 0x100000005 becomes "5".
        json.put("app_version_short", String.valueOf(0xffffffffL & PackageInfoCompat.getLongVersionCode(info)));
      } catch (PackageManager.NameNotFoundException ignore) {
      }

      json.put("pspdf_version", "5.0.2");
      json.put("pspdf_date", "2018-11-28T19:32:07Z");
      return json.toString();
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Helper for HTTP responses.
   */
  static final class HttpResponse {

    int statusCode;
    String body;

    public HttpResponse(final int statusCode, final String body) {
      this.statusCode = statusCode;
      this.body = body;
    }
  }
}
