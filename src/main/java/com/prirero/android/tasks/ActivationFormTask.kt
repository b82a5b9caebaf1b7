package com.prirero.android.tasks

import com.prirero.android.PrireRoApplication
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.helpers.DeviceHelper
import com.prirero.android.helpers.NetworkHelper
import okhttp3.Response

/**
 * Each instance posts the fixed form fields in post to endpoint and returns the raw response;
 * subclasses decide what to do with it.
 */
abstract class ActivationFormTask(
  protected var endpoint: String,
  protected var post: Map<String, String>
) : BackEndTask<Any, Void, Response>() {

  companion object {
    /**
     * One map shared by every instance, so each construction rewrites the same entries and all
     * tasks send the latest values.
     */
    protected var headers: MutableMap<String, String> = HashMap<String, String>()

    private const val HTTP_PREFIX = "http://"
    private const val HTTPS_PREFIX = "https://"

    /**
     * Initialize the headers for all activation form tasks
     * @return	Fully initialized map of default headers for activation form requests.
     */
    fun initHeaders(): MutableMap<String, String> {
      headers["Accept"] = "application/json"
      headers["Content-Type"] = "application/json"
      headers["branding"] = PrireRoApplication.getInstance()!!.getAppBranding()
      headers["scheme"] = PrireRoApplication.getInstance()!!.getAppSchemeId()
      headers["language"] = DeviceHelper.getSystemIso639Language()!!
      headers["deviceId"] = PrireRoApplication.getInstance()!!.getDeviceUdid()
      return headers
    }

    /**
     * Transform a request endpoint if it is relative to a full URL. This is
     * determined by examining if the endpoint starts with HTTP_PREFIX or HTTPS_PREFIX.
     *
     * @param endpoint	A relative endpoint for activation form actions
     * @return A fully expanded endpoint to the activation form action
     */
    fun transformEndPointIfRelative(endpoint: String): String {
      // Anything not starting with an absolute http or https prefix is treated as relative and
      // appended to the directory service base, e.g. "/form" becomes base + "/form".
      if (!(endpoint.startsWith(HTTP_PREFIX) ||
          endpoint.startsWith(HTTPS_PREFIX))) {
        return DirectoryService.getDirectoryServiceUrl() + endpoint
      } else {
        return endpoint
      }
    }
  }

  init {
    initHeaders()
    // Runs after the primary constructor has stored the argument, so the expanded URL replaces the
    // one passed in.
    endpoint = transformEndPointIfRelative(endpoint)
  }

  public fun getQueryParams(): Map<String, String> = HashMap<String, String>().apply {
    val ipAddress = NetworkHelper.getIpAddress()

    put("localip", ipAddress)
  }

  @Throws(Exception::class)
  override fun doInBackground(vararg params: Any?): Response {
    // The shared headers map is passed here, so it holds whatever the most recent initHeaders call
    // wrote.
    val response = RemoteUrlLoader(endpoint, headers)
        .postWithQueryParams(post, getQueryParams())
    return response!!
  }
}
