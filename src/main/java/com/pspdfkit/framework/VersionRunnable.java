/*
 * Fetches the version endpoint with a GET request and passes the UTF-8 response body and status
 * code to the native callback, or passes the exception text as an error. As in PingRunnable, the
 * scheduler worker is disposed after reporting, on both paths.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeResponseCallback;

import io.reactivex.Scheduler;

import java.net.HttpURLConnection;

public final class VersionRunnable implements Runnable {

  final NativeResponseCallback callback;
  final Scheduler.Worker worker;

  public VersionRunnable(final NativeResponseCallback callback,
      final Scheduler.Worker worker) {
    this.callback = callback;
    this.worker = worker;
  }

  @Override
  public final void run() {
    try {
      HttpURLConnection connection = HttpHelper.openConnection("/api/v1/products/pspdfkit-android/version");
      // No request body is sent, so output stays disabled.
      connection.setDoOutput(false);
      connection.setDoInput(true);
      connection.setUseCaches(false);
      connection.setRequestMethod("GET");
      connection.connect();
      int responseCode = connection.getResponseCode();
      String response = HttpHelper.readResponse(connection);
      connection.disconnect();

      final SystemInfo.HttpResponse httpResponse = new SystemInfo.HttpResponse(responseCode,
          response);

      if (this.callback != null) {
        this.callback.didReceiveResponse(httpResponse.body.getBytes("UTF-8"),
            httpResponse.statusCode, false, null);
      }
    } catch (Exception e) {
      if (this.callback != null) {
        // Failures report a null body, status 0 and the error flag set.
        this.callback.didReceiveResponse(null, 0, true, e.toString());
      }
    }
    this.worker.dispose();
  }
}
