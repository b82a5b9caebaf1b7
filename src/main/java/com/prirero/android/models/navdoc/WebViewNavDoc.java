/*
 * Adds to an HTTP navigation document the JavaScript snippets to run on load, on posted
 * notifications and at each appear and disappear stage, plus whether the web view may follow
 * redirects. Each boolean getter, such as getDidAppear, reports only whether its script is
 * non-null, so callers check it before reading the matching string.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WebViewNavDoc extends HttpNavDoc {
	private static final long serialVersionUID = -7182185940273921571L;

	@JsonProperty(value = "onloadjs")
	private String onLoadJs;

	@JsonProperty(value = "onpostnotificationjs")
	private String onNotificationJsTemplate;

	@JsonProperty(value = "willappearjs")
	private String willAppearJs;

	@JsonProperty(value = "didappearjs")
	private String didAppearJs;

	@JsonProperty(value = "willdisappearjs")
	private String willDisappearJs;

	@JsonProperty(value = "diddisappearjs")
	private String didDisappearJs;

	/**
	 * Defaults to false when webview_redirect_allowed is absent.
	 */
	@JsonProperty(value = "webview_redirect_allowed")
	private boolean webviewRedirectAllowed;

	public boolean getDidAppear() {
		return didAppearJs != null;
	}

	public String getDidAppearJs() {
		return didAppearJs;
	}

	public boolean getDidDisappear() {
		return didDisappearJs != null;
	}

	public String getDidDisappearJs() {
		return didDisappearJs;
	}

	public String getOnLoadJs() {
		return onLoadJs;
	}

	public String getOnNotificationJsTemplate() {
		return onNotificationJsTemplate;
	}

	public boolean getWebviewRedirectAllowed() {
		return webviewRedirectAllowed;
	}

	public boolean getWillAppear() {
		return willAppearJs != null;
	}

	public String getWillAppearJs() {
		return willAppearJs;
	}

	public boolean getWillDisappear() {
		return willDisappearJs != null;
	}

	public String getWillDisappearJs() {
		return willDisappearJs;
	}
}
