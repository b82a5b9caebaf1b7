/*
 * Holds the settings of a QR scanner screen read from JSON: the QR text, an embedded image value,
 * scripts for the dismiss and scan actions, a map of content to expand at start, and whether the
 * QR code is shown first. Jackson fills the private fields through their JsonProperty names, and
 * the getters only read them.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

import java.io.Serializable;
import java.util.HashMap;

public class ScannerNavDoc extends NavDoc{

	private static final long serialVersionUID = 499524139350696891L;

	/**
	 * Groups the scripts under the on_dismiss and scan keys; either one is null when its key is
	 * absent.
	 */
	public class Actions implements Serializable {
		private static final long serialVersionUID = 6845667321743707033L;

		@JsonProperty(value = "on_dismiss")
		private AppScriptInfo dismiss;

		@JsonProperty(value = "scan")
		private AppScriptInfo scan;

		public AppScriptInfo getDismiss() {
			return dismiss;
		}

		public AppScriptInfo getScan() {
			return scan;
		}
	}

	@JsonProperty(value = "qr")
	private String qr;

	@JsonProperty(value = "qr_image_embed")
	private String qrImageUrl;

	@JsonProperty(value = "actions")
	private Actions actions;

	@JsonProperty(value = "start_expanded")
	private HashMap<String, Object> initialContentToExpand;

	@JsonProperty(value = "is_qr_code_first")
	private boolean isQrCodeFirst = true;

	public Actions getActions() {
		return actions;
	}

	public HashMap<String, Object> getInitialContentToExpand() {
		return initialContentToExpand;
	}

	public String getQr() {
		return qr;
	}

	public String getQrImageUrl() {
		return qrImageUrl;
	}

	public boolean isQrCodeFirst(){
		return isQrCodeFirst;
	}

	@Override
	public String toString() {
		return "ScannerNavDoc{" +
			   "qr='" + qr + '\'' +
			   ", qrImageUrl='" + qrImageUrl + '\'' +
			   ", actions=" + actions +
			   ", is_qr_code_first='" + isQrCodeFirst + '\'' +
			   '}';
	}
}
