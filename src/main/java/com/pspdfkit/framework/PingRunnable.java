/*
 * Posts a byte payload to the ping endpoint and passes the status code and UTF-8 response body to
 * the native callback, or passes the exception text as an error. It runs as a task on a scheduler
 * worker and disposes that worker after reporting, on either path.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeResponseCallback;

import io.reactivex.Scheduler;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class PingRunnable implements Runnable {

  final byte[] body;
  final NativeResponseCallback callback;
  final Scheduler.Worker worker;

  public PingRunnable(final byte[] body, final NativeResponseCallback callback,
      final Scheduler.Worker worker) {
    this.body = body;
    this.callback = callback;
    this.worker = worker;
  }

  @Override
  public final void run() {
    try {
      SystemInfo.HttpResponse httpResponse = null;
      if (body == null) {
        httpResponse = null;
      } else {
        // HttpHelper builds the connection for this relative path; doOutput must be set before
        // connecting so the body can be written.
        HttpURLConnection connection = HttpHelper.openConnection("/api/v1/ping");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.connect();
        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        out.write(body);
        out.flush();
        int responseCode = connection.getResponseCode();
        String response = HttpHelper.readResponse(connection);
        connection.disconnect();

        httpResponse = new SystemInfo.HttpResponse(responseCode, response);
      }

      if (this.callback != null) {
        this.callback.didReceiveResponse(httpResponse.body.getBytes("UTF-8"),
            httpResponse.statusCode, false, null);
      }
    } catch (Exception e) {
      if (this.callback != null) {
        // Error reports carry no body and status 0, with the boolean flag marking the failure.
        this.callback.didReceiveResponse(null, 0, true, e.toString());
      }
    }
    this.worker.dispose();
  }
}
